/*
 * Failure listener for the download that DownloadStartCallback starts. It shows a fixed error
 * toast and calls setLoading(false), undoing the setLoading(true) made when the download began.
 */
package app.backup.gdrive;

import com.google.android.gms.tasks.OnFailureListener;

import com.lannotro.backup.google.GDriveRestoreActivity;
import com.lannotro.vendas.global.R;

public final class RestoreDownloadFailureListener implements OnFailureListener {
    public RestoreDownloadFailureListener(GDriveRestoreActivity activity) {
        this.activity = activity;
    }

    public final GDriveRestoreActivity activity;

    @Override
    public final void onFailure(Exception exception) {
        activity.showToast(activity.getString(R.string.nao_foi_possivel_finalizar_a_operacao));
        activity.setLoading(false);
    }
}
