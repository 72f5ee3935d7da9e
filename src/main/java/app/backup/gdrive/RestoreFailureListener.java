package app.backup.gdrive;

import android.view.View;

import com.lannotro.backup.google.GDriveRestoreActivity;
import com.lannotro.vendas.global.R;

public final class RestoreFailureListener implements f.e.b.b.n.e_2 {
    public RestoreFailureListener(GDriveRestoreActivity activity) {
        this.activity = activity;
    }

    public final GDriveRestoreActivity activity;

    @Override
    public final void b(Exception e) {
        // Hides the progress bar and shows a generic failure toast. The exception itself is not
        // shown.
        activity.progressBar.setVisibility(View.INVISIBLE);
        activity.showToast(activity.getString(R.string.nao_foi_possivel_finalizar_a_operacao));
    }
}
