/*
 * Runs item synchronization once for each eligible local price table, giving each one its own
 * PriceTableItemSync bound to that table. runSync is overridden and does not call the base
 * version. The other overrides are stubs that return null or do nothing.
 */
package app.jobs;

import com.fasterxml.jackson.databind.JsonNode;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.sales.db.PriceTable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PriceTableSync2 extends SyncTask {

    public SyncContext syncContext;

    public PriceTableSync2(SyncContext syncContext) {
        this.typeCode = 512;
        this.syncContext = syncContext;
    }

    @Override
    public void runSync() throws Exception {
        List<PriceTable> priceTables = syncContext.database.listPriceTables(syncContext.accounts.session.getDocument().customerId, false, "");
        for (PriceTable table : priceTables) {
            // Skips tables whose flags is 0, the value the item task would place in the remote
            // URL. Tables whose kind is not "P" are skipped as well.
            if (table.flags == 0) {
                continue;
            }

            if (!table.kind.equals("P")) {
                continue;
            }

            // A fresh sub-task for each table means its price table cache starts empty every time.
            PriceTableItemSync subTask = new PriceTableItemSync(syncContext);
            subTask.priceTable = table;
            subTask.runSync();
        }
    }

    @Override
    public Map<String, SyncItem> loadLocalItems() { return null; }

    @Override
    public JsonNode findRemoteNode(SyncItem item) {
        return null;
    }

    @Override
    public JsonNode fetchRemoteNodes() {
        return null;
    }

    @Override
    public void applyRemote(JsonNode node, SyncItem item) { }

    @Override
    public void markNotSynced(SyncItem record) { }

    @Override
    public String getLabel() {
        return VMApp.getResString(R.string.title_activity_tabpreco_itens);
    }

}
