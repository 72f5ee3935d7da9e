package app.listener;

import app.sales.db.PaymentTotals;

/**
 * Told when the installment totals changed.
 */
public interface InstallmentListener {
    void onInstallmentChanged(PaymentTotals totals);
}
