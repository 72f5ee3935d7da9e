package app.backup.gdrive;

import android.view.View;

import com.lannotro.backup.google.GDriveRestoreActivity;

import app.util.FileConstants;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/**
 * Fills the restore list with the Drive files that can be restored.
 */
public final class RestoreFileListListener implements f.e.b.b.n.f_2 {
    public RestoreFileListListener(GDriveRestoreActivity activity) {
        this.activity = activity;
    }

    public final GDriveRestoreActivity activity;

    @Override
    public final void a(Object objResult) {
        f.e.c.b.a.c.c fileList = (f.e.c.b.a.c.c) objResult;
        ArrayList<BackupFileItem> list = new ArrayList<>();
        Iterator<f.e.c.b.a.c.b> iterator = fileList.h().iterator();
        while (iterator.hasNext()) {
            f.e.c.b.a.c.b driveFile = iterator.next();
            // skip trashed files
            if (driveFile.l()) {
                continue;
            }
            String.format("Found file: %s (%s)\n", driveFile.j(), driveFile.h());
            // Only names ending in the backup extension are listed, and the match ignores case.
            if (!driveFile.j().toLowerCase().endsWith(FileConstants.DOT_MOB2)) {
                continue;
            }
            BackupFileItem item = new BackupFileItem();
            item.id = driveFile.h();
            item.name = driveFile.j();
            item.date = new Date(driveFile.i().d);
            item.size = driveFile.k();
            list.add(item);
        }
        // The activity list is replaced only after the loop, so it never holds a partial result.
        activity.backupFiles.clear();
        activity.backupFiles.addAll(list);
        activity.progressBar.setVisibility(View.INVISIBLE);
        // The empty view shows only when no file passed the filters.
        activity.emptyView.setVisibility(list.size() != 0 ? View.INVISIBLE : View.VISIBLE);
    }
}
