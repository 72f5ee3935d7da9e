/*
 * Handles a tap on a dialog list. It takes the Conta at the tapped position, passes it to the
 * ErrorListener if one was given, and then closes the dialog.
 */
package app.report;

import android.content.DialogInterface;

import app.listener.ErrorListener;

import com.lannotro.vendas.dao.Conta;

import java.util.List;

public final class ContaSelectListener implements DialogInterface.OnClickListener {

    public final List contas;
    public final ErrorListener listener;

    public ContaSelectListener(List list, ErrorListener errorListener) {
        this.contas = list;
        this.listener = errorListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // The tapped index is used directly, so the list must be in the same order as the dialog's
        // items.
        Conta conta = (Conta) contas.get(which);
        ErrorListener errorListener = listener;
        if (errorListener != null) {
            errorListener.onError(conta);
        }
        dialog.dismiss();
    }

}
