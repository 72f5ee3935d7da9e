/*
 * Runs the shared license check after a login attempt and maps its result code onto the login
 * screen. On code 0 it broadcasts the license update through both channels, opens the account
 * screen and closes the login screen. On failure codes it stays on the login screen and shows a
 * message dialog, or a short toast for code 4 and for unlisted codes.
 */
package app.licensing;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.lannotro.registro.Login2Activity;
import com.lannotro.registro.MyAccountActivity;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.ui.AppHelpers;
import app.core.period.BroadcastSender;
import app.util.AppUtils;

public class LoginValidationTask extends LicenseValidationTask {

    /**
     * The login screen. It launches MyAccountActivity and is finished when validation succeeds.
     */
    public final Login2Activity loginActivity;

    public LoginValidationTask(final Login2Activity loginActivity, final Context context, final String user, final String token) {
        super(context, user, token);
        this.loginActivity = loginActivity;
    }

    @Override
    public void onPostExecute(final Integer mode) {
        // Dismisses the dialog before any branch starts or finishes an activity.
        super.hideProgress(mode);
        switch(mode) {
            case 0: {
                // Code 0 sends the same double broadcast as the account task: once through
                // LocalBroadcastManager, then through BroadcastSender after clear.
                AppHelpers.sendIntent("com.lannotro.vendas.widget.LICENCE_UPDATE", androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(loginActivity.getApplicationContext()));
                final Intent intent = new Intent("com.lannotro.vendas.widget.LICENCE_UPDATE");
                final BroadcastSender sender = BroadcastSender.getInstance(loginActivity.getApplicationContext());
                sender.clear("com.lannotro.vendas.widget.LICENCE_UPDATE");
                sender.send(intent, true);
                final Intent accountIntent = new Intent(loginActivity.getApplicationContext(), MyAccountActivity.class);
                // ACTION_VIEW is forwarded when the login screen itself was launched with an
                // action.
                if(loginActivity.launchedWithAction) accountIntent.setAction(Intent.ACTION_VIEW);
                loginActivity.startActivity(accountIntent);
                loginActivity.finish();
                break;
            }

            case 1: {
                // Code 1 (no connection) and code 2 (service check failed) each get a message
                // dialog.
                AppUtils.showMessage(loginActivity, loginActivity.getString(R.string.problemas_na_conexao_de_internet));
                break;
            }

            case 2: {
                AppUtils.showMessage(loginActivity, loginActivity.getString(R.string.servico_temporariamente_indisponivel));
                break;
            }

            case 4: {
                // Code 4 shows the same text as code 2, but only as a short toast.
                Toast.makeText(loginActivity, loginActivity.getString(R.string.servico_temporariamente_indisponivel), Toast.LENGTH_SHORT).show();
                break;
            }

            case 5: {
                // Code 5 means the server answered without the OK result, which is reported here
                // as an invalid user or password.
                AppUtils.showMessage(loginActivity, loginActivity.getString(R.string.usuario_senha_invalido));
                break;
            }

            default: {
                // Any other code gets the generic try-again-later toast.
                Toast.makeText(loginActivity, VMApp.stringOf(R.string.nao_foi_possivel_validar_a_conta_tente_novamente_em_alguns_minutos), Toast.LENGTH_SHORT).show();
                break;
            }
        }
    }

}
