/*
 * Shows price tables as a code and a description, in both the closed and the dropdown view. It
 * reuses the given row view and looks up its text fields on each call.
 */
package app.sales.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.sales.db.PriceTable;

import com.lannotro.vendas.global.R;

public class PriceTableAdapter extends ArrayAdapter<PriceTable> {

    public Context context;

    public PriceTableAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        this.context = context;
    }

    public View getRowView(int position, View convertView, ViewGroup parent) {

        PriceTable pt = getItem(position);
        // A null item returns the passed-in view unchanged.
        if (pt == null) return convertView;

        // A row is inflated only when there is no view to reuse.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_tab_preco, parent, false);
        }

        TextView txtCodSpinner = (TextView) convertView.findViewById(R.id.edtCodSpinner);
        TextView txtDsSpinner = (TextView) convertView.findViewById(R.id.edtDsSpinner);

        // The table code is converted to text before display.
        txtCodSpinner.setText(String.valueOf(pt.tableCode));
        txtDsSpinner.setText(pt.description);

        // The tag goes on the parent list, not on the row, so the parent ends up holding whichever
        // table was drawn last.
        parent.setTag(pt);
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getRowView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getRowView(position, convertView, parent);
    }
}
