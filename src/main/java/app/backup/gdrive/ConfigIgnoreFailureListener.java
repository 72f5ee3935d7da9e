package app.backup.gdrive;

import com.lannotro.backup.google.GDriveConfigurarActivity;

/**
 * Failure callback whose error is ignored
 */
public class ConfigIgnoreFailureListener implements f.e.b.b.n.e_2 {

    public ConfigIgnoreFailureListener(GDriveConfigurarActivity activity) {
    }

    /**
     * Errors are dropped, and the activity argument is not kept.
     */
    @Override
    public void b(Exception exception) {
    }
}
