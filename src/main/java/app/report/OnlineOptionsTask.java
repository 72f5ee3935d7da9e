/*
 * Finishes a WorkspaceSyncTask for the online options screen. It dismisses the progress dialog if
 * it is still showing. Then it refreshes the screen's visibility on success, or shows the task's
 * errorMessage on failure.
 */
package app.report;

import android.content.Context;

import app.dialogs.WorkspaceSyncTask;
import app.util.AppUtils;
import com.lannotro.vendas.drawer.OpcoesOnline2Activity;

public class OnlineOptionsTask extends WorkspaceSyncTask {

    public final OpcoesOnline2Activity activity;

    public OnlineOptionsTask(OpcoesOnline2Activity activity, Context ctx) {
        super(ctx);
        this.activity = activity;
    }

    @Override
    public void onPostExecute(Boolean result) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (result) {
            activity.refreshVisibility();
        } else {
            AppUtils.showMessage(activity, errorMessage);
        }
    }

}
