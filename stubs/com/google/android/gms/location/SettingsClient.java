/* Stand-in for Play services location (a host service that cannot run here): written from the app's callers; answers from the device's own LocationManager. */
package com.google.android.gms.location;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** Checks the device's location settings; when they are off, the failure opens the settings screen. */
public class SettingsClient {
    private final Context context;

    public SettingsClient(Activity activity) { this.context = activity; }

    public SettingsClient(Context context) { this.context = context; }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = lm != null && lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean wantsGps = false;
        for (LocationRequest r : request.getRequests()) wantsGps |= r.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY;
        // Any high-accuracy request needs GPS on; otherwise, even with no requests, GPS or network
        // will do. The library instead resolves a failure with its own in-app dialog, not the
        // system settings screen.
        boolean ok = wantsGps ? gps : (gps || network);
        LocationSettingsStates states = new LocationSettingsStates(gps, network);
        if (ok) return Tasks.forResult(new LocationSettingsResponse(new LocationSettingsResult(Status.RESULT_SUCCESS, states)));
        Intent settings = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        PendingIntent resolution = PendingIntent.getActivity(context, 0, settings, PendingIntent.FLAG_IMMUTABLE);
        return Tasks.forException(new ResolvableApiException(new Status(CommonStatusCodes.RESOLUTION_REQUIRED, "Location settings are off", resolution)));
    }
}
