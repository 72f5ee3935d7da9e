package app.sales.productsearch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.sales.ui.TotalsItem;
import app.util.AppUtils;

/**
 * Items of one order in the sales monitor dialog. Each TotalsItem holds reference (label),
 * description (note), quantity (amount), unit price (discount), discount value (subtotal) and
 * total, as ItemsLoadTask fills it.
 */
public class ItemsAdapter extends ArrayAdapter<TotalsItem> {

    public ItemsAdapter(Context context) {
        super(context, 0);
    }

    private static double orZero(double value) {
        return Double.isNaN(value) ? 0d : value;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        TotalsItem item = getItem(position);
        if (item == null)
            return convertView;
        String reference = item.label == null ? "" : item.label;
        String description = item.note == null ? "" : item.note;
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(
                reference.isEmpty() ? description : reference + " - " + description);
        String detail = AppUtils.formatWithPattern(orZero(item.amount), "#,##0.####")
                + " x " + AppUtils.formatDecimal(orZero(item.discount));
        if (orZero(item.subtotal) > 0)
            detail += "  (-" + AppUtils.formatDecimal(orZero(item.subtotal)) + ")";
        detail += "  = " + AppUtils.formatCurrency(orZero(item.total));
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(detail);
        return convertView;
    }
}
