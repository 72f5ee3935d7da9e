/*
 * Dialog button handler that only dismisses the dialog it is attached to, whichever button index
 * it receives.
 */
package app.report;

import android.content.DialogInterface;

import com.lannotro.vendas.drawer.AtivarCodVendedorOnlineActivity;

public class DismissClickListener implements DialogInterface.OnClickListener {
    public DismissClickListener(AtivarCodVendedorOnlineActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
