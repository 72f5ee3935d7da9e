/*
 * Filters CategoryAdapter rows with a case-insensitive substring match of each label against the
 * typed text. It reads adapter.items and hands the matching list to adapter.filteredItems. The
 * text may match anywhere in the label, not only at its start. A null or empty query restores the
 * full list.
 */
package app.ui2;

import android.widget.Filter;

import app.sales.db.BudgetCategory;

import java.util.ArrayList;
import java.util.List;

public class StockFilter extends Filter {
    public final CategoryAdapter adapter;

    /**
     * Construtor
     *
     * @param adapter O adapter da listagem filtrada
     */
    public StockFilter(CategoryAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    public FilterResults performFiltering(CharSequence prefix) {
        FilterResults results = new FilterResults();

        if (prefix == null || prefix.length() == 0) {
            results.count = adapter.items.size();
            // The unfiltered case hands back the same list object as items, not a copy.
            results.values = adapter.items;
        } else {
            List<BudgetCategory> filtered = new ArrayList<>();

            for (int i = 0; i < adapter.items.size(); i++) {
                BudgetCategory item = adapter.items.get(i);
                prefix = prefix.toString().toLowerCase();
                // For example, the query "VEN" matches the label "Vendas", since both sides are
                // lowercased. Labels must be non-null.
                if (item.label.toLowerCase().contains(prefix))
                    filtered.add(item);
            }

            results.count = filtered.size();
            results.values = filtered;
        }

        return results;
    }

    @Override
    public void publishResults(CharSequence prefix, FilterResults results) {
        // The unchecked cast holds because performFiltering always stores a List of
        // BudgetCategory.
        adapter.filteredItems = (List<BudgetCategory>) results.values;
        adapter.notifyDataSetChanged();
    }
}
