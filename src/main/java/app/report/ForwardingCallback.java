/*
 * Passes results on to a wrapped ErrorListener. A null result is dropped silently. Any other value
 * is cast to BudgetCategory and forwarded, so a value of another type throws ClassCastException.
 */
package app.report;

import android.app.Activity;

import com.lannotro.vendas.drawer.HomeContasLancActivity2;

import app.sales.db.BudgetCategory;
import app.listener.ErrorListener;

public class ForwardingCallback implements ErrorListener {
    public final Activity activity;
    public final ErrorListener callback;

    public ForwardingCallback(HomeContasLancActivity2 screen, Activity activity, ErrorListener callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onError(Object result) {
        if (result == null) {
            return;
        }
        BudgetCategory param = (BudgetCategory) result;
        callback.onError(param);
    }
}
