/*
 * Shared, stateless listener that swallows task failures. OldBackupCleanupListener attaches
 * INSTANCE to every delete task.
 */
package app.backup.gdrive;

import com.google.android.gms.tasks.OnFailureListener;

public final class SilentFailureListener implements OnFailureListener {
    public static final SilentFailureListener INSTANCE = new SilentFailureListener();

    @Override
    public final void onFailure(Exception e) {
        // the failure is ignored
    }
}
