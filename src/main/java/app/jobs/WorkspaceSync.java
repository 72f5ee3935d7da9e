/*
 * Syncs the logged user's workspace rows in usuarios, as the task with type code 1. Local items
 * are that user's rows with idat > 0, keyed by cod_sinc. The revision list comes from
 * ats/revs/all, and each object is fetched on its own from ats/{remoteId}; both calls fail when
 * the response is null or its success flag is false. applyRemote merges the server object into the
 * stored Customer, saves it, then refreshes the full and mini logo files. markNotSynced does
 * nothing, so a remote removal leaves the local row in place.
 */
package app.jobs;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.fasterxml.jackson.databind.JsonNode;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.sales.db.ChangeType;
import app.sales.db.Customer;
import app.sms.ApiClient;
import app.util.AppUtils;
import app.util.FileConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkspaceSync extends SyncTask {
    public WorkspaceSync(SyncContext context) {
        this.typeCode = 1;
        this.context = context;
    }

    @Override
    public Map<String, SyncItem> loadLocalItems() {
        SQLiteOpenHelper database = this.context.database;
        Customer user = this.context.accounts.session.getDocument();
        SQLiteDatabase readableDatabase = database.getReadableDatabase();
        HashMap<String, SyncItem> map = new HashMap<>();
        // Only rows of the session document's customerId that have an agent id above 0 are read.
        Cursor cursor = readableDatabase.query("usuarios", new String[]{"cod_sinc", "idat", "_rev_web"},
                "idusuario=? and idat > 0", new String[]{String.valueOf(user.customerId)}, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    String key = cursor.getString(0);
                    int remoteId = cursor.getInt(1);
                    String revision = cursor.getString(2);
                    // A null cod_sinc or revision becomes "", so rows without a sync code share
                    // the key "" and the later one replaces the earlier in the map.
                    SyncItem item = new SyncItem(key == null ? "" : key, remoteId,
                            revision != null ? revision : "");
                    map.put(item.key, item);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return map;
    }

    @Override
    public JsonNode findRemoteNode(SyncItem key) throws Exception {
        // Each object is downloaded on its own from ats/{remoteId} with the token and idag query
        // parameters.
        String url = this.context.accounts.buildUrl("ats").
                appendPath(String.valueOf(key.remoteId)).build().toString();
        JsonNode root = downloadJson(url);
        // A null response and a false success flag throw different messages, and both propagate to
        // the caller.
        if (root == null) {
            throw new Exception("Não foi possivel verificar os dados.");
        } else if (!root.get(ApiClient.KEY_SUCCESS).asBoolean()) {
            throw new Exception("Não foi possivel verificar informações do objeto.");
        } else {
            return root.get("object");
        }
    }

    @Override
    public JsonNode fetchRemoteNodes() throws Exception {
        String url = this.context.accounts.buildUrl("ats").
                appendPath("revs").appendPath("all").build().toString();
        JsonNode root = downloadJson(url);
        if (root == null) {
            throw new Exception("Não foi possivel verificar os dados.");
        } else if (!root.get(ApiClient.KEY_SUCCESS).asBoolean()) {
            throw new Exception("Não foi possivel verificar informações do objeto.");
        } else {
            return root.get("object");
        }
    }

    @Override
    public String getLabel() {
        return VMApp.getResourceString(R.string.areas_de_trabalho);
    }

    @Override
    public void applyRemote(JsonNode node, SyncItem syncItem) throws Exception {
        Customer user;
        if (syncItem.action == ChangeType.insert) {
            user = new Customer();
            // An insert starts a Customer with the session's agent group and the remote id as
            // agentId. Other actions load the stored row by group and agent, and skip the node
            // when none is found.
            user.agentGroupId = this.context.accounts.session.getDocument().agentGroupId;
            user.agentId = syncItem.remoteId;
        } else {
            user = this.context.database.findUsuarioByAgencia(this.context.accounts.session.getDocument().agentGroupId,
                    syncItem.remoteId);
        }
        if (user != null) {
            user.serverRevision = syncItem.revision;
            try {
                JSONObject object = new JSONObject(node.toString());

                // The stored row is looked up again. When it is missing, a message is queued and a
                // plain Exception is thrown; since it is not a JSONException, it propagates out of
                // applyRemote.
                Customer objectServer = this.context.database.findUsuarioByAgencia(
                        user.agentGroupId, user.agentId);
                if (objectServer == null) {
                    String message = String.format(VMApp.getResourceString(R.string.a_area_de_trabalho_nao_existe_deve_refazer_a_publicacao), user.agentGroupId, user.agentId);
                    if (!TextUtils.isEmpty(message)) {
                        context.pendingMessages.add(message);
                    }
                    throw new Exception();
                }

                // profileRef and customerId are kept from the stored row before the JSON fields
                // are applied.
                user.profileRef = objectServer.profileRef;
                user.customerId = objectServer.customerId;
                user.fromJson(object, true);
                Customer.instance = null;
            } catch (JSONException ignored) {
            }

            // The save and the logo downloads run even when the JSON parse failed, using the
            // fields set before the failure.
            this.context.database.saveUsuario(user);
            this.downloadImage(user, user.logoPath, false);
            this.downloadImage(user, user.logoMiniPath, true);


        }
    }

    public final void downloadImage(Customer item, String url, boolean mini) {
        // Logo files are named by customerId, with a "_m" suffix for the mini version.
        String pattern = !mini ? "%s/%d.jpg" : "%s/%d_m.jpg";
        File file;
        // an empty path removes the stored image
        if (url.equals(FileConstants.EMPTY)) {
            file = new File(Customer.formatPhotoPath(item.customerId, pattern));
            boolean deleted = file.delete();
            if (!deleted) {
                System.out.print("");
            }
        } else {
            // The first four characters of the stored path are dropped and the rest is added to
            // the API base URL: base B with path "abcdimg/1.jpg" gives B + "img/1.jpg".
            String fullUrl = ApiClient.baseUriBuilder().build().toString() + url.substring(4);
            file = new File(Customer.formatPhotoPath(item.customerId, pattern));

            try {
                // The file is opened only after the download succeeds, so a failed download leaves
                // any existing file untouched and the error is swallowed.
                byte[] bytes = ApiClient.download(fullUrl);
                FileOutputStream fos = new FileOutputStream(file);
                fos.write(bytes);
                fos.close();
            } catch (Exception ignored) {
                int color = AppUtils.highlightColor;
            }
        }

    }

    @Override
    public void markNotSynced(SyncItem key) {
    }
}
