package app.maps.ui;

import android.content.IntentSender;
import android.util.Log;

import com.lannotro.map.MapsActivity;

/**
 * Handles the location settings check. On success it starts the location service; on status 6 it
 * asks the exception to resolve.
 */
public class MapsLocationResolver implements f.e.b.b.n.d_2<f.e.b.b.i.d_2> {

    public final MapsActivity activity;

    public MapsLocationResolver(MapsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(f.e.b.b.n.i_2<f.e.b.b.i.d_2> task) {

        try {
            // If m throws b, the success lines below are skipped and the catch handles it.
            final f.e.b.b.i.d_2 response = task.m(f.e.b.b.e.k.b.class);
            Log.i(MapsActivity.TAG, "showEnableLocationSetting OK");
            activity.startLocationService();
        } catch (final f.e.b.b.e.k.b exception) {
            // Any status other than 6 is dropped silently, and the location service is not
            // started.
            switch (exception.d.e_4) {
                case 6: {
                    try {
                        final f.e.b.b.e.k.j_2 locationException = (f.e.b.b.e.k.j_2)exception;
                        locationException.a(activity, 1);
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
