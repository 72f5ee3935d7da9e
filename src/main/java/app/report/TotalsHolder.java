/*
 * Plain holder of BigDecimal totals and the bill titles they cover; every amount starts at zero
 * and the list starts empty.
 */
package app.report;

import app.sales.db.BillTitle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class TotalsHolder {

    public BigDecimal subtotal = BigDecimal.ZERO;

    public BigDecimal discount = BigDecimal.ZERO;

    public BigDecimal total = BigDecimal.ZERO;

    public List<BillTitle> items = new ArrayList<>();

}
