/*
 * Numeric receipt item formatted with AppUtils.formatCurrencyDecimals to the given decimals
 * instead of the parent's number formatting, then padded to its width.
 */
package app.print.receipt;

import app.util.AppUtils;

public class QuantityItem extends NumberItem {

    @Override
    public String text() {
        String text = AppUtils.formatCurrencyDecimals(value, decimals);
        if (text.length() < width) {
            text = AppUtils.padWith(text, ' ', width);
        }
        return text;
    }

    public QuantityItem(int position, double value, Alignment align, int width, int decimals) {
        super(position, value, align, width, decimals);
    }
}
