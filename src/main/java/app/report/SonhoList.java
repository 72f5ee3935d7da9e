/*
 * Holds a list of Transaction objects in sonhos, which starts empty.
 */
package app.report;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import app.sales.db.Transaction;

public class SonhoList {
   public List<Transaction> sonhos;

   public SonhoList() {
      this.sonhos = new ArrayList<Transaction>();
      BigDecimal zero = BigDecimal.ZERO;
   }
}
