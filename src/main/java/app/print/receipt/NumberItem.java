/*
 * Receipt item that prints a number. With decimals -1 it uses grouped formatting with up to four
 * fraction digits in the default locale's symbols; otherwise it uses AppUtils.formatNumber with
 * that many decimals. Text shorter than width is padded.
 */
package app.print.receipt;

import java.text.DecimalFormat;

import app.util.AppUtils;
import app.util.BluetoothFields;

public class NumberItem extends ReceiptItem {

    public double value;
    public int decimals = -1;

    @Override
    public String text() {
        String text;
        if (decimals == -1) {
            text = new DecimalFormat("#,##0.####").format(value);
        } else {
            text = AppUtils.formatNumber(value, decimals);
        }
        if (text.length() < width) {
            text = AppUtils.padWith(text, ' ', width);
        }
        return text;
    }

    public NumberItem(int position, double value, Alignment align, int width, int decimals, String fieldReportCode) {
        this.position = position;
        this.value = value;
        this.align = align;
        this.width = width;
        this.decimals = decimals;
        // A null code leaves the item visible; otherwise visibility follows whether that Bluetooth
        // report field is selected.
        if (fieldReportCode != null) {
            this.visible = BluetoothFields.isFieldSelected(fieldReportCode);
        }
    }

    public NumberItem(int position, double value, Alignment align, int width, int decimals) {
        this(position, value, align, width, decimals, null);
    }
}
