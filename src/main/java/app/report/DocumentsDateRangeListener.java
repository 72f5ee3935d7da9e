/*
 * Applies a picked date range to the documents fragment and reloads its list.
 */
package app.report;

import android.view.View;

import com.lannotro.vendas.drawer.HomeLstDoctosFragment;

import java.util.Date;

public class DocumentsDateRangeListener implements app.ui2.DateRangeListener {
    public final HomeLstDoctosFragment fragment;

    public DocumentsDateRangeListener(HomeLstDoctosFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDateRangeChanged(View button, Date start, Date end) {
        // Copies the millisecond values into the fragment's existing Date objects, so every holder
        // of those objects sees the new range before the load task starts.
        this.fragment.startDate.date.setTime(start.getTime());
        this.fragment.endDate.date.setTime(end.getTime());
        this.fragment.new LoadDocumentsTask(null).execute();
    }
}
