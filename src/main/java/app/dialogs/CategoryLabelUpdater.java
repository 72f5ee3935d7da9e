/*
 * Copies a freshly loaded category list into the owning print dialog and rewrites that dialog's
 * category label to match.
 */
package app.dialogs;

import android.app.Activity;

import app.sales.db.Category;
import app.util.AppUtils;
import app.util.AppUtils2;
import app.util.ItemsListener;

import com.lannotro.vendas.global.R;

import java.util.List;

public class CategoryLabelUpdater implements ItemsListener {
	public final PrintOptionsDialog owner;
	public final Activity activity;

	public CategoryLabelUpdater(PrintOptionsDialog owner, Activity activity) {
		this.owner = owner;
		this.activity = activity;
	}

	@Override
	public void onItemsLoaded(List<Category> items) {
		owner.categories.clear();
		owner.categories.addAll(items);

		// An empty list shows the bare caption; otherwise the joined names are cut to 20
		// characters with an ellipsis and placed in the formatted caption.
		if(owner.categories.size() == 0)
			owner.categoryLabel.setText(activity.getString(R.string.categorias));
		else {
			String catnames = AppUtils2.joinNames(items);
			catnames = AppUtils.truncateWithEllipsis(catnames, 20);
			owner.categoryLabel.setText(activity.getString(R.string.categorias_s2, catnames));
		}
	}
}
