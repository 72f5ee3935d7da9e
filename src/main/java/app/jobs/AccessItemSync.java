/*
 * Keeps the access-item rows of table acessos_site_itens in line with the server, as one sync task
 * with type code 4. Local items are read per customer profile, and remote nodes come from the
 * acessositens revs/full listing keyed by idacessoitem. findRemoteNode looks up a node in
 * remoteNodes by the item's sync code. applyRemote copies one node into a new or existing row and
 * writes it with a plain insert or update. markNotSynced deletes the row with that web id.
 */
package app.jobs;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.databind.JsonNode;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.sales.db.ChangeType;
import app.sales.db.DatabaseHelper;
import app.sales.db.SiteAccessItem;
import app.util.AppUtils2;

import java.util.Map;

public class AccessItemSync extends SyncTask {
    public AccessItemSync(SyncContext context) {
        // Type code 4 is the bit SyncManager compares against its flags mask before it runs this
        // task.
        this.typeCode = 4;
        this.context = context;
    }

    @Override
    public Map<String, SyncItem> loadLocalItems() {
        // Rows are read for the session customer, with idacessoitem_web given as the web-id
        // column.
        return this.context.database.loadSyncRecords(context.accounts.session.getCustomer(),
                "acessos_site_itens", "idacessoitem_web");
    }

    @Override
    public JsonNode findRemoteNode(SyncItem key) {
        return this.remoteNodes.get(key.key);
    }

    @Override
    public JsonNode fetchRemoteNodes() throws Exception {
        // The session invoice's maxOrders value goes in as a path segment between revs and full,
        // so the path ends in acessositens/revs/{maxOrders}/full, followed by the token and idag
        // query parameters that buildUrl adds.
        String url = this.context.accounts.buildUrl("acessositens").
                appendPath("revs").
                appendPath(String.valueOf(this.context.accounts.session.getInvoice().maxOrders)).
                appendPath("full").build().toString();
        return fetchObjects(url, "idacessoitem");
    }

    @Override
    public String getLabel() {
        return VMApp.getResourceString(R.string.controle_de_acesso);
    }

    @Override
    public void applyRemote(JsonNode node, SyncItem syncItem) {
        String apiField;
        SiteAccessItem item;
        // An insert starts from a new item owned by the session customer's profile. Any other
        // action must find an existing row whose idacessoitem_web matches; if none is found, item
        // stays null and the node is skipped.
        if (syncItem.action == ChangeType.insert) {
            item = new SiteAccessItem();
            item.profileId = context.accounts.session.getCustomer().localId;
        } else {
            apiField = "idacessoitem_web";
            String toSearch = String.valueOf(syncItem.remoteId);
            DatabaseHelper dbManager = this.context.database;
            // A zero or negative profileId on the helper throws AssertionError before any query
            // runs.
            if (dbManager.profileId <= 0L) {
                throw new AssertionError("Nenhum perfil definido para acesso.");
            }
            SQLiteDatabase database = dbManager.getReadableDatabase();
            Cursor cursor = database.query("acessos_site_itens", new String[]{"_id"},
                    apiField + "=?", new String[]{toSearch}, null, null, null, null);
            SiteAccessItem found = null;
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // Only the first matching _id is used, and the full item is loaded through
                    // findSiteAccessItem.
                    int localId = cursor.getInt(cursor.getColumnIndex("_id"));
                    found = dbManager.findSiteAccessItem(localId);
                }
                cursor.close();
            }
            item = found;
        }
        if (item != null) {
            String jsonValue = AppUtils2.jsonText(node, "chave");
            item.key = jsonValue;
            jsonValue = AppUtils2.jsonText(node, "valor");
            item.value = jsonValue;
            jsonValue = AppUtils2.jsonText(node, "ds_acesso_item");
            item.description = jsonValue;
            item.accessId = AppUtils2.jsonInt(node, "idacesso");
            item.webId = syncItem.remoteId;
            item.revision = syncItem.revision;
            item.syncCode = syncItem.key;
            DatabaseHelper dbManager = this.context.database;
            if (dbManager.profileId <= 0L) {
                throw new AssertionError("Nenhum perfil definido para acesso.");
            }
            // For an update, profileId comes from the stored row, so a row saved without a profile
            // throws here instead of being written.
            if (item.profileId == 0L) {
                throw new AssertionError("Nenhum perfil definido para o acesso.");
            }
            SQLiteDatabase database = dbManager.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("idacessoitem_web", item.webId);
            values.put("_rev_web", item.revision);
            values.put("idacesso_web", item.accessId);
            values.put("chave", item.key);
            values.put("valor", item.value);
            values.put("ds_acesso_item", item.description);
            values.put("idperfil", item.profileId);
            values.put("cod_sinc", item.syncCode);
            // A localId of 0 means the row is inserted; any other value updates the row with that
            // _id.
            if (item.localId == 0) {
                database.insert("acessos_site_itens", null, values);
            } else {
                String[] whereValues = new String[]{String.valueOf(item.localId)};
                database.update("acessos_site_itens", values, "_id=?", whereValues);
            }

        }
    }

    @Override
    public void markNotSynced(SyncItem key) {
        // A remote removal deletes the local row outright, matched by the web id and not by the
        // sync code.
        String table = "acessos_site_itens";
        String where = "idacessoitem_web = ?";
        String[] whereValues = new String[]{String.valueOf(key.remoteId)};
        this.context.database.getWritableDatabase().delete(table, where, whereValues);
    }
}
