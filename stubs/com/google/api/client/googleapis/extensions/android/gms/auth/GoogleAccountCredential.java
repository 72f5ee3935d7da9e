/* Stand-in for the Google API client and Drive v3 service (a host that cannot be reached here): written from the app's callers; Drive keeps its files in a local folder. */
package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.accounts.Account;
import android.content.Context;

import com.google.api.client.http.HttpRequestInitializer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** The account and scopes requests are made for. */
public class GoogleAccountCredential implements HttpRequestInitializer {
    private final Context context;
    private final List<String> scopes;
    private Account selectedAccount;

    private GoogleAccountCredential(Context context, Collection<String> scopes) {
        this.context = context;
        this.scopes = new ArrayList<>(scopes);
    }

    public static GoogleAccountCredential usingOAuth2(Context context, Collection<String> scopes) {
        if (scopes == null || scopes.isEmpty()) throw new IllegalArgumentException("scopes must not be empty");
        return new GoogleAccountCredential(context, scopes);
    }

    public GoogleAccountCredential setSelectedAccount(Account account) { selectedAccount = account; return this; }

    public Account getSelectedAccount() { return selectedAccount; }

    public String getSelectedAccountName() { return selectedAccount == null ? null : selectedAccount.name; }

    public List<String> getScopes() { return scopes; }

    public Context getContext() { return context; }
}
