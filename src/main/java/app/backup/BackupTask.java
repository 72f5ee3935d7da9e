/*
 * Creates an encrypted zip backup of the app's data on a background thread and keeps the backup
 * folder small. doInBackground first prunes older backups. It then moves aside any file that
 * already has the name getBackupName returns, and copies the live database into the arq directory.
 * Finally it zips that directory, plus the logo, product and contact directories when images are
 * included. OldBackupCleaner does the pruning, and the finished file is left in backupFile for the
 * caller.
 */
package app.backup;

import android.content.Context;
import android.os.AsyncTask;

import com.lannotro.vendas.VMApp;

import app.sales.db.AppConfig;
import app.sales.db.RegistryStore;
import app.util.AppUtils;
import app.util.FileConstants;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

public class BackupTask extends AsyncTask<Object, Void, Boolean> {
    /**
     * Set to the target file during doInBackground and read afterwards by the caller; it can
     * already point at the target even when the task returns false.
     */
    public File backupFile;
    /**
     * The field initializer runs before either constructor body, so the registry value applies
     * with the one-argument constructor and the two-argument constructor overrides it. A missing
     * registry entry falls back to "S", which turns images on.
     */
    public boolean includeImages = RegistryStore.readString(RegistryStore.RegistryKey.INCLUIR_IMAGENS_EM_COPIA_SEGURANCA, "S").equals("S");

    public BackupTask(Context context) {
    }

    public BackupTask(Context context, boolean with_images) {
        this.includeImages = with_images;
    }

    @Override
    public Boolean doInBackground(Object[] params) {
        AppConfig registry = AppConfig.current();
        try {
            // Pruning runs before the new file is written and throws when the backup directory
            // does not exist, which ends the task with false.
            new OldBackupCleaner().pruneOldBackups(AppUtils.getBackupDir(), FileConstants.DOT_MOB2);
            this.backupFile = new File(AppUtils.getBackupDir(), AppUtils.getBackupName());
            if (this.backupFile.exists()) {
                // An existing file with the same name is renamed to the last backup value plus an
                // underscore and the current time in milliseconds, so it is kept rather than
                // overwritten; if the rename fails the backup returns false.
                File renameTo = new File(AppUtils.getBackupDir(), registry.lastBackup + FileConstants.UNDERSCORE + System.currentTimeMillis() + FileConstants.DOT_MOB2);
                if (!this.backupFile.renameTo(renameTo)) {
                    throw new Exception("Not renamed file.");
                }
            }
            File dbFile = VMApp.instance.getDatabasePath("CatalogoQuard");
            File dbBackupFile = new File(AppUtils.getArqDir(), "CatalogoQuard");
            // The database is copied into the arq directory first so the folder zipped below
            // carries a snapshot of it.
            AppUtils.copyFile(dbFile, dbBackupFile);
            ArrayList<File> files_to_zip = new ArrayList<>();
            files_to_zip.add(AppUtils.getArqDir());
            if (this.includeImages) {
                files_to_zip.add(AppUtils.getLogoDir());
                files_to_zip.add(AppUtils.getProductsDir());
                files_to_zip.add(AppUtils.getContactsDir());
            }
            String absolutePath = this.backupFile.getAbsolutePath();
            ZipFile zipFile = new ZipFile(absolutePath);
            ZipParameters param = new ZipParameters();
            param.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
            param.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
            // Every entry is AES-256 encrypted with the same fixed password that RestoreTask
            // passes when extracting.
            param.setEncryptFiles(true);
            param.setEncryptionMethod(Zip4jConstants.ENC_METHOD_AES);
            param.setAesKeyStrength(Zip4jConstants.AES_STRENGTH_256);
            param.setPassword("<BACKUP_PASSWORD>".toCharArray());
            Iterator<File> it = files_to_zip.iterator();
            while (it.hasNext()) {
                File file = it.next();
                // Entries that are not directories are added one at a time through addFiles;
                // directories go through addFolder together with their contents.
                if (!file.isDirectory()) {
                    ArrayList<File> single_file = new ArrayList<>();
                    single_file.add(file);
                    zipFile.addFiles(single_file, param);
                } else {
                    zipFile.addFolder(file, param);
                }
            }
            return Boolean.TRUE;
        } catch (Exception e) {
            return Boolean.FALSE;
        }
    }

    // Deletes all but the five most recently modified backup files with the given suffix.
    public static class OldBackupCleaner {
        public void pruneOldBackups(File sourceDir, final String suffix) throws Exception {
            if (!sourceDir.exists()) {
                throw new Exception("Invalid dir.");
            }
            File[] backups = sourceDir.listFiles(new FileFilter() {
                public boolean accept(File file) {
                    // Directories are skipped, and names are lowercased before the suffix test.
                    if (file.isDirectory()) {
                        return false;
                    }
                    return file.getName().toLowerCase().endsWith(suffix);
                }
            });
            if (backups != null && backups.length != 0) {
                List<File> backupList = Arrays.asList(backups);
                // Sorts oldest first by last-modified time, so the lowest indexes hold the oldest
                // backups.
                Collections.sort(backupList, new Comparator() {
                    public int compare(Object o1, Object o2) {
                        File f1 = (File) o1;
                        File f2 = (File) o2;
                        if (f1.lastModified() < f2.lastModified()) {
                            return -1;
                        }
                        return f1.lastModified() > f2.lastModified() ? 1 : 0;
                    }
                });
                int maxItems = 5;
                // The loop runs size minus five times: with eight backups it deletes indexes 0, 1
                // and 2 and keeps the newest five; with five or fewer it deletes nothing. A failed
                // delete does not stop the loop.
                for (int i = 0; i < backupList.size() - maxItems; i++) {
                    File file = backupList.get(i);
                    if (!file.delete()) {
                        System.out.println();
                    }
                }
            }
        }
    }
}
