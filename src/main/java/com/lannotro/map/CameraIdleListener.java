/*
 * Runs when the map camera stops. It hides the activity's moving indicator, adds a pin at the
 * camera target, and records the same coordinates as the activity's new selected location.
 */
package com.lannotro.map;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lannotro.vendas.global.R;

/**
 * MapsActivity's camera-idle handling, registered with GoogleMap.setOnCameraIdleListener;
 * activity is the activity whose map it serves.
 */
public class CameraIdleListener implements GoogleMap.OnCameraIdleListener {
	public final MapsActivity activity;

	public CameraIdleListener(MapsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCameraIdle() {
			// the camera stopped: hides the moving indicator and drops a pin at the camera target
			activity.movingIndicator.setVisibility(View.GONE);
			GoogleMap map = activity.map;
			MarkerOptions options = new MarkerOptions();
			// The pin and the selected location both take the current camera target, so they match
			// where the map stopped.
			options.position(map.getCameraPosition().target);
			options.icon(BitmapDescriptorFactory.fromResource(R.drawable.img_pin_down));
			// Each stop adds a new marker and stores it on the activity, replacing the reference
			// to the previous one.
			activity.marker = map.addMarker(options);
			// SelectedLocation is an inner class of MapsActivity, so it is created through the
			// activity instance. A fresh object is made on each stop.
			activity.selectedLocation = activity.new SelectedLocation();
			activity.selectedLocation.latitude = activity.map.getCameraPosition().target.latitude;
			activity.selectedLocation.longitude = activity.map.getCameraPosition().target.longitude;
	}
}
