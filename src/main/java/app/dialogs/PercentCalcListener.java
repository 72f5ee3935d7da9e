/*
 * Percent key for a Calculator: it shows accumulator × display ÷ 100 and leaves the calculator in
 * editing mode. For example, accumulator 200 with 15 on the display gives "30.0".
 */
package app.dialogs;

import android.view.View;

import java.math.BigDecimal;

public class PercentCalcListener implements View.OnClickListener {

    public final Calculator holder;

    public PercentCalcListener(Calculator h) {

        holder = h;
    }

    @Override
    public void onClick(View view) {

        BigDecimal op1 = BigDecimal.valueOf(holder.accumulator);
        // A display that isn't numeric throws NumberFormatException out of the click handler.
        BigDecimal op2 = BigDecimal.valueOf(Double.parseDouble(holder.display.getText().toString()));
        BigDecimal result = op1.multiply(BigDecimal.valueOf(0.01)).multiply(op2);
        String value = Double.toString(result.doubleValue());
        // reset runs before the result is written, so whatever it does to the display is
        // overwritten by the value set below.
        if (holder.pendingOperator == 0) {
            holder.reset();
        }

        if (holder.replaceOnInput) {
            holder.replaceOnInput = false;
        }

        holder.display.setText(value);
        holder.editing = true;
    }
}
