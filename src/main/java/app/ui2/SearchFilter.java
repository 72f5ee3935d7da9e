/*
 * Narrows a currency list adapter's items to those whose code and name contain the typed text,
 * ignoring case. Android's Filter runs performFiltering off the UI thread. publishResults then
 * replaces the adapter's filteredItems and notifies it on the UI thread.
 */
package app.ui2;

import android.widget.Filter;

import app.sales.db.ServiceCharge;

import java.util.ArrayList;
import java.util.List;

public class SearchFilter extends Filter {

    public final CurrencyListAdapter adapter;

    public SearchFilter(CurrencyListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public FilterResults performFiltering(CharSequence constraint) {
        FilterResults results = new FilterResults();
        // A null or empty text yields the full items list itself, not a copy.
        if(constraint != null && constraint.length() != 0) {
            ArrayList<ServiceCharge> filteredItems = new ArrayList<>();
            for (int i = 0; i < adapter.items.size(); i++) {
                ServiceCharge item = adapter.items.get(i);
                constraint = constraint.toString().toLowerCase();
                String codigo = item.code.toLowerCase();
                String nome = item.name.toLowerCase();
                // Code and name are joined by a space before matching, so "1 fr" matches code "A1"
                // with name "Frete" through "a1 frete".
                if ((codigo + " " + nome).contains(constraint)) {
                    filteredItems.add(item);
                }
            }
            results.count = filteredItems.size();
            results.values = filteredItems;
        } else {
            results.count = adapter.items.size();
            results.values = adapter.items;
        }
        return results;
    }

    @Override
    public void publishResults(CharSequence constraint, FilterResults results) {
        adapter.filteredItems = (List<ServiceCharge>) results.values;
        adapter.notifyDataSetChanged();
    }
}
