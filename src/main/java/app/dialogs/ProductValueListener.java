/*
 * Numpad callback for the product item dialog. The edited field's view id picks which item value v
 * sets, and then the item and sale totals are recalculated and the fields are rebound.
 */
package app.dialogs;

import android.view.View;

import com.lannotro.vendas.global.R;

import app.listener.ValueCallback;
import app.util.DecimalMath;
import app.sales.db.Prefs;

public class ProductValueListener implements ValueCallback {

    public final ProductItemDialog presenter;
    public final View view;

    public ProductValueListener(ProductItemDialog presenter, View view) {
        this.presenter = presenter;
        this.view = view;
    }

    @Override
    public void onValue(double v) {

        switch (view.getId()) {

            // Quantity takes v as typed, with no rounding here.
            case R.id.edt_prod_qtde:
                presenter.item.quantity = v;
                break;

            // A value discount and a percent discount share discountType, so the field edited last
            // decides which kind applies.
            case R.id.edt_prod_vlr_desc:
                presenter.item.discountValue = v;
                presenter.item.discountType = "V";
                break;

            case R.id.edt_prod_perc_desc:
                presenter.item.discountPercent = v;
                presenter.item.discountType = "P";
                break;

            case R.id.edt_prod_vlr_unit:
                // With the flex preference on, the typed price is split into the order's sale
                // price plus the difference, e.g. sale price 10 and typed 12 give setPrices(10,
                // 2); otherwise v becomes the price with no difference.
                if (Prefs.getBoolean( "flex", false)) {
                    double f = DecimalMath.subtract(
                        v,
                        presenter.item.order.salePrice
                    );
                    presenter.item.setPrices(
                        presenter.item.order.salePrice,
                        f
                    );
                } else {
                    presenter.item.setPrices(v, 0);
                }
                break;

            // Unknown ids return early, skipping the recalculation.
            default:
                return;
        }

        // The item is recalculated before the sale, so the sale total sees the updated item before
        // the fields are redrawn.
        presenter.item.recalculate(false, presenter.sale.hasFreight());

        presenter.sale.recalculate();

        presenter.bindFields();
    }
}
