package app.sales.ui;

import android.widget.CompoundButton;

import com.lannotro.vendas.pedido.PedidoVendaActivity2;

import app.util.AppUtils;

/*
 * No caso de checked:
 * 1) Mudar o threshold para 1
 * 2) Apagar textos que estão no AutoCompleteTextView
 * 3) Aplicar a busca por referencia
 * */
public class PedidoActivityOnCheckedListener implements CompoundButton.OnCheckedChangeListener {
	public final PedidoVendaActivity2 activity;

	public PedidoActivityOnCheckedListener(PedidoVendaActivity2 activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only checking has an effect. Unchecking leaves the threshold, the text and the product
		// search type as they were.
		if (isChecked) {
			// With a threshold of 1, suggestions start after one typed character.
			activity.produtoDropdown.setThreshold(1);
			activity.produtoDropdown.setText("");
			activity.produtoDropdown.requestFocus();
			AppUtils.productSearchType = AppUtils.ProductSearchType.REFERENCIA;
		}
	}
}
