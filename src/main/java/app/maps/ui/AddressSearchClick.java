/*
 * Starts an address search with the text typed so far when the search button is tapped, and shows
 * the results dialog. The search task receives the progress view and the list view so it can fill
 * the list that the dialog displays.
 */
package app.maps.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.lannotro.map.MapsActivity;

public class AddressSearchClick implements View.OnClickListener {

    public final MapsActivity activity;
    public final EditText searchText;
    public final View progressView;
    public final ListView listView;
    public final AlertDialog dialog;

    public AddressSearchClick(MapsActivity activity, EditText searchText, View progressView, ListView listView, AlertDialog dialog) {
        this.activity = activity;
        this.searchText = searchText;
        this.progressView = progressView;
        this.listView = listView;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // A new task is created on each click because an AsyncTask can run only once. The
        // activity.new form is needed because AddressSearchTask is an inner class of MapsActivity.
        MapsActivity.AddressSearchTask searchTask = activity.new AddressSearchTask(activity,
                searchText.getText().toString(), progressView, listView);
        searchTask.execute();
        // The dialog opens right after execute, while the search is still running.
        dialog.show();
    }
}
