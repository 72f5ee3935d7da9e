/*
 * Handles a click on the finance panel's button by opening a ReceivableDialog for a new BillTitle
 * with an empty type and the panel's financeCards. When that title is saved, it notifies the cards
 * manager's observers.
 */
package app.report;

import android.app.Activity;
import android.view.View;

import com.github.clans.fab.FloatingActionMenu;
import com.lannotro.vendas.drawer.PainelFinanActivity;

import app.dialogs.ReceivableDialog;
import app.listener.ItemSaveCallback;
import app.sales.db.BillTitle;

public class PainelFinanClickListener implements View.OnClickListener {
   public final PainelFinanActivity activity;
   public final Activity hostActivity;
   public final FloatingActionMenu fabMenu;

   public PainelFinanClickListener(PainelFinanActivity activity, Activity hostActivity, FloatingActionMenu fabMenu) {
      this.activity = activity;
      this.hostActivity = hostActivity;
      this.fabMenu = fabMenu;
   }

   @Override
   public void onClick(View view) {
      BillTitle billTitle = new BillTitle();
      billTitle.type = "";
      (new ReceivableDialog(this.hostActivity, this.activity.financeCards, billTitle, false, new ItemSaveCallback() {
         @Override
         public void onSaved(BillTitle savedTitle) {
            PainelFinanClickListener.this.activity.cardsManager.notifier.notifyObservers();
         }
      })).dialog.show();
      // The floating menu closes right after the dialog is shown, not when the title is saved.
      this.fabMenu.close(true);
   }
}
