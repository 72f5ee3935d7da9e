/*
 * Dialog button handler whose only action is to dismiss the dialog it was clicked in, with no
 * other effect.
 */
package app.report;

import android.content.DialogInterface;

import com.lannotro.vendas.drawer.HomeLstCobrancaEmailFragment;

public class DismissDialogListener implements DialogInterface.OnClickListener {
    public DismissDialogListener(HomeLstCobrancaEmailFragment homeLstCobrancaFragment) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
