/* Stand-in for Google Sign-In (play-services-auth; a host service that cannot run here): written from the app's callers; nobody is signed in unless a test sets an account. */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.CommonStatusCodes;

/** Status codes of sign-in failures. */
public final class GoogleSignInStatusCodes extends CommonStatusCodes {
    public static final int SIGN_IN_FAILED = 12500;
    public static final int SIGN_IN_CANCELLED = 12501;
    public static final int SIGN_IN_CURRENTLY_IN_PROGRESS = 12502;

    private GoogleSignInStatusCodes() { }
}
