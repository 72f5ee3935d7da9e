/*
 * Copies a picked date range into the screen's existing start and end Date objects by millisecond
 * value, changing them in place, and then reloads the screen's list.
 */
package app.report;

import android.view.View;

import com.lannotro.vendas.drawer.HomeLstClientesSemVendas;

import app.ui2.DateRangeListener;

import java.util.Date;

public class DateRangeListener2 implements DateRangeListener {
    public final HomeLstClientesSemVendas screen;

    public DateRangeListener2(HomeLstClientesSemVendas screen) {
        this.screen = screen;
    }

    @Override
    public void onDateRangeChanged(View view, Date startDate, Date endDate) {
        screen.startDate.date.setTime(startDate.getTime());
        screen.endDate.date.setTime(endDate.getTime());
        screen.reloadList();
    }
}
