/*
 * Stores the picked range in the filter dialog as two new AppDate values and asks the dialog to
 * redraw its period text.
 */
package app.dialogs;

import android.view.View;

import app.util.AppDate;

import java.util.Date;

/**
 * Receives the due-date range picked for FinanceFilterDialog's "select period" option: stores it
 * in dataInicio / dataFim (read by OK) and refreshes the period text.
 */
public class DateRangeListener implements app.ui2.DateRangeListener {
    public final FinanceFilterDialog dialog;

    public DateRangeListener(FinanceFilterDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onDateRangeChanged(View view, Date from, Date to) {
        dialog.dataInicio = new AppDate();
        dialog.dataFim = new AppDate();
        // setMillis takes the time as a long, so later changes to the picker's Date objects do not
        // reach the dialog.
        dialog.dataInicio.setMillis(from.getTime());
        dialog.dataFim.setMillis(to.getTime());
        dialog.refreshPeriodText();
    }
}
