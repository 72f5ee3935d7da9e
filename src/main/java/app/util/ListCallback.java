package app.util;

import app.sales.db.Brand;

import java.util.List;

/**
 * Callback interface for returning a list of items.
 */
public interface ListCallback {
    /**
     * Delivers the loaded brands; the element type is always Brand.
     */
    void onItemsReady(List<Brand> items);
}
