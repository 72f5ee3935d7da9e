/*
 * Pairs a transaction with an optional value; hasValue is true only when the two-argument
 * constructor receives a non-null value.
 */
package app.ui2;

import app.sales.db.Transaction;

public class SelectedItem {

    public Transaction item;
    public Object value;
    public boolean hasValue;

    public SelectedItem() {}

    public SelectedItem(Transaction accountMovement, Object value) {
        this.item     = accountMovement;
        this.value    = value;
        this.hasValue = value != null;
    }
}
