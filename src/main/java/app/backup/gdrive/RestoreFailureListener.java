/*
 * Failure listener for a restore-screen Drive task. It hides the activity's progress2 indicator
 * and shows a fixed error toast.
 */
package app.backup.gdrive;

import com.google.android.gms.tasks.OnFailureListener;

import android.view.View;

import com.lannotro.backup.google.GDriveRestoreActivity;
import com.lannotro.vendas.global.R;

public final class RestoreFailureListener implements OnFailureListener {
    public RestoreFailureListener(GDriveRestoreActivity activity) {
        this.activity = activity;
    }

    public final GDriveRestoreActivity activity;

    @Override
    public final void onFailure(Exception e) {
        // RestoreFileListListener hides the same indicator on success, so a listing paired with
        // these two listeners hides it on either outcome.
        activity.progress2.setVisibility(View.INVISIBLE);
        activity.showToast(activity.getString(R.string.nao_foi_possivel_finalizar_a_operacao));
    }
}
