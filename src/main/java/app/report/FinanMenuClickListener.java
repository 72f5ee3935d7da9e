/*
 * Handles a floating-menu item on the finance panel by opening an installment dialog for a new,
 * empty bill title in the panel's current group. When the dialog reports its titles, the panel's
 * card observers are notified so the cards can update.
 */
package app.report;

import android.app.Activity;
import android.view.View;

import com.github.clans.fab.FloatingActionMenu;
import com.lannotro.vendas.drawer.PainelFinanActivity;

import app.dialogs.InstallmentDialog;
import app.listener.OrderItemsListener;
import app.sales.db.BillTitle;

import java.util.List;

public class FinanMenuClickListener implements View.OnClickListener {
    public final PainelFinanActivity activity;
    public final FloatingActionMenu menu;
    public final Activity hostActivity;

    public FinanMenuClickListener(PainelFinanActivity painelFinanActivity, FloatingActionMenu floatingActionMenu, Activity activity) {
        this.activity = painelFinanActivity;
        this.menu = floatingActionMenu;
        this.hostActivity = activity;
    }

    @Override
    public void onClick(View view) {
        // The menu is closed at once without animation before the dialog opens, and closed again
        // with animation after the dialog is shown.
        this.menu.close(false);
        BillTitle billTitle = new BillTitle();
        InstallmentDialog installmentDialog = new InstallmentDialog(this.hostActivity, this.activity.financeCards.grupo, billTitle, new OrderItemsListener() {
            @Override
            public void onItemsLoaded(List<BillTitle> list) {
                FinanMenuClickListener.this.activity.cardsManager.notifier.notifyObservers();
            }
        });
        installmentDialog.dialog.show();
        this.menu.close(true);
    }
}
