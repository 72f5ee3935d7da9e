/*
 * Runs the shared online license check for the account screen and turns its result code into a
 * screen update. The base task does the network and storage work in the background. This class's
 * onPostExecute runs on the main thread: it first closes the progress dialog and stores the code
 * in the activity's alertMode. It then broadcasts a license update, logs out to the login screen,
 * or sets an alert message, and most branches end by calling refreshAccount.
 */
package app.licensing;

import android.content.Context;
import android.content.Intent;

import com.lannotro.registro.Login2Activity;
import com.lannotro.registro.MyAccountActivity;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.ui.AppHelpers;
import app.core.period.BroadcastSender;

public class AccountValidationTask extends LicenseValidationTask {

    /**
     * The account screen whose alertMode and alertMessage fields this task writes, and which it
     * finishes on code 5.
     */
    public final MyAccountActivity accountActivity;

    public AccountValidationTask(final MyAccountActivity accountActivity, final Context context, final String user, final String token) {
        super(context, user, token);
        this.accountActivity = accountActivity;
    }

    @Override
    public void onPostExecute(final Integer mode) {
        // Runs first so the progress dialog opened in onPreExecute is dismissed before any branch
        // starts another activity or finishes this one.
        super.hideProgress(mode);
        // Every code is stored here before the switch, including 0.
        accountActivity.alertMode = mode;
        switch(mode) {
            case 0: {
                // Code 0 means the license is valid. The same action goes out twice: once through
                // LocalBroadcastManager via AppHelpers, and once through BroadcastSender after
                // clear is called for that action.
                AppHelpers.sendIntent("com.lannotro.vendas.widget.LICENCE_UPDATE", androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(accountActivity.getApplicationContext()));
                final Intent intent = new Intent("com.lannotro.vendas.widget.LICENCE_UPDATE");
                final BroadcastSender sender = BroadcastSender.getInstance(accountActivity.getApplicationContext());
                sender.clear("com.lannotro.vendas.widget.LICENCE_UPDATE");
                sender.send(intent, true);
                accountActivity.refreshAccount();
                break;
            }

            case 5: {
                // Code 5 means the server answered without the OK result, so the session is logged
                // out and the login screen replaces this one, carrying ACTION_VIEW over when this
                // screen was launched with an action.
                Login2Activity.logout();
                Intent intent;
                intent = new Intent(accountActivity.getApplicationContext(), Login2Activity.class);
                if(accountActivity.launchedWithAction) intent.setAction(Intent.ACTION_VIEW);
                accountActivity.startActivity(intent);
                accountActivity.finish();
                break;
            }

            case 1: {
                // Code 1 is no connectivity, code 4 is a null response or an exception, and code 2
                // is the service check failing; each sets its own message before refreshing.
                accountActivity.alertMessage = VMApp.stringOf(R.string.sem_conexao_de_internet_para_verificar_a_conta);
                accountActivity.refreshAccount();
                break;
            }

            case 4: {
                accountActivity.alertMessage = VMApp.stringOf(R.string.nao_foi_possivel_verificar_a_conta);
                accountActivity.refreshAccount();
                break;
            }

            case 2: {
                accountActivity.alertMessage = VMApp.stringOf(R.string.nao_foi_possivel_validar_a_conta);
                accountActivity.refreshAccount();
                break;
            }

            // Any other code gets the generic try-again-later message.
            default: {
                accountActivity.alertMessage = VMApp.stringOf(R.string.nao_foi_possivel_validar_a_conta_tente_novamente_em_alguns_minutos);
                accountActivity.refreshAccount();
                break;
            }
        }
    }

}
