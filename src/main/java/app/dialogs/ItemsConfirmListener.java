package app.dialogs;

import android.view.View;

import java.util.ArrayList;
import java.util.Map;

public class ItemsConfirmListener implements View.OnClickListener
{
    public final DocumentProductDialog owner;
    
    public ItemsConfirmListener(final DocumentProductDialog owner) {
        this.owner = owner;
    }
    
    @Override
    public void onClick(final View view) {
        // Without a bridge the click does nothing and the dialog stays open.
        if (this.owner.bridge != null) {
            // Item order follows the iteration order of selectedItems.
            final ArrayList list = new ArrayList<>();
            for (final Map.Entry entry : this.owner.selectedItems.entrySet()) {
                list.add(entry.getValue());
            }
            // the document screen adds the selected items to its list and refreshes itself
            this.owner.bridge.onItemsAdded(list);
            this.owner.dialog.dismiss();
        }
    }
}
