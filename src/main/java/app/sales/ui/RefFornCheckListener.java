/*
 * When the box is checked, switches product search mode. The dropdown then suggests after the
 * first typed character, its text is cleared and focused, and the static
 * AppUtils.productSearchType becomes REF_FORN. Unchecking does nothing here.
 */
package app.sales.ui;

import android.widget.CompoundButton;

import com.lannotro.vendas.pedido.PedidoVendaActivity2;

import app.util.AppUtils;

public class RefFornCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final PedidoVendaActivity2 activity;

    public RefFornCheckListener(PedidoVendaActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        if (checked) {
            activity.produtoDropdown.setThreshold(1);
            activity.produtoDropdown.setText("");
            activity.produtoDropdown.requestFocus();
            AppUtils.productSearchType = AppUtils.ProductSearchType.REF_FORN;
        }
    }
}
