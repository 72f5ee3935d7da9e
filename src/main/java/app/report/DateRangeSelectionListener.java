/*
 * Copies a picked date range into the screen's start and end dates, then reloads the screen's
 * data.
 */
package app.report;

import android.view.View;

import com.lannotro.vendas.drawer.HomeLstLancSintetico;

import java.util.Date;

import app.ui2.DateRangeListener;

public class DateRangeSelectionListener implements DateRangeListener {

    public final HomeLstLancSintetico screen;

    public DateRangeSelectionListener(HomeLstLancSintetico screen) {
        this.screen = screen;
    }

    /**
     * Both dates are changed in place before loadData, so the reload uses the new range. A null
     * start or end throws before anything is loaded.
     */
    @Override
    public void onDateRangeChanged(View view, Date start, Date end) {

        // update the date range
        screen.dataInicio.date.setTime(start.getTime());
        screen.dataFim.date.setTime(end.getTime());

        screen.loadData();
    }
}
