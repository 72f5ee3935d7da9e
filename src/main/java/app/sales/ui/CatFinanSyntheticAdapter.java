/*
 * Draws categories with their share amount, indented by level, with negative amounts in a separate
 * color. Each call inflates a new row for a non-null item and fills the indent, icon, label and
 * formatted amount.
 */
package app.sales.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.sales.db.BudgetCategory;
import app.util.AppUtils;

import com.lannotro.vendas.global.R;

public class CatFinanSyntheticAdapter extends ArrayAdapter<BudgetCategory> {

    public int defaultTextColor;
    public int negativeColor = Color.RED;
    public LayoutInflater inflater;

    public CatFinanSyntheticAdapter(Context context) {
        super(context, 0);
        inflater = LayoutInflater.from(context);
        // The default color comes from a plain TextView built with this context, so non-negative
        // amounts use the theme's standard text color.
        defaultTextColor = new TextView(context).getCurrentTextColor();
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {

        BudgetCategory item = getItem(pos);
        if (item != null) {
            // A null item returns the passed-in view unchanged.
            view = inflater.inflate(R.layout.row_cat_finan_sintetico, parent, false);

            TextView nivel = ((TextView) view.findViewById(R.id.txt_cat_finan_nivel));
            ImageView sinal = ((ImageView) view.findViewById(R.id.img_cat_finan_list));
            TextView cat = ((TextView) view.findViewById(R.id.txt_cat_finan_ds_cat));
            TextView valor = ((TextView) view.findViewById(R.id.txt_cat_finan_vlr_lanc));

            nivel.setWidth(item.level * 45);
            sinal.setImageResource(item.iconRes());
            cat.setText(item.label);
            // A zero share shows blank and any other value is formatted with two decimals; values
            // below zero switch to negativeColor.
            valor.setText(item.share == 0 ? "" : AppUtils.formatNumber(item.share, 2));
            valor.setTextColor(item.share < 0 ? negativeColor : defaultTextColor);
        }
        return view;
    }
}
