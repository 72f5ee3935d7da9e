/*
 * When the dialog button is pressed, this runs a BaseTask for the options activity and casts its
 * result to Boolean. If the result is true, it starts a GerenteValidationTask for the active
 * profile, passing the activity as both of the first two arguments. If it is false, it shows the
 * problemas_na_conexao_de_internet message. In both cases the task's progress dialog is closed
 * first if it is still showing.
 */
package app.report;

import android.app.Activity;
import android.content.DialogInterface;

import app.listener.BaseTask;
import app.sales.db.Profile;
import app.util.AppUtils;

import com.lannotro.vendas.drawer.OpcoesOnline2Activity;
import com.lannotro.vendas.global.R;

public class InternetCheckListener implements DialogInterface.OnClickListener
{
    public final OpcoesOnline2Activity activity;

    public InternetCheckListener(OpcoesOnline2Activity opcoesOnline2Activity)
    {
        this.activity = opcoesOnline2Activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i)
    {
        new BaseTask(activity) {
            @Override
            public void onPostExecute(Object obj)
            {
                Boolean bool = (Boolean) obj;
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // The return stops the connection-problem message from also appearing once
                // validation has started.
                if (bool.booleanValue()) {
                    OpcoesOnline2Activity optionsActivity = InternetCheckListener.this.activity;
                    Profile activeBalanceRecords = AppUtils.getActiveProfile();
                    new GerenteValidationTask(optionsActivity, optionsActivity, activeBalanceRecords).execute();
                    return;
                }
                Activity currentActivity = InternetCheckListener.this.activity;
                AppUtils.showMessage(currentActivity, currentActivity.getString(R.string.problemas_na_conexao_de_internet));
            }
        }.execute();
    }
}
