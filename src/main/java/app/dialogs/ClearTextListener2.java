/*
 * Empties the search bar of the ProductPickerDialog2 it was built with when clicked.
 */
package app.dialogs;

import android.view.View;

public class ClearTextListener2 implements View.OnClickListener {

    public final ProductPickerDialog2 holder;

    public ClearTextListener2(ProductPickerDialog2 h) {

        holder = h;
    }

    @Override
    public void onClick(View v) {

        this.holder.etSearchBar.setText("");
    }

}
