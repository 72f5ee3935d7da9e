package app.sales.db;

public class ProductSnapshot {
    // Columns read and written by DatabaseHelper.
    public String description = "";
    public double stock;
    public double unitQuantity;
    public double unitPrice;
    public long defaultImageId;
    public boolean hasGrid;
    public long userId;
    public double cost;
    public double commissionPercent;

    public OrderItem3 source;
    public long id, webId = 0;
    public String code = "";
    public String reference = "";
    public String supplierReference = "";
    public double salePrice = 0;
    public double margin = 0;
    public String brand = "";
    public String unitId = "";
    public double realStock = 0;
    public double volume = 0;
    public double height = 0;
    public double costValue = 0;
    public double commission = 0;
    public long timestamp  = 0;
    public boolean active = false;
    public String technicalData = "";
    public double netWeight = 0;
    public double grossWeight = 0;

    /**
     * Copies a subset of Product and leaves margin, netWeight and grossWeight unchanged. webId
     * takes product.localCode and code takes product.description. active and hasGrid follow
     * isActiveStatus (the com_grade column), so only status "S" gives true.
     */
    public void copyFrom(Product product) {
        id = product.id;
        webId = product.localCode;
        code = product.description;
        reference = product.reference;
        supplierReference = product.supplierReference;
        salePrice = product.salePrice;
        brand = product.brandName;
        unitId = product.unitId;
        realStock = product.realStock;
        volume = product.volume;
        height = product.height;
        timestamp = product.timestamp;
        technicalData = product.technicalData;
        costValue = product.cost;
        commission = product.commissionPercent;
        active = product.isActiveStatus();
        hasGrid = product.isActiveStatus();
    }

    public ProductSnapshot() {
    }

    public boolean hasSource() {
        return this.source != null;
    }
}
