/*
 * Offers exactly two items, S and N, each labelled from a string resource. Both the closed and the
 * drop-down rows are rendered through getRowView.
 */
package app.sales.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lannotro.vendas.global.R;

import app.sales.db.LabelValue;

public class SimNaoAdapter extends ArrayAdapter<LabelValue> {

	public Context context;

	public SimNaoAdapter(Context context, int layout)
	{
		super(context, layout);
		this.context = context;
		
		LabelValue lvSim = new LabelValue("S", context.getString(R.string.sim)),
		lvNao = new LabelValue("N", context.getString(R.string.nao));
		add(lvSim);
		add(lvNao);
	}
	
	public View getRowView(int position, View convertView, ViewGroup parent)
	{
		View row = convertView;
        // Only new rows are inflated. Recycled rows are reused, and the text view is looked up
        // again on every bind.
        if (row == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            row = inflater.inflate(R.layout.row_sim_nao, 
            		parent, false);        
        }
        LabelValue lv = getItem(position);
        TextView txt = (TextView) row.findViewById(R.id.txt_sim_nao);
        txt.setText(String.valueOf(lv.value));
        // The parent's tag is overwritten with the item just bound, so it holds whichever row was
        // rendered last.
        parent.setTag(lv);
        return row;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent)
	{
		return getRowView(position, convertView, parent);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		return getRowView(position, convertView, parent);
	}

}
