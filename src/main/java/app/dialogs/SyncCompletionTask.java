/*
 * Stamps the published profile's publication time and clears its sync status in one background
 * update after a site publish.
 */
package app.dialogs;

import android.content.ContentValues;
import android.os.AsyncTask;

import app.util.AppDate;

/**
 * Closes a site publish run: unless the run failed, the publication time is stored on the
 * published profile (perfis.dh_ult_pub) and its sync status is cleared. Run with
 * execute(failed).
 */
public class SyncCompletionTask extends AsyncTask<Boolean, Void, Boolean> {

    public final SyncRequest sync;

    public SyncCompletionTask(SyncRequest sync) {
        this.sync = sync;
    }

    @Override
    public Boolean doInBackground(Boolean... failed) {
        // No argument counts as success; only an explicit true skips the stamp.
        if (failed.length > 0 && Boolean.TRUE.equals(failed[0])) {
            return false;
        }
        // 0 is profileId's unset default; with it, or with no database, nothing is written.
        if (sync.database == null || sync.profileId == 0) {
            return false;
        }
        AppDate now = new AppDate();
        ContentValues values = new ContentValues();
        values.put("dh_ult_pub", now.toIsoDateTime());
        values.put("status_sinc", "");
        // True only when some perfis row had that id.
        return sync.database.getWritableDatabase().update("perfis", values, "idperfil=?",
                new String[]{String.valueOf(sync.profileId)}) > 0;
    }
}
