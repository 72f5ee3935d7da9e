package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.listener.PasswordListener;

/**
 * Asks for the screen-lock password (AppConfig.lockPassword()). It cannot be cancelled: only the
 * right password closes it, a wrong one keeps it open with a message. On the right password the
 * listener (null at app start) is told, e.g. to open the screen-lock options.
 */
public class PasswordDialog {

    public final Activity activity;
    public final String password;
    public final PasswordListener listener;
    public final EditText passwordField;
    public final AlertDialog dialog;

    public PasswordDialog(Activity activity, String password, PasswordListener listener) {
        this.activity = activity;
        this.password = password == null ? "" : password;
        this.listener = listener;

        passwordField = new EditText(activity);
        passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordField.setHint("Senha");
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        passwordField.setPadding(padding, padding, padding, padding);

        dialog = new AlertDialog.Builder(activity)
                .setTitle(VMApp.resString(R.string.bloqueio_de_tela))
                .setView(passwordField)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        dialog.setCanceledOnTouchOutside(false);

        // The button handler is replaced once shown, so a wrong password does not close the dialog.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkPassword();
                    }
                });
            }
        });
    }

    public void checkPassword() {
        if (passwordField.getText().toString().equals(password)) {
            dialog.dismiss();
            if (listener != null) {
                listener.onPasswordAccepted();
            }
        } else {
            passwordField.setText("");
            Toast.makeText(activity, "Senha inválida", Toast.LENGTH_LONG).show();
        }
    }
}
