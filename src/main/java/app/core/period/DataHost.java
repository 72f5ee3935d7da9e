/*
 * Supplies an AccountLoader; FinanManager hands the host to each registered panel as dataSource.
 */
package app.core.period;

public interface DataHost {
    AccountLoader getAccountLoader();
}
