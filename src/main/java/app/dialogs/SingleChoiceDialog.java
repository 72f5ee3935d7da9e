/*
 * Builds a single-choice list of price tables with only a Cancel button. Tapping a row reports its
 * position in prices to the callback and closes the dialog.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import app.sales.ui.PriceRadioAdapter;
import app.sales.db.PriceTable;
import app.listener.GradeSelectCallback;

import java.util.List;

public class SingleChoiceDialog {

    public final AlertDialog.Builder builder;

    public SingleChoiceDialog(Activity activity, List<PriceTable> prices, final GradeSelectCallback callback) {

        builder = new AlertDialog.Builder(activity);
        builder.setNegativeButton(android.R.string.cancel, null);

        PriceRadioAdapter adapter = new PriceRadioAdapter(activity);
        adapter.addAll(prices);

        // Row 0 starts checked, but the callback fires only on a tap, so leaving with Cancel
        // reports nothing.
        builder.setSingleChoiceItems(adapter, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                callback.onSelect(which);
                dialog.dismiss();
            }
        });
    }
}
