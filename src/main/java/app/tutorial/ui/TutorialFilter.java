/*
 * Filters the adapter's tutorials by a case-insensitive substring match and hands the result back
 * to the adapter, which then redraws.
 */
package app.tutorial.ui;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

public class TutorialFilter extends Filter {
	private final TutorialAdapter adapter;

	public TutorialFilter(TutorialAdapter adapter) {
		super();
		this.adapter = adapter;
	}

	@Override
	public FilterResults performFiltering(CharSequence constraint) {
		FilterResults results = new FilterResults();

		if (constraint != null && constraint.length() != 0) {
			ArrayList<Highlight> filterList = new ArrayList();

			for (int i = 0; i < adapter.allItems.size(); i++) {
				Highlight item = adapter.allItems.get(i);
				constraint = constraint.toString().toLowerCase();

				// Title and description are joined with a space, so text spanning both matches:
				// title Nota with description fiscal matches nota fiscal.
				String filterString = item.title.toLowerCase() + " " + item.description.toLowerCase();
				if (filterString.contains(constraint)) {
					filterList.add(item);
				}
			}
			results.count = filterList.size();
			results.values = filterList;
		} else {
			results.count = adapter.allItems.size();
			results.values = adapter.allItems;
		}
		return results;
	}

	@Override
	public void publishResults(CharSequence constraint, FilterResults results) {
		adapter.filteredItems = (List<Highlight>) results.values;
		adapter.notifyDataSetChanged();
	}
}
