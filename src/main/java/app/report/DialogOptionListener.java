/*
 * Handles the choice made in a single-choice alert dialog for one order in the order list
 * fragment. The first option builds a promissory note PDF in a background task; any other choice
 * goes to the fragment's share helper to print the note. The dialog is dismissed in both cases.
 */
package app.report;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import app.sales.db.Order2;

public class DialogOptionListener implements DialogInterface.OnClickListener {
    public final Order2 item;
    public final PedidoListFragment owner;

    public DialogOptionListener(PedidoListFragment owner,
                         Order2 item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Position 0 is the first option; any other position, including the list's "nothing
        // checked" value, takes the print branch.
        if (((AlertDialog) dialog).getListView().getCheckedItemPosition() == 0){
            PromissoryPdfWriter writer = new PromissoryPdfWriter();
            FragmentActivity activ = owner.getActivity();
            long item_id = item.orderId;
            try {
                GenerateReportTask task = new GenerateReportTask(writer, activ, item_id);
                task.execute();
                // Only errors thrown while creating or starting the task are caught here; failures
                // inside the task are not logged by this block.
                System.gc();
            } catch (Exception e) {
                Log.d("error", e.toString());
            }
        } else {
            PedidoListFragment.PedidoShareHelper.imprimirPromissoria(this.owner.getActivity(), this.item);

        }
        dialog.dismiss();
    }
}
