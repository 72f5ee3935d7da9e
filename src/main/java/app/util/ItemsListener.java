/*
 * Single-method callback that receives a list of Category objects.
 */
package app.util;

import app.sales.db.Category;

import java.util.List;

public interface ItemsListener
{
    void onItemsLoaded(List<Category> items);
}
