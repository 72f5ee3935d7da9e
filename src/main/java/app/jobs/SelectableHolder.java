/*
 * Pairs an Order2 with a checked flag, which starts false.
 */
package app.jobs;

import app.sales.db.Order2;

public class SelectableHolder {
    public boolean checked;
    public Order2 item;

    public SelectableHolder(Order2 item) {
        this.item = item;
    }
}
