/*
 * Click handler that opens the backup settings screen from the home fragment. The blinking is
 * cleared before the activity check, so it stops even when the fragment is detached and nothing
 * opens.
 */
package app.report;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.lannotro.backup.google.GDriveConfigurarActivity;

/**
 * "Fazer backup" button of the home screen's outdated-backup notice: stops its blinking and opens
 * the Google Drive backup settings.
 */
public class GDriveConfigClickListener implements View.OnClickListener {
    public final StartFragment fragment;

    public GDriveConfigClickListener(StartFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        view.clearAnimation();
        Activity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        activity.startActivity(new Intent(activity, GDriveConfigurarActivity.class));
    }
}
