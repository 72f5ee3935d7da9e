/*
 * Row callback for the quick-access shortcut list. On any selection it asks the owner dialog's
 * list to rebind its visible rows, and it skips this while that list does not exist yet.
 */
package app.dialogs;

import app.listener.SelectionListener;

/**
 * The row callback AcessoRapidoDialog hands to its SelectableItemAdapter. Ticking a shortcut's
 * check box redraws the dialog's list through outer.listView, so the selected/unselected marks
 * follow the new state.
 */
public class ProductDialogHolder implements SelectionListener {

    public final AcessoRapidoDialog outer;

    public ProductDialogHolder(AcessoRapidoDialog outer) {
        this.outer = outer;
    }

    @Override
    public void onSelected(Object item) {
        if (outer.listView != null) {
            // The item is not read: invalidateViews redraws every visible row from the current
            // state.
            outer.listView.invalidateViews();
        }
    }
}
