/*
 * Orders Order2 objects by order date, newest first. An earlier first date returns 11 (positive),
 * a later one returns -1, and equal times return 0. Both arguments must be Order2, or the cast
 * throws ClassCastException.
 */
package app.jobs;

import app.sales.db.Order2;

import java.util.Comparator;

public class TimestampComparator implements Comparator {

    public TimestampComparator(OrderSearchTask task) {
    }

    @Override
    public int compare(Object _object1, Object _object2) {

        Order2 object1 = (Order2) _object1;
        Order2 object2 = (Order2) _object2;

        final int BEFORE = 11;
        final int AFTER = -1;
        final int EQUAL = 0;

        if (object1.orderDate.date.getTime() < object2.orderDate.date.getTime()) {
            return BEFORE;
        }
        else if (object1.orderDate.date.getTime() > object2.orderDate.date.getTime()) {
            return AFTER;
        }

        return EQUAL;
    }

}
