/*
 * Failure listener for the configuration activity that drops every error; its constructor accepts
 * the activity but keeps no reference to it.
 */
package app.backup.gdrive;

import com.google.android.gms.tasks.OnFailureListener;

import com.lannotro.backup.google.GDriveConfigurarActivity;

/**
 * Failure callback whose error is ignored
 */
public class ConfigIgnoreFailureListener implements OnFailureListener {

    public ConfigIgnoreFailureListener(GDriveConfigurarActivity activity) {
    }

    @Override
    public void onFailure(Exception exception) {
    }
}
