/*
 * Toggles the entity whose id is the clicked view's Long tag, but only if SaleSearchDialog's
 * selectedEntities holds that id; other tags are ignored.
 */
package app.dialogs;

import android.view.View;

public class TagClickListener implements View.OnClickListener {

    public final SaleSearchDialog adapter;

    public TagClickListener(SaleSearchDialog a) {

        adapter = a;
    }

    @Override
    public void onClick(View v) {

        long tag = (Long) v.getTag();
        if (adapter.selectedEntities.containsKey(tag)) {

            adapter.toggleEntity(adapter.selectedEntities.get(tag));
        }
    }

}
