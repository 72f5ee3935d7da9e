/*
 * Reads the clicked view's tag as a Long key. If the owner's selectedItems contains that key, its
 * entry goes to toggleProduct; otherwise the click does nothing.
 */
package app.dialogs;

import android.view.View;

public class TaggedClickListener implements android.view.View.OnClickListener {
    public final ProductPickerDialog owner;

    public TaggedClickListener(ProductPickerDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        long key = (Long) view.getTag();
        if (owner.selectedItems.containsKey(key)) {
            this.owner.toggleProduct(owner.selectedItems.get(key));
        }
    }
}
