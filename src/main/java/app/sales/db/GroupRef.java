package app.sales.db;

/**
 * Holds a reference to a group-typed object.
 */
public class GroupRef {
    /**
     * Null until assigned; there is no constructor that sets it.
     */
    public Order2 group;
}
