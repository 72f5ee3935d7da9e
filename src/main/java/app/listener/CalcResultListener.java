package app.listener;

/**
 * Receives the outcome of the cost/margin/price calculator.
 */
public interface CalcResultListener {
    void onCalculated(String mode, double cost, double profitPercent, double salePrice);
}
