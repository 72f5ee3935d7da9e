/*
 * Adapter for event statuses that builds the same label-only row for both the closed spinner view
 * and its dropdown entries.
 */
package app.sales.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lannotro.vendas.global.R;

import app.sales.db.EventStatus;

public class TipoEventoAdapter extends ArrayAdapter<EventStatus>
{
    public Context context;
    
    public TipoEventoAdapter(Context context)
    {
        super(context, 0);
        this.context = context;
    }
    
    /**
     * Inflates a new row on every call without reusing convertView, and stores the EventStatus in
     * the row's tag so handlers can read it from the view. The item at the position must be
     * non-null, because its label is read.
     */
    public View inflateRow(int position, View convertView, ViewGroup parent)
    {
        EventStatus item = getItem(position);
        convertView = LayoutInflater.from(context).inflate(R.layout.row_tipo_evento_list, parent, false);
        TextView txtDesc = (TextView) convertView.findViewById(R.id.txt_desc_tipo_evento_list);
        txtDesc.setText(item.label);
        convertView.setTag(item);
        return convertView;
    }
    
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        return inflateRow(position, convertView, parent);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        return inflateRow(position, convertView, parent);
    }
    
}
