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
			// the camera is moving: shows the moving indicator
			activity.onCameraMoving();
			activity.movingIndicator.setVisibility(View.VISIBLE);
	}
}
