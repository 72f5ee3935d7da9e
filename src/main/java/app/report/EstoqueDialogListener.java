/*
 * Dialog button handler that takes the stock fragment out of entry mode with setEntrada(false) and
 * then closes the dialog.
 */
package app.report;

import android.content.DialogInterface;

import com.lannotro.vendas.drawer.HomeESEstoqueFragment;

public class EstoqueDialogListener implements DialogInterface.OnClickListener {
    public final HomeESEstoqueFragment fragment;

    public EstoqueDialogListener(HomeESEstoqueFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.setEntrada(false);
        dialog.dismiss();
    }
}
