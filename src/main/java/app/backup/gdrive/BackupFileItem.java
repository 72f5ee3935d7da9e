/*
 * Holds one backup file's Drive id, name, time and size, and turns it into the BackupEntry row the
 * restore list shows, with the Drive id kept as the entry's name.
 */
package app.backup.gdrive;

import java.util.Date;

/**
 * One backup file found in the Drive app-data folder, as RestoreFileListListener reads it.
 */
public class BackupFileItem {
    /** Drive file id, the key the restore download asks for. */
    public String id;
    /** File name in Drive, e.g. the backup name ending in .mob2. */
    public String name;
    /** Last modification time in Drive. */
    public Date date;
    /** Size in bytes; 0 when Drive gives none. */
    public long size;

    /**
     * The row shown by BackupListAdapter: the restore button hands the entry's name to
     * GDriveRestoreActivity.onError, which downloads that Drive file id, so the id goes in name and
     * the file name is the visible label.
     */
    public BackupEntry toEntry() {
        BackupEntry entry = new BackupEntry();
        entry.name = id;
        // A file without a name gets an empty label instead of null.
        entry.label = name != null ? name : "";
        entry.date = date;
        entry.size = size;
        return entry;
    }
}
