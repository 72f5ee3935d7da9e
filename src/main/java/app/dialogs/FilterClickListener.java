/*
 * Opens a date filter dialog preset from AppUtils2.monthsAgo(12) up to the current moment, and
 * attaches a FilterRangeListener that turns the chosen range into an installment report.
 */
package app.dialogs;

import android.app.Activity;
import android.view.View;

import app.ui2.DateFilterDialog;
import app.util.AppUtils2;

import com.lannotro.vendas.global.R;

import java.util.Date;

public class FilterClickListener implements View.OnClickListener {

    public final CompanyHistDialog owner;
    public final Activity activity;

    public FilterClickListener(CompanyHistDialog companyHistDialog, Activity activity) {
        owner = companyHistDialog;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        DateFilterDialog dateFilterDialog = new DateFilterDialog(activity);
        String title = activity.getString(R.string.filtro);
        dateFilterDialog.dialog.setTitle(title);
        dateFilterDialog.setDateRange(AppUtils2.monthsAgo(12).date, new Date());
        // The listener keeps this object so it can reach the activity and, through owner, the
        // summary dialog.
        dateFilterDialog.dateRangeListener = new FilterRangeListener(this);
        dateFilterDialog.dialog.show();
    }
}
