/*
 * Dialog button handler whose only effect is to dismiss the dialog that was clicked; it keeps no
 * state.
 */
package app.report;

import android.content.DialogInterface;

import com.lannotro.vendas.drawer.HomeLstTabPrecosItensActivity;

public class DismissClickListener2 implements DialogInterface.OnClickListener {
    public DismissClickListener2(HomeLstTabPrecosItensActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
