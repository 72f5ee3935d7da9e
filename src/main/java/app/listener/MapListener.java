/*
 * Callback receiving payment settlements grouped in a map, each BillTitle keyed to its settlement
 * list.
 */
package app.listener;

import app.sales.db.BillTitle;
import app.sales.db.PaymentSettlement;

import java.util.List;
import java.util.Map;

public interface MapListener {
    void onMapLoaded(Map<BillTitle, List<PaymentSettlement>> settlementsByTitle);
}
