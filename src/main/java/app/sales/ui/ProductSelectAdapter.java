/*
 * Shows EventConfig items as checkbox rows, reusing row views through a ViewHolder tag, and writes
 * each checkbox change straight back to the item's enabled flag.
 */
package app.sales.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lannotro.vendas.global.R;

public class ProductSelectAdapter extends ArrayAdapter<EventConfig> {

    public final Context context;

    public ProductSelectAdapter(Context context, int resource) {
        super(context, resource);
        this.context = context;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final EventConfig item = getItem(position);
		// A null item returns convertView as it came, and that may be null.
		if(item == null) return convertView;
		
		ViewHolder holder;
		if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.row_tabpreco_sel_prod, parent, false);
			
			holder = new ViewHolder();
			holder.codeText = convertView.findViewById(R.id.txt_tabpreco_cod_produto);
			holder.descText = convertView.findViewById(R.id.txt_tabpreco_ds_produto);
			holder.checkBox = convertView.findViewById(R.id.chk_selecao_adic_prod);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		// The listener is replaced before setChecked runs; otherwise setChecked on a recycled row
		// would fire the old listener and change the flag of the item shown there before.
		holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				item.enabled = isChecked;
			}
		});

        // The code view shows label, and the description view shows code.
        holder.codeText.setText(item.label);
        holder.descText.setText(item.code);
        holder.checkBox.setChecked(item.enabled);
		
		return convertView;
	}

	public static class ViewHolder {
		public TextView descText;
		public TextView codeText;
		public CheckBox checkBox;
	}
}
