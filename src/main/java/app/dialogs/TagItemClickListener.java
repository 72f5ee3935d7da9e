/*
 * Click handler that reads a Long id from the clicked view's tag and toggles the matching entry in
 * the owner's selectedEntities map.
 */
package app.dialogs;

import android.view.View;

public class TagItemClickListener implements View.OnClickListener {
    public final CompanySelectionDialog owner;

    public TagItemClickListener(CompanySelectionDialog tagSelectionFragment) {
        owner = tagSelectionFragment;
    }

    public void onClick(View v) {
        // The tag must be a non-null Long. A null tag fails on longValue(), and any other type
        // fails the cast.
        long tagUUID = ((Long) v.getTag()).longValue();
        // An id that is not in the map is ignored, so clicking it does nothing.
        if (this.owner.selectedEntities.containsKey(tagUUID)) {
            this.owner.toggleEntity(this.owner.selectedEntities.get(tagUUID));
        }
    }
}
