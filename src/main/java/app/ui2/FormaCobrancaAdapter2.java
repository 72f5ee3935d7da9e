/*
 * Lists sales targets by their describe() text and marks at most one row, the one at
 * selectedPosition, with a left-hand marker. Rows are inflated once, with both views cached in a
 * holder kept as the tag. The marker is recomputed on every bind, so a recycled row drops a stale
 * mark.
 */
package app.ui2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannotro.vendas.global.R;

import app.sales.db.SalesTarget;

import java.util.List;

public class FormaCobrancaAdapter2 extends BaseAdapter {

    public static class FormaCobrancaViewHolder {
        public View leftMarker;
        public TextView descricao;
    }

    public final List<SalesTarget> items;
    public LayoutInflater inflater;
    /**
     * -1 matches no position, so no row is marked; a new value shows only on rows bound after it
     * is set.
     */
    public int selectedPosition = -1;

    public FormaCobrancaAdapter2(Context context, List<SalesTarget> items) {
        this.items = items;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int i) {
        return items.get(i);
    }

    public long getItemId(int i) {
        // Ids are positions and change when the list is reordered.
        return i;
    }

    @Override
    public View getView(final int position, View rowView, ViewGroup parent) {
        SalesTarget item = items.get(position);
        if (item == null) {
            return rowView;
        }
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.row_forma_cobranca_ordenacao, parent, false);

            FormaCobrancaViewHolder viewHolder = new FormaCobrancaViewHolder();
            viewHolder.leftMarker = rowView.findViewById(R.id.vw_left_marker);
            viewHolder.descricao = (TextView) rowView.findViewById(R.id.txt_row_ds);
            rowView.setTag(viewHolder);
        }

        FormaCobrancaViewHolder holder = (FormaCobrancaViewHolder) rowView.getTag();
        holder.descricao.setText(item.describe());
        holder.leftMarker.setVisibility(position == selectedPosition ? View.VISIBLE : View.INVISIBLE);

        return rowView;
    }
}
