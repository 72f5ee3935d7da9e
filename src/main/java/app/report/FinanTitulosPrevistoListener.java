/*
 * Date range listener that, whenever a date filter changes, starts a new LoadTitulosTask on the
 * activity for the new start and end dates.
 */
package app.report;

import android.app.Activity;
import android.view.View;

import com.lannotro.vendas.drawer.FinanTitulosPrevistoActivity2;

import app.ui2.DateRangeListener;

import java.util.Date;

public class FinanTitulosPrevistoListener implements DateRangeListener {
    public final Activity context;
    public final FinanTitulosPrevistoActivity2 activity;


    public FinanTitulosPrevistoListener(FinanTitulosPrevistoActivity2 activity, Activity context) {

        this.activity = activity;
        this.context = context;
    }

    // Ao modificar um filtro de data
    @Override
    public void onDateRangeChanged(View view, Date initDate, Date endDate) {
        // A new inner task is built from the activity on each change, because an AsyncTask
        // instance can be executed only once.
        FinanTitulosPrevistoActivity2.LoadTitulosTask task1 = activity.new LoadTitulosTask(context, initDate, endDate);
        task1.execute();
    }
}
