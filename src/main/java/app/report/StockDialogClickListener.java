/*
 * A dialog button handler that calls setEntrada(true) on the stock fragment and then dismisses the
 * dialog.
 */
package app.report;

import android.content.DialogInterface;

import com.lannotro.vendas.drawer.HomeESEstoqueFragment;

public class StockDialogClickListener implements DialogInterface.OnClickListener {

    public final HomeESEstoqueFragment fragment;

    public StockDialogClickListener(HomeESEstoqueFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.fragment.setEntrada(true);
        dialog.dismiss();
    }
}
