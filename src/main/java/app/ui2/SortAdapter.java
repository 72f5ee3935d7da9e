/*
 * Lists budget categories for a sorting dialog, one row per entry of items in list order. A marker
 * is shown only on the row at selectedPosition. selectedPosition starts at -1, so no row is marked
 * until a caller sets it and refreshes the list.
 */
package app.ui2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannotro.vendas.global.R;

import app.sales.db.BudgetCategory;

import java.util.List;

/**
 * Adapter para exibir a listagem de categorias no diálogo de ordenação.
 */
public class SortAdapter extends BaseAdapter {

    public final List<BudgetCategory> items;
    public LayoutInflater inflater;
    /**
     * -1 matches no position. After changing this value, call notifyDataSetChanged so the marker
     * moves.
     */
    public int selectedPosition = -1;

    public SortAdapter(Context context, List<BudgetCategory> items) {
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        BudgetCategory cat = items.get(position);
        if (cat == null)
            return convertView;

        final View row;
        final SortViewHolder holder;
        if (convertView == null) {
            row = inflater.inflate(R.layout.row_catfinan_ordenacao, parent, false);

            holder = new SortViewHolder();
            holder.description = row.findViewById(R.id.txt_row_catfinan_dscat);
            holder.level = row.findViewById(R.id.txt_row_nivel);
            holder.marker = row.findViewById(R.id.vw_left_marker);

            row.setTag(holder);
        } else {
            row = convertView;
            holder = (SortViewHolder) row.getTag();
        }

        // The format yields level, label and a trailing space; level 1 with label "X" gives "1 X
        // ".
        holder.description.setText(
                String.format("%s %s %s", cat.level, cat.label, ""));

        // The same 45-pixel-per-level spacer as CategoryAdapter; level 0 gives zero width.
        holder.level.setWidth(cat.level * 45);

        // INVISIBLE rather than GONE keeps the marker's space on unmarked rows, so all rows stay
        // aligned.
        holder.marker.setVisibility(position != selectedPosition
                ? View.INVISIBLE : View.VISIBLE);

        return row;
    }

    public static class SortViewHolder {
        public TextView description;
        public TextView level;
        public View marker;
    }
}
