/*
 * Configures a single-choice list of grades with a cancel button. The first grade starts checked,
 * and tapping a row passes its index to the callback and closes the dialog.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;

import java.util.List;

import app.listener.GradeSelectCallback;
import app.sales.db.Grade;
import app.sales.ui.GradeSelectionAdapter;

public class CurrencyChoiceDialog {

	public final AlertDialog.Builder builder;

	public CurrencyChoiceDialog(Activity context, List<Grade> grades, final GradeSelectCallback callback) {
		builder = new AlertDialog.Builder(context);

		// A null listener means cancel only closes the dialog.
		builder.setNegativeButton(android.R.string.cancel, null);

        ArrayAdapter<Grade> adapter = new GradeSelectionAdapter(context);

        adapter.addAll(grades);

        builder.setSingleChoiceItems(adapter, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the index into grades, since the adapter holds them in the same order.
                callback.onSelect(which);
                dialog.dismiss();
            }
        });
    }
}
