/*
 * Success listener for a sign-in task that hands the resulting account to the configuration
 * activity's connectDrive.
 */
package app.backup.gdrive;

import com.google.android.gms.tasks.OnSuccessListener;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.lannotro.backup.google.GDriveConfigurarActivity;

/**
 * Successful sign-in callback for the config Activity (GDriveConfigurarActivity.java)
 */
public class ConfigSignInSuccessListener implements OnSuccessListener<Object> {

	public final GDriveConfigurarActivity activity;

    public ConfigSignInSuccessListener(GDriveConfigurarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object googleSignInAccountObj) {
        // The task must yield a GoogleSignInAccount; any other result type throws
        // ClassCastException here, and connectDrive is not reached.
        GoogleSignInAccount googleSignInAccount = (GoogleSignInAccount) googleSignInAccountObj;
        activity.connectDrive(googleSignInAccount);
    }
}
