/*
 * Splits a total into a fixed number of installments. Amounts the caller supplies fill the first
 * slots as given. The remainder is spread evenly over the other slots at two decimals, and the
 * last slot takes the rounding difference so the parts add up to the total. The result is read
 * from values, or its length through size().
 */
package app.sales.db;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

public class InstallmentSplitter {
    public Double[] values = null;

    public InstallmentSplitter(Double total, List<Double> customValues, int parcelas) {
        // With zero installments values stays null, so size() reports 0.
        if (parcelas == 0) {
            return;
        }
        values = new Double[parcelas];

        BigDecimal subTotal = BigDecimal.ZERO;

        // customValues must not hold more entries than parcelas, since each one is written to the
        // slot of the same index.
        for (int i = 0; i < customValues.size(); i++) {
            subTotal = subTotal.add(BigDecimal.valueOf(customValues.get(i)));
            values[i] = customValues.get(i);
        }

        int remainingInstallments = parcelas - customValues.size();
        if (remainingInstallments == 0) return;

        // Example: total 100, no custom values and 3 installments gives 33.33 per slot, rounded
        // half up; the last slot becomes 33.33 plus 0.01, so 33.34.
        BigDecimal parcela = BigDecimal.valueOf(total).subtract(subTotal).divide(BigDecimal.valueOf(remainingInstallments), 2, RoundingMode.HALF_UP);

        int max = parcelas;
        for (int i = customValues.size(); i < max; i++) {
            values[i] = parcela.doubleValue();
            subTotal = subTotal.add(parcela);

            // the last installment absorbs the rounding difference
            if (i == max - 1) {
                BigDecimal missing = BigDecimal.valueOf(total).subtract(subTotal);
                values[i] = parcela.add(missing).doubleValue();
            }
        }
    }

    public int size() {
        return values == null ? 0 : values.length;
    }
}
