package app.ui2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannotro.vendas.global.R;

import app.sales.db.Activity2;

import java.util.List;

/**
 * Rows of a route's items in the route item order dialog (SortOrderDialog3). The list is the caller's, held by reference and not copied: the dialog
 * swaps entries in it and calls invalidateViews. Only the row at selectedPosition shows the left
 * marker.
 */
public class RouteItemAdapter extends BaseAdapter {
    public final List<Activity2> items;
    /**
     * -1 means no row is selected.
     */
    public int selectedPosition = -1;
    public LayoutInflater inflater;

    public RouteItemAdapter(Context context, List<Activity2> items) {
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
        Activity2 item = items.get(position);
        if (item == null) {
            return view;
        }
        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.row_rota_ordenacao, parent, false);
            holder = new ViewHolder();
            holder.descText = (TextView) view.findViewById(R.id.txt_ds_rota);
            holder.markerView = view.findViewById(R.id.vw_left_marker);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The item title (the client's name for visits) comes first; items without one show
        // their description.
        holder.descText.setText(item.label.length() > 0 ? item.label : item.note);
        // INVISIBLE, not GONE, keeps the marker's space, so the text does not shift when the
        // selection moves.
        holder.markerView.setVisibility(position == selectedPosition ? View.VISIBLE : View.INVISIBLE);
        return view;
    }

    public static class ViewHolder {
        public TextView descText;
        public View markerView;
    }
}
