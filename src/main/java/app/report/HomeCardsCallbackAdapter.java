package app.report;

import app.core.period.AccountLoader;
import app.listener.DreamCallback;

public class HomeCardsCallbackAdapter implements DreamCallback {
    public final com.lannotro.vendas.drawer.DefaultCallback callback;

    public HomeCardsCallbackAdapter(com.lannotro.vendas.drawer.DefaultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSaved(app.sales.db.Transaction conta) {
        // The account cache is dropped first, so the reload reads the saved payment.
        AccountLoader.clearCache();
        callback.activity.reload();
    }
}
