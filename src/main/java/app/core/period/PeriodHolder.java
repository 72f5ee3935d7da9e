/*
 * Exposes the current MonthPeriod; FinanManager hands the holder to each panel as its viewModel.
 */
package app.core.period;

public interface PeriodHolder {
    MonthPeriod getPeriod();
}
