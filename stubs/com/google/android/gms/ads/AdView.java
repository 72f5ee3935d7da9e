/* Stand-in for Google Mobile Ads (AdMob; a host that cannot be reached here): written from the app's callers; ad views show nothing and every load reports no fill. */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** An empty ad slot: loading reports no fill. */
public class AdView extends FrameLayout {
    private AdListener listener;
    private String adUnitId;

    public AdView(Context context) { super(context); }

    public AdView(Context context, AttributeSet attrs) { super(context, attrs); }

    public AdView(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    public void setAdListener(AdListener l) { listener = l; }

    public AdListener getAdListener() { return listener; }

    public void setAdUnitId(String id) { adUnitId = id; }

    public String getAdUnitId() { return adUnitId; }

    /**
     * This stub never sends the request: with a listener set, it posts a no-fill failure to the
     * view's thread, while the library fetches an ad.
     */
    public void loadAd(AdRequest request) {
        final AdListener l = listener;
        if (l == null) return;
        post(new Runnable() {
            @Override
            public void run() {
                l.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.", "com.google.android.gms.ads"));
            }
        });
    }

    public void pause() { }

    public void resume() { }

    public void destroy() { listener = null; }
}
