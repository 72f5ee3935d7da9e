/*
 * Restores a backup from a Uri once the callback fires. A file Uri is used in place after checking
 * storage permissions, while a content Uri is first copied into a temp file in the app's files
 * dir. Either way, the file goes into the activity's pendingFile and on to restoreFromFile, with
 * true for file Uris and false for copied content.
 */
package app.backup.gdrive;

import android.net.Uri;

import app.common.CommonUtils;
import com.lannotro.backup.google.GDriveRestoreActivity;

import app.listener.BooleanCallback;
import app.util.AppUtils;
import app.util.AppUtils2;
import app.util.FileConstants;

import java.io.File;

public class UriRestoreCallback implements BooleanCallback {
    public UriRestoreCallback(GDriveRestoreActivity activity, Uri uri) {
        restoreActivity = activity;
        this.uri = uri;
    }

    public final GDriveRestoreActivity restoreActivity;
    public final Uri uri;

    @Override
    public void onResult(Boolean arg) {
        String scheme = uri.getScheme();
        try {
            if ("file".equals(scheme)) {
                String path = uri.getPath();
                restoreActivity.pendingFile = new File(path);
                // When perms are missing, a rationale and permission request start. That request
                // is asynchronous, so the second check still fails and the restore is skipped,
                // leaving the file in pendingFile.
                if (!CommonUtils.hasPermissions(restoreActivity, restoreActivity.perms)) {
                    AppUtils2.requestPermissionsWithRationale(restoreActivity, restoreActivity.perms,
                            new PermissionRequestCallback(restoreActivity, restoreActivity));
                }
                if (CommonUtils.hasPermissions(restoreActivity, restoreActivity.perms)) {
                    restoreActivity.restoreFromFile(restoreActivity.pendingFile, true);
                }
            } else if ("content".equals(scheme)) {
                // copy the shared content into a temporary backup file
                AppUtils.writeStreamToFile(restoreActivity.getContentResolver().openInputStream(uri),
                        restoreActivity.pendingFile = File.createTempFile(FileConstants.TEMP_FILE_PREFIX, FileConstants.DOT_MOB2, restoreActivity.getFilesDir()));
                restoreActivity.restoreFromFile(restoreActivity.pendingFile, false);
            }
        } catch (Exception e) {
            // Errors from opening, copying or restoring are only logged. A Uri with any other
            // scheme, or none, matches neither branch and nothing happens.
            e.printStackTrace();
        }
    }
}
