/*
 * Lists budget categories as multi-select rows, indenting each row by its level and showing a
 * selected or unselected icon according to its active flag. Rows are read from filteredItems,
 * which starts as the same list object as items and is swapped by StockFilter when a text filter
 * runs. A tap on a row is forwarded through ListItemClickListener2 to the parent ListView's
 * item-click handling, so the list's own item click listener decides what a tap does.
 */
package app.ui2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.listener.ItemListener2;
import app.sales.db.BudgetCategory;

import java.util.List;

/**
 * Adapter para mostrar categorias financeiras
 */
public class CategoryAdapter extends BaseAdapter {

    /**
     * Unfiltered source list; StockFilter reads it on every filter pass.
     */
    public final List<BudgetCategory> items;
    /**
     * getCount, getItem and getView all read this list, so positions refer to the filtered view.
     * StockFilter.publishResults replaces it wholesale.
     */
    public List<BudgetCategory> filteredItems;
    public LayoutInflater inflater;

    public CategoryAdapter(Context context, List<BudgetCategory> items, ItemListener2 listener) {
        this.items = items;
        filteredItems = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return filteredItems.size();
    }

    @Override
    public Object getItem(int i) {
        return filteredItems.get(i);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        BudgetCategory cat = filteredItems.get(position);
        // A null entry skips binding and returns whatever recycled view was passed in.
        if (cat == null)
            return convertView;

        final View row;
        final CategoryViewHolder holder;
        if (convertView == null) {
            row = inflater.inflate(R.layout.row_cat_finan_multi_select_list, parent, false);

            holder = new CategoryViewHolder();

            holder.level = row.findViewById(R.id.txt_cat_finan_nivel);
            holder.icon = row.findViewById(R.id.img_cat_finan_list);
            holder.description = row.findViewById(R.id.txt_cat_finan_ds_cat);
            holder.type = row.findViewById(R.id.txt_cat_finan_tipo);
            holder.selectIcon = row.findViewById(R.id.img_select);
            holder.unselectIcon = row.findViewById(R.id.img_unselect);

            // The holder is kept as the row's tag so a recycled row can be rebound without
            // repeating the findViewById lookups.
            row.setTag(holder);
        } else {
            row = convertView;
            holder = (CategoryViewHolder) row.getTag();
        }

        // The spacer width is level times 45 pixels, so a level 2 category gets a 90-pixel indent
        // and level 0 gets none.
        holder.level.setWidth(cat.level * 45);
        holder.icon.setImageResource(cat.iconRes());
        holder.description.setText(cat.label);

        // Only active categories get a type label: position 1 shows the category string, position
        // 2 the subcategory string, and any other value shows blank.
        if (cat.active) {
            if (cat.position == 1)
                holder.type.setText(VMApp.getResString(R.string.categ));
            else if (cat.position == 2)
                holder.type.setText(VMApp.getResString(R.string.subcat));
            else
                holder.type.setText("");
        } else holder.type.setText("");

        // Exactly one of the two icons is visible, chosen by the active flag.
        holder.selectIcon.setVisibility(cat.active ? View.VISIBLE : View.GONE);
        holder.unselectIcon.setVisibility(cat.active ? View.GONE : View.VISIBLE);

        row.setOnClickListener(null);
        // The parent must be a ListView, because the listener casts it to one when the row is
        // clicked.
        row.setOnClickListener(new ListItemClickListener2(this, parent, position));

        row.setOnClickListener(null);
        row.setOnClickListener(new ListItemClickListener2(this, parent, position));

        return row;
    }

    public static class CategoryViewHolder {
        public TextView level;
        public ImageView icon;
        public TextView description;
        public TextView type;
        public ImageView selectIcon;
        public ImageView unselectIcon;
    }
}
