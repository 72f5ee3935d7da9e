package app.backup.gdrive;

import android.view.View;

import com.lannotro.backup.google.GDriveRestoreActivity;

public final class RestoreHideProgressListener implements f.e.b.b.n.e_2 {
    public RestoreHideProgressListener(GDriveRestoreActivity activity) {
        this.activity = activity;
    }

    public final GDriveRestoreActivity activity;

    @Override
    public final void b(Exception e) {
        // Only the progress bar is hidden. No message is shown.
        activity.progressBar.setVisibility(View.INVISIBLE);
    }
}
