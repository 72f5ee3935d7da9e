/*
 * Re-applies the map's day filter when the filter checkbox changes, and keeps the current day
 * window.
 */
package app.maps.ui;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.lannotro.map.MapsWorksActivity;

public class CheckedFilterListener implements CompoundButton.OnCheckedChangeListener {

    public final MapsWorksActivity activity;
    public final CheckBox checkBox;

    public CheckedFilterListener(MapsWorksActivity activity, CheckBox checkBox) {
        this.activity = activity;
        this.checkBox = checkBox;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The activity may not have set the listener yet. In that case the change is ignored and
        // the map is not updated.
        MapCallbacks listener = activity.distanceListener;
        // The stored checkBox is read rather than the isChecked argument.
        if(listener == null) return;
        // Distance -1 keeps the current day window and only re-applies the checkbox state.
        listener.onDistanceChanged(-1, checkBox.isChecked());
    }
}
