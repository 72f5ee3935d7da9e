/*
 * Handles a tap on an address search result: it moves the map to that address and closes the
 * results dialog.
 */
package app.maps.ui;

import android.app.AlertDialog;
import android.location.Address;
import android.view.View;
import android.widget.AdapterView;

import com.lannotro.map.MapsActivity;

public class AddressItemClick implements AdapterView.OnItemClickListener {

    public final MapsActivity activity;
    public final AlertDialog dialog;

    public AddressItemClick(MapsActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // The adapter must hold Address items or this cast throws. A null item leaves the dialog
        // open and the map unchanged.
        final Address address = (Address) parent.getItemAtPosition(position);
        if(address == null) return;
        // The map moves before the dialog closes, using the result's latitude and longitude.
        activity.goTo(address.getLatitude(), address.getLongitude(), true);
        dialog.dismiss();
    }
}
