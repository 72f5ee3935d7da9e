/* Stand-in for Google Mobile Ads (AdMob; a host that cannot be reached here): written from the app's callers; ad views show nothing and every load reports no fill. */
package com.google.android.gms.ads;

/** Told about an ad view's events. */
public abstract class AdListener {
    public void onAdLoaded() { }

    public void onAdFailedToLoad(LoadAdError error) { }

    public void onAdOpened() { }

    public void onAdClosed() { }

    public void onAdClicked() { }

    public void onAdImpression() { }
}
