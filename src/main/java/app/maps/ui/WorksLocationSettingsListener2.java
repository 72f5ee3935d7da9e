package app.maps.ui;

import com.google.android.gms.location.LocationSettingsResult;
import com.lannotro.map.MapsWorksActivity;

/**
 * Same handling as WorksLocationSettingsListener, for MapsWorksActivity. The response must be a
 * d_2 wrapping a LocationSettingsResult, or the cast throws.
 */
public class WorksLocationSettingsListener2 implements f.e.b.b.n.f_2 {

    public WorksLocationSettingsListener2(final MapsWorksActivity mapsWorksActivity) {
    }

    @Override
    public void a(Object locationSettingsResponse) {
        // The state is read but not used yet
        final boolean locationSettingsOk = ((LocationSettingsResult) ((f.e.b.b.i.d_2) locationSettingsResponse).a).e.g;
    }
}
