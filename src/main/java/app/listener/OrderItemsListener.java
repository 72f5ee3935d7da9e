/*
 * Callback that receives a list of BillTitle records once loaded.
 */
package app.listener;

import app.sales.db.BillTitle;

import java.util.List;

public interface OrderItemsListener {
    void onItemsLoaded(List<BillTitle> titles);
}
