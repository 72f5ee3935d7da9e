/*
 * Dialog button handler that only dismisses its dialog; the fragment passed to the constructor is
 * not kept.
 */
package app.report;

import android.content.DialogInterface;

public class DismissListener implements DialogInterface.OnClickListener {

    public DismissListener(PedidoListFragment pedidoListFragment) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
