/*
 * Dialog click listener that opens the login screen from the stored activity. The intent uses the
 * constructor's second argument; the first argument is not kept.
 */
package app.report;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.lannotro.registro.Login2Activity;
import com.lannotro.vendas.drawer.HomeLstVendedoresActivity;

public class LoginRedirectListener implements DialogInterface.OnClickListener {
    public final Activity activity;

    public LoginRedirectListener(HomeLstVendedoresActivity activity, Activity activity1) {
        this.activity = activity1;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent loginIntent = new Intent(this.activity, Login2Activity.class);
        this.activity.startActivity(loginIntent);
    }
}
