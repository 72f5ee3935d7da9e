/*
 * Keeps a back-reference to the owning SaleSearchDialog, through which the adapter's row ticks
 * reach that dialog's selection.
 */
package app.dialogs;

import app.listener.ConfigMarker;

/**
 * The row callback SaleSearchDialog hands to its VendaAdapter: a ticked or unticked sale is
 * toggled in (or out of) the dialog's selection through the owner.
 */
public class VendaPanelHelper implements ConfigMarker {

    public final SaleSearchDialog owner;

    public VendaPanelHelper(SaleSearchDialog owner) {
        this.owner = owner;
    }
}
