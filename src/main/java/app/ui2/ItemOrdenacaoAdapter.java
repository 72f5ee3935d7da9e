package app.ui2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannotro.vendas.global.R;

import app.sales.db.CargaItem;

import java.util.List;

/**
 * Rows of a load's items (one sale each) in the load item order dialog (ItemOrderDialog). The list
 * is the caller's, held by reference and not copied: the dialog swaps entries in it and calls
 * invalidateViews. Only the row at selectedPosition shows the left marker.
 */
public class ItemOrdenacaoAdapter extends BaseAdapter {
    public final List<CargaItem> items;
    /**
     * -1 means no row is selected.
     */
    public int selectedPosition = -1;
    public LayoutInflater inflater;

    public ItemOrdenacaoAdapter(Context context, List<CargaItem> items) {
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an entry's id changes when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        CargaItem item = items.get(position);
        if (item == null) {
            return view;
        }
        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.row_carga_ordenacao, parent, false);
            holder = new ViewHolder();
            holder.idText = (TextView) view.findViewById(R.id.txt_idcarga);
            holder.descText = (TextView) view.findViewById(R.id.txt_ds_carga);
            holder.markerView = view.findViewById(R.id.vw_left_marker);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The load screen fills order (the sale, with its client) before the list reaches this
        // dialog. Without it the row shows the sale id and the delivery instructions.
        if (item.order != null) {
            holder.idText.setText(item.order.orderNumber);
            holder.descText.setText(item.order.company == null ? item.instructions : item.order.company.displayNameSimple());
        } else {
            holder.idText.setText(String.valueOf(item.pedidoId));
            holder.descText.setText(item.instructions);
        }
        // INVISIBLE, not GONE, keeps the marker's space, so the text does not shift when the
        // selection moves.
        holder.markerView.setVisibility(position == selectedPosition ? View.VISIBLE : View.INVISIBLE);
        return view;
    }

    public static class ViewHolder {
        public TextView idText;
        public TextView descText;
        public View markerView;
    }
}
