/*
 * Lists event reasons by label in both the closed and the dropdown view, through getRowView.
 */
package app.sales.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.sales.db.EventReason;

import com.lannotro.vendas.global.R;

public class EventTypeAdapter extends ArrayAdapter<EventReason> {

    public Context context;

    public EventTypeAdapter(Context context) {
        super(context, 0);
        this.context = context;
    }

    /**
     * Inflates a new row on every call and ignores convertView. The row is tagged with its reason,
     * so code holding only the view can still get the reason back.
     */
    public View getRowView(int position, View convertView, ViewGroup parent) {
        EventReason current = getItem(position);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = inflater.inflate(R.layout.row_tipo_evento_list, parent, false);

        TextView txtDescTipoList = (TextView) row.findViewById(R.id.txt_desc_tipo_evento_list);

        txtDescTipoList.setText(current.label);

        row.setTag(current);
        return row;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getRowView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getRowView(position, convertView, parent);
    }

}
