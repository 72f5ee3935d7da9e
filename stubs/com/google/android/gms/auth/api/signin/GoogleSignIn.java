/* Stand-in for Google Sign-In (play-services-auth; a host service that cannot run here): written from the app's callers; nobody is signed in unless a test sets an account. */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** Entry point of sign-in. Signed out unless a test calls setSignedInAccountForTest. */
public final class GoogleSignIn {
    /** Extra that a sign-in result Intent carries: the e-mail of the chosen account. */
    public static final String EXTRA_ACCOUNT_EMAIL = "com.google.android.gms.auth.api.signin.EXTRA_ACCOUNT_EMAIL";

    private static GoogleSignInAccount signedIn;

    private GoogleSignIn() { }

    /** Only a test may sign someone in; null signs out. */
    public static synchronized void setSignedInAccountForTest(GoogleSignInAccount account) { signedIn = account; }

    static synchronized void signOut() { signedIn = null; }

    /**
     * The context is ignored here, unlike the library, which reads the account that an earlier
     * sign-in stored on the device.
     */
    public static synchronized GoogleSignInAccount getLastSignedInAccount(Context context) { return signedIn; }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) { return new GoogleSignInClient(activity, options); }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) { return new GoogleSignInClient(context, options); }

    /** The account a sign-in screen returned: the test account when its e-mail is in the result, else cancelled. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInAccount account = getLastSignedInAccount(null);
        String email = data != null ? data.getStringExtra(EXTRA_ACCOUNT_EMAIL) : null;
        if (account != null && email != null && email.equals(account.getEmail())) return Tasks.forResult(account);
        return Tasks.forException(new ApiException(new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED, "Sign-in cancelled")));
    }
}
