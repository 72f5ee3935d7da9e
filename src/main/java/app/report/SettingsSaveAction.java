/*
 * Callback that saves the title again as an open entry, whatever Boolean it receives. It clears
 * the row and order ids, sets the balance to the total, sets status "AB", saves the title,
 * refreshes AccountLoader and reloads the screen.
 */
package app.report;

import android.app.Activity;

import app.core.period.AccountLoader;
import app.listener.BooleanCallback;
import app.sales.db.BillTitle;
import app.sales.db.DatabaseHelper;

import com.lannotro.vendas.drawer.FinanTitulosPrevistoActivity2;

public class SettingsSaveAction implements BooleanCallback {
    public final FinanTitulosPrevistoActivity2 screen;
    public final BillTitle title;
    public final Activity context;

    public SettingsSaveAction(FinanTitulosPrevistoActivity2 screen, Activity context, BillTitle title) {
        this.screen = screen;
        this.context = context;
        this.title = title;
    }

    @Override
    public void onResult(Boolean value) {
        DatabaseHelper db = DatabaseHelper.getInstance(context);
        // Both ids are zeroed before saving, so the saved title no longer carries the previous row
        // or order link.
        title.titleRowId = 0;
        title.orderId = 0L;
        // The balance is reset to the full total, so nothing counts as paid.
        title.balance = title.totalValue;
        title.status = "AB";
        db.saveTitulo(title);
        AccountLoader.refresh();
        screen.recarregar();
    }
}
