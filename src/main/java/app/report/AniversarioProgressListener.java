/*
 * When the callback fires, opens a horizontal progress dialog sized to the birthday list adapter's
 * item count, then runs the activity's calendar update task on a TaskRunner worker.
 */
package app.report;

import android.app.ProgressDialog;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.drawer.HomeLstAniversariosActivity;
import com.lannotro.vendas.global.R;

import app.listener.BooleanCallback;
import tasks.TaskRunner;

public class AniversarioProgressListener implements BooleanCallback {
    public final HomeLstAniversariosActivity activity;
    
    public AniversarioProgressListener(HomeLstAniversariosActivity activity) { this.activity = activity; }
    
    @Override
    public void onResult(Boolean showProgressBar) {
        ProgressDialog progressDialog = new ProgressDialog(activity);
        // The task is created through the activity instance and gets the dialog before it runs, so
        // the dialog and its Cancel button refer to this same task.
        HomeLstAniversariosActivity.UpdateCalendarTask updateTask = activity.new UpdateCalendarTask();
        updateTask.dlg = progressDialog;
        
        progressDialog.setOwnerActivity(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle(VMApp.getResString(R.string.processando));
        progressDialog.setProgress(0);
        progressDialog.setMax(activity.adapter.getCount());
        // Back-key and outside dismissal are disabled, so the Cancel button below is the only way
        // to close the dialog early.
        progressDialog.setCancelable(false);
        progressDialog.setButton(VMApp.getResString(android.R.string.cancel), new AniversarioDialogListener(activity, updateTask));
        progressDialog.show();
        
        new TaskRunner.Worker().execute(updateTask);
    }
}
