/*
 * Click handler that empties the owning DocumentProductDialog's search field.
 */
package app.dialogs;

import android.view.View;

public class SearchClearListener implements View.OnClickListener {
    public final DocumentProductDialog owner;

    public SearchClearListener(DocumentProductDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.searchField.setText("");
    }

}
