/*
 * Restores the app database from a backup zip on a background thread. It clears the arq directory
 * and extracts either the whole archive or only the database entry into the app files directory.
 * It then checks the extracted database's user version, and only after that copies it over the
 * live database.
 */
package app.backup;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.lannotro.vendas.VMApp;

import app.ui2.ZipExtractor;
import app.util.AppUtils;

import java.io.File;

public class RestoreTask extends AsyncTask<Object, Void, Integer> {
    /**
     * True extracts every entry, image folders included; false extracts only the database entry
     * under arq.
     */
    public boolean compressed;
    public final Context context;

    public RestoreTask(Context context, boolean compressed) {
        this.context = context;
        this.compressed = compressed;
    }

    /**
     * Deletes each direct child of the given path and then the path itself; failed deletes are
     * ignored, and nothing happens when the path does not exist.
     */
    public final void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.exists()) {
            for (File child : fileOrDirectory.listFiles()) {
                if (!child.delete()) {
                    int i = AppUtils.highlightColor;
                }
            }
            if (!fileOrDirectory.delete()) {
                int i2 = AppUtils.highlightColor;
            }
        }
    }

    // Returns 0 when restored, 1 when the backup database version is newer than supported, 2 on failure.
    @Override
    public Integer doInBackground(Object[] params) {
        // The cast happens outside the try block, so a first parameter that is not a File throws
        // instead of returning 2.
        File fileBackup = (File) params[0];
        try {
            // The arq directory is emptied first so files left from earlier runs do not mix with
            // the extracted ones; from here on any exception returns 2.
            deleteRecursive(AppUtils.getArqDir());
            File filesDir = this.context.getFilesDir();
            if (this.compressed) {
                new ZipExtractor().extractAll(fileBackup.getAbsolutePath(), filesDir.getAbsolutePath(), "<BACKUP_PASSWORD>");
            } else {
                new ZipExtractor().extractFile(fileBackup.getAbsolutePath(), "arq/CatalogoQuard", filesDir.getAbsolutePath(), "<BACKUP_PASSWORD>");
            }
            File fileOriginalDb = new File(AppUtils.getArqDir() + File.separator + "CatalogoQuard");
            int versionMain = 0;
            try {
                // Opened read-only only to read its user version.
                SQLiteDatabase mainDb = SQLiteDatabase.openDatabase(fileOriginalDb.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
                versionMain = mainDb.getVersion();
                mainDb.close();
            } catch (Exception e) {
                e.printStackTrace();
                return 2;
            }
            // A version above 1720 returns 1 before the live database is touched. If the open
            // failed, 2 was already returned and the live database is left as it is.
            if (1720 < versionMain) {
                return 1;
            }
            File fileAppDb = VMApp.instance.getDatabasePath("CatalogoQuard");
            // The extracted copy is deleted after it is copied over the live database; a failed
            // delete still returns 0.
            AppUtils.copyFile(fileOriginalDb, fileAppDb);
            if (!fileOriginalDb.delete()) {
                System.out.println();
            }
            return 0;
        } catch (Exception ex) {
            return 2;
        }
    }
}
