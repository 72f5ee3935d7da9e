/* Stand-in for Play services location (a host service that cannot run here): written from the app's callers; answers from the device's own LocationManager. */
package com.google.android.gms.location;

import android.app.Activity;
import android.content.Context;

/** Makes location clients. */
public final class LocationServices {
    private LocationServices() { }

    public static SettingsClient getSettingsClient(Activity activity) { return new SettingsClient(activity); }

    public static SettingsClient getSettingsClient(Context context) { return new SettingsClient(context); }
}
