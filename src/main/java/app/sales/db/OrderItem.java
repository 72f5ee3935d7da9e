/*
 * Plain data holder for one order line: identifiers, pricing, discount, commission, cost, profit
 * and surcharge values, plus descriptive product data. It has no behaviour beyond its constructor,
 * which gives the second group of fields their starting values.
 */
package app.sales.db;

public class OrderItem {
    // Columns read and written by DatabaseHelper.
    public long orderId;
    public long materialId;
    public long userId;
    public long priceTableId;
    public double grossValue;
    public String discountType = "";
    public double discountValue;
    public double generalDiscountPercent;
    public double generalDiscountValue;
    public double totalValue;
    public double finalValue;
    public String note = "";
    public String internalNote = "";
    public int sequence;
    public String commissionType = "";
    public double commissionBase;
    public double commissionValue;
    public String costType = "";
    public double unitCost;
    public double totalCost;
    public double profitPercent;
    public double profitValue;
    public double freightValue;
    public double insuranceValue;
    public double surchargeValue;
    public double generalSurchargeValue;
    public double salePrice;
    public double flexUnitValue;
    public double flexValue;
    public long itemId;

    /**
     * These fields get their defaults in the constructor instead of in initializers; product,
     * unitPriceType and totalPriceType are not set there and start as null.
     */
    public String brand;
    public double commissionPercent;
    public double costPrice;
    public int quantity;
    public double discountPercent;
    public String unit;
    public com.github.mikephil.charting.data.BarData unitPriceType;
    public double unitPrice;
    public double minPrice;
    public double markupPercent;
    public long code;
    public String description;
    public double maxPrice;
    public String group;
    public Company2 product;
    public com.github.mikephil.charting.data.BarData totalPriceType;

    /**
     * Sets the strings to empty so they can be used without null checks; the numeric assignments
     * equal the Java defaults.
     */
    public OrderItem() {
        this.unit = "";
        this.group = "";
        this.brand = "";
        this.unitPrice = 0.0;
        this.costPrice = 0.0;
        this.commissionPercent = 0.0;
        this.discountPercent = 0.0;
        this.markupPercent = 0.0;
        this.minPrice = 0.0;
        this.maxPrice = 0.0;
        this.code = 0;
        this.description = "";
    }
}
