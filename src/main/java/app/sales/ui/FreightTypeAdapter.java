package app.sales.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.sales.db.KeyValue2;

/**
 * Adapter para seleção de tipo de frete (CIF ou FOB).
 *
 * Usa layout customizado para exibir value no campo.
 */
public class FreightTypeAdapter extends ArrayAdapter<KeyValue2> {

	/** Contexto da aplicação. */
	public Context context;

	/**
	 * Construtor que adiciona opções fixas de tipo de frete.
	 *
	 * @param context Contexto da aplicação.
	 * @param textViewResourceId Layout do TextView.
	 */
	public FreightTypeAdapter(Context context, int textViewResourceId) {
		// The resource id goes to the base class, but both views come from row_tipo_frete via
		// createView.
		super(context, textViewResourceId);
		this.context = context;

		// Adiciona valores fixos
		add(new KeyValue2("C", VMApp.getResourceString(R.string.activity_dialog_filtro_ex_pedidos_chk_filtro_cif_emitente_text)));
		add(new KeyValue2("F", VMApp.getResourceString(R.string.activity_dialog_filtro_ex_pedidos_chk_filtro_fob_destin_text)));

	}

	/**
	 * Cria o layout de exibição do tipo de frete.
	 *
	 * @param position Índice da posição.
	 * @param convertView View reaproveitada.
	 * @param parent Grupo pai.
	 * @return View montada.
	 */
	public View createView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.row_tipo_frete, parent, false);
		}

		KeyValue2 keyValue = getItem(position);
		TextView txt = (TextView) convertView.findViewById(R.id.txt_tipo_frete_desc);
		txt.setText(String.valueOf(keyValue.value));
		// The parent's tag holds the item of whichever row was built last, which need not be the
		// selected one.
		parent.setTag(keyValue);

		return convertView;
	}

	/**
	 * Closed and drop-down views share one layout and binding.
	 */
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return createView(position, convertView, parent);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return createView(position, convertView, parent);
	}

}
