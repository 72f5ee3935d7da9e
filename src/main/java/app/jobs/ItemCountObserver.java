/*
 * Keeps the activity's info text in step with the job list: on each data change it asks the
 * adapter for the checked jobs and shows their count as a plural string.
 */
package app.jobs;

import android.database.DataSetObserver;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.sync.ProtoJobsActivity;

public class ItemCountObserver extends DataSetObserver {
    public final ProtoJobsActivity activity;
    public final JobListAdapter adapter;

    public ItemCountObserver(ProtoJobsActivity activity, JobListAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
    }

    @Override
    public void onChanged() {
        super.onChanged();
        // getCheckedIds reloads jobs from the database, so every change notification costs a full
        // query.
        int count = this.adapter.getCheckedIds().size();
        this.activity.infoText.setText(VMApp.getQuantityString2(R.plurals.itens_transmitir, count, Integer.valueOf(count)));
    }

    @Override
    public void onInvalidated() {
    }
}
