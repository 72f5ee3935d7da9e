/*
 * Shows price tables as rows with a reference code and a description, in both the closed and the
 * dropdown view. Rows are reused through a holder stored in each view's tag.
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

public class PriceRadioAdapter extends ArrayAdapter<PriceTable> {

    /**
     * Caches the two text views of a row so that a reused row skips the view lookups.
     */
    public static class PriceRadioHolder {

        public TextView referenceText;
        public TextView selectionText;
    }

    public LayoutInflater inflater;

    public PriceRadioAdapter(Context context) {
        super(context, 0);
        inflater = LayoutInflater.from(context);
    }

    public View getRowView(int position, View recycle, ViewGroup parent) {

        PriceTable mPriceTable = getItem(position);
        // A null item returns the passed-in view unchanged.
        if (mPriceTable == null) return recycle;

        PriceRadioHolder holder;
        // A new row gets its holder stored in its tag. A reused row must have been made here,
        // since its tag is cast straight back to a PriceRadioHolder.
        if (recycle == null) {

            recycle = inflater.inflate(R.layout.row_tab_preco_radio, parent, false);
            holder = new PriceRadioHolder();

            holder.referenceText = ((TextView) recycle.findViewById(R.id.txt_row_tab_preco_ref_selec));
            holder.selectionText = ((TextView) recycle.findViewById(R.id.txt_row_tab_preco_selec));

            recycle.setTag(holder);
        } else {
            holder = (PriceRadioHolder) recycle.getTag();
        }

        holder.referenceText.setText(mPriceTable.tableCode);
        holder.selectionText.setText(mPriceTable.description);

        return recycle;
    }

    @Override
    public View getDropDownView(int position, View recycle, ViewGroup parent) {
        return getRowView(position, recycle, parent);
    }

    @Override
    public View getView(int position, View recycle, ViewGroup parent) {
        return getRowView(position, recycle, parent);
    }
}
