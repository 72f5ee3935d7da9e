package app.sales.productsearch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lannotro.vendas.global.R;
import com.lannotro.vendas.pedido.StockItem;

import app.util.AppUtils;

/**
 * Read-only list of the items picked so far (scanned or selected in a search). The callers fill
 * StockItem with the quantity in unitPrice and the item total in quantity, so each row shows
 * "code - description" and "Qtde. n   Total: R$ x".
 */
public class StockItemsAdapter extends ArrayAdapter<StockItem> {

    public StockItemsAdapter(Context context) {
        super(context, 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        StockItem item = getItem(position);
        if (item == null) {
            return convertView;
        }
        TextView title = (TextView) convertView.findViewById(android.R.id.text1);
        TextView detail = (TextView) convertView.findViewById(android.R.id.text2);

        String code = item.code == null ? "" : item.code;
        String description = item.description == null ? "" : item.description;
        title.setText(code.isEmpty() ? description : code + " - " + description);

        String quantity = getContext().getString(R.string.qtde) + " " + AppUtils.formatWithPattern(item.unitPrice, "#,##0.####");
        String total = getContext().getString(R.string.total_s, AppUtils.formatCurrency(item.quantity));
        detail.setText(quantity + "   " + total);
        return convertView;
    }
}
