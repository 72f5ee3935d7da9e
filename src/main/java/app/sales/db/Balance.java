/*
 * Computes a commission share for one payment settlement and caches it after the first successful
 * computation. The share is the order's commission-to-total ratio applied to the gap between the
 * settled amount and the settlement's computed total.
 */
package app.sales.db;

import java.math.BigDecimal;

import app.util.DecimalMath;

public class Balance {
    public PaymentSettlement item;
    public double base;
    public Double cachedValue;
    public double difference;


    /**
     * Returns the cached value once set. To recompute, set cachedValue to null. A missing item or
     * order, or commissionValue <= 0, returns 0 without caching. For example, commission 10 on
     * total 100 gives base 0.1. Then settledAmount 500 minus computeTotal() 300 gives a difference
     * of 200, so the result is 20.00.
     */
    public double computeValue() {
        if (cachedValue != null) {
            return cachedValue;
        }
        Order2 order = item == null ? null : item.baseRecord;
        if (order == null) {
            return 0;
        }
        if (item == null) {
            return 0;
        }
        double factor = order.commissionValue;
        if (factor <= 0) {
            return 0;
        }
        // The ratio keeps 10 decimal places, so rounding only bites in the final 2-place step.
        base = DecimalMath.divide(factor, order.totalValue, 10);
        // BigDecimal.valueOf keeps the subtraction free of binary double error before converting
        // back.
        BigDecimal diff = BigDecimal.ZERO;
        {
            double[] numbers = new double[]{this.item.settledAmount};
            for (double num : numbers) {
                diff = diff.add(BigDecimal.valueOf(num));
            }
        }

        {
            double[] numbers = new double[]{this.item.computeTotal()};

            for (double num : numbers) {
                diff = diff.subtract(BigDecimal.valueOf(num));
            }
        }
        difference = diff.doubleValue();

        cachedValue = DecimalMath.round(DecimalMath.multiply(base, difference), 2);

        return cachedValue;
    }

}
