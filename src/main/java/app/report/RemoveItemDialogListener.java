/*
 * Removes one item from the activity's document when the dialog button is clicked.
 */
package app.report;

import android.content.DialogInterface;

import com.lannotro.vendas.drawer.DoctoActivity;

import app.sales.db.OrderItem2;

public class RemoveItemDialogListener implements DialogInterface.OnClickListener {
   public final DoctoActivity activity;
   public final OrderItem2 item;

   public RemoveItemDialogListener(DoctoActivity activity, OrderItem2 item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      // Totals are recalculated after the removal and before refreshView, so the redrawn screen
      // shows the updated totals.
      this.activity.docModel.orderItems.remove(this.item);
      this.activity.docModel.recalculateTotals();
      this.activity.refreshView();
   }
}
