package f.e.b.b.j.i;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.lannotro.map.MapsActivity;

/**
 * MapsActivity's camera-move handling, registered with GoogleMap.setOnCameraMoveListener. It was
 * inlined into the Maps SDK's IOnCameraMoveListener stub; d is the activity whose map it serves.
 */
public class c0 implements GoogleMap.OnCameraMoveListener {
	public final MapsActivity d;

	public c0(MapsActivity activity) {
		this.d = activity;
	}

	@Override
	public final void onCameraMove() {
			// the camera is moving: shows the moving indicator
			d.onCameraMoving();
			d.movingIndicator.setVisibility(View.VISIBLE);
	}
}
