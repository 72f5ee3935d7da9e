package app.maps.ui;

import com.google.android.gms.location.LocationSettingsResult;
import com.lannotro.map.MapsActivity;

/**
 * The response must be a d_2 wrapping a LocationSettingsResult; any other type throws
 * ClassCastException.
 */
public class WorksLocationSettingsListener implements f.e.b.b.n.f_2 {

    public WorksLocationSettingsListener(final MapsActivity activity) {
    }

    @Override
    public void a(Object locationSettingsResponse) {
        // The state is read but not used yet
        final boolean locationSettingsOk = ((LocationSettingsResult) ((f.e.b.b.i.d_2) locationSettingsResponse).a).e.g;
    }
}
