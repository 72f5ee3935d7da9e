/*
 * Builds one Payment row per price table of the logged-in user for the product held by LoadState.
 * It then posts the rows through runOnUiThread to fill the adapter and enable the submit button.
 * Payment fields carry table data: paidTime holds the table id, description the table code,
 * reference its description. When the table has an item for the product, dueTime holds the item
 * id, amount its unit price and paid is set.
 */
package app.dialogs;

import app.sales.db.DatabaseHelper;
import app.sales.db.Payment;
import app.sales.db.PriceTable;
import app.sales.db.PriceTableItem;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoadTask implements Runnable {
    public final LoadState priceDialog;

    public LoadTask(LoadState priceTableDialog) {
        this.priceDialog = priceTableDialog;
    }

    @Override
    public void run() {

        try {
            //Tabela de precos local.
            AppUtils.getActiveProfile();
            long lastId = AppUtils.getLoggedUserId(this.priceDialog.activity);
            DatabaseHelper pdaInstance = DatabaseHelper.getInstance(this.priceDialog.activity);


            final List<Payment> results = new ArrayList<Payment>();

            //Listando tabelas
            //lista de itens
            List<PriceTableItem> tableItens = pdaInstance.get_ItensByMaterial(this.priceDialog.product.id);
            Map<Long, PriceTableItem> itemTableMapping = new HashMap<Long, PriceTableItem>();

            for (PriceTableItem priceTableItem : tableItens) {
                // Items are keyed by webId so they can be matched against each table's id; a
                // repeated webId keeps the last item.
                itemTableMapping.put(priceTableItem.webId, priceTableItem);
            }

            //listagem
            List<PriceTable> priceTables = pdaInstance.getPriceTables(lastId, false);

            for (PriceTable table : priceTables) {
                //Itens da listagem contendo o item do material
                // + Itens da listagem sem o item do material.
                Payment payment = new Payment();
                payment.paidTime = table.id;
                payment.description = table.tableCode;
                payment.reference = table.description;
                payment.amount = 0.0;

                // A table without an item for the product is still listed, with amount 0.0 and
                // paid left unset.
                if (itemTableMapping.containsKey(table.id)) {
                    PriceTableItem tableItem = itemTableMapping.get(table.id);
                    // A key present with a null value drops that table from the results.
                    if (tableItem == null) {
                        continue;
                    }
                    payment.dueTime = tableItem.id;
                    payment.amount = tableItem.unitPrice;
                    payment.paid = true;
                }

                results.add(payment);

            }

            // results is final so this UI-thread Runnable can read it.
            this.priceDialog.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LoadTask.this.priceDialog.submitButton.setEnabled(true);
                    LoadTask.this.priceDialog.adapter.addAll(results);
                }
            });
        } catch (Exception e) {
            //Não faz nada...
        }
    }
}
