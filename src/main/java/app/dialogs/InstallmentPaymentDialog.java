/*
 * Shows a full-screen dialog for settling one customer's open installments: the user ticks
 * installments in a list, adds one or more payment entries (an amount plus a payment method), and
 * saves. InstallmentAdapter holds the PaymentTotals rows and owns a DownPaymentTracker that keeps
 * the entries. Each selection change, add, removal or clearing of entries calls recalculate, which
 * spreads the entries total over the selected rows in list order and then calls onChanged to
 * refresh the entry, selected, balance and change labels. On save, the entries are split across
 * the selected installments in that same order, and each piece becomes a PaymentSettlement.
 * Titles, settlements and receipts are written in one database transaction before paymentListener
 * receives the new ids. Editing actions are refused while isReadOnly reports a free license.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.dao.Conta;
import com.lannotro.vendas.dlg.DateDisplayPicker;
import com.lannotro.vendas.global.R;

import app.common.CommonUtils;
import app.listener.CallbackParcelas;
import app.listener.ChangeListener;
import app.listener.InstallmentListener;
import app.sales.db.AppConfig;
import app.sales.db.BillTitle;
import app.sales.db.CartLine;
import app.sales.db.DatabaseHelper;
import app.sales.db.PaymentMethod;
import app.sales.db.PaymentSettlement;
import app.sales.db.PaymentTotals;
import app.sales.ui.ContaSpinnerAdapter;
import app.sales.ui.FormaCobrancaAdapter;
import app.ui.AppHelpers;
import app.util.AppDate;
import app.util.AppUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A dialog that allows the user to display installment payment screen.
 * Can be configured to run on read-only mode if the license does not
 * allow activating the feature.
 *
 * This screen only focuses on one single customer record, so you'll need to set
 * a customer's record ID and name.
 *
 * @see CallbackParcelas
 */
public class InstallmentPaymentDialog implements ChangeListener, InstallmentListener {

    /**  The dialog. */
    public final Dialog dialog;

    /** The activity. */
    public final Activity activity;

    /** The pro version label. Only visible in read-only mode. */
    public TextView proVersionLabel;

    /** The payment date picker. */
    public DateDisplayPicker paymentDatePicker;

    /** Save installments. */
    public ImageView saveButton;
    /**
     * Its handler flips the selection of each installment rather than selecting all, so rows
     * already ticked become unticked.
     */
    public ImageView selectAllButton;

    /**
     * Set from the constructor's clientId argument.
     */
    public long titleId;
    public long saleId;

    /** Payment info. */
    public Spinner accountSpinner;
    public TextView totalTitlesText, overdueText, notDueText;
    public TextView noInstallmentsText;
    public ImageView addEntryButton;
    public double totalTitlesAmount;
    public double overdueAmount;
    public double notDueAmount;

    /** Installments. */
    public InstallmentAdapter installmentAdapter;
    public ListView installmentList;

    public ContaSpinnerAdapter progressIndicator;

