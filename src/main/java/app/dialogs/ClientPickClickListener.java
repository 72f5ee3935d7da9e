/*
 * Opens a company search dialog, starting from an empty string, on each click, and passes it a
 * ClientSelectedCallback that reads this listener's activity and button to show the chosen client.
 */
package app.dialogs;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

public class ClientPickClickListener implements View.OnClickListener {

    public final Activity activity;

    public final Button button;

    public ClientPickClickListener(EventDialogs.AddEventDialog eventDialog, Activity activity, Button button) {
        this.activity = activity;
        this.button = button;
    }

    @Override
    public void onClick(View view) {
       new CompanySearchDialog(activity, "", new ClientSelectedCallback(this)).show();
    }

}
