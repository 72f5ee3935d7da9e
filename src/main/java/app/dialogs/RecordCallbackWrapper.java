/*
 * Receives a payment calculation and loads it into the wrapped BaixaTituloDialog's values, sets
 * paid to their base sum and refreshes the labels.
 */
package app.dialogs;

import app.listener.RecordCallback;
import app.sales.db.PaymentCalculator;

public class RecordCallbackWrapper implements RecordCallback {
    public final BaixaTituloDialog inner;

    public RecordCallbackWrapper(BaixaTituloDialog inner) {
        this.inner = inner;
    }

    @Override
    public void onRecord(PaymentCalculator paymentCalculator) {
        try {
            inner.valores.copyFrom(paymentCalculator);
            inner.valores.paid = inner.valores.sumBase();

            inner.updateLabels();
        } catch(Exception e) {
            // Any error is printed and not passed back to the caller.
            e.printStackTrace();
        }

    }

}
