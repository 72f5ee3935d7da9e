/*
 * Comparator used to sort open installments before a down payment is spread over them.
 * Installments are ordered by due date and then by installment number. A missing due date counts
 * as 0, so such rows sort first. A missing `baixa` counts as installment 0.
 */
package app.dialogs;

import java.util.Comparator;

import app.sales.db.PaymentTotals;

/**
 * Order of the open installments on InstallmentPaymentDialog: oldest due date first, then lower
 * installment number. Down-payment entries are spread over the selected installments in this
 * order, so the oldest debt is covered first.
 */
public class InstallmentComparator implements Comparator<PaymentTotals> {

    public final InstallmentPaymentDialog.InstallmentAdapter adapter;

    public InstallmentComparator(InstallmentPaymentDialog.InstallmentAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int compare(PaymentTotals a, PaymentTotals b) {
        long da = a.dueDate.date == null ? 0L : a.dueDate.date.getTime();
        long db = b.dueDate.date == null ? 0L : b.dueDate.date.getTime();
        if (da != db) {
            // Comparing the values directly avoids the overflow that subtracting two millisecond
            // longs could cause.
            return da < db ? -1 : 1;
        }
        int na = a.baixa == null ? 0 : a.baixa.installmentNo;
        int nb = b.baixa == null ? 0 : b.baixa.installmentNo;
        return Integer.compare(na, nb);
    }
}
