/*
 * Lists payment terms as reference-plus-description rows and marks the row at selectedPosition
 * with a left marker. Rows are inflated once and reused through a holder stored in the view tag.
 */
package app.ui2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannotro.vendas.global.R;

import app.sales.db.PaymentTerm;

import java.util.List;

public class FormaCobrancaOrdenacaoAdapter extends BaseAdapter {
    public final List<PaymentTerm> items;
    /**
     * -1 marks nothing; it is compared against each row index on binding, so the list must be
     * redrawn after it changes.
     */
    public int selectedPosition = -1;
    public LayoutInflater inflater;

    public FormaCobrancaOrdenacaoAdapter(Context context, List<PaymentTerm> _items) {
        items = _items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get( i );
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        PaymentTerm item = items.get(i);
        if(item == null){
            // A null term returns the given view untouched.
            return view;
        }
        FormaCobrancaOrdenacaoHolder holder;
        if(view == null){
            view = inflater.inflate( R.layout.row_forma_cobranca_ordenacao, viewGroup, false );
            holder = new FormaCobrancaOrdenacaoHolder();
            holder.leftMarker = view.findViewById(R.id.vw_left_marker);
            holder.descText = (TextView) view.findViewById(R.id.txt_row_ds);
            view.setTag( holder );
        }
        else
            holder = (FormaCobrancaOrdenacaoHolder) view.getTag();

        // For example reference "01" and description "Cash" show as "01 Cash".
        holder.descText.setText( String.format( "%s %s", item.reference, item.description ));
        // INVISIBLE, not GONE, keeps the marker's width, so text stays aligned whether a row is
        // selected or not.
        holder.leftMarker.setVisibility( i == selectedPosition ? View.VISIBLE : View.INVISIBLE );

        return view;
    }

    public static class FormaCobrancaOrdenacaoHolder {
        public TextView descText;
        public View leftMarker;
    }
}
