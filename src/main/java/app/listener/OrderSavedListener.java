package app.listener;

import app.sales.db.Product;

/**
 * Callback after a product has been saved in AddProductDialog.
 */
public interface OrderSavedListener {
    void onOrderSaved(Product product);
}
