/*
 * Draws financial categories for the category registration screen in both the closed and the
 * dropdown view, through getRowView. Each row shows the level indent, icon, label, limit as a
 * percent, a color swatch and a delete button. The delete button hands the row's category to the
 * CategoryActions listener.
 */
package app.sales.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.listener.CategoryActions;
import app.sales.db.BudgetCategory;

import com.lannotro.vendas.global.R;

public class CatFinanRegisterAdapter extends ArrayAdapter<BudgetCategory> {

    public Context context;
    public final CategoryActions listener;

    public CatFinanRegisterAdapter(Context context, CategoryActions listener) {
        super(context, 0);
        this.listener = listener;
        this.context = context;
    }

    /**
     * Returns the passed-in view untouched for a null item; otherwise it inflates a new row on
     * every call.
     */
    public View getRowView(int position, View recycle, ViewGroup parent) {

        final BudgetCategory item = getItem(position);
        if (item == null) return recycle;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        recycle = inflater.inflate(R.layout.row_cadastro_cat_finan, parent, false);

        TextView txtLevel = (TextView) recycle.findViewById(R.id.txt_nivel);
        TextView txtDesc = (TextView) recycle.findViewById(R.id.txt_desc);
        TextView txtMetaPerc = (TextView) recycle.findViewById(R.id.txt_perc_meta);
        ImageView imgDel = (ImageView) recycle.findViewById(R.id.img_del);
        ImageView spinIcon = (ImageView) recycle.findViewById(R.id.spnr_icon);
        TextView txtCor = (TextView) recycle.findViewById(R.id.txt_cor);

        // A failure while setting the icon is swallowed, so the rest of the row is still filled.
        try {
            spinIcon.setImageResource(item.iconRes());
        } catch (Exception ignored) { }

        // Indent of 35 pixels per level.
        txtLevel.setWidth(item.level * 35);
        // Level-0 categories get no delete button and a disabled label; deeper levels can be
        // deleted.
        imgDel.setVisibility(item.level > 0 ? View.VISIBLE : View.INVISIBLE);
        txtDesc.setEnabled(item.level > 0);
        txtDesc.setText(item.label);

        // The limit is shown as a truncated whole percent, so 12.7 becomes "12 %"; zero or
        // negative shows blank.
        if (item.limit > 0) txtMetaPerc.setText(String.format("%s %%", (int) item.limit));
        else txtMetaPerc.setText("");

        // The rank value is used directly as the swatch color.
        txtCor.setBackgroundColor(item.rank);

        imgDel.setOnClickListener(null);
        imgDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener may be null, in which case clicks do nothing.
                if (listener != null) listener.onDelete(item);
            }
        });

        return recycle;
    }

    @Override
    public View getDropDownView(int position, View recycle, ViewGroup parent) {
        return getRowView(position, recycle, parent);
    }

    @Override
    public View getView(int position, View recycle, ViewGroup parent) {
        return getRowView(position, recycle, parent);
    }
}
