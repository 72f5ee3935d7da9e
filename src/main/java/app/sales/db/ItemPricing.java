/*
 * Plain holder grouping list, discount, cost, final and maximum prices for a product; every price
 * starts at 0.0.
 */
package app.sales.db;

/**
 *  Holds pricing values for a product.
 */
public class ItemPricing {
    public String name = "";
    public Double listPrice = 0.0;
    public Double discountPrice = 0.0;
    public Double costPrice = 0.0;
    public Double finalPrice = 0.0;
    public Double maxPrice = 0.0;
    public Product product;

    public ItemPricing() {

    }
}
