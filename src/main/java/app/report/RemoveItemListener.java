/*
 * Confirmation handler that deletes a price table item from the database and then removes the same
 * object from the adapter, so the visible list matches storage. The button index is not checked,
 * so any dialog button wired to this listener deletes the item.
 */
package app.report;

import android.content.DialogInterface;

import app.sales.db.DatabaseHelper;
import app.sales.db.PriceTableItem;
import app.ui2.TabPrecoItemAdapter;
import com.lannotro.vendas.drawer.HomeAtualizacaoPrecosActivity;

public class RemoveItemListener implements DialogInterface.OnClickListener {
    public final HomeAtualizacaoPrecosActivity activity;
    public final PriceTableItem item;
    public final TabPrecoItemAdapter items;

    public RemoveItemListener(HomeAtualizacaoPrecosActivity activity, PriceTableItem item, TabPrecoItemAdapter items) {
        this.activity = activity;
        this.item = item;
        this.items = items;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DatabaseHelper.getInstance(this.activity.getApplicationContext()).deleteTabelaPrecoItem(this.item);
        this.items.remove(this.item);
    }
}
