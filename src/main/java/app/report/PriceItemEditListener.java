/*
 * Dialog confirm handler that parses the typed text as the item's new unit price. It saves the
 * price table item, updates its revision row and dismisses the dialog.
 */
package app.report;

import android.content.DialogInterface;
import android.widget.EditText;

import com.lannotro.vendas.drawer.HomeLstTabPrecosItensActivity;

import app.sales.db.DatabaseHelper;
import app.sales.db.PriceTableItem;

public class PriceItemEditListener implements DialogInterface.OnClickListener {

    public final HomeLstTabPrecosItensActivity activity;
    public final PriceTableItem priceItem;
    public final EditText input;

    public PriceItemEditListener(HomeLstTabPrecosItensActivity activity, PriceTableItem priceItem, EditText input) {
        this.activity = activity;
        this.priceItem = priceItem;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        try {

            // Non-numeric or empty text throws NumberFormatException, which skips the save and
            // leaves the dialog open. For example "12.50" parses but "12,50" fails.
            double vencido = Double.parseDouble(input.getText().toString());

            priceItem.unitPrice = vencido;

            DatabaseHelper databaseHelper = DatabaseHelper.getInstance(activity.getApplicationContext());

            databaseHelper.savePriceTableItem(priceItem);
            // The revision is updated only after the save, keyed by table tabprecos_itens, column
            // idtabprecoitem and the item id.
            databaseHelper.updateRevision("tabprecos_itens", "idtabprecoitem", priceItem.id);

            dialog.dismiss();

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }
}
