package f.e.b.b.j.i;

import android.os.Parcel;
import android.view.View;

import com.google.android.gms.maps.model.MarkerOptions;
import com.lannotro.map.MapsActivity;
import com.lannotro.map.MapsActivity$CameraIdleListener;
import com.lannotro.vendas.global.R;

/**
 * The casts require this to be a f.e.b.b.j.d0 whose d is a MapsActivity$CameraIdleListener. Any
 * other holder throws ClassCastException.
 */
public abstract class a0 extends f.e.b.b.h.j.e_2 implements b0 {
	public a0() {

		super("com.google.android.gms.maps.internal.IOnCameraIdleListener");
	}

	@Override
	public final boolean j0(int code, Parcel data, Parcel reply, int flags) {
		if(code == 1){
			// the camera stopped: hides the moving indicator and drops a pin at the camera target
			MapsActivity$CameraIdleListener listener = (MapsActivity$CameraIdleListener) ((f.e.b.b.j.d0) this).d;
			MapsActivity activity = listener.this$0;
			activity.movingIndicator.setVisibility(View.GONE);
			f.e.b.b.j.c map = activity.map;
			MarkerOptions options = new MarkerOptions();
			// The pin and the selected location both take the current camera target, so they match
			// where the map stopped.
			options.A(map.b().d);
			options.g = f.e.b.b.j.b.V(R.drawable.img_pin_down);
			activity.marker = map.a(options);
			activity.selectedLocation = activity.new SelectedLocation(null);
			activity.selectedLocation.latitude = activity.map.b().d.d;
			activity.selectedLocation.longitude = activity.map.b().d.e;
			reply.writeNoException();
			return true;
		}else{
			// Call codes other than 1 are not handled and report false.
			return false;
		}
	}
}
