package app.maps.ui;

import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnSuccessListener;
import com.lannotro.map.MapsActivity;

/**
 * The response must be a LocationSettingsResponse; any other type throws ClassCastException.
 */
public class WorksLocationSettingsListener implements OnSuccessListener<Object> {

    public WorksLocationSettingsListener(final MapsActivity activity) {
    }

    @Override
    public void onSuccess(Object locationSettingsResponse) {
        // The state is read but not used yet
        final boolean locationSettingsOk = ((LocationSettingsResponse) locationSettingsResponse).getLocationSettingsStates().isGpsUsable();
    }
}
