/*
 * Stores a newly picked date range into the filter dialog's start and end dates, then refreshes
 * its period text.
 */
package app.dialogs;

import android.view.View;

import app.util.AppUtils2;

import java.util.Date;

public class PeriodChangeListener implements app.ui2.DateRangeListener {
	public final FinanceFilterDialog parent;

	public PeriodChangeListener(FinanceFilterDialog parent) {

		this.parent = parent;
	}

	@Override
	public void onDateRangeChanged(View v, Date dtOne, Date dtTwo) {
		// New month-bound objects are created, and then their millis are overwritten with the
		// picked dates.
		parent.dataInicio = AppUtils2.firstDayOfMonth();
		parent.dataFim = AppUtils2.lastDayOfMonth();
		parent.dataInicio.setMillis(dtOne.getTime());
		parent.dataFim.setMillis(dtTwo.getTime());

		parent.refreshPeriodText();
	}
}