    /**
     * Builds the dialog and wires the buttons, then creates the adapter. All handlers reach the
     * tracker through installmentAdapter, which exists by the time the dialog can be shown.
     * Installment loading is handed to InstallmentsLoader on a separate thread.
     */
    public InstallmentPaymentDialog(final Activity activity, long clientId, long saleId, String clientName) {
        this.activity = activity;
        AppUtils.getActiveProfile();

        this.titleId = clientId;
        this.saleId = saleId;

        // instantiate dialog.
        dialog = new Dialog(activity);
        // The no-title feature has to be requested before setContentView; the platform throws if
        // it is requested afterwards.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touching outside does not close the dialog, so the selections and entries are kept until
        // the dialog's own controls close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.activity_dialog_baixas_parcelas);
        // Makes the dialog fill the screen; getWindow can return null, hence the check.
        if (dialog.getWindow() != null) dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // pro version label
        proVersionLabel = dialog.findViewById(R.id.txtParcelaVersaoPro);
        // Hidden at start; isReadOnly shows it whenever a guarded action runs on a free license.
        proVersionLabel.setVisibility(View.GONE);

        // payment date picker
        paymentDatePicker = dialog.findViewById(R.id.txt_data_pagto);
        // The payment date defaults to the start of today, and savePayments copies selectedDate
        // into every settlement it builds.
        paymentDatePicker.showDate(AppDate.startOfToday(), activity);

        // set client name
        TextView clientNameTxt = dialog.findViewById(R.id.txt_texto_nome_cliente);
        clientNameTxt.setText(clientName);

        // save installments button.
        saveButton = dialog.findViewById(R.id.btnSalvar);
        // select all button
        selectAllButton = dialog.findViewById(R.id.btn_select_all);

        // payment account spinner
        accountSpinner = dialog.findViewById(R.id.cmb_conta);

        saveButton.setOnClickListener(new View.OnClickListener() {
            // Validates the selection and the entries before asking for confirmation; savePayments
            // runs only after OK.
            @Override
            public void onClick(View A_View) {

                // do some validation here.
                if (installmentAdapter.downPayment.getSelectedTotal().doubleValue() == 0) {

                    // The selected total sums amountBase over the rows marked paid, so zero here
                    // means nothing is ticked, or only zero-amount rows are ticked.
                    AppUtils.showAlert(activity,
                            VMApp.getResourceString(R.string.parcelas_nao_selecionadas),
                            VMApp.getResourceString(R.string.atencao_nao_foram_selecionadas_parcelas_para_realizar_o_pagamento));
                    return;
                }

                // No entries, or entries adding up to zero: the allocation below would assign
                // nothing, so no settlement could be created.
                if (installmentAdapter.downPayment.getEntriesTotal().doubleValue() == 0) {
                    AppUtils.showAlert(activity,
                            VMApp.getResourceString(R.string.pagamento_nao_informado),
                            VMApp.getResourceString(R.string.atencao_nao_foi_informado_nenhum_pagamento_clique_no_icone_para_incluir_o_pagamento));
                    return;
                }

                // confirm
                new AlertDialog.Builder(activity)
                    .setTitle(VMApp.getResourceString(R.string.salvar_pagamentos))
                    .setMessage(VMApp.getResourceString(R.string.confirma_que_deseja_salvar_todos_os_pagamentos))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        // The parameter is named dialog_together, so dialog below refers to the
                        // installment dialog field, and that dialog closes after saving, not just
                        // the confirmation.
                        @Override
                        public void onClick(DialogInterface dialog_together, int which) {
                            // apply payments
                            savePayments();

                            // done
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    })
                    .show();
            }

            // Works in three passes over the installments in display order: split the entry
            // amounts across the selected installments, set each installment's remaining amount,
            // then build one PaymentSettlement per split piece. It then writes everything in one
            // transaction and reports the new ids.
            private void savePayments() {

                // get cart entries
                List<CartLine> payments = new ArrayList<>();
                // Entries are cloned because the splitting below reduces each clone's quantity to
                // track what is left of it, leaving the tracker's own entries untouched.
                for(CartLine p : installmentAdapter.downPayment.entries) payments.add(p.clone());

                // map payments to bill titles.
                LinkedHashMap<PaymentTotals, List<CartLine>> titlePaymentMap = new LinkedHashMap<>();
                // Each installment gets a map key whether selected or not, and the later passes
                // skip the unselected ones. LinkedHashMap keeps list order, which decides which
                // installment is paid first.
                for(PaymentTotals i : installmentAdapter.downPayment.getInstallments()) {

                    // instantiate payment map
                    if (titlePaymentMap.get(i) == null) {
                        titlePaymentMap.put(i, new ArrayList<CartLine>());
                    }

                    // Only assign payments to selected bill titles.
                    if (!i.paid) continue;

                    // map payments.
                    BigDecimal amountLeft = BigDecimal.valueOf(i.amountBase.doubleValue());
                    // Greedy allocation: each entry pays the current installment until one of them
                    // is exhausted. Example: installments of 100 and 50 are selected, with one
                    // entry of 120. The first gets a piece of 100 and the entry keeps 20; the
                    // second gets a piece of 20 and keeps 30 unpaid.
                    for (CartLine p : payments) {

                        // Skips spent entries and stops taking money once this installment is
                        // covered. amountLeft is set to BigDecimal.ZERO itself below, so the
                        // equals test matches that value.
                        if (p.quantity.doubleValue() <= 0 || amountLeft.equals(BigDecimal.ZERO)) continue;
                        BigDecimal minor = amountLeft.subtract(p.quantity);
                        CartLine pClone = p.clone();
                        // The entry is smaller than what is left: the whole entry goes to this
                        // installment and is marked spent.
                        if (minor.doubleValue() > 0) {
                            amountLeft = BigDecimal.valueOf(minor.doubleValue());
                            p.quantity = BigDecimal.ZERO;

                            // add payment.
                            titlePaymentMap.get(i).add(pClone);
                        }
                        else {
                            // The entry covers the rest, or matches it exactly: only amountLeft is
                            // taken, and the entry keeps its surplus for the next selected
                            // installment.
                            p.quantity = p.quantity.subtract(amountLeft);
                            pClone.quantity = BigDecimal.valueOf(amountLeft.doubleValue());
                            amountLeft = BigDecimal.ZERO;

                            // add payment.
                            titlePaymentMap.get(i).add(pClone);
                        }
                    }
                }

                // distribute partial payments
                for(Map.Entry<PaymentTotals, List<CartLine>> kv : titlePaymentMap.entrySet()) {

                    // ensure only selected payment totals.
                    PaymentTotals key = kv.getKey();
                    if (!key.paid) continue;

                    // The remaining amount is amountBase less the pieces assigned above; in the
                    // 100/50 example this gives 0 for the first installment and 30 for the second.
                    BigDecimal totalPaid = BigDecimal.ZERO;
                    for(CartLine p : kv.getValue()) totalPaid = totalPaid.add(p.quantity);
                    key.amount = key.amountBase.subtract(totalPaid);
                }

                // map installments to payments
                LinkedHashMap<BillTitle, List<PaymentSettlement>> installmentPaymentMap
                        = new LinkedHashMap<>();
                // The third pass turns the allocated pieces into PaymentSettlement records grouped
                // by the installment's BillTitle.
                for(Map.Entry<PaymentTotals, List<CartLine>> kv : titlePaymentMap.entrySet()) {

                    // ensure only selected payment totals.
                    PaymentTotals key = kv.getKey();
                    if (!key.paid) continue;

                    // proceed...
                    BillTitle inst = key.baixa;

                    // set installment status and balance from the remaining amount.
                    inst.status = BillTitle.statusFor(key.amount.doubleValue());
                    inst.balance = key.amount.doubleValue();

                    // instantiate installment map
                    if (!installmentPaymentMap.containsKey(inst)) {
                        // Keeps a single settlement list per BillTitle, even if two PaymentTotals
                        // refer to the same title.
                        installmentPaymentMap.put(inst, new ArrayList<PaymentSettlement>());
                    }

                    // create payments.
                    BigDecimal totalPaid = BigDecimal.ZERO;
                    // One settlement per allocated piece, so an installment paid by two entries
                    // with different methods gets two settlements.
                    for (CartLine val : kv.getValue()) {

                        // create payment settlement
                        PaymentSettlement p = new PaymentSettlement();
                        p.registrationDate = new AppDate();
                        p.settlementDate.date = paymentDatePicker.selectedDate;
                        // The account is whichever Conta accountSpinner has selected at save time,
                        // and it is the same for all settlements.
                        p.accountId = ((Conta)accountSpinner.getSelectedItem()).id;
                        p.settledAmount = val.quantity.doubleValue();
                        p.fineAmount = 0.0;
                        p.interestAmount = 0.0;
                        p.discountAmount = 0.0;
                        totalPaid = totalPaid.add(val.quantity);
                        // remainingBalance takes the installment's amountBase as it stood before
                        // this payment.
                        p.remainingBalance = key.amountBase.doubleValue();
                        // The payment method is recorded as the description of the entry's
                        // PaymentMethod.
                        p.paymentMethod = val.product.description;
                        p.notes = "";

                        // add it
                        installmentPaymentMap.get(inst).add(p);
                    }
                }

                // now that we have mapped our installments to payments,
                // let's store the installments and their payments in one transaction.

                // need a handle to the database
                DatabaseHelper dbHelper = DatabaseHelper.getInstance(activity.getApplicationContext());
                SQLiteDatabase db = dbHelper.getWritableDatabase();

                // final payment identifiers
                ArrayList<Long> paymentIds = new ArrayList<>();

                // save installments and their payments.
                db.beginTransaction();
                // If any save throws, setTransactionSuccessful is never reached, and
                // endTransaction in finally rolls back every title, settlement and receipt from
                // this save.
                try {

                    // save payment settlements.
                    for (Map.Entry<BillTitle, List<PaymentSettlement>> c : installmentPaymentMap.entrySet()) {
                        BillTitle dinero = c.getKey();
                        // Each title is written before its own settlements and receipts.
                        dbHelper.saveTitulo(dinero);
                        // recordId is collected after saveBaixa has run for the settlement.
                        for (PaymentSettlement t : c.getValue()) {

                            // The settlement's customer, user and company ids are copied from the
                            // title's titleRowId, orderId and companyId.
                            t.customerId = dinero.titleRowId; t.userId = dinero.orderId; t.companyId = dinero.companyId;

                            // save payment.
                            dbHelper.saveBaixa(dinero, t, db);

                            // Create a new bill receipt at this point.
                            CommonUtils.createTitleReceipt(dbHelper, dinero, t);

                            // add payment identifier
                            paymentIds.add(t.recordId);
                        }
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }

                // fire payment callback with the new payment identifiers.
                if (paymentListener != null) paymentListener.onPaymentsSaved(paymentIds);
            }
        });

        // payment totals.
        totalTitlesText = dialog.findViewById(R.id.txt_texto_vlr_total_titulos);
        overdueText = dialog.findViewById(R.id.txt_texto_vlr_total_vencido);
        notDueText = dialog.findViewById(R.id.txt_texto_vlr_total_nao_vencido);

        // no installments
        noInstallmentsText = dialog.findViewById(R.id.txt_sem_parcelas_em_aberto);

        // select all
        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InstallmentAdapter ad = installmentAdapter;
                // isReadOnly also reveals the pro label, so the user can see why nothing changed.
                if (isReadOnly()) return;
                // Toggles each row: cancelled rows each show a toast and stay unselected, and
                // previously selected rows become deselected.
                for (PaymentTotals t : ad.downPayment.getInstallments()) {
                    ad.toggleSelection(t);
                }
            }
        });

        // delete entry button
        ImageView delEntryBtn = dialog.findViewById(R.id.img_del_entrada);
        delEntryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View A_View) {
                // Clearing the entries and recalculating puts every row back to its full amount
                // and refreshes the totals.
                installmentAdapter.downPayment.entries.clear();
                installmentAdapter.downPayment.recalculate();
            }
        });

        // add entry button
        addEntryButton = dialog.findViewById(R.id.btn_add_entrada);
        addEntryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View A_View) {
                final InstallmentAdapter ad = installmentAdapter;
                if (isReadOnly()) return;
                // No entry can be added while the balance is zero, either because nothing is
                // selected or because the entries already cover the selection.
                if (ad.downPayment.getBalance().doubleValue() == 0) {
                    AppHelpers.showToast(
                            R.string.com_saldo_zero_nao_e_possivel_incluir_entradas,
                            activity,
                            Toast.LENGTH_LONG);
                    return;
                }

                // display a dialog input box
                final AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                // The input layout is inflated into this builder; the local builder named dialog
                // hides the dialog field inside this handler.
                final View layout = AppHelpers.inflateIntoDialog(activity, R.layout.activity_dialog_input_box_entrada, null, dialog);

                // set title
                TextView descTxt = (TextView) AppHelpers.findDialogView(R.string.vlr_entrada, dialog, layout, R.id.txt_dialog_label_input_box);
                descTxt.setText(VMApp.getResourceString(R.string.valor));

                // prefill the entry value with the balance
                final EditText editTxt = layout.findViewById(R.id.txt_dlg_input);
                // Prefilled with the outstanding balance: with 150 selected and 100 already
                // entered, the box shows 50.
                editTxt.setText(String.valueOf(ad.downPayment.getBalance()));

                // set forma de etnrada
                DatabaseHelper dbHelper = DatabaseHelper.getInstance(activity);
                ArrayAdapter<PaymentMethod>
                        formaEntadaFTAdapter = new FormaCobrancaAdapter(activity);

                // Payment methods are read from the database each time the input box opens.
                formaEntadaFTAdapter.addAll(
                        dbHelper.listFormasCobranca());
                // Without any payment method an entry cannot be tagged, so the input box is not
                // shown.
                if (formaEntadaFTAdapter.getCount() == 0) {
                    AppHelpers.showToast(
                            R.string.nenhuma_forma_de_cobranca_favor_de_cadastrar_uma_forma_de_cobranca,
                            activity,
                            Toast.LENGTH_LONG);
                    return;
                }
                // The new entry starts with the first payment method and a zero amount;
                // AddItemClickListener receives it together with the text field, the spinner and
                // the adapter.
                CartLine cartLine = new CartLine(formaEntadaFTAdapter.getItem(0), BigDecimal.ZERO, "");

                // payment method combo box
                final Spinner comboFormaPgto = layout.findViewById(R.id.cmbFormaEtnrada);
                comboFormaPgto.setAdapter(formaEntadaFTAdapter);

                // set selection
                long gId = cartLine.product.id;
                // Selects the spinner position whose PaymentMethod id matches the entry's method;
                // if no id matches, the last pass of the loop selects position 0.
                ArrayAdapter adp = ((FormaCobrancaAdapter) comboFormaPgto.getAdapter());
                for (int i = 0; i < adp.getCount(); i++) {
                    PaymentMethod g = (PaymentMethod) adp.getItem(i);
                    if (g != null && g.id == gId) {
                        comboFormaPgto.setSelection(i);
                        break;
                    }

                    if (i + 1 == adp.getCount()) {
                        comboFormaPgto.setSelection(0);
                    }
                }

                // capture ok/cancel buttons
                dialog.setPositiveButton(android.R.string.ok, new AddItemClickListener(InstallmentPaymentDialog.this, editTxt, cartLine, comboFormaPgto, ad));
                // Cancel is handled by DialogDismissListener with this dialog.
                dialog.setNegativeButton(android.R.string.cancel, new DialogDismissListener(InstallmentPaymentDialog.this));

                // display dialog.
                dialog.show();
            }
        });

        // create an adapter that will auto-display client installments.
        installmentAdapter = new InstallmentAdapter(activity, AppConfig.isFreeLicense(), this, this);

        // fetch client installments, in a non-UI thread.
        new Thread(new InstallmentsLoader(this)).start();

        // set adapter to listview.
        installmentList = dialog.findViewById(R.id.lvParcelasBaixas);
        // Rows added through the adapter's add are re-sorted and the totals recalculated each
        // time.
        installmentList.setAdapter(installmentAdapter);

        progressIndicator = new ContaSpinnerAdapter(activity);
    }

    /**
     * Called at the end of each recalculate with the DownPaymentTracker, and by
     * onInstallmentChanged. The argument is cast back to the tracker, so it must be one.
     */
    @Override
    public void onChanged(Object installmentAdapter) {
        DownPaymentTracker installment = (DownPaymentTracker)installmentAdapter;
        TextView descricoes = dialog.findViewById(R.id.txt_texto_entrada);
        if (installment.entries.size() == 0) {
            descricoes.setText(VMApp.getResourceString(R.string.nenhuma_entrada));
        } else {
            // Builds one text that lists each entry as its formatted amount followed by its method
            // description, with a comma after all but the last.
            String formaspgto = "";
            for(int i = 0; i < installment.entries.size(); i++) {
                CartLine formasPg = installment.entries.get(i);
                formaspgto = AppHelpers
                        .newBuilderOf(formaspgto)
                        .append(String.format("%s %s%s", AppUtils.formatCurrency(formasPg.quantity.doubleValue()), formasPg.product.description, i == installment.entries.size() - 1 ? "" : ",")).toString();
            }
            descricoes.setText(formaspgto);
        }

        // value
        TextView valorTxt = dialog.findViewById(R.id.txt_vlr_entrada);
        valorTxt.setText(AppUtils.formatCurrency(installment.getEntriesTotal().doubleValue()));

        // total selected
        TextView selectedTxt = dialog.findViewById(R.id.txt_texto_vlr_total_selecionado);
        selectedTxt.setText(AppUtils.formatCurrency(installment.getSelectedTotal().doubleValue()));

        // balance
        TextView balancoTxt = dialog.findViewById(R.id.txt_texto_saldo);
        balancoTxt.setText(AppUtils.formatCurrency(installment.getBalance().doubleValue()));

        // change
        TextView trocoTxt = dialog.findViewById(R.id.txt_texto_troco);
        trocoTxt.setText(AppUtils.formatCurrency(installment.getChangeAmount().doubleValue()));
        // The change row is visible only when the entries exceed the selected total: with 150
        // selected and entries of 200 it shows 50. INVISIBLE keeps the row's space in the layout.
        dialog.findViewById(R.id.llTroco).setVisibility(installment.getChangeAmount().doubleValue() > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    /** The payment listener. */
    public CallbackParcelas paymentListener;

    /**
     * Holds the payment entries the user has added and derives every total from them and from the
     * adapter's current rows. It stores no totals, so each getter recomputes from the two lists.
     */
    public class DownPaymentTracker {

        /**
         * Each entry is a CartLine whose product is the payment method and whose quantity is the
         * amount paid with that method.
         */
        public List<CartLine> entries;
        public InstallmentAdapter adapter;

        public DownPaymentTracker(InstallmentAdapter adapter) {
            this.entries = new ArrayList<>();
            this.adapter = adapter;
        }

        /**
         * Resets every row to its full amount, then spends the entries total on the selected rows
         * in list order, recording the covered part in discount and the rest in amount. Example:
         * rows of 100 and 50 are selected and the entries total 120. The first row gets discount
         * 100 and amount 0; the second gets discount 20 and amount 30.
         */
        public void recalculate() {
            // The cast holds because getInstallments builds an ArrayList.
            ArrayList<PaymentTotals> installments = (ArrayList<PaymentTotals>) getInstallments();

            // for each installment
            for(PaymentTotals i : installments) {

                // set a discount of 0 and an amount of whole balance.
                i.amount = BigDecimal.valueOf(i.amountBase.doubleValue());
                i.discount = BigDecimal.ZERO;
            }

            // subtract entries total from each selected installment (if greater than 0) ...
            BigDecimal entryTotals = getEntriesTotal();
            for(PaymentTotals i : installments) {
                if (!i.paid) continue;
                // Once the entries are used up, later selected rows keep discount 0 and their full
                // amount.
                if (entryTotals.doubleValue() > 0) {
                    BigDecimal m;
                    // greater
                    if (entryTotals.doubleValue() > i.amount.doubleValue()) {
                        // The entries exceed this row: the row is fully covered and the excess
                        // carries on to the next selected row.
                        m = entryTotals.subtract(i.amount);
                        entryTotals = m;
                        i.discount = BigDecimal.valueOf(i.amount.doubleValue());
                        i.amount = BigDecimal.ZERO;
                    } else {
                        // The entries fit within this row: it is partly or exactly covered and
                        // nothing carries over.
                        i.discount = BigDecimal.valueOf(entryTotals.doubleValue());
                        i.amount = i.amount.subtract(entryTotals);
                        entryTotals = BigDecimal.ZERO;
                    }
                }
            }

            // notify that list has changed.
            // give LISTVIEW/OTHERS a chance to update itself.
            adapter.notifyDataSetChanged();

            // notify listener that entry data has changed.
            if (adapter.listener != null) adapter.listener.onChanged(this);
        }

        /**
         * A snapshot of the adapter's rows in their current sorted order; recalculate and
         * savePayments both follow this order.
         */
        public List<PaymentTotals> getInstallments() {
            List<PaymentTotals> lst = new ArrayList<>();
            for (int i = 0; i < adapter.getCount(); i++) {
                lst.add((PaymentTotals)adapter.getItem(i));
            }
            return lst;
        }

        public BigDecimal getEntriesTotal() {
            BigDecimal sum = BigDecimal.ZERO;
            for (CartLine entry : entries) sum = sum.add(entry.quantity);
            return sum;
        }

        /**
         * The amount still owed for the selection, never negative: with 150 selected and entries
         * of 200 it returns 0, not -50.
         */
        public BigDecimal getBalance() {
            BigDecimal sum = getSelectedTotal().subtract(getEntriesTotal());
            sum = sum.doubleValue() < 0 ? BigDecimal.ZERO : sum;
            return sum;
        }

        /**
         * Uses amountBase, the full amount, so the result does not change as recalculate spreads
         * the entries.
         */
        public BigDecimal getSelectedTotal() {
            BigDecimal sum = BigDecimal.ZERO;
            List<PaymentTotals> insts = getInstallments();
            for (PaymentTotals p : insts) {
                if (p.paid) {
                    sum = sum.add(p.amountBase);
                }
            }
            return sum;
        }

        /**
         * Entries minus the selected total. Unlike getBalance it is not clamped, so it stays
         * negative while the selection is not covered, and onChanged hides the change row in that
         * case.
         */
        public BigDecimal getChangeAmount() {
            BigDecimal trocoVlr = getEntriesTotal().subtract(getSelectedTotal());
            trocoVlr = trocoVlr.equals(BigDecimal.ZERO) ? BigDecimal.ZERO : trocoVlr;
            return trocoVlr;
        }
    }

    /** The installment totals changed: refresh the entry summary from the tracker. */
    @Override
    public void onInstallmentChanged(PaymentTotals totals) {
        // Refreshes the same summary labels that recalculate refreshes, without redistributing the
        // entries.
        onChanged(installmentAdapter.downPayment);
    }

    /**
     * Refused in read-only mode; removeInstallment already recalculates, and recalculate then runs
     * again here.
     */
    public void dropInstallment(PaymentTotals A_BillTitle) {
        if (isReadOnly()) return;
        installmentAdapter.removeInstallment(A_BillTitle);
        installmentAdapter.downPayment.recalculate();
    }

    /**
     * Lets the controller know if screen should run on Read-only version.
     * @return
     *      Returns true if license does not allow this screen as PRO.
     */
    public boolean isReadOnly() {
        // Reads the license on each call and shows or hides proVersionLabel as a side effect, so a
        // caller that only tests the result still updates the label.
        boolean proVal = AppConfig.isFreeLicense();

        // show pro version feature label.
        if (proVal) {
            proVersionLabel.setVisibility(View.VISIBLE);
        } else {
            proVersionLabel.setVisibility(View.GONE);
        }

        // return value
        return proVal;
    }

    /** An adapter that handles displaying installments on a dialog/list view. */
    public class InstallmentAdapter extends ArrayAdapter {

        /** reference to context. */
        public final Context context;
        /**
         * Bound to this adapter: recalculate reads its items and calls its notifyDataSetChanged.
         */
        public DownPaymentTracker downPayment;
        /**
         * Disables the row checkboxes in getView; the dialog sets it from AppConfig.isFreeLicense
         * when it builds the adapter.
         */
        public boolean readOnly = false;
        /**
         * Receives onChanged(tracker) at the end of each recalculate; the dialog passes itself.
         */
        public ChangeListener listener;

        /**
         * Resource id 0 is passed because getView inflates its own row layout.
         */
        public InstallmentAdapter(Context context, boolean readOnly, ChangeListener listener, InstallmentListener installmentListener) {
            super(context, 0);
            this.context = context;
            this.downPayment = new DownPaymentTracker(this);
            this.readOnly = readOnly;
            this.listener = listener;
        }

        /**
         * remove, add and removeInstallment each re-sort with InstallmentComparator and
         * recalculate, so the display order stays the order that payment allocation follows.
         */
        @Override
        public void remove(Object object) {
            PaymentTotals i = (PaymentTotals) object;
            super.remove(i); // remove
            this.sort(new InstallmentComparator(this)); // re-sort.
            notifyDataSetChanged(); // re-display.
            this.downPayment.recalculate();
        }

        @Override
        public void add(Object object) {
            PaymentTotals foo = (PaymentTotals) object;
            super.add(foo); // add
            this.sort(new InstallmentComparator(this));
            notifyDataSetChanged(); // re-display.
            this.downPayment.recalculate();
        }

        public void removeInstallment(PaymentTotals A_BillTitle) {
            PaymentTotals i = A_BillTitle;
            super.remove(i); // remove
            this.sort(new InstallmentComparator(this)); // re-sort.
            notifyDataSetChanged(); // re-display.
            this.downPayment.recalculate();
        }

        /**
         * Cancelled titles cannot be selected. The discount and amount set below are replaced by
         * the recalculate at the end, which resets every row and redistributes the entries.
         */
        public void toggleSelection(final PaymentTotals A_PaymentTotals) {

            if (A_PaymentTotals.baixa.isCnStatus()) {
                Toast.makeText(context, context.getString(R.string.nao_e_possivel_selecionar_parcelas_canceladas), Toast.LENGTH_LONG).show();
                return;
            }

            // toggle payment selection and recalculate payment entries.
            A_PaymentTotals.paid = !A_PaymentTotals.paid;

            // if installment is selected, no discounts and amounts of whole value.
            if (A_PaymentTotals.paid) {
                A_PaymentTotals.discount = BigDecimal.valueOf(A_PaymentTotals.amountBase.doubleValue());
                A_PaymentTotals.amount = BigDecimal.ZERO;
            }
            else {
                A_PaymentTotals.discount = BigDecimal.ZERO;
                A_PaymentTotals.amount = BigDecimal.valueOf(A_PaymentTotals.amountBase.doubleValue());
            }

            // notify data set changed and redisplay
            notifyDataSetChanged();
            // Invalidation is sent along with the change notice so the list rebuilds its rows.
            notifyDataSetInvalidated();
            // recalculate entry.
            downPayment.recalculate();
        }

        /**
         * Inflates a new row on every call rather than reusing A_View, then fills it from the
         * PaymentTotals at A_Row. It returns A_View unchanged when there is no item.
         */
        @Override
        public View getView(int A_Row, View A_View, ViewGroup A_Parent) {

            // get installment at A_Row.
            final PaymentTotals i = (PaymentTotals) getItem(A_Row);
            if (i == null) {
                return A_View;
            }

            final LayoutInflater inflater = LayoutInflater.from(context);
            View rowView = inflater.inflate(R.layout.row_parcela_pedido_baixa, A_Parent, false);

            // create a new holder with the row's views
            RowViewHolder viewHolder = new RowViewHolder();
            viewHolder.nameView = (TextView) rowView.findViewById(R.id.txt_baixa_nro_parc);
            viewHolder.addressView = (TextView) rowView.findViewById(R.id.txt_baixa_numero);
            viewHolder.cityView = (TextView) rowView.findViewById(R.id.txt_baixa_dt_venc);
            viewHolder.fantasiaView = (TextView) rowView.findViewById(R.id.txt_baixa_valor_pago);
            viewHolder.phoneView = (TextView) rowView.findViewById(R.id.txt_baixa_vlr_saldo);
            viewHolder.checkBox = (CheckBox) rowView.findViewById(R.id.chk_baixa_parcela_selec);
            viewHolder.imageView = (ImageView) rowView.findViewById(R.id.img_baixa_alerta_vencidos);

            // Shows position plus one, so the numbering follows the sorted list order.
            viewHolder.nameView.setText(String.valueOf(A_Row + 1));

            SpannableString spanString;
            // A cancelled title's number is struck through along its whole length.
            if (i.baixa.isCnStatus()) {
                spanString = new SpannableString(i.baixa.number);
                spanString.setSpan(new StrikethroughSpan(), 0, i.baixa.number.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                spanString = new SpannableString(i.baixa.number);
            }
            viewHolder.addressView.setText(spanString);
            viewHolder.cityView.setText(i.dueDate.toDdMmYyyy());

            // paid value
            viewHolder.fantasiaView.setText(AppUtils.formatDecimal(i.discount.doubleValue()));

            // remaining balance
            viewHolder.phoneView.setText(AppUtils.formatDecimal(i.amount.doubleValue()));

            // clear the listener before restoring this installment's status
            viewHolder.checkBox
                    .setOnCheckedChangeListener(null);
            // Because no listener is attached at this point, restoring the state here cannot call
            // toggleSelection.
            viewHolder.checkBox.setChecked(i.paid);
            // Read-only rows still show their state but cannot be ticked.
            viewHolder.checkBox.setEnabled(!readOnly);
            // register callback on check displayed state change.
            viewHolder.checkBox
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton A_Checker, boolean A_IsChecked) {

                            // A cancelled row is forced back to unchecked here. toggleSelection is
                            // reached only for other titles, and its own cancel check covers
                            // select-all.
                            if (i.baixa.isCnStatus()) {
                                Toast.makeText(context, context.getString(R.string.nao_e_possivel_selecionar_parcelas_canceladas), Toast.LENGTH_LONG).show();
                                viewHolder.checkBox.setChecked(false);
                            } else {

                                // toggle selection
                                toggleSelection(i);
                            }
                        }
                    });

            // set alert image visibility if overdue
            viewHolder.imageView.setVisibility(
                    i.baixa.isOverdue() ?
                            View.VISIBLE : View.GONE);

            // if entry does not include it, display it in a different color
            boolean emPagTotal = i.discount.doubleValue() == 0;
            // White when the entries cover nothing of the row (discount 0); the partial colour
            // when some is covered and some remains; the total colour when the row is covered with
            // nothing left. Example: a row of 50 with discount 20 and amount 30 shows as partial.
            boolean emPagParcial = i.amount.doubleValue() > 0 && i.discount.doubleValue() > 0;
            rowView.setBackgroundColor(emPagTotal ? Color.WHITE : CommonUtils.getColorById(emPagParcial ? R.color.color_pago_parcial : R.color.color_pago_total));

            return rowView;
        }
    }
}
