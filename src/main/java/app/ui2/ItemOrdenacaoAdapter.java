/*
 * Supplies load-item rows to a reorder dialog on top of ReorderRowsAdapter, which owns inflation,
 * recycling and the selection marker. This class only finds the id and description views and fills
 * them from each CargaItem.
 */
package app.ui2;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lannotro.vendas.global.R;

import app.sales.db.CargaItem;

import java.util.List;

/**
 * Rows of a load's items (one sale each) in the load item order dialog (ItemOrderDialog).
 */
public class ItemOrdenacaoAdapter extends ReorderRowsAdapter<CargaItem, ItemOrdenacaoAdapter.ViewHolder> {

    public ItemOrdenacaoAdapter(Context context, List<CargaItem> items) {
        super(context, items, R.layout.row_carga_ordenacao);
    }

    @Override
    protected ViewHolder newHolder(View row) {
        ViewHolder holder = new ViewHolder();
        holder.idText = (TextView) row.findViewById(R.id.txt_idcarga);
        holder.descText = (TextView) row.findViewById(R.id.txt_ds_carga);
        return holder;
    }

    @Override
    protected void bind(ViewHolder holder, CargaItem item) {
        // The load screen fills order (the sale, with its client) before the list reaches this
        // dialog. Without it the row shows the sale id and the delivery instructions.
        if (item.order != null) {
            holder.idText.setText(item.order.orderNumber);
            // When there is a sale but no client, the instructions stand in for the name.
            holder.descText.setText(item.order.company == null ? item.instructions : item.order.company.displayNameSimple());
        } else {
            holder.idText.setText(String.valueOf(item.pedidoId));
            holder.descText.setText(item.instructions);
        }
    }

    /**
     * Extends RowHolder so the base adapter can set the marker view on it.
     */
    public static class ViewHolder extends RowHolder {
        public TextView idText;
        public TextView descText;
    }
}
