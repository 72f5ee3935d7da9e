/*
 * Confirmation handler for HomeContasLancActivity. It deletes the selected financial entry from
 * the database, then removes it from the activity's adapter, refreshes the list and recalculates
 * the totals. The delete runs first, so the list changes only if it returns without throwing.
 */
package app.report;

import android.content.DialogInterface;

import app.sales.db.DatabaseHelper;
import app.ui2.SelectedItem;

import com.lannotro.vendas.drawer.HomeContasLancActivity;

public class DeleteEntryListener implements DialogInterface.OnClickListener {

    public final HomeContasLancActivity activity;
    public final SelectedItem entry;

    public DeleteEntryListener(HomeContasLancActivity activity, SelectedItem current) {
        this.activity = activity;
        this.entry = current;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DatabaseHelper.getInstance(activity.getApplicationContext()).deleteFinancialEntry(entry.item);
        activity.lancamentosAdapter.removeItem(entry);
        activity.lancamentosAdapter.notifyDataSetChanged();
        activity.updateTotais();
    }
}
