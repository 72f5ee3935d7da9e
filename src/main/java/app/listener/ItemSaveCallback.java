package app.listener;

import app.sales.db.BillTitle;

/**
 * Told when a receivable/payable title was saved.
 */
public interface ItemSaveCallback {
    void onSaved(BillTitle title);

    /** ReceivableDialog reports under this name. */
    default void onItemSaved(BillTitle title) {
        onSaved(title);
    }
}
