/*
 * Turns a restore Uri into a local backup file on the restore activity and opens its restore
 * dialog. A file Uri is used in place once the required permissions are held. A content Uri is
 * first copied into a temporary file in the app's files directory. The enableCloud argument is not
 * read.
 */
package app.backup.gdrive;

import android.net.Uri;

import app.common.CommonUtils;
import app.listener.BooleanCallback;
import app.util.AppUtils;
import app.util.AppUtils2;
import app.util.FileConstants;

import com.lannotro.backup.google.RestoreFileActivity;

import java.io.File;
import java.io.InputStream;

/**
* Listener usado quando a restauração do backup é feita a partir de uma Uri.
*/
public class RestoreUriListener implements BooleanCallback {
	public final RestoreFileActivity activity;
	public final Uri uri;
	
	public RestoreUriListener(RestoreFileActivity activity, Uri uri) {
		this.activity = activity;
		this.uri = uri;
	}
	
	@Override
	public void onResult(Boolean enableCloud) {
		String scheme = uri.getScheme();
		try {
			if ("file".equals(scheme)) {
				String path = uri.getPath();
				activity.backupFile = new File(path);
				// The second check opens the dialog only if the permissions are already held at
				// that point; a request started just above does not complete synchronously.
				if (!CommonUtils.hasPermissions(activity, activity.requiredPermissions)) {
					AppUtils2.requestPermissionsWithRationale(activity, activity.requiredPermissions, new PermissionRequestListener(activity, activity));
				}
				if (CommonUtils.hasPermissions(activity, activity.requiredPermissions)) {
					activity.showRestoreDialog(activity.backupFile, true);
				}

			} else if ("content".equals(scheme)) {
				InputStream inputStream = activity.getContentResolver().openInputStream(uri);
				// Cria um arquivo temporário para usar com a restauração normal
				activity.backupFile = File.createTempFile(FileConstants.TMP, FileConstants.DOT_MOB2, activity.getFilesDir());
				AppUtils.writeStreamToFile(inputStream, activity.backupFile);
				// false here and true for file Uris; how the flag is used is decided inside
				// showRestoreDialog.
				activity.showRestoreDialog(activity.backupFile, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
