/*
 * Binds PropertyItem settings to rows that show a name, an optional icon, a chevron and either a
 * checkbox or a value text. Rows are recycled through a holder kept in the row's tag. Because of
 * that, every bind first resets the checkbox and text visibility before the item's type picks one
 * of them.
 */
package app.sales.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannotro.vendas.global.R;

public class ConfigAdapter extends ArrayAdapter<PropertyItem> {

	/**
	 * Taken from the context's system service once, and used for every row.
	 */
	public LayoutInflater inflater;

	public static class ConfigHolder {
		public TextView nameText; // nome da propriedade
		public TextView valueText; // valor da propriedade
		public CheckBox checkBox; // em propriedades boolean seria um checkbox
		public ImageView iconView; // icone
		public ImageView chevronIcon; // chevron
	}

	public ConfigAdapter(Context context) {
		super(context, 0);
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		PropertyItem model = this.getItem(position);

		if (model == null) return view;

		ConfigHolder holder;
		if (view == null) {
			view = inflater.inflate(R.layout.row_config, parent, false);
			holder = new ConfigHolder();
			holder.iconView = (ImageView) view.findViewById(R.id.icon_prop);
			holder.nameText = (TextView) view.findViewById(R.id.txt_prop);
			holder.valueText = (TextView) view.findViewById(R.id.txt_value);
			holder.checkBox = (CheckBox) view.findViewById(R.id.chk_value);
			holder.chevronIcon = (ImageView) view.findViewById(R.id.icon_chevron);
			view.setTag(holder);
		} else {
			holder = (ConfigHolder) view.getTag();
		}

		// habilita exibir o texto mas não exibe o checkbox
		holder.valueText.setVisibility(View.VISIBLE);
		holder.checkBox.setVisibility(View.GONE);
		// isEditable() currently returns true for every PropertyItem, so the chevron shows unless
		// a subclass overrides it.
		holder.chevronIcon.setVisibility(model.isEditable() ? View.VISIBLE : View.GONE);

		// value holds the descriptive field name, not the setting's current value.
		holder.nameText.setText(model.value);

		// The icon is set only when positive. Otherwise a recycled row keeps the icon of whatever
		// row it showed before.
		if (model.iconRes > 0) {
			holder.iconView.setImageResource(model.iconRes);
		}

		// se o tipo for verdadeiro ou falso
		if (model.typeCode == 1) {
			holder.checkBox.setChecked(model.currentValue.equals("S"));
			holder.checkBox.setVisibility(View.VISIBLE);
			holder.valueText.setVisibility(View.GONE);
		} else {
			// se for texto preenche o texto com o valor
			holder.valueText.setText(model.isUnchanged() ? model.getLabel() : model.getDisplayValue());
		}

		return view;
	}
}
