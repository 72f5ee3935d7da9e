/*
 * Applies the lock method picked in a single-choice AlertDialog list, reading the checked row
 * rather than the clicked index. Row 0 opens PatternLockDialog. Row 1 opens FingerprintDialog
 * after two device checks. Any other row stores an empty lock password through AppConfig. The
 * dialog is dismissed at the end on every path except missing fingerprint hardware.
 */
package app.drawer.menu;

import android.content.DialogInterface;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.dialogs.FingerprintDialog;
import app.dialogs.PatternLockDialog;
import app.sales.db.AppConfig;
import app.util.AppUtils2;

public class AuthChoiceListener implements DialogInterface.OnClickListener {
    public final DrawerMenu owner;
    public AuthChoiceListener(DrawerMenu owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface di, int which) {
        // This uses the checked row instead of which. ListView reports -1 when no row is checked,
        // and -1 falls into the clearing branch below.
        int position = ((AlertDialog) di).getListView().getCheckedItemPosition();
        if (position == 0) {
            PatternLockDialog patternLockDialog = new PatternLockDialog(owner.activity);
            patternLockDialog.dialog.show();
        }

        if (position == 1) {
            if (!AppUtils2.hasFingerprintHardware()) {
                Toast.makeText(owner.activity, VMApp.getResString(R.string.sem_sensor_de_impressao_digital_no_aparelho), Toast.LENGTH_LONG).show();
                // Returning here skips di.dismiss(), so the choice dialog stays open.
                return;
            }
            // Unlike the hardware check, this one only warns; the fingerprint dialog is still
            // shown afterwards.
            if (!AppUtils2.hasEnrolledFingerprint()) {
                Toast.makeText(owner.activity, VMApp.getResString(R.string.nenhuma_impressao_digital_cadastrada_no_aparelho), Toast.LENGTH_LONG).show();
            }

            FingerprintDialog fingerprintDialog = new FingerprintDialog(owner.activity, true,
                    new FingerprintDialog.FingerprintCallback() {
                        @Override
                        public void onSuccess() {
                            // Only this callback stores FINGER_PRINT; row 1 saves nothing anywhere
                            // else in this listener.
                            AppConfig.saveLockPassword("FINGER_PRINT");
                        }
                    }
            );
            fingerprintDialog.dialog.show();
        } else if (position != 0) {
            AppConfig.saveLockPassword("");
        }

        di.dismiss();
    }
}
