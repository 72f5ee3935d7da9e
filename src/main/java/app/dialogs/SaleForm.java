/*
 * Edits the installments of a sales order or document before it is saved. The constructor loads
 * the active payment methods and reads the total, company, default method, term and number from
 * the document. It fills PaymentAdapter from the given titles or from a generated split. Tap, long
 * tap and the two buttons open small editors that change the adapter's rows, and the adapter's
 * Totals keeps the total label in step. confirm() only closes the dialog when the row sum matches
 * the total, and it turns each row into a numbered BillTitle for the MapListener.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.dlg.DateDisplayPicker;
import com.lannotro.vendas.global.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.common.CommonUtils;
import app.listener.MapListener;
import app.sales.db.BillTitle;
import app.sales.db.DatabaseHelper;
import app.sales.db.Order2;
import app.sales.db.PaymentMethod;
import app.sales.db.PaymentSettlement;
import app.sales.db.PaymentTerm;
import app.sales.db.PaymentTotals;
import app.sales.db.SalesOrder;
import app.util.AppDate;
import app.util.AppUtils;

/**
 * Installments ("parcelas") of a sale or a document before it is saved: one row per installment
 * with its amount, due date and payment method. Rows are added, edited (tap), removed (long tap)
 * or regenerated from a payment term. OK checks that the installments add up to the document's
 * total and hands every installment, as a BillTitle with its settlements, to the listener; the
 * caller saves the document there. The caller sets the title and shows `dialog`.
 */
public class SaleForm {

    public final Activity activity;
    /** Order2 (sales order) or SalesOrder / document whose installments are edited. */
    public final Object document;
    public final MapListener listener;
    public final AlertDialog dialog;
    public final ListView listView;
    public final TextView totalText;
    public final PaymentAdapter paymentAdapter;
    public final DatabaseHelper db;

    /** Payment method given to new installments: the document's own, else the first active one. */
    public PaymentMethod defaultMethod;
    /** Active payment methods offered in the row editor. */
    public final List<PaymentMethod> methods = new ArrayList<>();
    /** Value the installments must add up to; 0 when the document has no total. */
    public double documentTotal;
    /**
     * Copied into titles that have no company yet. It is the order's companyId or the document's
     * customerId.
     */
    public long companyId;
    /**
     * Prefix for new title numbers. "123" gives "123/1", "123/2", and so on.
     */
    public String documentNumber = "";

