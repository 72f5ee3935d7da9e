/* Stand-in for Google Mobile Ads (AdMob; a host that cannot be reached here): written from the app's callers; ad views show nothing and every load reports no fill. */
package com.google.android.gms.ads;

/** Why an ad action failed. */
public class AdError {
    private final int code;
    private final String message;
    private final String domain;

    public AdError(int code, String message, String domain) {
        this.code = code;
        this.message = message;
        this.domain = domain;
    }

    public int getCode() { return code; }

    public String getMessage() { return message; }

    public String getDomain() { return domain; }
}
