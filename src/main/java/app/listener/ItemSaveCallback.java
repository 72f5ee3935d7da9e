package app.listener;

import app.sales.db.BillTitle;

/**
 * Told when a receivable/payable title was saved.
 */
public interface ItemSaveCallback {
    void onSaved(BillTitle title);
}
