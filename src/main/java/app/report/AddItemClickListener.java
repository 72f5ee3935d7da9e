/*
 * Handles a click on the add button by opening a receivable dialog for a new bill title with an
 * empty type and setting its title to the include string. When that dialog reports a save, the
 * owner fragment's panel notifier alerts its observers.
 */
package app.report;

import android.app.Activity;
import android.view.View;

import com.github.clans.fab.FloatingActionMenu;
import com.lannotro.vendas.global.R;

public class AddItemClickListener implements View.OnClickListener {
    public final FinanFragment owner;
    public final Activity activity;
    public final FloatingActionMenu fabMenu;

    public AddItemClickListener(FinanFragment owner, Activity activity, FloatingActionMenu fabMenu) {
        this.owner = owner;
        this.activity = activity;
        this.fabMenu = fabMenu;
    }

    @Override
    public void onClick(View v) {
        app.sales.db.BillTitle params = new app.sales.db.BillTitle();
        params.type = "";
        final app.dialogs.ReceivableDialog dialog = new app.dialogs.ReceivableDialog(
                this.activity, owner.helper, params, false, new app.listener.ItemSaveCallback() {
            @Override
            public void onSaved(app.sales.db.BillTitle title) {
                owner.panel.notifier.notifyObservers();
            }
        });
        String title = this.activity.getString(R.string.incluir);
        dialog.dialog.setTitle(title);
        dialog.dialog.show();
        // Passing true to close animates the menu shut. The menu closes right after show(),
        // whether or not the user later saves.
        fabMenu.close(true);
    }
}
