/*
 * Offers three actions for one payment in an options dialog: print its receipt, open the title it
 * paid, or delete it after a confirmation. The instance keeps the context, AccountLoader, payment
 * and listener for show, while abrirTitulo and excluir are static and need no instance. The
 * listener's onError serves as the change notice. notifyListener passes null after the title
 * dialog reports a save, and excluir passes Boolean.TRUE after a deletion.
 */
package app.core.period;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.lannotro.vendas.global.R;

import java.util.ArrayList;

import app.common.CommonUtils;
import app.dialogs.ReceiptDialog;
import app.dialogs.ReceivableDialog;
import app.listener.ErrorListener;
import app.listener.ItemSaveCallback;
import app.sales.db.BillTitle;
import app.sales.db.DatabaseHelper;
import app.sales.db.PaymentSettlement;

/**
 * What can be done with one payment (settlement, titulos_baixas row) from the finance lists:
 * print its receipt, open the installment it paid, or delete it (the title is reopened with its
 * balance and the payment's ledger entries are removed). The listener hears about every change;
 * its argument is unused.
 */
public class BaixaActions {

    public final Context context;
    public final AccountLoader accounts;
    public final PaymentSettlement baixa;
    public final ErrorListener listener;

    public BaixaActions(Context context, AccountLoader accounts, PaymentSettlement baixa, ErrorListener listener) {
        this.context = context;
        this.accounts = accounts;
        this.baixa = baixa;
        this.listener = listener;
    }

    /** Shows the actions for the payment. */
    public void show() {
        // AlertDialog needs an Activity context; with any other context, or with no payment,
        // nothing is shown.
        if (!(context instanceof Activity) || baixa == null) {
            return;
        }
        final Activity activity = (Activity) context;
        String[] options = {
                activity.getString(R.string.imprimir_recibo),
                activity.getString(R.string.ver_parcela),
                activity.getString(R.string.excluir_pagamento)
        };
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.opcoes))
                .setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The list dialog closes before the chosen action opens its own dialog.
                        dialog.dismiss();
                        // which is the index in options: 0 is the receipt, 1 the installment, 2
                        // the deletion.
                        switch (which) {
                            case 0:
                                ArrayList<Long> ids = new ArrayList<>();
                                // ReceiptDialog takes a list of payment record ids; here the list
                                // holds only this payment.
                                ids.add(baixa.recordId);
                                new ReceiptDialog(activity, ids).showDialog();
                                break;
                            case 1:
                                // customerId holds the paid title's id (idtitulo)
                                BillTitle title = DatabaseHelper.getInstance(activity).loadTitulo(baixa.customerId);
                                // Opened editable (readOnly false); the listener is told only when
                                // the dialog reports a save.
                                abrirTitulo(activity, accounts, title, false, new ItemSaveCallback() {
                                    @Override
                                    public void onSaved(BillTitle saved) {
                                        notifyListener();
                                    }
                                });
                                break;
                            case 2:
                                excluir(activity, baixa, listener);
                                break;
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public final void notifyListener() {
        if (listener != null) {
            listener.onError(null);
        }
    }

    /** Opens the installment (title) in its edit dialog; a missing title only shows a notice. */
    public static void abrirTitulo(Activity activity, AccountLoader accounts, BillTitle title, boolean readOnly, ItemSaveCallback callback) {
        if (title == null) {
            // The notice shows the "view installment" label followed by ": -" to mark that no
            // title was found.
            Toast.makeText(activity, activity.getString(R.string.ver_parcela) + ": -", Toast.LENGTH_SHORT).show();
            return;
        }
        ReceivableDialog dialog = new ReceivableDialog(activity, accounts, title, readOnly, callback);
        // ReceivableDialog is built without being shown; show() is called on its dialog field.
        dialog.dialog.show();
    }

    /**
     * Asks for confirmation, then deletes the payment: its ledger entries (contas_lanc) first,
     * then the settlement, which reopens the title with the recomputed balance.
     */
    public static void excluir(final Activity activity, final PaymentSettlement baixa, final ErrorListener listener) {
        if (baixa == null) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.excluir_pagamento))
                .setMessage(activity.getString(R.string.deseja_apagar_este_pagamento))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DatabaseHelper db = DatabaseHelper.getInstance(activity);
                        // Linked ledger entries are found by the payment's recordId, and they are
                        // removed while the settlement row still exists.
                        CommonUtils.deleteBaixaLinks(db, baixa.recordId);
                        db.removeBaixa(baixa);
                        // Drops the account cache and broadcasts ACTION_CHANGED so open finance
                        // screens reload their balances.
                        AccountLoader.refresh();
                        if (listener != null) {
                            // Runs only after OK; cancel changes nothing and tells no one.
                            listener.onError(Boolean.TRUE);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
