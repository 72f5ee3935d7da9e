/*
 * Takes a chosen date range and stores it on the owning OrderFilterDialog as two new AppDate
 * objects, replacing any earlier ones. It then shows the range in the sale date field as start and
 * end joined by a hyphen, each formatted by toDdMmYyyy.
 */
package app.dialogs;

import android.view.View;

import app.ui2.DateRangeListener;
import app.util.AppDate;

import java.util.Date;

public class DateRangeListener2 implements DateRangeListener {
    public final OrderFilterDialog owner;

    public DateRangeListener2(OrderFilterDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onDateRangeChanged(View view, Date from, Date to) {
        this.owner.pedidoStartDate = new AppDate();
        this.owner.pedidoEndDate = new AppDate();
        this.owner.pedidoStartDate.setMillis(from.getTime());
        this.owner.pedidoEndDate.setMillis(to.getTime());
        this.owner.saleDateText.setText(String.format("%s-%s", this.owner.pedidoStartDate.toDdMmYyyy(), this.owner.pedidoEndDate.toDdMmYyyy()));
    }
}
