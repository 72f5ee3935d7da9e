/*
 * Supplies account rows to a reorder dialog built on ReorderRowsAdapter. Each row shows the
 * Conta's icon and display name, and its visibility icon is hidden.
 */
package app.ui2;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannotro.vendas.dao.Conta;
import com.lannotro.vendas.global.R;

import java.util.List;

/**
 * Rows of the account order dialog (SortOrderDialog): icon and name of each account, with the
 * left marker on the selected row. The dialog moves the selected row up and down in the list.
 */
public class SortOrderAdapter extends ReorderRowsAdapter<Conta, SortOrderAdapter.ViewHolder> {

    public SortOrderAdapter(Context context, List<Conta> items) {
        super(context, items, R.layout.row_finanview_ordenacao);
    }

    /**
     * Narrows the return type to Conta so callers need no cast. It reads the same shared list as
     * the base class.
     */
    @Override
    public Conta getItem(int position) {
        return items.get(position);
    }

    @Override
    protected ViewHolder newHolder(View row) {
        ViewHolder holder = new ViewHolder();
        holder.iconView = (ImageView) row.findViewById(R.id.img_icone);
        holder.nameView = (TextView) row.findViewById(R.id.txt_row_conta_nome);
        holder.visibleView = (ImageView) row.findViewById(R.id.img_view);
        return holder;
    }

    @Override
    protected void bind(ViewHolder holder, Conta item) {
        // The icon resource and display name come from Conta's own getters.
        holder.iconView.setImageResource(item.getImagemResId());
        holder.nameView.setText(item.getNomeExibicao());
        // Accounts have no show/hide switch in this dialog.
        holder.visibleView.setVisibility(View.GONE);
    }

    public static class ViewHolder extends RowHolder {
        public ImageView iconView;
        public TextView nameView;
        public ImageView visibleView;
    }
}
