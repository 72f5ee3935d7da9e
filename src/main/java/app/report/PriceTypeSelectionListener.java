/*
 * Enables the amount field only for the first two price types in the spinner, and choosing the
 * third resets the amount to 0. The activity argument is not kept.
 */
package app.report;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.lannotro.vendas.drawer.HomeLstTabPrecosActivity;

public class PriceTypeSelectionListener implements AdapterView.OnItemSelectedListener {
    public final EditText amountField;

    public PriceTypeSelectionListener(HomeLstTabPrecosActivity context, EditText amount) {
        this.amountField = amount;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        amountField.setEnabled(position == 0 || position == 1);
        // Positions above 2 disable the field without changing its text.
        if (position == 2) {
            amountField.setText(String.valueOf(0));
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) { }
}
