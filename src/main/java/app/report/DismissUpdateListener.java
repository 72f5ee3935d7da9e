/*
 * Dialog button handler that only dismisses the dialog it is attached to. The
 * HomeAtualizacaoPrecosActivity constructor argument is neither stored nor used.
 */
package app.report;

import android.content.DialogInterface;

import com.lannotro.vendas.drawer.HomeAtualizacaoPrecosActivity;

public class DismissUpdateListener implements DialogInterface.OnClickListener {

    public DismissUpdateListener(HomeAtualizacaoPrecosActivity homeAtualizacaoPrecosActivity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
