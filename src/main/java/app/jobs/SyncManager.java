/*
 * Runs the full download sync and supplies the SyncContext that every task shares. The constructor
 * fills that context with an API client, the database helper, the listener, the service callback,
 * and this manager as accounts; tasks use accounts for the session and for buildUrl. runSync adds
 * twelve tasks in a fixed order and runs those selected by flags. It clears the profile's sync
 * status only when no pending messages were collected.
 */
package app.jobs;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.lannotro.vendas.sync.SiteSyncLocalService;

import app.sales.db.DatabaseHelper;
import app.sales.db.Profile;
import app.sms.ApiClient;
import app.util.DocumentRepository;

import java.util.ArrayList;
import java.util.List;

public class SyncManager {
    public DocumentRepository session;
    public SyncContext syncContext;
    public List<SyncTask> tasks = new ArrayList<>();
    /**
     * A bit mask of task type codes; it defaults to SyncTask.allFlags.
     */
    public int flags = SyncTask.allFlags;

    public SyncManager(Context context, ItemSyncListener listener,
                       SyncServiceCallback downloader, DocumentRepository session) {
        this.session = session;
        SyncContext vanSyncContext = new SyncContext();
        this.syncContext = vanSyncContext;
        vanSyncContext.api = new ApiClient();
        this.syncContext.database = DatabaseHelper.getInstance(context);
        this.syncContext.host = listener;
        this.syncContext.downloader = downloader;
        this.syncContext.accounts = this;
    }
    /**
     * Returns true only when the run finishes with an empty pendingMessages list. Any exception
     * returns false and adds its message, if non-empty, to pendingMessages.
     */
    public Boolean runSync() {
        boolean success = true;
        try {
            ApiClient.init();
            this.tasks.add(new WorkspaceSync(this.syncContext));
            this.tasks.add(new SellerSync(this.syncContext));
            this.tasks.add(new AccessItemSync(this.syncContext));
            this.tasks.add(new ParamSync(this.syncContext));
            this.tasks.add(new PaymentTermSync(this.syncContext));
            this.tasks.add(new PaymentMethodSync(this.syncContext));
            this.tasks.add(new BrandSync(this.syncContext));
            this.tasks.add(new ProductSync(this.syncContext));
            this.tasks.add(new PriceTableSync(this.syncContext));
            this.tasks.add(new PriceTableSync2(this.syncContext));
            this.tasks.add(new ClientSync(this.syncContext));
            this.tasks.add(new ProductImageSync(this.syncContext));

            for (int i = 0; i < this.tasks.size(); ++i) {
                SyncTask task = this.tasks.get(i);
                // only tasks whose type bits are all set in flags are run
                boolean doAll = (this.flags | task.typeCode) == this.flags;
                if (doAll) {
                    // Progress is counted from 1 over all tasks, so skipped tasks still count in
                    // the total.
                    this.notifyProgress(i + 1, task.getLabel());
                    task.runSync();
                }
            }
            success = this.syncContext.pendingMessages.size() == 0;
            if (success) {
                Profile item = this.session.getCustomer();
                // The status is cleared both on the in-memory profile and in its perfis row,
                // matched on localId.
                item.syncStatus = "";
                ContentValues values = new ContentValues();
                values.put("status_sinc", "");
                SQLiteDatabase database = DatabaseHelper.getInstanceFromApp().getWritableDatabase();
                database.update("perfis", values, "idperfil=?",
                        new String[]{String.valueOf(item.localId)});
            }
        } catch (Exception e) {
            success = false;
            e.printStackTrace();
            String message = e.getMessage();
            if (!TextUtils.isEmpty(message)) {
                this.syncContext.pendingMessages.add(message);
            }
        }
        return success;
    }

    public Uri.Builder buildUrl(String collection) {
        // URLs need a non-zero idag and a non-empty invoice stateCode as token; otherwise
        // AssertionError is thrown before any request. Path segments that callers append later
        // still come before the query string.
        if (this.session.getDocument().agentGroupId == 0) {
            throw new AssertionError("idag nao pode ser zero");
        }
        if (this.session.getInvoice().stateCode.equals("")) {
            throw new AssertionError("token nao pode ser vazio");
        }
        return ApiClient.baseUriBuilder()
                .appendPath(collection)
                .appendQueryParameter("token", this.session.getInvoice().stateCode)
                .appendQueryParameter("idag", String.valueOf(this.session.getDocument().agentGroupId));
    }

    public void notifyProgress(int current, String message) {
        SyncServiceCallback downloader = this.syncContext.downloader;
        // Without a service callback, no notification is shown.
        if (downloader == null) {
            return;
        }
        int total = this.tasks.size();
        String[] messages = new String[]{message};
        // The callback must be a SyncServiceAdapter; any other type makes this cast throw
        // ClassCastException.
        SiteSyncLocalService localService = ((SyncServiceAdapter) downloader).service;
        localService.notificationBuilder.setContentText(messages[0]);
        // The indeterminate flag is true, so the bar animates instead of showing current out of
        // total.
        localService.notificationBuilder.setProgress(total, current, true);
        // The fixed id 7007 makes each call replace the same notification.
        localService.notificationManager.notify(7007,
                localService.notificationBuilder.build());
    }
}
