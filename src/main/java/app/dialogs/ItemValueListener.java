/*
 * Applies a value entered for one of the item dialog's fields, chosen by the id of the view that
 * asked for it, then recalculates the item.
 */
package app.dialogs;

import android.view.View;

import com.lannotro.vendas.global.R;

import app.listener.ValueCallback;

public class ItemValueListener implements ValueCallback {
    public final DoctoItemDialog parent;
    public final View view;

    public ItemValueListener(DoctoItemDialog parent, View view) {
        this.parent = parent;
        this.view = view;
    }

    @Override
    public void onValue(double d) {
        switch (view.getId()) {
            case R.id.edt_docto_item_qtde:
                parent.item.quantity = d;
                break;
            case R.id.edt_docto_item_vlr_total:
                // A typed total sets net and gross to the same amount.
                parent.item.netValue = d;
                parent.item.grossValue = d;
                break;
            default:
                // Other view ids change nothing and skip recalculation.
                return;
        }
        parent.recalculate();
    }
}
