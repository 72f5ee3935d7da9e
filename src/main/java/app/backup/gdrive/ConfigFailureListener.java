package app.backup.gdrive;

import com.lannotro.backup.google.GDriveConfigurarActivity;

/**
 * Failure callback for the config Activity (GDriveConfigurarActivity.java)
 */
public class ConfigFailureListener implements f.e.b.b.n.e_2 {

	public final GDriveConfigurarActivity activity;

    public ConfigFailureListener(GDriveConfigurarActivity activity) {
        this.activity = activity;
    }

    /**
     * Any failure is dropped, and the activity is left as it was.
     */
    @Override
    public void b(Exception exception) {
        // the failure is ignored
    }
}
