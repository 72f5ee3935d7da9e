/*
 * Handles the result of a location settings check for the map screen. If the settings satisfy the
 * request, location updates start. If the check fails with RESOLUTION_REQUIRED, the system dialog
 * for fixing the settings is launched with request code 1, and its result comes back to the
 * activity's onActivityResult. Other failures are ignored.
 */
package app.maps.ui;

import android.content.IntentSender;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.lannotro.map.MapsActivity;

public class MapsLocationResolver implements OnCompleteListener<LocationSettingsResponse> {

    public final MapsActivity activity;

    public MapsLocationResolver(MapsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Task<LocationSettingsResponse> task) {

        try {
            // If getResult throws, the success lines below are skipped and the catch handles it.
            final LocationSettingsResponse response = task.getResult(ApiException.class);
            // Reached only when getResult returns without throwing, meaning the settings check
            // passed.
            Log.i(MapsActivity.TAG, "showEnableLocationSetting OK");
            activity.startLocationService();
        } catch (final ApiException exception) {
            // Only RESOLUTION_REQUIRED is handled. Any other status code leaves location updates
            // off without telling the user.
            switch (exception.getStatusCode()) {
                case CommonStatusCodes.RESOLUTION_REQUIRED: {
                    try {
                        // The ClassCastException catch below covers an exception that is not
                        // resolvable.
                        final ResolvableApiException locationException = (ResolvableApiException)exception;
                        // Request code 1 identifies this dialog's result when it returns to the
                        // activity.
                        locationException.startResolutionForResult(activity, 1);
                    } catch (final ClassCastException e) {
                        e.printStackTrace();
                    } catch (final IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
