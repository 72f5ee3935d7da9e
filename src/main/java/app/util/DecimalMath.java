package app.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Arithmetic operations based on BigDecimal
 */
public class DecimalMath {

    /**
     * Exactly compute the sum of {@code doubleValues}
     *
     * @param doubleValues the values to add
     * @return the sum of {@code doubleValues}
     */
    public static double sum(
            final double... doubleValues) {
        // NaN or infinite inputs make BigDecimal.valueOf throw NumberFormatException, here and in
        // the other methods; no arguments sum to 0.
        BigDecimal sum = BigDecimal.ZERO;
        for (final double b : doubleValues) {
            // valueOf uses the double's shortest decimal string, so 0.1 + 0.2 gives 0.3, not
            // 0.30000000000000004.
            sum = sum.add(BigDecimal.valueOf(b));
        }
        return sum.doubleValue();
    }

    /**
     * Exactly compute the difference between {@code firstValue},
     * and {@code subtractedValue}
     *
     * @param firstValue the base value
     * @param subtractedValue the subtracted value
     * @return the difference between {@code firstValue},
     * and {@code subtractedValue}
     */
    public static double subtract(
            final double firstValue,
            final double subtractedValue) {
        final BigDecimal a, b;
        a = BigDecimal.valueOf(firstValue);
        b = BigDecimal.valueOf(subtractedValue);
        return a.subtract(b).doubleValue();
    }

    /** Returns addedValues + basePowers * powers */
    public static double multiplyAdd(double addedValues, double basePowers, double powers) {
        BigDecimal bd1, bd2, bd3;
        bd1 = BigDecimal.valueOf(addedValues);
        bd2 = BigDecimal.valueOf(basePowers);
        bd3 = BigDecimal.valueOf(powers);
        // For example, multiplyAdd(1, 2, 3) gives 2 * 3 + 1 = 7.
        return bd2.multiply(bd3).add(bd1).doubleValue();
    }


    /** Returns value * factor but with no rounding errors */
    public static double multiply(double value, double factor) {
        final BigDecimal bd = BigDecimal.valueOf(value);
        return bd.multiply(BigDecimal.valueOf(factor)).doubleValue();
    }


    /**
     * Exactly compute the quotient between {@code dividend},
     * and {@code divisor}
     *
     * @param dividend the dividend
     * @param divisor the divisor
     * @param scale the scale
     * @return the quotient between {@code dividend},
     * and {@code divisor}
     */
    public static double divide(
            final double dividend,
            final double divisor,
            final int scale) {
        final BigDecimal a, b;
        a = BigDecimal.valueOf(dividend);
        b = BigDecimal.valueOf(divisor);
        // A zero divisor throws ArithmeticException; scale 2 turns 10 / 3 into 3.33.
        return a.divide(b, scale, RoundingMode.HALF_UP).doubleValue();
    }



    /**
     * Rounds {@code d} with {@code places} decimal places
     *
     * @param d the value to round
     * @param places the places number
     * @return {@code d} with {@code places} decimal places
     */
    @SuppressWarnings("SameParameterValue")
    public static double round(double d, final int places) {
        if (places < 0) throw new IllegalArgumentException();
        // Unlike the other methods this uses the exact binary value, so 2.675 rounds to 2.67 at
        // two places.
        final BigDecimal value = new BigDecimal(d);
        return value.setScale(places, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Calculate r = x*y/z with 10 decimal places; a zero z counts as 1
     */
    public static double multiplyDivide(double x, double y, double z) {
        BigDecimal bd1, bd2, bd3, result;
        bd1 = BigDecimal.valueOf(x);
        bd2 = BigDecimal.valueOf(y);
        // A zero z is replaced by 1, so (6, 2, 0) gives 12 instead of throwing.
        bd3 = BigDecimal.valueOf((z == 0D) ? 1D : z);
        result = bd1.multiply(bd2).divide(bd3, 10, RoundingMode.HALF_UP);
        return result.doubleValue();
    }
}
