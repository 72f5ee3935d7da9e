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
      // Fresh AppDate objects each time, so instances handed out earlier are not changed.
      this.dialog.startDate = new AppDate();
      this.dialog.endDate = new AppDate();
      this.dialog.startDate.setMillis(startDate.getTime());
      this.dialog.endDate.setMillis(endDate.getTime());
      OrderFilterDialog dialog = this.dialog;
      // Shows the period as start and end joined by "-".
      dialog.periodField.setText(String.format("%s-%s", dialog.startDate.toDdMmYyyy(), this.dialog.endDate.toDdMmYyyy()));
   }
}
