package app.core.period;

/**
 * Supplies the AccountLoader each registered view receives as dataSource.
 */
public interface DataHost {
    AccountLoader getDataSource();

    /** The name the dashboard views read it under. */
    default AccountLoader getAccountLoader() {
        return getDataSource();
    }
}
