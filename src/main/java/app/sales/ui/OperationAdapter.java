/*
 * Shows operation types in a list or dropdown as a name plus two indicator views. Rows are reused
 * through an OperationHolder kept in the view tag.
 */
package app.sales.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lannotro.vendas.global.R;

import app.sales.db.OperationType;

public class OperationAdapter extends ArrayAdapter<OperationType> {

    public LayoutInflater inflater;

    public OperationAdapter(Context context) {
        // Resource id 0 since bindView inflates row_operacao itself.
        super(context, 0);
        this.inflater = LayoutInflater.from(context);
    }

    public View bindView(int position, View convertView, ViewGroup parent) {

        final OperationType operationType = getItem(position);
        // A null item returns convertView unchanged, possibly null.
        if (operationType == null)
            return convertView;

        View rowView;
        final OperationHolder holder;
        // Only fresh rows are inflated and searched. A recycled row must carry an OperationHolder
        // tag, which holds because every row here comes from this branch.
        if (convertView == null) {

            rowView = inflater.inflate(R.layout.row_operacao, parent, false);
            holder = new OperationHolder();
            holder.descriptionView = rowView.findViewById(R.id.txt_ds_operacao);
            holder.stockView = rowView.findViewById(R.id.txt_estoque);
            holder.financeView = rowView.findViewById(R.id.txt_finan);
            rowView.setTag(holder);
        } else {
            rowView = convertView;
            holder = (OperationHolder) rowView.getTag();
        }

        holder.descriptionView.setText(operationType.name);
        // An indicator shows when its flag equals "S" and is otherwise INVISIBLE, so it keeps its
        // space. equals is called on the field itself, so stockable and billable must be non-null.
        holder.stockView.setVisibility(operationType.stockable.equals("S") ? View.VISIBLE : View.INVISIBLE);
        holder.financeView.setVisibility(operationType.billable.equals("S") ? View.VISIBLE : View.INVISIBLE);

        return rowView;
    }

    /**
     * Dropdown and closed spinner views share the same row layout.
     */
    @Override public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent);
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent);
    }

    public static class OperationHolder {

        public TextView descriptionView;
        public TextView stockView;
        public TextView financeView;
    }
}
