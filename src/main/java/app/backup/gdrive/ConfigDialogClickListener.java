/*
 * Handles a choice in a dialog by starting ExportBackupTask, with images included only for the
 * first option (position 0).
 */
package app.backup.gdrive;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.lannotro.backup.google.GDriveConfigurarActivity;
import com.lannotro.vendas.download.AvisoSemEspacoActivity;

import app.util.AppUtils;

public class ConfigDialogClickListener implements DialogInterface.OnClickListener {
    public final Activity activity;

    public ConfigDialogClickListener(GDriveConfigurarActivity activity, Activity hostActivity) {
        this.activity=hostActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int position) {
        boolean includeImages = position == 0;

        // Below 500 KB of free space, the no-space screen is opened in a new task; the code then
        // goes on to start the export.
        if (AppUtils.getFreeSpaceKb() < 500L) {
            Intent it = new Intent(activity, AvisoSemEspacoActivity.class);
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(it);
        }
        // The host activity is passed as both the context and the host, so the task's progress
        // dialog and share chooser attach to it.
        new ExportBackupTask(activity, includeImages, activity).execute();
        dialogInterface.dismiss();
    }
}
