/*
 * Reacts to the chosen entry in an order's option list. Entry 0 runs the owning fragment's
 * PedidoTask for the order. Entry 1 opens a single-choice list of price tables for the order's
 * user, and PriceTableSelectedListener handles the pick.
 */
package app.report;

import android.content.DialogInterface;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import java.util.List;

import app.dialogs.SingleChoiceDialog;
import app.sales.db.DatabaseHelper;
import app.sales.db.Order2;
import app.sales.db.PriceTable;

public class PriceTableChoiceListener implements DialogInterface.OnClickListener {

    public final PedidoListFragment owner;
    public final PedidoExportState item;

    public PriceTableChoiceListener(final PedidoListFragment owner, final PedidoExportState item) {
        super();

        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {

        switch (which) {
        case 0:
            owner.new PedidoTask(item.pedido.orderId, null).execute();
            break;
        case 1: { // trocar tabela
            final Order2 pedido = item.pedido;
            if (pedido != null) {
                // The same list is passed to both the dialog and the selection listener, so a
                // chosen index refers to the same table in each.
                final List<PriceTable> tables = DatabaseHelper.getInstance(owner.getContext())
                        .listPriceTables(pedido.userId, true, "S");
                final SingleChoiceDialog choiceDialog = new SingleChoiceDialog(owner.getActivity(), tables,
                        new PriceTableSelectedListener(owner, tables, pedido));
                final String title = VMApp.getResString(R.string.nova_tabela_de_precos);
                choiceDialog.builder.setTitle(title);
                choiceDialog.builder.show();
            }
            break;
        }
        default:
            break;
        }

        // The dialog is dismissed for every entry, including indexes the switch does not handle.
        dialog.dismiss();
    }
}
