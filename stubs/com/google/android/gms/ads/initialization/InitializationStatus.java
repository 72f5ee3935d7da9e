/* Stand-in for Google Mobile Ads (AdMob; a host that cannot be reached here): written from the app's callers; ad views show nothing and every load reports no fill. */
package com.google.android.gms.ads.initialization;

import java.util.Map;

/** Adapters and their states after initialisation. */
public interface InitializationStatus {
    Map<String, AdapterStatus> getAdapterStatusMap();
}
