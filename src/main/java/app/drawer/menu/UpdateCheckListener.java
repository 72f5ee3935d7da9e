/*
 * Starts an update check through AppUtils2.checkForUpdates and acts on the result in its callback.
 * When an update is reported, a non-cancelable dialog shows latestVersion formatted into
 * nova_versao_disponivel. Its update button uses ActivityDismissListener. Otherwise a short toast
 * says no updates are available.
 */
package app.drawer.menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.ui.AppHelpers;
import app.util.ActivityDismissListener;
import app.util.AppUtils2;
import app.util.SelectionCallback;

public class UpdateCheckListener implements View.OnClickListener {
    public final DrawerMenu owner;
    public UpdateCheckListener(DrawerMenu owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        AppUtils2.checkForUpdates(owner.activity, new SelectionCallback() {
            @Override
            public void onChanged(boolean isUpdateAvailable, int latestVersion) {
                if (isUpdateAvailable) {
                    // owner.activity is read when the callback runs, not when the click happened.
                    Activity activity = owner.activity;
                    // setCancelable(false) leaves the two buttons as the only way to close the
                    // dialog; the null listener on cancel just dismisses it.
                    new AlertDialog.Builder(activity).setTitle("").setMessage(VMApp.getFormattedString(R.string.nova_versao_disponivel, latestVersion))
                            .setCancelable(false).setPositiveButton(R.string.atualizar, new ActivityDismissListener(activity))
                            .setNegativeButton(android.R.string.cancel, null)
                            .show();
                } else {
                    Activity activity = owner.activity;
                    AppHelpers.toastString(activity, R.string.no_existem_atualizacoes_disponiveis, activity, Toast.LENGTH_SHORT);
                }
            }
        });
    }
}
