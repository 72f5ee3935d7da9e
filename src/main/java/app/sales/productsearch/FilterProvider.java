package app.sales.productsearch;

/**
 * Host of a product search (the order screen or the product search dialog). The search filter
 * asks it for the current parameters on every run.
 */
public interface FilterProvider {

    FilterParams getFilterParams();
}
