/* Stand-in for Google Sign-In (play-services-auth; a host service that cannot run here): written from the app's callers; nobody is signed in unless a test sets an account. */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** Signs in and out with the given options. */
public class GoogleSignInClient {
    /** Action of the Intent returned by getSignInIntent; no screen answers it here. */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    public GoogleSignInOptions getOptions() { return options; }

    public Intent getSignInIntent() {
        Intent intent = new Intent(ACTION_SIGN_IN);
        if (context != null) intent.setPackage(context.getPackageName());
        return intent;
    }

    /**
     * This stub answers at once from the stored account, else fails with SIGN_IN_REQUIRED; the
     * library may refresh the sign-in over the network.
     */
    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        if (account != null) return Tasks.forResult(account);
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED, "Sign-in required")));
    }

    public Task<Void> signOut() {
        GoogleSignIn.signOut();
        return Tasks.forResult(null);
    }

    /**
     * This is the same as signOut here, unlike the library, which also revokes the app's granted
     * access on the server.
     */
    public Task<Void> revokeAccess() { return signOut(); }
}
