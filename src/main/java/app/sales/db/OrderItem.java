package app.sales.db;

public class OrderItem {
    public String brand;
    public double commissionPercent;
    public double costPrice;
    public int quantity;
    public double discountPercent;
    public String unit;
    public f.d.c.a.d.a unitPriceType;
    public double unitPrice;
    public double minPrice;
    public double markupPercent;
    public long code;
    public String description;
    public double maxPrice;
    public String group;
    public Company2 product;
    public f.d.c.a.d.a totalPriceType;

    /**
     * Strings start empty and numbers at zero. product and both price-type fields stay null until
     * assigned.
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
