/*
 * Opens the tutorial video screen from the activity that hosts the given StartFragment. Clicks are
 * ignored while the fragment has no activity.
 */
package app.report;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.lannotro.vendas.tutorial.YouTubeTutorial;

/**
 * "Ver vídeo" button of the home screen's outdated-backup notice: opens the tutorial videos, where
 * the backup video is listed.
 */
public class VideoBackupClickListener implements View.OnClickListener {
    public final StartFragment fragment;

    public VideoBackupClickListener(StartFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        Activity activity = fragment.getActivity();
        // getActivity() is null while the fragment is detached, and there is then no Context to
        // build or start the Intent with.
        if (activity == null) {
            return;
        }
        activity.startActivity(new Intent(activity, YouTubeTutorial.class));
    }
}
