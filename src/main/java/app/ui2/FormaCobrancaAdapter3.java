/*
 * Shows sellers as single-line rows, each made of title and full name, with a left marker on the
 * row at selectedPosition. It reuses the payment term ordering row layout and caches its views in
 * a holder kept in the row tag.
 */
package app.ui2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannotro.vendas.global.R;

import app.sales.db.Seller;

import java.util.List;

public class FormaCobrancaAdapter3 extends BaseAdapter {
    public final List<Seller> items;
    /**
     * -1 matches no index, so no marker shows; a caller changing it must refresh the list for rows
     * to update.
     */
    public int selectedPosition = -1;
    public LayoutInflater inflater;

    public FormaCobrancaAdapter3(Context context, List<Seller> _items) {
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
        Seller item = items.get(i);
        if(item == null){
            // A null entry returns the given view, possibly null.
            return view;
        }
        FormaCobrancaHolder holder;
        if(view == null){
            view = inflater.inflate( R.layout.row_forma_cobranca_ordenacao, viewGroup, false );
            holder = new FormaCobrancaHolder();
            holder.leftMarker = view.findViewById(R.id.vw_left_marker);
            holder.descText = (TextView) view.findViewById(R.id.txt_row_ds);
            // The holder in the tag lets recycled rows skip the findViewById lookups.
            view.setTag( holder );
        }
        else
            holder = (FormaCobrancaHolder) view.getTag();

        // Joined by one space, for example title "A" and name "B" give "A B"; String.format prints
        // a null field as "null".
        holder.descText.setText( String.format( "%s %s", item.title, item.fullName() ));
        // INVISIBLE keeps the marker's space, so text does not shift when selection moves.
        holder.leftMarker.setVisibility( i == selectedPosition ? View.VISIBLE : View.INVISIBLE );

        return view;
    }

    public static class FormaCobrancaHolder {
        public TextView descText;
        public View leftMarker;
    }
}
