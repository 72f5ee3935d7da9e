/*
 * Each time the date range changes, starts a new ExportReportTask of the owning FinanceFragment
 * for the chosen start and end dates; the view argument is not used.
 */
package app.report;

import android.view.View;

import app.ui2.DateRangeListener;

import java.util.Date;

public class DateRangeListener3 implements DateRangeListener {

	public final FinanceFragment owner;

	public DateRangeListener3(FinanceFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onDateRangeChanged(View view, Date startDate, Date endDate) {
		owner.new ExportReportTask(owner.getContext(), startDate, endDate).execute();
	}

}
