/*
 * Stores the picked delivery range in OrderFilterDialog and shows it in the delivery date text.
 * The start and end dates are each formatted by toDdMmYyyy and joined by a hyphen.
 */
package app.dialogs;

import android.view.View;

import app.ui2.DateRangeListener;
import app.util.AppDate;

import java.util.Date;

/**
 * Receives the delivery-date range picked in OrderFilterDialog: stores it in entregaStartDate /
 * entregaEndDate (read by OK) and shows it as "start-end".
 */
public class DeliveryDateRangeListener implements DateRangeListener {
   public final OrderFilterDialog dialog;

   public DeliveryDateRangeListener(OrderFilterDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public void onDateRangeChanged(View view, Date startDate, Date endDate) {
      // Fresh AppDate objects each time, so instances handed out earlier are not changed.
      dialog.entregaStartDate = new AppDate();
      dialog.entregaEndDate = new AppDate();
      dialog.entregaStartDate.setMillis(startDate.getTime());
      dialog.entregaEndDate.setMillis(endDate.getTime());
      // The text is built from the new AppDate values, not from the Date arguments, so it matches
      // exactly what OK will read.
      dialog.deliveryDateText.setText(String.format("%s-%s", dialog.entregaStartDate.toDdMmYyyy(), dialog.entregaEndDate.toDdMmYyyy()));
   }
}
