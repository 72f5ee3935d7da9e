package app.sales.productsearch;

/**
 * Values a product search reads from its host each time it runs: the user whose products are
 * listed, the price table and brand that narrow them, and the search modes.
 */
public class FilterParams {

    /** Owner (idusuario) of the products listed. */
    public long userId;

    /** Price table whose prices are shown; 0 uses the product's own sale price. */
    public long priceTableId;

    /** Price table chosen in the product search dialog. */
    public long tableId;

    /** Brand filter; 0 lists every brand. */
    public long brandId;

    /** True while the dialog's mix button is on. */
    public boolean mixEnabled;

    /** True to list only products already sold to the order's customer. */
    public boolean fromOrders;
}
