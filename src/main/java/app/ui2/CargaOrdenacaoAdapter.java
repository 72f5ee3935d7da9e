/*
 * Shows a caller-supplied list of ConfigEntry loads for reordering, one row_carga_ordenacao row
 * per entry with its id and code. The list is held by reference, so changes made to it show once
 * notifyDataSetChanged is called. selectedPosition marks one row: only the row at that index shows
 * the left marker view.
 */
package app.ui2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannotro.vendas.global.R;

import app.sales.db.ConfigEntry;

import java.util.List;

/**
 * Adapter for reordering loads
 */
public class CargaOrdenacaoAdapter extends BaseAdapter {

    public final Context context;
    public final List<ConfigEntry> cargas;
    /**
     * -1 matches no position, so no row shows the marker until a caller sets an index.
     */
    public int selectedPosition = -1;

    public CargaOrdenacaoAdapter(Context context, final List<ConfigEntry> items) {
        this.context = context;
        this.cargas = items;
    }

    @Override
    public int getCount() {
        return cargas.size();
    }

    @Override
    public Object getItem(int position) {
        return cargas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so an entry's id changes whenever it moves in the list.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ConfigEntry item = (ConfigEntry) getItem(position);
        if (item == null) {
            return view;
        }

        ViewHolder holder;
        // Child views are cached in a ViewHolder stored as the tag, so recycled rows skip the
        // findViewById lookups.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.row_carga_ordenacao, parent, false);

            holder = new ViewHolder();
            holder.idText = (TextView) view.findViewById(R.id.txt_idcarga);
            holder.descText = (TextView) view.findViewById(R.id.txt_ds_carga);
            holder.markerView = view.findViewById(R.id.vw_left_marker);
            
            view.setTag(holder);
        }
        else {
            holder = (ViewHolder) view.getTag();
        }
        
        holder.idText.setText(String.valueOf(item.id));
        holder.descText.setText(item.code);
        // The marker is set on every bind, so a recycled view never keeps the marker of the row it
        // showed before.
        holder.markerView.setVisibility(position != selectedPosition ? View.INVISIBLE : View.VISIBLE);
        
        return view;
    }

    public static class ViewHolder {
        public TextView idText;
        public TextView descText;
        public View markerView;
    }
}
