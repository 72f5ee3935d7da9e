/*
 * Named group of items that can be expanded or collapsed in the UI; each item has a code, a
 * description and a unit.
 */
package app.sales.db;

import java.util.ArrayList;
import java.util.List;

public class ItemList {
    public String name = "";
    public boolean expanded;
    public List<Item> items = new ArrayList<>();

    /**
     * An index outside the list throws IndexOutOfBoundsException.
     */
    public Item getItem(int index) {
        return items.get(index);
    }

    /**
     * Inner, not static, class, so an Item can only be created through an enclosing ItemList
     * instance.
     */
    public class Item {
        public String code = "";
        public String description = "";
        public String unit = "";
    }
}
