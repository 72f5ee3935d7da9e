/*
 * Replaces the payment rows of a SaleForm with installments built from the payment term at the
 * chosen index of choices. The existing rows are removed first, the total is then read from the
 * adapter's totals and split by CommonUtils.createInstallmentsFromTable, and each resulting title
 * becomes a PaymentTotals row.
 */
package app.dialogs;

import android.content.DialogInterface;

import app.common.CommonUtils;
import app.sales.db.BillTitle;
import app.sales.db.PaymentMethod;
import app.sales.db.PaymentTerm;
import app.sales.db.PaymentTotals;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ProductChoiceListener implements DialogInterface.OnClickListener {
    public final List choices;
    public final SaleForm owner;

    public ProductChoiceListener(SaleForm owner, List choices) {
        this.owner = owner;
        this.choices = choices;
    }

    @Override
    public void onClick(DialogInterface dialog, int index) {
        SaleForm.PaymentAdapter adapter = owner.paymentAdapter;
        PaymentTerm term = (PaymentTerm)choices.get(index);

        for (PaymentTotals c : adapter.totals.list ()) {
            adapter.outer.paymentAdapter.remove (c);
        }

        double total = adapter.outer.paymentAdapter.totals.total ().doubleValue ();
        BillTitle[] titles = CommonUtils.createInstallmentsFromTable (adapter.outer.document, term, total);
        ArrayList<PaymentTotals> list = new ArrayList<PaymentTotals> ();

        for (BillTitle title: titles) {
            PaymentTotals c = new PaymentTotals ();
            c.setAmount (BigDecimal.valueOf (title.totalValue));
            c.dueDate.date.setTime (title.dueDate.date.getTime ());
            c.account = new PaymentMethod ();
            // Each row gets its own PaymentMethod copying only the id and description of
            // defaultMethod, so rows do not share one instance.
            c.account.id = adapter.outer.defaultMethod.id;
            c.account.description = adapter.outer.defaultMethod.description;
            list.add (c);
        }

        adapter.outer.paymentAdapter.addAll (list);
        // Totals are recalculated before the views are notified and refreshed last, so every view
        // reads the new rows.
        adapter.recalculate ();
        adapter.notifyDataSetChanged ();
        adapter.notifyDataSetInvalidated ();
        adapter.totals.refresh ();
        dialog.dismiss ();
    }
}
