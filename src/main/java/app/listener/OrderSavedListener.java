package app.listener;

import app.sales.db.Product;

/**
 * Callback after an order, typed as Product, has been saved.
 */
public interface OrderSavedListener {
    void onOrderSaved(Product order);
}
