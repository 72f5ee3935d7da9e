/*
 * Supplies payment-method rows to a reorder dialog. ReorderRowsAdapter does the inflation,
 * recycling and selection marker, and this class fills one text view per row.
 */
package app.ui2;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lannotro.vendas.global.R;

import app.sales.db.PaymentMethod;

import java.util.List;

/**
 * Rows of payment methods in their order dialog (SortDialog): reference and description.
 */
public class PaymentFormAdapter extends ReorderRowsAdapter<PaymentMethod, PaymentFormAdapter.ViewHolder> {

    public PaymentFormAdapter(Context context, List<PaymentMethod> items) {
        super(context, items, R.layout.row_forma_cobranca_ordenacao);
    }

    @Override
    protected ViewHolder newHolder(View row) {
        ViewHolder holder = new ViewHolder();
        holder.descText = (TextView) row.findViewById(R.id.txt_row_ds);
        return holder;
    }

    @Override
    protected void bind(ViewHolder holder, PaymentMethod item) {
        // Reference and description share one view, separated by a space, for example "01 Cash".
        holder.descText.setText(String.format("%s %s", item.reference, item.description));
    }

    public static class ViewHolder extends RowHolder {
        public TextView descText;
    }
}
