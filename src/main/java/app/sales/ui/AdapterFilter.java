/*
 * Narrows a SelectableItemAdapter's visible rows to the items whose label contains the typed text,
 * ignoring case. performFiltering builds a new list from the adapter's allItems. For a null or
 * empty constraint it returns allItems itself. publishResults then puts the chosen list into
 * visibleItems and tells the adapter to redraw.
 */
package app.sales.ui;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

import app.drawer.menu.ShortcutItem;

public class AdapterFilter extends Filter {
	public final SelectableItemAdapter adapter;

	public AdapterFilter(SelectableItemAdapter parallelArrays) {
		this.adapter = parallelArrays;
	}

	@Override
	public FilterResults performFiltering(CharSequence constraint) {
		FilterResults filterResults = new FilterResults();

		if (constraint != null && constraint.length() != 0) {
			ArrayList<ShortcutItem> filteredList = new ArrayList<ShortcutItem>();
			for (int i = 0; i < adapter.allItems.size(); i++) {
				ShortcutItem menu = adapter.allItems.get(i);
				// Both sides are lowercased on every pass, so the constraint "CLI" matches the
				// label "Clientes".
				if (menu.label.toLowerCase().contains(
						constraint.toString().toLowerCase())) {
					filteredList.add(menu);
				}
			}
			filterResults.count = filteredList.size();
			filterResults.values = filteredList;
		} else {
			filterResults.count = adapter.allItems.size();
			// The unfiltered case hands back the same list object, so visibleItems and allItems
			// become one list again.
			filterResults.values = adapter.allItems;
		}

		return filterResults;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void publishResults(CharSequence constraint,
			FilterResults results) {
		adapter.visibleItems = (List<ShortcutItem>) results.values;
		adapter.notifyDataSetChanged();
	}

}
