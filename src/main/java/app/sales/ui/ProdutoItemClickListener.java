/*
 * Handles a tap on a product in the order screen. It attaches the ProductSnapshot to the quantity
 * field as its tag, copies the sale price into margin, fills the unit price field with that price
 * formatted to the user's price decimals, then focuses unit price if it may be changed, else
 * quantity.
 */
package app.sales.ui;

import android.view.View;
import android.widget.AdapterView;

import com.lannotro.vendas.pedido.PedidoVendaActivity2;

import java.text.DecimalFormat;
import java.util.Locale;

import app.sales.db.ProductSnapshot;
import app.ui.AppHelpers;
import app.util.AppUtils;

public class ProdutoItemClickListener implements AdapterView.OnItemClickListener {

    public final PedidoVendaActivity2 activity;

    public ProdutoItemClickListener(final PedidoVendaActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(final AdapterView<?> listView, final View childView, final int position, final long id) {

        final ProductSnapshot productSnapshot = (ProductSnapshot) listView.getItemAtPosition(position);
        productSnapshot.margin = productSnapshot.salePrice;
        activity.qtdeEdit.setTag(productSnapshot);
        
        // Format price with proper number of decimals
    	final DecimalFormat formatter = (DecimalFormat) DecimalFormat.getInstance(Locale.ENGLISH);
    	// Builds "####." followed by one "#" per decimal, so 2 decimals give "####.##". With that
    	// pattern 12.5 shows as "12.5" and 3.456 as "3.46", always with a dot separator because of
    	// Locale.ENGLISH.
    	formatter.applyPattern(AppHelpers.newBuilderOf("####.").append(AppUtils.repeat("#", AppUtils.getPriceDecimalsById(activity.state.pedido.userId))).toString());
        activity.vlrUnitText.setText(formatter.format(productSnapshot.salePrice));

       	if (activity.state.permiteAlterarVlrUnit)
			activity.vlrUnitText.requestFocus();
		else
			activity.qtdeEdit.requestFocus();

    }
}