    public SaleForm(Activity activity, Object document, BillTitle[] titles, MapListener listener) {
        this.activity = activity;
        this.document = document;
        this.listener = listener;
        this.db = DatabaseHelper.getInstance(activity.getApplicationContext());

        // The methods are loaded once. The row editor and findMethod only know about these active
        // methods.
        methods.addAll(db.listFormasCobrancaAtivo(AppUtils.getLoggedUserId(activity), "S"));
        PaymentTerm term = null;
        if (document instanceof Order2) {
            Order2 order = (Order2) document;
            documentTotal = order.totalValue;
            companyId = order.companyId;
            defaultMethod = order.charge;
            term = order.paymentTerms;
            documentNumber = order.orderNumber == null ? "" : order.orderNumber;
        } else if (document instanceof SalesOrder) {
            SalesOrder doc = (SalesOrder) document;
            documentTotal = doc.totalValue;
            companyId = doc.customerId;
            defaultMethod = doc.paymentCondition;
            documentNumber = doc.number == null ? "" : doc.number;
        }
        if (defaultMethod == null || defaultMethod.id == 0) {
            // With no active method, an empty PaymentMethod is used, so defaultMethod is never
            // null below.
            defaultMethod = methods.size() > 0 ? methods.get(0) : new PaymentMethod();
        }

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (8 * activity.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);

        totalText = new TextView(activity);
        totalText.setPadding(pad, pad, pad, pad);
        layout.addView(totalText);

        listView = new ListView(activity);
        // Height 0 with weight 1 lets the list take all the space between the total line and the
        // buttons.
        layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button addButton = new Button(activity);
        addButton.setText("Adicionar parcela");
        Button termButton = new Button(activity);
        termButton.setText(R.string.condicao_de_pagamento);
        buttons.addView(addButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        buttons.addView(termButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        layout.addView(buttons);

        paymentAdapter = new PaymentAdapter(activity, this);
        listView.setAdapter(paymentAdapter);

        // Existing installments are kept (and updated on OK); without any, the document's payment
        // term (or a single installment due today) gives the first split.
        if (titles != null && titles.length > 0) {
            for (BillTitle title : titles) {
                PaymentTotals row = new PaymentTotals();
                row.setAmount(BigDecimal.valueOf(title.totalValue));
                // Existing titles must carry a due date, because it is read here without a null
                // check.
                row.dueDate.setMillis(title.dueDate.date.getTime());
                // A charge id that is not among the active methods falls back to the default
                // method.
                row.account = findMethod(title.chargeId);
                // Keeping the title on the row makes confirm update that title instead of creating
                // a new one.
                row.baixa = title;
                paymentAdapter.add(row);
            }
        } else if (documentTotal > 0) {
            for (BillTitle title : CommonUtils.createInstallmentsFromTable(document, term, documentTotal)) {
                PaymentTotals row = new PaymentTotals();
                row.setAmount(BigDecimal.valueOf(title.totalValue));
                row.dueDate.setMillis(title.dueDate.date.getTime());
                // Generated rows have no `baixa`, so confirm will create new titles for them.
                row.account = defaultMethod;
                paymentAdapter.add(row);
            }
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                editPayment(paymentAdapter.getItem(position));
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is taken before the confirmation, because the position may point
                // elsewhere by the time OK is tapped.
                final PaymentTotals row = paymentAdapter.getItem(position);
                new AlertDialog.Builder(SaleForm.this.activity)
                        .setMessage(R.string.excluir)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int which) {
                                paymentAdapter.remove(row);
                                // After the row is removed, the total label is recomputed so it
                                // matches the list.
                                paymentAdapter.totals.refresh();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
                return true;
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPayment();
            }
        });
        termButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseTerm();
            }
        });

        // OK gets a null listener here and is replaced after the dialog is shown. The builder's
        // own handler would always close the dialog, even when the sum is wrong.
        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.parcelas)
                .setView(layout)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        // OK is checked before the dialog closes: the installments must add up to the total.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                // getButton only returns the button once the dialog is shown, so it is looked up
                // in onShow.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirm();
                    }
                });
            }
        });
        // Writes the first total label, because the rows above were added without a refresh.
        paymentAdapter.totals.refresh();
    }

    /**
     * Linear search by id. An id that is not among the active methods, or 0, returns the default
     * method instead of null.
     */
    public PaymentMethod findMethod(long id) {
        for (PaymentMethod m : methods) {
            if (m.id == id) return m;
        }
        return defaultMethod;
    }

    /** Editor of one installment: amount, due date and payment method. */
    public View buildEditor(PaymentTotals row, EditText[] amountOut, DateDisplayPicker[] dateOut, Spinner[] methodOut) {
        LinearLayout editor = new LinearLayout(activity);
        editor.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        editor.setPadding(pad, pad, pad, 0);

        TextView amountLabel = new TextView(activity);
        amountLabel.setText(R.string.valor1);
        editor.addView(amountLabel);
        EditText amount = new EditText(activity);
        amount.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        amount.setText(row.amount.toPlainString());
        editor.addView(amount);

        TextView dueLabel = new TextView(activity);
        dueLabel.setText(R.string.vencimento);
        editor.addView(dueLabel);
        DateDisplayPicker date = new DateDisplayPicker(activity);
        // A missing or zero due date opens the picker on today.
        date.showDate(row.dueDate.date != null && row.dueDate.date.getTime() > 0 ? row.dueDate.date : new Date(), activity);
        editor.addView(date);

        TextView methodLabel = new TextView(activity);
        methodLabel.setText(R.string.forma_de_cobranca);
        editor.addView(methodLabel);
        Spinner spinner = new Spinner(activity);
        MethodAdapter methodAdapter = new MethodAdapter(activity, methods);
        spinner.setAdapter(methodAdapter);
        PaymentMethod current = row.account != null ? row.account : defaultMethod;
        for (int i = 0; i < methods.size(); i++) {
            // The selection is matched by id, so a method object loaded elsewhere still selects
            // its entry. With no match, the spinner stays on its first item.
            if (current != null && methods.get(i).id == current.id) spinner.setSelection(i);
        }
        editor.addView(spinner);

        amountOut[0] = amount;
        dateOut[0] = date;
        methodOut[0] = spinner;
        return editor;
    }

    /** Adds an installment holding what is still missing to reach the total. */
    public void addPayment() {
        PaymentTotals row = new PaymentTotals();
        // Total 100 with rows adding up to 70 suggests 30. Rows already over the total, such as
        // 110, suggest 0.
        double missing = documentTotal - paymentAdapter.totals.total().doubleValue();
        row.setAmount(BigDecimal.valueOf(Math.max(0, AppUtils.round(missing, 2))));
        row.dueDate.setMillis(System.currentTimeMillis());
        row.account = defaultMethod;
        EditText[] amount = new EditText[1];
        DateDisplayPicker[] date = new DateDisplayPicker[1];
        Spinner[] method = new Spinner[1];
        View editor = buildEditor(row, amount, date, method);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.parcelas)
                .setView(editor)
                .setPositiveButton(android.R.string.ok, new SaleConfirmListener(this, amount[0], row, date[0], method[0]))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public void editPayment(PaymentTotals row) {
        // A null row, which getItem gives for a missing position, opens nothing.
        if (row == null) return;
        EditText[] amount = new EditText[1];
        DateDisplayPicker[] date = new DateDisplayPicker[1];
        Spinner[] method = new Spinner[1];
        View editor = buildEditor(row, amount, date, method);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.editar)
                .setView(editor)
                .setPositiveButton(android.R.string.ok, new ConfirmClickListener(this, amount[0], row, date[0], method[0], paymentAdapter))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** Replaces the installments by the split of a payment term picked from the active ones. */
    public void chooseTerm() {
        List<PaymentTerm> terms = db.get_CondPagtos(AppUtils.getLoggedUserId(activity), "S");
        CharSequence[] names = new CharSequence[terms.size()];
        // names[i] comes from terms.get(i), so the tapped index points into the `terms` list
        // passed to ProductChoiceListener.
        for (int i = 0; i < terms.size(); i++) names[i] = terms.get(i).description;
        new AlertDialog.Builder(activity)
                .setTitle(R.string.condicoes_de_pagamento)
                .setItems(names, new ProductChoiceListener(this, terms))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** Checks the sum and hands the installments to the listener. */
    public void confirm() {
        BigDecimal sum = paymentAdapter.totals.total();
        // The check is skipped when the total is 0. Otherwise a gap of one cent or more blocks
        // saving. For example, 33.33 × 3 = 99.99 against 100 is rejected and the dialog stays
        // open.
        if (documentTotal > 0 && Math.abs(sum.doubleValue() - documentTotal) >= 0.01) {
            Toast.makeText(activity, String.format("A soma das parcelas (%s) difere do total (%s).",
                    AppUtils.formatCurrency(sum.doubleValue()), AppUtils.formatCurrency(documentTotal)), Toast.LENGTH_LONG).show();
            return;
        }
        // LinkedHashMap keeps the list order, so the listener gets the titles in installment
        // order.
        Map<BillTitle, List<PaymentSettlement>> map = new LinkedHashMap<>();
        List<PaymentTotals> rows = paymentAdapter.totals.list();
        int n = rows.size();
        for (int i = 0; i < n; i++) {
            PaymentTotals row = rows.get(i);
            BillTitle title = row.baixa != null ? row.baixa : new BillTitle();
            // Titles are numbered again from the current list order, 1 to n, each time confirm
            // runs.
            title.installmentNo = i + 1;
            title.installmentTotal = n;
            title.dueDate = new AppDate(row.dueDate.date);
            // The amount already paid has to be read before totalValue is overwritten. For
            // example, total 100 with balance 40 means 60 was paid. A new amount of 80 then leaves
            // a balance of 20, and a new amount of 50 leaves 0, not −10.
            double paidBefore = title.totalValue - title.balance;
            title.totalValue = row.amount.doubleValue();
            // An edited title keeps what was already paid on it.
            title.balance = row.baixa != null ? Math.max(0, title.totalValue - paidBefore) : title.totalValue;
            if (row.account != null) title.chargeId = row.account.id;
            if (title.companyId == 0) title.companyId = companyId;
            if (title.number == null || title.number.length() == 0) {
                // Only titles without a number get one. The second row of document "123" becomes
                // "123/2", and with no document number it becomes "2".
                title.number = documentNumber.length() > 0 ? documentNumber + "/" + (i + 1) : String.valueOf(i + 1);
            }
            // Each title gets an empty settlement list. No payment is recorded here.
            map.put(title, new ArrayList<PaymentSettlement>());
        }
        // The dialog is dismissed before the listener runs, so the caller's save happens with the
        // dialog already closed.
        dialog.dismiss();
        if (listener != null) {
            listener.onMapLoaded(map);
        }
    }

    /** Installment rows: number, due date, payment method and amount. */
    public static class PaymentAdapter extends ArrayAdapter<PaymentTotals> {
        public final SaleForm outer;
        public final Totals totals = new Totals();

        public PaymentAdapter(Context context, SaleForm outer) {
            // The two-line system layout is used. super.getView fills text1, and the text is then
            // overwritten with the row's own lines.
            super(context, android.R.layout.simple_list_item_2, android.R.id.text1);
            this.outer = outer;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = super.getView(position, convertView, parent);
            PaymentTotals p = getItem(position);
            TextView line1 = (TextView) row.findViewById(android.R.id.text1);
            TextView line2 = (TextView) row.findViewById(android.R.id.text2);
            // The number is the list position plus one, so it follows the current order, not the
            // stored installment number.
            line1.setText(String.format("%d  -  %s  -  %s", position + 1, p.dueDate.toDdMmYyyy(),
                    AppUtils.formatCurrency(p.amount.doubleValue())));
            line2.setText(p.account == null ? "" : p.account.description);
            return row;
        }

        /** The edited row is already in the list: redraw it and the totals. */
        public void savePayment(PaymentTotals payment) {
            notifyDataSetChanged();
            totals.refresh();
        }

        public void addPayment(PaymentTotals payment) {
            add(payment);
            totals.refresh();
        }

        /** Rows are kept in due-date order. */
        public void recalculate() {
            // ArrayAdapter.sort also notifies the list, so the shown numbers follow the new order.
            // Every row needs a due date here.
            sort(new java.util.Comparator<PaymentTotals>() {
                @Override
                public int compare(PaymentTotals a, PaymentTotals b) {
                    return Long.compare(a.dueDate.date.getTime(), b.dueDate.date.getTime());
                }
            });
        }

        /** Sum of the rows, shown against the document total. */
        public class Totals {
            /**
             * Returns a new list of the current rows. Later adapter changes do not affect a list
             * that was already returned.
             */
            public ArrayList<PaymentTotals> list() {
                ArrayList<PaymentTotals> l = new ArrayList<>();
                for (int i = 0; i < getCount(); i++) l.add(getItem(i));
                return l;
            }

            /**
             * Summing in BigDecimal avoids the rounding drift of adding many doubles. The result
             * is converted to double only for display and comparison.
             */
            public BigDecimal total() {
                BigDecimal sum = BigDecimal.ZERO;
                for (int i = 0; i < getCount(); i++) sum = sum.add(getItem(i).amount);
                return sum;
            }

            public void refresh() {
                double sum = total().doubleValue();
                String text = outer.activity.getString(R.string.total_s, AppUtils.formatCurrency(sum));
                // When the sum misses the total by one cent or more, the expected total is added
                // in parentheses, so the user can see the gap before tapping OK.
                if (outer.documentTotal > 0 && Math.abs(sum - outer.documentTotal) >= 0.01) {
                    text += "  (" + AppUtils.formatCurrency(outer.documentTotal) + ")";
                }
                outer.totalText.setText(text);
            }
        }
    }

    /** Payment methods by description. */
    public static class MethodAdapter extends ArrayAdapter<PaymentMethod> {
        public MethodAdapter(Context context, List<PaymentMethod> items) {
            // The rows use the shared `methods` list from SaleForm as given.
            super(context, android.R.layout.simple_spinner_item, android.R.id.text1, items);
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView v = (TextView) super.getView(position, convertView, parent);
            // The description replaces the text that ArrayAdapter would take from toString.
            v.setText(getItem(position).description);
            return v;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            TextView v = (TextView) super.getDropDownView(position, convertView, parent);
            // The open list shows the same descriptions as the closed spinner.
            v.setText(getItem(position).description);
            return v;
        }
    }
}
