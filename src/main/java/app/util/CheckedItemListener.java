package app.util;

import android.content.DialogInterface;

/**
 * Mirrors each tick into the shared array. config is not kept.
 */
public class CheckedItemListener implements DialogInterface.OnMultiChoiceClickListener {
    public final boolean[] checkedItems;

    public CheckedItemListener(ChoiceDialogConfig config, boolean[] checked) {
        this.checkedItems = checked;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i, boolean z) {
        this.checkedItems[i] = z;
    }
}
