/*
 * Runs while the map camera moves. It clears the map and shows the activity's moving indicator.
 */
package com.lannotro.map;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;

/**
 * MapsActivity's camera-move handling, registered with GoogleMap.setOnCameraMoveListener;
 * activity is the activity whose map it serves.
 */
public class CameraMoveListener implements GoogleMap.OnCameraMoveListener {
	public final MapsActivity activity;

	public CameraMoveListener(MapsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCameraMove() {
			// the camera is moving: the pin of the previous stop is removed, so only the point where
			// the camera stops again gets a pin, and the moving indicator shows
			activity.clearMap();
			// The map calls this repeatedly during one gesture, so both steps repeat until the
			// camera stops.
			activity.movingIndicator.setVisibility(View.VISIBLE);
	}
}
