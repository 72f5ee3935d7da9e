/*
 * Filters MoedaAdapter's currencies in memory with a case-insensitive substring match on the ISO
 * code and name. It then swaps the matching list into the adapter's filtered list and refreshes
 * the adapter.
 */
package app.sales.ui;

import android.widget.Filter;

import app.util.MoneyCurrency;

import java.util.ArrayList;
import java.util.List;

public class MoedaFilter extends Filter {

    public final MoedaAdapter adapter;

    public MoedaFilter(MoedaAdapter adapter) {

        super();
        this.adapter = adapter;
    }

    @Override
    public FilterResults performFiltering(CharSequence constraint) {

        final FilterResults results = new FilterResults();
        // A null or empty text restores the complete list.
        if (constraint == null || constraint.length() == 0) {
            results.count = adapter.items.size();
            results.values = adapter.items;
        } else {
            final List<MoneyCurrency> list = new ArrayList<MoneyCurrency>();
            for (int i = 0; i < adapter.items.size(); i++) {
                final MoneyCurrency item = adapter.items.get(i);
                final CharSequence c = constraint.toString().toLowerCase();

                // The code and name are joined with a space, so text matches the code, any part of
                // the name, or a piece that spans the end of the code and the start of the name.
                String sb = item.isoCode.toLowerCase() +
                        " " +
                        item.name.toLowerCase();

                if (sb.contains(c))
                    list.add(item);
            }

            results.count = list.size();
            results.values = list;
        }

        return results;
    }

    @Override
    public void publishResults(CharSequence constraint, FilterResults results) {

        // Filter calls this on the UI thread, and it assigns the list before notifyDataSetChanged
        // so that getCount and getView read the new list.
        adapter.filtered = (List<MoneyCurrency>) results.values;
        adapter.notifyDataSetChanged();
    }
}
