package app.maps.ui;

import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnSuccessListener;
import com.lannotro.map.MapsWorksActivity;

/**
 * Same handling as WorksLocationSettingsListener, for MapsWorksActivity. The response must be a
 * LocationSettingsResponse, or the cast throws.
 */
public class WorksLocationSettingsListener2 implements OnSuccessListener<Object> {

    public WorksLocationSettingsListener2(final MapsWorksActivity mapsWorksActivity) {
    }

    @Override
    public void onSuccess(Object locationSettingsResponse) {
        // The state is read but not used yet
        final boolean locationSettingsOk = ((LocationSettingsResponse) locationSettingsResponse).getLocationSettingsStates().isGpsUsable();
    }
}
