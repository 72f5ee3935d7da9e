/*
 * Orders installments according to the activity's current sort choice, which is read again on
 * every comparison. Choice 0 sorts by order name and 1 by a joined text of district, address,
 * phones and state registration. Choice 2 sorts by discount and 3 by due date. Any other choice
 * makes every pair compare equal.
 */
package app.report;

import com.lannotro.vendas.drawer.HomeLstClientesSemVendas;

import java.util.Comparator;

public class SortComparator implements Comparator<app.sales.db.Installment> {
    public final HomeLstClientesSemVendas.LoadClientesTask sortSource;
    public final int direction;

    public SortComparator(final HomeLstClientesSemVendas.LoadClientesTask src,
                          final int dir) {
        sortSource = src;
        direction = dir;
    }

    @Override
    public int compare(app.sales.db.Installment left, app.sales.db.Installment right) {
        int result = 0;
        // direction 1 sorts ascending, any other value descending
        switch (sortSource.activity.orderChoice) {
            case 0:
                if (direction == 1) {
                    result = left.order.name.compareToIgnoreCase(right.order.name);
                } else {
                    result = right.order.name.compareToIgnoreCase(left.order.name);
                }
                break;
            case 1:
                // The fields are joined with no separator, so the district decides most of the
                // order and the later fields mostly break ties. A null field contributes the text
                // null.
                String textLeft =
                        left.order.district +
                                left.order.address +
                                left.order.phone +
                                left.order.stateRegistration +
                                left.order.phone2;
                String textRight =
                        right.order.district +
                                right.order.address +
                                right.order.phone +
                                right.order.stateRegistration +
                                right.order.phone2;
                if (direction == 1) {
                    result = textLeft.compareToIgnoreCase(textRight);
                } else {
                    result = textRight.compareToIgnoreCase(textLeft);
                }
                break;
            case 2:
                if (left.discount < right.discount) {
                    // Here the sign comes from direction itself. With direction 1, a smaller
                    // discount returns -1 and sorts first; with -1 it returns 1 and sorts last;
                    // equal discounts return 0.
                    result = direction * -1;
                } else if (left.discount == right.discount) {
                    result = 0;
                } else {
                    result = direction;
                }
                break;
            case 3:
                // This uses the same numeric rule as the discount case, applied to dueDate.
                if (left.dueDate < right.dueDate) {
                    result = direction * -1;
                } else if (left.dueDate == right.dueDate) {
                    result = 0;
                } else {
                    result = direction;
                }
                break;
            default:
                break;
        }
        return result;
    }
}
