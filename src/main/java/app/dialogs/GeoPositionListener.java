/*
 * Receives a calculation result and writes it into the dialog's current item: group, base and tax
 * values as given and the net value as list price. It marks the item selected, then redraws the
 * fields.
 */
package app.dialogs;

import app.listener.CalcResultListener;

public class GeoPositionListener implements CalcResultListener {

    public final DoctoItemDialog dialog;

    public GeoPositionListener(DoctoItemDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onCalculated(final String group, final double baseValue, final double netValue, final double taxValue) {
        dialog.item.group = group;
        dialog.item.baseValue = baseValue;
        dialog.item.listPrice = netValue;
        dialog.item.taxValue = taxValue;
        dialog.item.selected = true;
        dialog.fillFields(dialog.item);
    }
}
