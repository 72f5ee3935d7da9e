/* Stand-in for Google Mobile Ads (AdMob; a host that cannot be reached here): written from the app's callers; ad views show nothing and every load reports no fill. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;
import java.util.Map;

/** Initialisation finishes at once with no adapters. */
public final class MobileAds {
    private MobileAds() { }

    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        if (context == null) throw new IllegalArgumentException("Context cannot be null.");
        if (listener == null) return;
        // This stub completes on the main thread with an empty adapter map, unlike the library,
        // which starts its ad network adapters and reports each one's state.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationComplete(new InitializationStatus() {
                    @Override
                    public Map<String, AdapterStatus> getAdapterStatusMap() { return Collections.emptyMap(); }
                });
            }
        });
    }
}
