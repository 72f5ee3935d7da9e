/*
 * When the confirmation arrives, starts the activity's ActivationTask for its current list
 * configuration and the given file, with true as the last argument.
 */
package app.report;

import com.lannotro.vendas.drawer.HomeListasEnvioConfigActivity;

import app.listener.BooleanCallback;

import java.io.File;

public class ListSendConfirmListener implements BooleanCallback {
    public final HomeListasEnvioConfigActivity activity;
    public final File file;

    public ListSendConfirmListener(HomeListasEnvioConfigActivity homeListasEnvioConfigActivity, File file) {
        this.activity = homeListasEnvioConfigActivity;
        this.file = file;
    }

    @Override
    public void onResult(Boolean bool) {
        HomeListasEnvioConfigActivity homeListasEnvioConfigActivity = this.activity;
        homeListasEnvioConfigActivity.new ActivationTask(homeListasEnvioConfigActivity, homeListasEnvioConfigActivity.listConfig, this.file, true).execute();
    }
}
