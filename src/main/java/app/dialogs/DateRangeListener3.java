/*
 * Stores a picked date range on the OrderFilterDialog and shows it in saleDateText as the start
 * and end dates, each in day-month-year form, joined by a hyphen.
 */
package app.dialogs;

import android.view.View;

import app.ui2.DateRangeListener;
import app.util.AppDate;

import java.util.Date;

public class DateRangeListener3 implements DateRangeListener {
   public final OrderFilterDialog dialog;

   public DateRangeListener3(OrderFilterDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public void onDateRangeChanged(View view, Date startDate, Date endDate) {
      // New AppDate objects are made on each change, so anything still holding the previous start
      // or end date is left unchanged.
      this.dialog.pedidoStartDate = new AppDate();
      this.dialog.pedidoEndDate = new AppDate();
      this.dialog.pedidoStartDate.setMillis(startDate.getTime());
      this.dialog.pedidoEndDate.setMillis(endDate.getTime());
      OrderFilterDialog dialog = this.dialog;
      dialog.saleDateText.setText(String.format("%s-%s", dialog.pedidoStartDate.toDdMmYyyy(), this.dialog.pedidoEndDate.toDdMmYyyy()));
   }
}
