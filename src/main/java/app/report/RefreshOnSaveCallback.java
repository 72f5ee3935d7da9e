/*
 * After an entry is saved, refreshes the account loader and then has the activity behind the item
 * listener reload its items; the saved transaction itself is not inspected.
 */
package app.report;

import app.listener.DreamCallback;
import app.core.period.AccountLoader;
import com.lannotro.vendas.drawer.HomeLancSubCategoriasActivity;
import app.sales.db.Transaction;

public class RefreshOnSaveCallback implements DreamCallback {

    public final HomeLancSubCategoriasActivity.ItemActionListener listener;

    public RefreshOnSaveCallback(HomeLancSubCategoriasActivity.ItemActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSaved(Transaction transaction) {
        AccountLoader.refresh();
        listener.activity.reloadItems();
    }

}
