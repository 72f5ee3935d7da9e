/*
 * Copies each checkbox toggle of a multi-choice dialog into the shared checked array at the
 * clicked position, so the caller reads the final choices from that same array.
 */
package app.util;

import android.content.DialogInterface;

public class CategoryChoiceListener implements DialogInterface.OnMultiChoiceClickListener {

    public final boolean[] checked;

    public CategoryChoiceListener(BluetoothFields.FieldsConfig settings, boolean[] checked) {
        this.checked = checked;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        checked[which] = isChecked;
    }

}
