/*
 * Opens an InstallmentDialog for a new, empty BillTitle from a floating action menu, passing the
 * fragment's group. When the dialog reports loaded items, the fragment panel's observers are
 * notified.
 */
package app.report;

import android.app.Activity;
import android.view.View;

import com.github.clans.fab.FloatingActionMenu;
import com.lannotro.vendas.global.R;

import java.util.List;

import app.dialogs.InstallmentDialog;
import app.listener.OrderItemsListener;
import app.sales.db.BillTitle;

public class NewItemClickListener implements View.OnClickListener {

    public final FinanFragment owner;
    public final FloatingActionMenu menu;
    public final Activity activity;

    public NewItemClickListener(FinanFragment owner, FloatingActionMenu menu, Activity activity) {
        this.owner = owner;
        this.menu = menu;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        // The menu is closed without animation before the dialog is built, and closed again with
        // animation after show.
        menu.close(false);

        // The panel is refreshed only from this callback, not by the click itself.
        InstallmentDialog dialog = new InstallmentDialog(activity, owner.helper.grupo, new BillTitle(), new OrderItemsListener() {
            @Override
            public void onItemsLoaded(List<BillTitle> items) {
                owner.panel.notifier.notifyObservers();
            }
        });

        dialog.dialog.setTitle(activity.getString(R.string.incluir));
        dialog.dialog.show();

        menu.close(true);

    }
}
