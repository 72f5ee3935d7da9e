/*
 * Dialog handler that parses the typed price into the item's unitPrice, saves the item, updates
 * the revision for its row in tabprecos_itens and closes the dialog.
 */
package app.report;

import android.content.DialogInterface;
import android.widget.EditText;

import com.lannotro.vendas.drawer.HomeAtualizacaoPrecosActivity;

import app.sales.db.DatabaseHelper;
import app.sales.db.PriceTableItem;

public class PriceUpdateClickListener implements DialogInterface.OnClickListener {
    public final HomeAtualizacaoPrecosActivity activity;
    public final PriceTableItem priceTable;
    public final EditText priceField;

    public PriceUpdateClickListener(HomeAtualizacaoPrecosActivity context, PriceTableItem item, EditText p) {
        this.activity = context;
        this.priceTable = item;
        this.priceField = p;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            // Double.parseDouble needs a dot as the decimal mark, so "1.50" gives 1.5 while "1,50"
            // throws NumberFormatException. In that case nothing is assigned or saved, the
            // exception is only printed and the dialog stays open.
            this.priceTable.unitPrice = Double.parseDouble(this.priceField.getText().toString());
            DatabaseHelper db = DatabaseHelper.getInstance(this.activity.getApplicationContext());
            db.savePriceTableItem(this.priceTable);
            // The revision update runs only after savePriceTableItem returns, and it uses the
            // table name, the key column and this item's id.
            db.updateRevision("tabprecos_itens", "idtabprecoitem", this.priceTable.id);
            dialog.dismiss();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }
}
