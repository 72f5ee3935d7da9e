/*
 * Synchronizes the item rows of one price table between the local tabprecos_itens table and the
 * server. The caller must set priceTable before running, because both the local load and the
 * remote URL read it. Local rows are keyed by their cod_sinc value, and remote nodes are matched
 * by the same key. applyRemote then updates or creates the local item, after resolving its price
 * table and product. markNotSynced deletes the local row that has that key.
 */
package app.jobs;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.fasterxml.jackson.databind.JsonNode;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.sales.db.ChangeType;
import app.sales.db.DatabaseHelper;
import app.sales.db.PriceTable;
import app.sales.db.PriceTableItem;
import app.sales.db.Product;
import app.util.AppUtils2;

import java.util.HashMap;
import java.util.Map;

public class PriceTableItemSync extends SyncTask {

    /**
     * Must be set before loadLocalItems or fetchRemoteNodes runs. Its id filters the local rows,
     * and its flags value becomes a path segment of the remote URL.
     */
    public PriceTable priceTable;

    /**
     * Maps server price table ids to local tables while inserts are applied, and lives as long as
     * this task. Only tables that were found are stored, so an unknown id is looked up again on
     * each insert that names it.
     */
    public Map<Integer, PriceTable> priceTableCache = new HashMap<Integer, PriceTable>();

    public PriceTableItemSync(SyncContext context) {
        super();
        this.context = context;
    }

    @Override
    public Map<String, SyncItem> loadLocalItems() {
        SQLiteOpenHelper database = context.database;
        long customerId = context.accounts.session.getDocument().customerId;
        String priceTableId = String.valueOf(priceTable.id);

        SQLiteDatabase db = database.getReadableDatabase();
        Map<String, SyncItem> records = new HashMap<String, SyncItem>();

        // Rows without a sync code are left out, so local-only items never take part in the
        // comparison.
        String query = "idusuario=?  and ifnull(cod_sinc, '') <> '' and idtabpreco=?";
        Cursor cursor = db.query("tabprecos_itens", new String[] { "cod_sinc", "idtabprecoitem_web", "_rev_web" }, query, new String[] { String.valueOf(customerId), priceTableId }, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    String syncCode = cursor.getString(0);
                    String revision = cursor.getString(2);
                    // Null columns become empty strings, so the record's key and revision are
                    // never null.
                    SyncItem record = new SyncItem(syncCode == null ? "" : syncCode, cursor.getInt(1), revision != null ? revision : "");
                    records.put(record.key, record);

                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return records;
    }

    @Override
    public JsonNode findRemoteNode(SyncItem item) {
        // Remote nodes are keyed by the same sync code as the local records, so the item's key is
        // used directly.
        return remoteNodes.get(item.key);
    }

    @Override
    public JsonNode fetchRemoteNodes() throws Exception {
        Uri uri = context.accounts.buildUrl("tabprecos_itens").appendPath("revs").appendPath(String.valueOf(priceTable.flags)).appendPath("full").build();
        return fetchObjects(uri.toString(), "idtabprecoitem");
    }

    @Override
    public String getLabel() {
        return VMApp.getResString(R.string.title_activity_tabpreco_itens);
    }

    @Override
    public void applyRemote(JsonNode node, SyncItem item) {
        DatabaseHelper database = context.database;

        long customerId = context.accounts.session.getDocument().customerId;
        String key = item.key;

        SQLiteDatabase db = database.getReadableDatabase();
        PriceTableItem object = null;
        // Looks up the existing local row for this sync code within the current user. When there
        // is no match, object stays null.
        Cursor cursor = db.query("tabprecos_itens", new String[] { "idtabprecoitem" }, "idusuario=? and cod_sinc=?", new String[] { String.valueOf(customerId), key }, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int itemId = cursor.getInt(cursor.getColumnIndex("idtabprecoitem"));
                object = database.loadPriceTableItem(itemId);
            }
            cursor.close();
        }

        // Only an insert may create a new item. Its price table must resolve from the node's
        // idtabpreco, otherwise the node is skipped without saving.
        if (item.action == ChangeType.insert) {
            Integer priceTableId = node.get("idtabpreco").asInt();

            if (!priceTableCache.containsKey(priceTableId)) {
                PriceTable table = context.database.getPriceTableByServerId(context.accounts.session.getDocument(), priceTableId);
                if (table != null) {
                    priceTableCache.put(priceTableId, table);
                }
            }

            PriceTable priceTable = priceTableCache.get(priceTableId);
            if (priceTable == null) {
                return;
            }

            if (object == null) {
                object = new PriceTableItem();
                object.tableId = context.accounts.session.getDocument().customerId;
                object.webId = priceTable.id;
            }
        }

        // A non-insert change whose key has no local row is dropped without saving.
        if (object == null) {
            return;
        }

        object.maxQty = AppUtils2.jsonInt(node, "idtabpreco");
        object.flags = AppUtils2.jsonInt(node, "idmaterial");

        // The item is saved only if the node's idmaterial matches a local product. Otherwise
        // nothing is written, even for an existing row.
        Product product = context.database.findProdutoByWebId(context.accounts.session.getDocument().customerId, object.flags);
        if (product == null) {
            return;
        }

        object.productId = product.id;
        object.unitPrice = node.get("vlr_unit").asDouble(0.0);
        object.minQty = item.remoteId;
        object.tableName = item.revision;
        // The key stored in syncCode is what loadLocalItems and later applyRemote calls match on.
        object.syncCode = item.key;
        context.database.savePriceTableItem(object);
    }

    @Override
    public void markNotSynced(SyncItem record) {
        SQLiteOpenHelper database = context.database;
        String key = record.key;

        SQLiteDatabase db = database.getWritableDatabase();
        // Any row with this sync code is removed, whatever user or table it belongs to.
        db.delete("tabprecos_itens", "cod_sinc = ?", new String[] { key });
    }

}
