/*
 * Builds, but does not show, a non-cancelable prompt telling the user that contacting support
 * needs an account. It offers three choices: create an account, log in, or cancel. The first two
 * start the registration or login activity from the given activity; cancel passes no listener, so
 * the button only closes the prompt.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.lannotro.registro.Login2Activity;
import com.lannotro.registro.RegisterActivity;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

public class SupportContactDialog {
    /**
     * Only the builder is kept; the caller must create or show it, and each call to show builds a
     * new dialog.
     */
    public final AlertDialog.Builder builder;

    public SupportContactDialog(final Activity activity) {
        builder = new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setMessage(VMApp.resString(R.string.para_falar_com_o_suporte_e_necessario_criar_uma_conta_ou_se_ja_possui_deve_fazer_o_login))
                .setPositiveButton(VMApp.resString(R.string.criar_conta), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Intent intent = new Intent(activity, RegisterActivity.class);
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton(VMApp.resString(R.string.login), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Intent intent = new Intent(activity, Login2Activity.class);
                        activity.startActivity(intent);
                    }
                })
                .setNeutralButton(android.R.string.cancel, null);
    }
}
