/*
 * Copies each checkbox tap of a multi-choice dialog into the boolean array it was given, indexed
 * by row position, so the caller's array tracks the dialog's state.
 */
package app.util;

import android.content.DialogInterface;

public class CheckedItemListener implements DialogInterface.OnMultiChoiceClickListener {
    public final boolean[] checkedItems;

    public CheckedItemListener(ChoiceDialogConfig config, boolean[] checked) {
        this.checkedItems = checked;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        this.checkedItems[which] = isChecked;
    }
}
