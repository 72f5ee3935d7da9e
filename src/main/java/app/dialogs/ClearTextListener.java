/*
 * Click handler that empties the parent ProductSearchDialog's search field by setting its text to
 * the empty string.
 */
package app.dialogs;

import android.view.View;

public class ClearTextListener implements View.OnClickListener {
	public final ProductSearchDialog parent;

	public ClearTextListener(ProductSearchDialog parent) {

		this.parent = parent;
	}

	@Override
	public void onClick(View view) {
		parent.searchInput.setText("");
	}
}
