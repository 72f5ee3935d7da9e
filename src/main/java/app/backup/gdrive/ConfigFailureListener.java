package app.backup.gdrive;

import com.google.android.gms.tasks.OnFailureListener;

import com.lannotro.backup.google.GDriveConfigurarActivity;

/**
 * Failure callback for the config Activity (GDriveConfigurarActivity.java)
 */
public class ConfigFailureListener implements OnFailureListener {

	public final GDriveConfigurarActivity activity;

    public ConfigFailureListener(GDriveConfigurarActivity activity) {
        this.activity = activity;
    }

    /**
     * Any failure is dropped, and the activity is left as it was.
     */
    @Override
    public void onFailure(Exception exception) {
        // the failure is ignored
    }
}
