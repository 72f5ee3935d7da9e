/*
 * When the toggle is switched on, sets the activity's product dropdown to suggest after one
 * character, clears it and focuses it. It also sets the global search type to DS_MAT. Switching it
 * off does nothing.
 */
package app.sales.ui;

import android.widget.CompoundButton;

import com.lannotro.vendas.pedido.PedidoVendaActivity2;

import app.util.AppUtils;

public class SearchToggleListener implements CompoundButton.OnCheckedChangeListener {

    public final PedidoVendaActivity2 activity;

    public SearchToggleListener(PedidoVendaActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            activity.produtoDropdown.setThreshold(1);
            activity.produtoDropdown.setText("");
            activity.produtoDropdown.requestFocus();
            AppUtils.productSearchType = AppUtils.ProductSearchType.DS_MAT;
        }
    }

}
