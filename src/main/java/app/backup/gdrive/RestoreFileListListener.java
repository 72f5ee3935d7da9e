/*
 * Fills the restore screen from a Drive FileList. Files that are not trashed and whose lowercased
 * name ends in DOT_MOB2 become BackupFileItem entries, which replace the adapter's contents in
 * listing order. progress2 is then hidden, and txtEmpty shows only when no file passed both
 * filters.
 */
package app.backup.gdrive;

import com.google.api.services.drive.model.FileList;

import com.google.android.gms.tasks.OnSuccessListener;

import android.view.View;

import com.lannotro.backup.google.GDriveRestoreActivity;

import app.util.FileConstants;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public final class RestoreFileListListener implements OnSuccessListener<Object> {
    public RestoreFileListListener(GDriveRestoreActivity activity) {
        this.activity = activity;
    }

    public final GDriveRestoreActivity activity;

    @Override
    public final void onSuccess(Object objResult) {
        FileList fileList = (FileList) objResult;
        ArrayList<BackupFileItem> list = new ArrayList<>();
        Iterator<com.google.api.services.drive.model.File> iterator = fileList.getFiles().iterator();
        while (iterator.hasNext()) {
            // Boolean.TRUE.equals treats a null trashed flag as not trashed, so a file whose
            // listing lacks that field is kept.
            com.google.api.services.drive.model.File driveFile = iterator.next();
            // skip trashed files
            if (Boolean.TRUE.equals(driveFile.getTrashed())) {
                continue;
            }
            String.format("Found file: %s (%s)\n", driveFile.getName(), driveFile.getId());
            // The name is lowercased before the suffix test, so "X.MOB2" and "x.mob2" are treated
            // alike against a lowercase DOT_MOB2.
            if (!driveFile.getName().toLowerCase().endsWith(FileConstants.DOT_MOB2)) {
                continue;
            }
            BackupFileItem item = new BackupFileItem();
            item.id = driveFile.getId();
            item.name = driveFile.getName();
            // DateTime.getValue is milliseconds since the epoch, which is what Date expects.
            item.date = new Date(driveFile.getModifiedTime().getValue());
            item.size = driveFile.getSize();
            list.add(item);
        }
        // The adapter is cleared first, so each load replaces the list instead of appending to it.
        activity.adapter.clear();
        for (BackupFileItem backupFile : list) activity.adapter.add(backupFile.toEntry());
        activity.progress2.setVisibility(View.INVISIBLE);
        activity.txtEmpty.setVisibility(list.size() != 0 ? View.INVISIBLE : View.VISIBLE);
    }
}
