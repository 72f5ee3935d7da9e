package f.e.b.b.j.i;

import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.lannotro.map.MapsWorksActivity;

import app.sales.db.AppConfig;
import app.dialogs.CompanyHistDialog;

/**
 * MapsWorksActivity's marker-click handling, registered with GoogleMap.setOnMarkerClickListener.
 * It was inlined into the Maps SDK's IOnMarkerClickListener stub; d is the activity.
 */
public class k_2 implements GoogleMap.OnMarkerClickListener {
	public final MapsWorksActivity d;

	public k_2(MapsWorksActivity activity) {
		this.d = activity;
	}

	@Override
	public final boolean onMarkerClick(Marker marker) {
			MapsWorksActivity activity = d;
			// A missing marker fails the whole call instead of being skipped.
			if (marker == null) {
				throw new NullPointerException("null reference");
			}
			Object tag = marker.getTag();
			// only markers carrying a tag (their id) react to a click
			if (tag != null) {
				Object tagValue = marker.getTag();
				// Tagged markers must carry a Long. Any other tag type throws ClassCastException
				// here.
				long id = (Long) tagValue;
				marker.showInfoWindow();
				// Simple mode only shows the marker title. Otherwise the history dialog opens for
				// the tag id.
				if (AppConfig.isSimpleMode()) {
					String title = marker.getTitle();
					Toast.makeText(activity, title, Toast.LENGTH_LONG).show();
				} else {
					new CompanyHistDialog(activity, id, null).dialog.show();
				}
			}
			// reports the click as not consumed
			return false;
	}
}
