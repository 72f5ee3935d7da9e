/*
 * Works out the charges on a payment: a base fee, interest by days, an extra charge and a deducted
 * commission, each kept both as a money value and as a percentage of baseValue. Callers set the
 * inputs, then call recalculate to fill in the derived side of each pair and the clamped balance.
 * They then read subtotal, balance or negativeBalance, which use the fields as they stand and so
 * are current only after recalculate. copyFrom copies every field from another calculator.
 */
package app.sales.db;

import java.math.BigDecimal;

import app.util.DecimalMath;

public class PaymentCalculator {
    public boolean active;
    public double baseAmount;
    public double baseFee;
    public double baseValue;
    /**
     * For baseType, extraType and commissionType, "V" makes the money value the input and derives
     * its percentage; any other value, such as the default "P", works the other way round.
     */
    public String baseType = "P";
    public double balanceResult;
    public double commission;
    public double commissionBase;
    public String commissionType = "P";
    public long days;
    public double extra;
    public double extraBase;
    public String extraType = "P";
    public double interest;
    public double paid;
    public double rate;

    /**
     * Adds through BigDecimal.valueOf so the sum uses the doubles' decimal forms; a baseValue of
     * 1000 with a subtotal of 20 gives 1020.
     */
    public double sumBase() {
        BigDecimal sum = BigDecimal.ZERO;
        for (double d : new double[]{this.baseValue, subtotal()}) {
            sum = sum.add(BigDecimal.valueOf(d));
        }
        return sum.doubleValue();
    }

    public double balance() {
        // Nothing paid gives a balance of zero, not the full amount due.
        if (this.paid == 0.0d) {
            return 0.0d;
        }
        BigDecimal res = BigDecimal.ZERO;
        for (double d : new double[]{sumBase()}) {
            res = res.add(BigDecimal.valueOf(d));
        }
        for (double d2 : new double[]{this.paid}) {
            res = res.subtract(BigDecimal.valueOf(d2));
        }
        return res.doubleValue();
    }

    /**
     * Fee, interest and extra are added and commission subtracted: 20 + 5 + 3 − 8 gives 20.
     */
    public double subtotal() {
        BigDecimal res = BigDecimal.ZERO;
        for (double d : new double[]{this.baseFee, this.interest, this.extra}) {
            res = res.add(BigDecimal.valueOf(d));
        }
        for (double d2 : new double[]{this.commission}) {
            res = res.subtract(BigDecimal.valueOf(d2));
        }
        return res.doubleValue();
    }

    public double negativeBalance() {
        // The check keeps a zero balance from coming back as −0.0; a balance of −80 returns 80.
        if (balance() != 0.0d) {
            return (-1.0d) * balance();
        }
        return 0.0d;
    }

    public void recalculate() {
        // An inactive calculator clears both the fee and its percentage; with no days only the fee
        // is cleared and the percentage is kept.
        if (!this.active) {
            this.baseAmount = 0.0d;
            this.baseFee = 0.0d;
        } else if (this.days <= 0) {
            this.baseFee = 0.0d;
        } else {
            // Each pair divides by baseValue on one side, so a zero baseValue zeroes the derived
            // figure instead.
            if (this.baseType.equals("V")) {
                if (this.baseValue == 0.0d) {
                    this.baseAmount = 0.0d;
                } else {
                    this.baseAmount = DecimalMath.round(DecimalMath.multiplyDivide(this.baseFee, 100.0d, this.baseValue), 2);
                }
            } else if (this.baseValue == 0.0d) {
                this.baseFee = 0.0d;
            } else {
                this.baseFee = DecimalMath.round(DecimalMath.multiplyDivide(this.baseValue, this.baseAmount, 100.0d), 2);
            }
        }
        if (!this.active) {
            this.rate = 0.0d;
            this.interest = 0.0d;
        } else {
            // The rate is split over 30 days to 10 decimal places before being applied for each
            // day of the term.
            double valorJuroDiario = DecimalMath.divide(this.rate, 30.0d, 10);
            if (this.days <= 0) {
                this.interest = 0.0d;
            } else {
                this.interest = DecimalMath.round(DecimalMath.multiply(this.baseValue, DecimalMath.multiplyDivide(this.days, valorJuroDiario, 100.0d)), 2);
            }
        }
        // Extra and commission are not gated by active or days, unlike the fee and interest above.
        if (this.extraType.equals("V")) {
            if (this.baseValue == 0.0d) {
                this.extraBase = 0.0d;
            } else {
                this.extraBase = DecimalMath.round(DecimalMath.multiplyDivide(this.extra, 100.0d, this.baseValue), 2);
            }
        } else if (this.baseValue == 0.0d) {
            this.extra = 0.0d;
        } else {
            this.extra = DecimalMath.round(DecimalMath.multiplyDivide(this.baseValue, this.extraBase, 100.0d), 2);
        }
        if (this.commissionType.equals("V")) {
            if (this.baseValue == 0.0d) {
                this.commissionBase = 0.0d;
            } else {
                this.commissionBase = DecimalMath.round(DecimalMath.multiplyDivide(this.commission, 100.0d, this.baseValue), 2);
            }
        } else if (this.baseValue == 0.0d) {
            this.commission = 0.0d;
        } else {
            this.commission = DecimalMath.round(DecimalMath.multiplyDivide(this.baseValue, this.commissionBase, 100.0d), 2);
        }
        // This must come last because balance reads the fee, interest, extra and commission set
        // above. Only a positive balance is kept: with a sum of 1020 and 1100 paid the balance is
        // −80 and balanceResult becomes 0.
        double balance = balance();
        double d = 0.0d;
        if (balance > 0.0d) {
            d = balance();
        }
        this.balanceResult = d;
    }

    public void copyFrom(PaymentCalculator source) {
        this.active = source.active;
        this.baseValue = source.baseValue;
        this.days = source.days;
        this.baseType = source.baseType;
        this.baseAmount = source.baseAmount;
        this.baseFee = source.baseFee;
        this.paid = source.paid;
        this.rate = source.rate;
        this.interest = source.interest;
        this.extraType = source.extraType;
        this.extraBase = source.extraBase;
        this.extra = source.extra;
        this.commissionType = source.commissionType;
        this.commissionBase = source.commissionBase;
        this.commission = source.commission;
        this.balanceResult = source.balanceResult;
    }
}
