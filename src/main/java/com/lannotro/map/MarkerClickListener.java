/*
 * Handles taps on the work map's markers. Markers without a tag are ignored. For a tagged marker,
 * the tag is read as a Long id and the info window opens. Then either the title is shown in a
 * toast or the company history dialog opens, depending on AppConfig.isSimpleMode.
 */
package com.lannotro.map;

import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import app.sales.db.AppConfig;
import app.dialogs.CompanyHistDialog;

/**
 * MapsWorksActivity's marker-click handling, registered with GoogleMap.setOnMarkerClickListener;
 * activity is the activity whose markers it serves.
 */
public class MarkerClickListener implements GoogleMap.OnMarkerClickListener {
	public final MapsWorksActivity activity;

	public MarkerClickListener(MapsWorksActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onMarkerClick(Marker marker) {
			// A missing marker fails the whole call instead of being skipped.
			if (marker == null) {
				throw new NullPointerException("null reference");
			}
			Object tag = marker.getTag();
			// only markers carrying a tag (their id) react to a click
			if (tag != null) {
				// Reads the tag again. It is the same object already checked for null above.
				Object tagValue = marker.getTag();
				// Tagged markers must carry a Long. Any other tag type throws ClassCastException
				// here.
				long id = (Long) tagValue;
				// The info window opens in both modes, before the mode decides what else happens.
				marker.showInfoWindow();
				// Simple mode only shows the marker title. Otherwise the history dialog opens for
				// the tag id.
				if (AppConfig.isSimpleMode()) {
					String title = marker.getTitle();
					Toast.makeText(activity, title, Toast.LENGTH_LONG).show();
				} else {
					// Only the activity and the tag id are given to the dialog. Its own dialog
					// field is shown right away.
					new CompanyHistDialog(activity, id, null).dialog.show();
				}
			}
			// reports the click as not consumed
			return false;
	}
}
