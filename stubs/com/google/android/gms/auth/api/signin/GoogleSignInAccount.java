/* Stand-in for Google Sign-In (play-services-auth; a host service that cannot run here): written from the app's callers; nobody is signed in unless a test sets an account. */
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

import com.google.android.gms.common.api.Scope;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** A signed-in Google account. */
public class GoogleSignInAccount {
    private final String id;
    private final String email;
    private final String displayName;
    private final Set<Scope> grantedScopes;

    private GoogleSignInAccount(String id, String email, String displayName, Set<Scope> scopes) {
        this.id = id;
        this.email = email;
        this.displayName = displayName;
        this.grantedScopes = scopes;
    }

    /** An account for tests, granted the given scopes. */
    public static GoogleSignInAccount createForTest(String email, String displayName, Scope... scopes) {
        Set<Scope> set = new HashSet<>();
        if (scopes != null) Collections.addAll(set, scopes);
        // In this stub the id is the hex hash of the e-mail, so a null e-mail throws; the
        // library's id is the account's Google id.
        return new GoogleSignInAccount(Integer.toHexString(email.hashCode()), email, displayName, set);
    }

    public String getId() { return id; }

    public String getEmail() { return email; }

    public String getDisplayName() { return displayName; }

    public Account getAccount() { return email == null ? null : new Account(email, "com.google"); }

    public Set<Scope> getGrantedScopes() { return Collections.unmodifiableSet(grantedScopes); }
}
