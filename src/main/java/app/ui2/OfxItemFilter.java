/*
 * Filters an OfxItemAdapter's items in two stages. First it filters by the mode the host
 * OFXReaderActivity reports, then by a case-insensitive substring match of the constraint against
 * each item's reference. Filtering runs on Filter's worker thread, and publishResults swaps the
 * result into the adapter on the UI thread and redraws.
 */
package app.ui2;

import android.widget.Filter;

import app.sales.db.Payment2;

import com.lannotro.vendas.drawer.OFXReaderActivity;

import java.util.ArrayList;
import java.util.List;

public class OfxItemFilter extends Filter {
    public final OfxItemAdapter adapter;

    public OfxItemFilter(OfxItemAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public FilterResults performFiltering(CharSequence constraint) {
        FilterResults results = new FilterResults();
        ArrayList filtered = new ArrayList();

        int filterMode = ((OFXReaderActivity) this.adapter.host).selectedFilterMode();
        // Mode 0 keeps all items, mode 1 keeps items with a product, and any other mode keeps
        // items without one; with three items of which one has a product, modes 0, 1 and 2 give 3,
        // 1 and 2 items.
        if (filterMode == 0) {
            filtered.addAll(this.adapter.items);
        } else {
            for (int i = 0; i < this.adapter.items.size(); i++) {
                Payment2 item = this.adapter.items.get(i);
                if (((OFXReaderActivity) this.adapter.host).selectedFilterMode() == 1) {
                    if (item.product != null) {
                        filtered.add(item);
                    }
                } else if (item.product == null) {
                    filtered.add(item);
                }
            }
        }

        // A null or empty constraint returns the mode-filtered list as it is.
        if (constraint == null || constraint.length() == 0) {
            results.count = filtered.size();
            results.values = filtered;
        } else if (constraint.length() == 0) {
            results.count = filtered.size();
            results.values = filtered;
        } else {
            List<Payment2> textFiltered = new ArrayList();
            for (int i = 0; i < filtered.size(); i++) {
                Payment2 item2 = (Payment2) filtered.get(i);
                // Lowercased with the default locale before the substring test, e.g. "tax" matches
                // a reference of "Monthly TAX fee".
                constraint = constraint.toString().toLowerCase();
                if (item2.reference.toLowerCase().contains(constraint)) {
                    textFiltered.add(item2);
                }
            }
            results.count = textFiltered.size();
            results.values = textFiltered;
        }
        return results;
    }

    @Override
    public void publishResults(CharSequence constraint, FilterResults results) {
        // The adapter's visible list becomes the new result list; items is left as it was.
        this.adapter.filteredItems = (List) results.values;
        this.adapter.notifyDataSetChanged();
    }
}
