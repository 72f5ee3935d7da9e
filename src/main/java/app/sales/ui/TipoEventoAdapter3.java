/*
 * Shows each Company2 by name in a single text row, using the same view for a spinner's closed
 * state and its dropdown. getRowView inflates a new row on every call, ignoring convertView, and
 * tags the row with its item.
 */
package app.sales.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lannotro.vendas.global.R;

import app.sales.db.Company2;

public class TipoEventoAdapter3 extends ArrayAdapter<Company2> {

    public Context				context;

    public TipoEventoAdapter3(Context context) {
		super(context, 0);

		this.context = context;
    }

    public View getRowView(final int position, View convertView, final ViewGroup parent) {

		final Company2 item = getItem(position);
		
		// With no item, the given convertView is passed back, even when it is null.
		if (item == null)
			return convertView;
		
		// Inflating on every call means a recycled view is never reused.
		convertView = LayoutInflater.from(this.context).inflate(R.layout.row_tipo_evento_list, parent, false);
		
		TextView txtViewDescTipoList = (TextView) convertView.findViewById(R.id.txt_desc_tipo_evento_list);

		txtViewDescTipoList.setText(item.name);

		convertView.setTag(item);
		
		return convertView;
	}
    
    @Override
	public View getDropDownView(final int position, View convertView,
			final ViewGroup parent) {
    	
    	return getRowView(position, convertView, parent);
    	
	}
    
    @Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		
    	return getRowView(position, convertView, parent);
    	
	}
    
}
