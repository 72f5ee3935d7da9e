/*
 * Asks the user to confirm moving one financial entry to a newly chosen category, and on
 * confirmation writes the change and refreshes the list. The host screen calls onError with the
 * chosen BudgetCategory, and the dialog's OK handler uses that category together with the entry
 * given at construction.
 */
package app.report;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.lannotro.vendas.drawer.HomeLstLancSinteticoCategor;
import com.lannotro.vendas.global.R;

import app.listener.ErrorListener;
import app.core.period.AccountLoader;
import app.sales.db.BudgetCategory;
import app.sales.db.DatabaseHelper;
import app.sales.db.Transaction;

public class CategoryMoveConfirmListener implements ErrorListener {
    public final HomeLstLancSinteticoCategor screen;
    public final Activity hostActivity;
    public final Transaction entry;

    public CategoryMoveConfirmListener(HomeLstLancSinteticoCategor homeLstLancSinteticoCategor, Activity activity, Transaction entry) {
        this.screen = homeLstLancSinteticoCategor;
        this.hostActivity = activity;
        this.entry = entry;
    }

    @Override
    public void onError(Object obj) {
        // A null argument means no category was chosen, so no dialog appears and nothing changes.
        if (obj != null) {
            final BudgetCategory category = (BudgetCategory) obj;
            new AlertDialog.Builder(this.hostActivity).setTitle(this.hostActivity.getString(R.string.mover_para)).setMessage(this.hostActivity.getString(R.string.confirma_mover_o_lancamento_para_a_nova_categoria)).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public final void onClick(DialogInterface dialogInterface, int i) {
                    DatabaseHelper db = DatabaseHelper.getInstance(hostActivity);
                    // The new category is stored on the entry's row first, so the reload below
                    // reads the updated data; the adapter is then invalidated, the list reloaded,
                    // and AccountLoader refreshed last.
                    db.setLancCatFinanceira(entry.id, category.recordId);
                    screen.lancAdapter.notifyDataSetInvalidated();
                    screen.loadLancamentos();
                    AccountLoader.refresh();
                }
            }).setNegativeButton(android.R.string.cancel, null).show();
        }
    }
}
