package app.report;

import android.app.Activity;

import app.core.period.AccountLoader;
import app.listener.BooleanCallback;
import app.sales.db.BillTitle;
import app.sales.db.DatabaseHelper;

import com.lannotro.vendas.drawer.FinanTitulosPrevistoActivity2;

public class SettingsSaveAction implements BooleanCallback {
    public final FinanTitulosPrevistoActivity2 screen;
    public final BillTitle settings;
    public final Activity context;

    public SettingsSaveAction(FinanTitulosPrevistoActivity2 screen, Activity context, BillTitle categoria) {
        this.screen = screen;
        this.context = context;
        settings = categoria;
    }

    /**
     * The Boolean is not checked, so this runs for either answer.
     */
    @Override
    public void onResult(Boolean value) {
        DatabaseHelper db = DatabaseHelper.getInstance(context);
        // Zero ids, a balance equal to the full total and status "AB" are set before saving. The
        // title is stored without its previous row or order link.
        settings.titleRowId = 0;
        settings.orderId = 0L;
        settings.balance = settings.totalValue;
        settings.status = "AB";
        db.saveTitulo(settings);
        AccountLoader.refresh();
        screen.recarregar();
    }
}
