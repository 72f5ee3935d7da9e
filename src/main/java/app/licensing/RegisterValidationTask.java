/*
 * Maps the result code of the registration task onto the registration screen. The class extends
 * RegisterActivity's inner RegisterTask, so each instance is bound to an enclosing
 * RegisterActivity. Code 0 replaces the form with the account screen, while codes 1 to 4 show a
 * message and keep the user on the form.
 */
package app.licensing;

import android.content.Context;
import android.content.Intent;

import com.lannotro.registro.MyAccountActivity;
import com.lannotro.registro.RegisterActivity;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.util.AppUtils;
import app.util.FileConstants;

public class RegisterValidationTask extends RegisterActivity.RegisterTask {

    public final RegisterActivity registerActivity;

    public RegisterValidationTask(RegisterActivity registerActivity, Context context, String user, String token) {
        // This qualified superclass constructor call makes registerActivity the enclosing instance
        // of the inner RegisterTask.
        registerActivity.super(context, user, token);
        this.registerActivity = registerActivity;
    }

    @Override
    public void onPostExecute(final Integer mode) {
        // Closes the task's dialog before any navigation or message.
        super.dismissProgressDialog(mode);
        // There is no default branch, so codes outside 0 to 4 only close the dialog.
        switch(mode) {
            case 0: {
                final Intent intent = new Intent(registerActivity.getApplicationContext(), MyAccountActivity.class);
                registerActivity.startActivity(intent);
                registerActivity.finish();
                break;
            }

            case 1: {
                AppUtils.showMessage(registerActivity, registerActivity.getString(R.string.problemas_na_conexao_de_internet));
                break;
            }

            case 2: {
                // Code 2 gets a long message about blocked access to the activation service, such
                // as on a corporate network, and suggests the mobile network instead.
                AppUtils.showMessage(registerActivity, VMApp.stringOf(R.string.erro_ao_acessar_o_servico_de_ativacao_se_estiver_numa_rede_corporativa_verifique_que_a_mesma_nao_esteja_bloquando_o_acesso_do_app_como_alternativa_voce_pode_tentar_utilizando_a_rede_movel_do_aparelho));
                break;
            }

            case 3: {
                // Code 3 appends the task's message field on a new line after the generic failure
                // text.
                AppUtils.showMessage(registerActivity, VMApp.stringOf(R.string.nao_foi_possivel_finalizar_o_processo) + FileConstants.LINE_SEPARATOR + message);
                break;
            }

            case 4: {
                // Code 4 reports that the registration could not be completed.
                AppUtils.showMessage(registerActivity, VMApp.stringOf(R.string.nao_foi_possivel_realizar_o_cadastro));
                break;
            }
        }
    }
}
