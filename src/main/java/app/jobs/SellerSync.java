/*
 * Synchronizes the session's seller record with the server's user revisions. Local records come
 * from the vendedores sync records. Remote nodes are keyed by id and matched through each item's
 * remoteId. Only updates are applied: the node is parsed into a seller and saved over the matching
 * local row, then the session's seller is reloaded from the database. Other change types return at
 * once, and markNotSynced does nothing.
 */
package app.jobs;

import android.content.Context;
import android.net.Uri;

import com.fasterxml.jackson.databind.JsonNode;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.sales.db.ChangeType;
import app.sales.db.DatabaseHelper;
import app.sales.db.Profile;
import app.sales.db.Seller;
import app.util.AppUtils2;
import app.util.DocumentRepository;
import app.util.FinanceQueries;

import java.util.Map;

import org.json.JSONObject;

public class SellerSync extends SyncTask {

    public SellerSync(SyncContext context) {
        super();
        this.typeCode = 2;
        this.context = context;
    }

    @Override
    public Map<String, SyncItem> loadLocalItems() {
        DocumentRepository info = context.accounts.session;
        DatabaseHelper database = context.database;
        Profile customer = info.getCustomer();
        Map<String, SyncItem> itemCache = database.loadSyncRecords(customer, "vendedores", "id");
        return itemCache;
    }

    @Override
    public JsonNode findRemoteNode(SyncItem item) {
        // Remote nodes are keyed by their id field, so the lookup uses the item's numeric remoteId
        // as text rather than its key.
        String key = String.valueOf(item.remoteId);
        JsonNode node = remoteNodes.get(key);
        return node;
    }

    @Override
    public JsonNode fetchRemoteNodes() throws Exception {
        // The session seller's city value is a path segment of the request.
        Uri uri = context.accounts.buildUrl("usuarios").appendPath("revs").appendPath(context.accounts.session.getInvoice().city).appendPath("full").build();
        JsonNode node = downloadJson(uri.toString());
        node = buildSyncList(node, "id");
        return node;
    }

    @Override
    public void applyRemote(JsonNode node, SyncItem item) {
        if (item.action != ChangeType.update) {
            return;
        }

        Seller seller = context.accounts.session.getInvoice();
        // Remembers the session seller's priority before the update, so it can be compared with
        // the node's idcarteira at the end.
        int docNature = seller.priority;
        int recordId = AppUtils2.jsonInt(node, "idcarteira");

        try {
            Context appContext = VMApp.instance.getApplicationContext();
            JSONObject jObject = new JSONObject(node.toString());
            seller = FinanceQueries.parseLicense(jObject);
            long schedulerId = seller.commission;
            DatabaseHelper db = DatabaseHelper.getInstanceFromApp();
            // If the parsed seller's commission value matches a stored seller's record id, that
            // seller's local id and profile are copied over, so the save targets that row.
            Seller schedule = db.findSellerByRecordId(schedulerId);
            if (schedule != null) {
                seller.id = schedule.id;
                seller.profileId = schedule.profileId;
            }
            db = DatabaseHelper.getInstance(appContext);
            db.saveVendedor(seller);

        }
        catch (Exception e) {
            // A parse or save failure is only printed. The session seller is still reloaded below.
            e.printStackTrace();
        }

        DocumentRepository info = context.accounts.session;
        long recordRef = info.getInvoice().id;
        Context appContext = VMApp.instance.getApplicationContext();
        DatabaseHelper db = DatabaseHelper.getInstance(appContext);
        // Reloads by the session seller's id, so the session gets what was stored rather than the
        // parsed object.
        seller = db.loadSellerById(recordRef);
        info.setInvoice(seller);

        // For example, an old priority of 3 and an idcarteira of 5 set the shared context's
        // running flag. Equal values leave the flag unchanged.
        if (docNature != recordId) {
            context.running = true;
        }
    }

    @Override
    public void markNotSynced(SyncItem record) {
    }

    @Override
    public String getLabel() {
        return VMApp.getResString(R.string.vendedor2);
    }

}
