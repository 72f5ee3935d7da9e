/*
 * Lists Brand items. Each row shows the brand's reference and name, and the row whose position
 * equals selectedIndex also shows a left marker. Rows are recycled through the holder stored as
 * the view's tag.
 */
package app.ui2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannotro.vendas.global.R;

import app.sales.db.Brand;

import java.util.List;

public class FormaCobrancaAdapter extends BaseAdapter {
    public static class FormaCobrancaHolder {
        public TextView ds;
        public View leftMarker;
    }

    public final List<Brand> items;
    public LayoutInflater inflater;
    /**
     * -1 matches no position, so no marker shows until a row is selected. The marker only moves
     * when the list rebinds its rows.
     */
    public int selectedIndex = -1;

    public FormaCobrancaAdapter(Context context, List<Brand> items) {
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        FormaCobrancaHolder holder = null;
        Brand r = items.get(i);
        // A null entry returns the incoming view unchanged.
        if (r == null) {
            return view;
        }
        if (view == null) {
            view = inflater.inflate(R.layout.row_forma_cobranca_ordenacao, viewGroup, false);
            holder = new FormaCobrancaHolder();
            holder.leftMarker = view.findViewById(R.id.vw_left_marker);
            holder.ds = (TextView) view.findViewById(R.id.txt_row_ds);
            view.setTag(holder);
        } else {
            holder = (FormaCobrancaHolder) view.getTag();
        }
        // Reference and name are joined by one space, so A10 and Card give A10 Card.
        holder.ds.setText(String.format("%s %s", r.reference, r.name));
        holder.leftMarker.setVisibility(i == selectedIndex ? View.VISIBLE : View.INVISIBLE);
        return view;
    }
}
