/* Stand-in for Google Mobile Ads (AdMob; a host that cannot be reached here): written from the app's callers; ad views show nothing and every load reports no fill. */
package com.google.android.gms.ads;

/** An ad request; the stand-in never sends it. */
public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    protected AdRequest(Builder builder) { }

    public static class Builder {
        /**
         * The keyword is dropped here, unlike the library's builder, which keeps it in the
         * request.
         */
        public Builder addKeyword(String keyword) { return this; }

        public AdRequest build() { return new AdRequest(this); }
    }
}
