/* Stand-in for Google Mobile Ads (AdMob; a host that cannot be reached here): written from the app's callers; ad views show nothing and every load reports no fill. */
package com.google.android.gms.ads;

/** Why an ad did not load. */
public final class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) { super(code, message, domain); }
}
