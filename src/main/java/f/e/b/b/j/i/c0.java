package f.e.b.b.j.i;

import android.os.Parcel;
import android.view.View;

import com.lannotro.map.MapsActivity$CameraMoveListener;

/**
 * The cast requires this to be a f.e.b.b.j.c0 holding a MapsActivity$CameraMoveListener. Otherwise
 * it throws ClassCastException.
 */
public abstract class c0 extends f.e.b.b.h.j.e_2 implements d0 {
	public c0() {
		super("com.google.android.gms.maps.internal.IOnCameraMoveListener");
	}

	@Override
	public final boolean j0(int i, Parcel parcel, Parcel reply, int flags) {
		if (i == 1) {
			// the camera is moving: shows the moving indicator
			MapsActivity$CameraMoveListener listener = (MapsActivity$CameraMoveListener) ((f.e.b.b.j.c0) this).d;
			listener.this$0.onCameraMoving();
			listener.this$0.movingIndicator.setVisibility(View.VISIBLE);
			reply.writeNoException();
			return true;
		} else {
			// Call codes other than 1 are not handled and report false.
			return false;
		}
	}
}
