/*
 * Orders Order2 objects by orderDate, newest first: when the first order is earlier the result is
 * positive, and when it is later the result is -1. Only the sign counts, so 11 acts as any
 * positive value, and the OrderSearchTask argument is ignored.
 */
package app.dialogs;

import app.sales.db.Order2;

import java.util.Comparator;

public class ByDateComparator implements Comparator {
   public ByDateComparator(OrderSearchTask task) {
   }

   @Override
   public int compare(Object first, Object second) {
      Order2 order = (Order2)first;
      Order2 other = (Order2)second;
      int result;
      if(order.orderDate.date.getTime() < other.orderDate.date.getTime()) {
         result = 11;
      } else if(order.orderDate.date.getTime() > other.orderDate.date.getTime()) {
         result = -1;
      } else {
         result = 0;
      }

      return result;
   }
}
