/*
 * Dialog button handler that starts Login2Activity from the host activity. The
 * HomeLstVendedoresActivity argument is not kept, and the dialog is not dismissed here.
 */
package app.report;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.lannotro.registro.Login2Activity;
import com.lannotro.vendas.drawer.HomeLstVendedoresActivity;

public class OpenLoginListener implements DialogInterface.OnClickListener {

    public final Activity host;

    public OpenLoginListener(HomeLstVendedoresActivity homeLstVendedoresActivity, Activity host) {
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dlg, int which) {
        Intent intent = new Intent(host, Login2Activity.class);
        host.startActivity(intent);
    }
}
