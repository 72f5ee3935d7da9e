/*
 * Single-method callback receiving three boolean flags together with a list of Category and a list
 * of Brand objects.
 */
package app.util;

import app.sales.db.Brand;
import app.sales.db.Category;

import java.util.List;

public interface AdjustmentListener
{
    public void onResult(boolean hasPendingEntry, boolean hasPendingReversal, boolean hasChange, List<Category> categories, List<Brand> brands);
}
