/*
 * Models one order line and derives its money values from its inputs. A line is priced with
 * setPrices or bindOrder, which put the sale price plus any flex amount into unitPrice.
 * recalculate then fills grossValue, the discount, totalValue, commissionValue, profitValue,
 * profitPercent and finalValue in that order, because each later value reads the earlier ones.
 * toJson and fromJson move the full record, nested grades included, under short keys.
 * toRoundedJson and toWebJson write truncated subsets and look the product up through the database
 * helper. copyFrom and the long constructor load an item from another item or from explicit
 * values.
 */
package app.sales.db;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppUtils;
import app.util.DecimalMath;

public class OrderItem3 {

    public long itemId;
    public long orderId;
    public long materialId;
    public long userId;
    public long priceTableId ;

    public double quantity;
    public double unitPrice;
    /**
     * Set by recalculate to quantity times unitPrice, rounded to 2 places; every discount,
     * commission and profit figure below is derived from it.
     */
    public double grossValue;
    /**
     * Starts at 1. None of the shown calculations, copies or JSON methods read or write it.
     */
    public double factor;

    /**
     * recalculate treats "V" as a value-driven discount and derives the percent from
     * discountValue. Any other value, including the default "P", derives discountValue from
     * discountPercent.
     */
    public String discountType;
    public double discountPercent;
    public double discountValue;

    public double generalDiscountPercent;
    public double generalDiscountValue;

    /**
     * recalculate sets this to grossValue plus surchargeValue minus discountValue.
     */
    public double totalValue;
    /**
     * recalculate sets this to totalValue plus freight, insurance and the general surcharge, minus
     * the general discount.
     */
    public double finalValue;

    public String note;
    public String internalNote;

    public int sequence;

    public double freightValue;
    public double insuranceValue;

    public double surchargeValue;
    public double generalSurchargeValue;

    public double salePrice;
    /**
     * Added to salePrice to form unitPrice; recalculate multiplies it by quantity to get
     * flexValue.
     */
    public double flexUnitValue;
    public double flexValue;

    public String commissionType;
    public double commissionBase;
    public double commissionPercent;
    public double commissionValue;

    public String costType;
    public double unitCost;
    public double totalCost;
    public double profitPercent;
    public double profitValue;

    public String externalItemId;
    public String externalAgentId;
    public String externalServiceId;
    public String externalOrderId;
    public String externalMaterialId;

    public String revision;

    /**
     * Both shown constructors leave this null, and copyFrom does not touch it.
     * compareMissingProductLast orders items by whether it is null.
     */
    public Product material;
    public List<OrderGrade> grades;
    public List<ProductGrade> extras;

    /**
     * Kept by bindOrder. copyFrom and the JSON methods do not carry it over.
     */
    public ProductSnapshot order;

    /**
     * Written at the start of every recalculate call. When true, the profit step leaves freight
     * and insurance out, but finalValue still adds them.
     */
    public boolean freightExcluded;

    /**
     * Strings start empty and both lists start empty rather than null, so copyFrom, fromJson and
     * toJson can iterate the lists and serialize the strings without null checks.
     */
    public OrderItem3() {
        this.itemId = 0;
        this.orderId = 0;
        this.materialId = 0;
        this.userId = 0;
        this.priceTableId = 0;
        this.quantity = 0;
        this.unitPrice = 0;
        this.grossValue = 0;
        this.factor = 1;
        this.discountType = "P";
        this.discountPercent = 0;
        this.discountValue = 0;
        this.generalDiscountPercent = 0;
        this.generalDiscountValue = 0;
        this.totalValue = 0;
        this.finalValue = 0;
        this.note = "";
        this.internalNote = "";
        this.sequence = 0;
        this.freightValue = 0;
        this.insuranceValue = 0;
        this.surchargeValue = 0;
        this.generalSurchargeValue = 0;
        this.salePrice = 0;
        this.flexUnitValue = 0;
        this.flexValue = 0;
        this.commissionType = "";
        this.commissionBase = 0;
        this.commissionPercent = 0;
        this.commissionValue = 0;
        this.costType = "";
        this.unitCost = 0;
        this.totalCost = 0;
        this.profitPercent = 0;
        this.profitValue = 0;
        this.externalItemId = "";
        this.externalAgentId = "";
        this.externalServiceId = "";
        this.externalOrderId = "";
        this.externalMaterialId = "";
        this.revision = "";
        this.grades = new ArrayList<>();
        this.extras = new ArrayList<>();
        this.material = null;
    }

    /**
     * For sorting by product: an item whose product could not be loaded comes after one that has
     * it. Returns 0 when both or neither have one.
     */
    public static int compareMissingProductLast(OrderItem3 one, OrderItem3 two) {
        // Boolean.compare(false, true) is -1, so an item that has its product sorts before one
        // whose material is null.
        return Boolean.compare(one.material == null, two.material == null);
    }

    /**
     * Overwrites this item's stored values with those of another. factor, material, extras, the
     * product snapshot and freightExcluded keep their current values.
     */
    public void copyFrom(OrderItem3 order) {
        this.itemId = order.itemId;
        this.orderId = order.orderId;
        this.materialId = order.materialId;
        this.userId = order.userId;
        this.priceTableId = order.priceTableId;
        this.quantity = order.quantity;
        this.unitPrice = order.unitPrice;
        this.grossValue = order.grossValue;
        this.discountType = order.discountType;
        this.discountPercent = order.discountPercent;
        this.discountValue = order.discountValue;
        this.generalDiscountPercent = order.generalDiscountPercent;
        this.generalDiscountValue = order.generalDiscountValue;
        this.totalValue = order.totalValue;
        this.note = order.note;
        this.internalNote = order.internalNote;
        this.sequence = order.sequence;
        this.commissionType = order.commissionType;
        this.commissionBase = order.commissionBase;
        this.commissionPercent = order.commissionPercent;
        this.commissionValue = order.commissionValue;
        this.costType = order.costType;
        this.unitCost = order.unitCost;
        this.totalCost = order.totalCost;
        this.profitPercent = order.profitPercent;
        this.profitValue = order.profitValue;
        this.finalValue = order.finalValue;
        this.externalItemId = order.externalItemId;
        this.externalAgentId = order.externalAgentId;
        this.externalServiceId = order.externalServiceId;
        this.externalOrderId = order.externalOrderId;
        this.externalMaterialId = order.externalMaterialId;
        this.revision = order.revision;
        this.freightValue = order.freightValue;
        this.insuranceValue = order.insuranceValue;
        this.surchargeValue = order.surchargeValue;
        this.generalSurchargeValue = order.generalSurchargeValue;
        this.salePrice = order.salePrice;
        this.flexUnitValue = order.flexUnitValue;
        this.flexValue = order.flexValue;

        // The list is cleared first, so copying twice does not duplicate grades. Each grade is
        // rebuilt as a new OrderGrade, so changing a copied grade's fields leaves the source
        // item's grade unchanged.
        this.grades.clear();
        for (OrderGrade g: order.grades) {
            OrderGrade copy = new OrderGrade();
            copy.gradeId = g.gradeId;
            copy.itemId = g.itemId;
            copy.orderId = g.orderId;
            copy.materialId = g.materialId;
            copy.matGradeId = g.matGradeId;
            copy.itemName = g.itemName;
            copy.quantity = g.quantity;
            copy.note = g.note;
            copy.order = g.order;
            copy.gradeUid = g.gradeUid;
            copy.revision = g.revision;
            this.grades.add(copy);
        }
    }

    /**
     * Prices the line from a snapshot with zero flex, so unitPrice equals the snapshot's sale
     * price. grossValue and the other totals keep their old values until recalculate runs.
     */
    public void bindOrder(ProductSnapshot order) {
        this.materialId = order.id;
        this.setPrices(order.salePrice, 0.0);
        this.unitCost = order.costValue;
        this.commissionPercent = order.commission;
        this.order = order;
    }

    /**
     * With autoApplyDiscount true, only unitPrice, flexValue and grossValue are refreshed and the
     * rest of the computed fields are left as they were.
     */
    public void recalculate(boolean autoApplyDiscount, boolean ignoreFreight) {
        this.freightExcluded = ignoreFreight;

        BigDecimal salePrice = BigDecimal.ZERO;

        // Summing through BigDecimal.valueOf keeps decimal results exact, so salePrice 10 plus
        // flex 0.5 gives unitPrice 10.5 without binary double artifacts.
        for (double value : new double[]{this.salePrice, this.flexUnitValue}) {
            salePrice = salePrice.add(BigDecimal.valueOf(value));
        }

        this.unitPrice = salePrice.doubleValue();

        // For quantity 3 and flex 0.5, flexValue is 1.5. With unitPrice 10.5, grossValue is 31.5.
        this.flexValue = DecimalMath.round(
                DecimalMath.multiply(this.quantity, this.flexUnitValue),
                2);

        this.grossValue = DecimalMath.round(
                DecimalMath.multiply(this.quantity, this.unitPrice),
                2);

        if (!autoApplyDiscount) {
            double discountPercent = this.discountPercent;
            double discountValue = this.discountValue;

            boolean reverseDiscount = this.discountType.equals("V");


            // Sanitiza os parâmetros
            try {
                // Caps the percent at 100 before it is used.
                if (discountPercent > 100.0) discountPercent = 100.0;
            } catch (Exception ignored) {
                discountPercent = 0;
            }

            // A value discount can never exceed the gross. With gross 31.5, a discountValue of 40
            // becomes 31.5, and the "V" branch below then sets the percent to 100.
            if (discountValue > this.grossValue)
                discountValue = this.grossValue;

            // Value-driven: with gross 31.5 and value 5, the percent becomes round(500 / 31.5, 2)
            // = 15.87. A zero gross gives a 0 percent instead of dividing by zero.
            if (reverseDiscount) {
                if (discountValue >= this.grossValue) {
                    discountPercent = 100.0;
                } else {
                    if (this.grossValue == 0) {
                        discountPercent = 0.0;
                    }
                    else {
                        discountPercent = AppUtils.round(discountValue * 100 / this.grossValue, 2);
                    }
                }
            } else {
                // Percent-driven: with gross 31.5 and 10 percent, discountValue becomes
                // round(3.15, 2) = 3.15. A zero gross forces the value to 0.
                if (this.grossValue == 0) {
                    discountValue = 0.0;
                }
                else {
                    discountValue = AppUtils.round(this.grossValue * discountPercent / 100, 2);
                }
            }

            this.discountPercent = discountPercent;
            this.discountValue = discountValue;

            this.surchargeValue = this.surchargeValue;

            if (this.grossValue != 0) {
                double surchargePercent = DecimalMath.round(
                        DecimalMath.multiplyDivide(this.surchargeValue, 100.0, this.grossValue),
                        2
                );
            }

            // With gross 31.5, no surcharge and discount 3.15, totalValue is 28.35.
            BigDecimal totalValue = BigDecimal.ZERO;

            for (double value : new double[]{this.grossValue, this.surchargeValue}) {
                totalValue = totalValue.add(BigDecimal.valueOf(value));
            }
            for (double value : new double[]{this.discountValue}) {
                totalValue = totalValue.subtract(BigDecimal.valueOf(value));
            }

            this.totalValue = totalValue.doubleValue();

            // Only a positive percent recomputes commission. Otherwise commissionBase and
            // commissionValue keep their earlier values, and those still feed the profit below.
            // Example: total 28.35, no general discount and 5 percent give a commission of
            // round(1.4175, 2) = 1.42.
            if (this.commissionPercent > 0.0) {
                this.commissionBase = DecimalMath.subtract(this.totalValue, this.generalDiscountValue);
                this.commissionValue = DecimalMath.round(
                        DecimalMath.multiplyDivide(this.commissionBase, this.commissionPercent, 100.0),
                        2
                );
            }

            // A zero or negative unit price reports no profit and leaves totalCost as it was.
            if (this.unitPrice <= 0) {
                this.profitValue = 0;
                this.profitPercent = 0;
            } else {
                // For unit cost 6 and quantity 3, totalCost is 18.
                this.totalCost = DecimalMath.multiply(this.unitCost, this.quantity);

                double valueToSubtract = 0.0;

                // Freight and insurance reduce profit unless recalculate was called with
                // ignoreFreight true.
                if (!this.freightExcluded) {
                    BigDecimal feeSum = BigDecimal.ZERO;

                    for (double value : new double[]{this.freightValue, this.insuranceValue}) {
                        feeSum = feeSum.add(BigDecimal.valueOf(value));
                    }

                    valueToSubtract = feeSum.doubleValue();
                }

                // Profit is the total plus general surcharge, minus freight and insurance (unless
                // excluded), general discount, cost and commission, rounded half-up to 2 places.
                // Example: 28.35 - 2 freight - 18 - 1.42 = 6.93.
                BigDecimal profitBase = BigDecimal.ZERO;
                for (double value : new double[]{this.totalValue, this.generalSurchargeValue}) {
                    profitBase = profitBase.add(BigDecimal.valueOf(value));
                }
                for (double value : new double[]{valueToSubtract, this.generalDiscountValue, this.totalCost, this.commissionValue}) {
                    profitBase = profitBase.subtract(BigDecimal.valueOf(value));
                }

                this.profitValue = profitBase.setScale(2, RoundingMode.HALF_UP).doubleValue();
                // Profit percent is relative to cost, so 6.93 on a cost of 18 gives 38.5. A zero
                // cost reports 100 instead of dividing by zero.
                if (this.totalCost == 0) {
                    this.profitPercent = 100.0;
                }
                else {
                    this.profitPercent = DecimalMath.round(
                            DecimalMath.multiplyDivide(this.profitValue, 100.0, this.totalCost),
                            2
                    );
                }
            }

            // Freight and insurance are always added here, whatever freightExcluded is. Example:
            // total 28.35 plus freight 2 gives finalValue 30.35.
            BigDecimal finalBase = BigDecimal.ZERO;
            for (double value : new double[]{this.totalValue, this.freightValue, this.insuranceValue, this.generalSurchargeValue}) {
                finalBase = finalBase.add(BigDecimal.valueOf(value));
            }
            for (double value : new double[]{this.generalDiscountValue}) {
                finalBase = finalBase.subtract(BigDecimal.valueOf(value));
            }

            this.finalValue = finalBase.doubleValue();
        }
    }

    /**
     * Writes every stored value, including ids, external ids, the revision and the discount type.
     * Each grade is serialized through its own toJson into the "grade" array.
     */
    public JSONObject toJson() {
        JSONObject record = new JSONObject();

        try {
            record.put("idpeditem", this.itemId);
            record.put("idpedido", this.orderId);
            record.put("idmaterial", this.materialId);
            record.put("idusuario", this.userId);
            record.put("idtabpreco", this.priceTableId);

            record.put("qtde", this.quantity);
            record.put("vlr_unit", this.unitPrice);
            record.put("vlr_bruto", this.grossValue);

            record.put("perc_desc", this.discountPercent);
            record.put("vlr_desc", this.discountValue);
            record.put("vlr_desc_geral", this.generalDiscountValue);
            record.put("perc_desc_geral", this.generalDiscountPercent);
            record.put("vlr_total", this.totalValue);

            record.put("vlr_bruto", this.grossValue);
            record.put("perc_desc", this.discountPercent);
            record.put("vlr_desc", this.discountValue);
            record.put("vlr_total", this.totalValue);

            record.put("obs", this.note);
            record.put("obs_interna", this.internalNote);
            record.put("ordem", this.sequence);

            record.put("tipo_comissao", this.commissionType);
            record.put("vlr_bc_comissao", this.commissionBase);
            record.put("perc_comissao", this.commissionPercent);
            record.put("vlr_comissao", this.commissionValue);

            record.put("tipo_custo", this.costType);
            record.put("vlr_custo_unit", this.unitCost);
            record.put("vlr_custo", this.totalCost);

            record.put("perc_lucro", this.profitPercent);
            record.put("vlr_lucro", this.profitValue);
            record.put("vlr_final", this.finalValue);

            record.put("sidpeditem", this.externalItemId);
            record.put("sidag", this.externalAgentId);
            record.put("sidat", this.externalServiceId);
            record.put("sidpedido", this.externalOrderId);
            record.put("sidmaterial", this.externalMaterialId);
            record.put("_rev", this.revision);

            record.put("tipo_desconto", this.discountType);

            record.put("vlr_frete", this.freightValue);
            record.put("vlr_seguro", this.insuranceValue);

            record.put("vlr_acresc", this.surchargeValue);
            record.put("vlr_acresc_geral", this.generalSurchargeValue);

            record.put("preco_venda", this.salePrice);
            record.put("vlr_flex_unit", this.flexUnitValue);
            record.put("vlr_flex", this.flexValue);

            JSONArray grades = new JSONArray();
            for (int i = 0; i < this.grades.size(); i++) {
                OrderGrade grade = this.grades.get(i);
                grades.put(grade.toJson());
            }

            record.put("grade", grades);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return record;
    }

    /**
     * Writes no internal ids, no revision and no grades. If externalMaterialId is empty, it is
     * filled from the product's locationCode as a side effect on this item.
     */
    @Deprecated
    public JSONObject toRoundedJson(DatabaseHelper db) {
        JSONObject record = new JSONObject();

        try {
            // Quantities, unit values, percentages and costs are truncated to 4 decimals and money
            // amounts to 2. Freight, insurance, surcharges and the price fields are written
            // untruncated.
            record.put("qtde", AppUtils.truncateDecimal(this.quantity, 4));
            record.put("vlr_unit", AppUtils.truncateDecimal(this.unitPrice, 4));
            record.put("vlr_bruto", AppUtils.truncateDecimal(this.grossValue, 2));

            record.put("perc_desc", AppUtils.truncateDecimal(this.discountPercent, 4));
            record.put("vlr_desc", AppUtils.truncateDecimal(this.discountValue, 2));
            record.put("vlr_desc_geral", AppUtils.truncateDecimal(this.generalDiscountValue, 2));
            record.put("perc_desc_geral", AppUtils.truncateDecimal(this.generalDiscountPercent, 4));
            record.put("vlr_total", AppUtils.truncateDecimal(this.totalValue, 2));

            record.put("vlr_bruto", AppUtils.truncateDecimal(this.grossValue, 2));
            record.put("perc_desc", AppUtils.truncateDecimal(this.discountPercent, 4));
            record.put("vlr_desc", AppUtils.truncateDecimal(this.discountValue, 2));

            record.put("tipo_comissao", this.commissionType);
            record.put("vlr_bc_comissao", AppUtils.truncateDecimal(this.commissionBase, 2));
            record.put("perc_comissao", AppUtils.truncateDecimal(this.commissionPercent, 4));
            record.put("vlr_comissao", AppUtils.truncateDecimal(this.commissionValue, 2));

            record.put("tipo_custo", this.costType);
            record.put("vlr_custo_unit", AppUtils.truncateDecimal(this.unitCost, 4));
            record.put("vlr_custo", AppUtils.truncateDecimal(this.totalCost, 4));

            record.put("perc_lucro", AppUtils.truncateDecimal(this.profitPercent, 4));
            record.put("vlr_lucro", AppUtils.truncateDecimal(this.profitValue, 2));
            record.put("vlr_final", AppUtils.truncateDecimal(this.finalValue, 2));

            record.put("obs", this.note);
            record.put("obs_interna", this.internalNote);
            record.put("ordem", this.sequence);

            record.put("vlr_frete", this.freightValue);
            record.put("vlr_seguro", this.insuranceValue);

            record.put("vlr_acresc", this.surchargeValue);
            record.put("vlr_acresc_geral", this.generalSurchargeValue);

            record.put("preco_venda", this.salePrice);
            record.put("vlr_flex_unit", this.flexUnitValue);
            record.put("vlr_flex", this.flexValue);

            // Needs db.getProduct to return a product for this materialId whenever the external id
            // is empty.
            if (this.externalMaterialId.isEmpty()) {
                this.externalMaterialId = db.getProduct(this.materialId).locationCode;
            }

            record.put("sidpeditem", this.externalItemId);
            record.put("sidpedido", this.externalOrderId);
            record.put("sidag", this.externalAgentId);
            record.put("sidat", this.externalServiceId);
            record.put("sidmaterial", this.externalMaterialId);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return record;
    }

    /**
     * Writes the same truncated values as toRoundedJson but no external ids. The material keys are
     * taken from the product in the database rather than from this item.
     */
    public JSONObject toWebJson(DatabaseHelper db) {
        JSONObject record = new JSONObject();

        try {
            record.put("qtde", AppUtils.truncateDecimal(this.quantity, 4));
            record.put("vlr_unit", AppUtils.truncateDecimal(this.unitPrice, 4));
            record.put("vlr_bruto", AppUtils.truncateDecimal(this.grossValue, 2));

            record.put("perc_desc", AppUtils.truncateDecimal(this.discountPercent, 4));
            record.put("vlr_desc", AppUtils.truncateDecimal(this.discountValue, 2));
            record.put("vlr_desc_geral", AppUtils.truncateDecimal(this.generalDiscountValue, 2));
            record.put("perc_desc_geral", AppUtils.truncateDecimal(this.generalDiscountPercent, 4));
            record.put("vlr_total", AppUtils.truncateDecimal(this.totalValue, 2));

            record.put("vlr_bruto", AppUtils.truncateDecimal(this.grossValue, 2));
            record.put("perc_desc", AppUtils.truncateDecimal(this.discountPercent, 4));
            record.put("vlr_desc", AppUtils.truncateDecimal(this.discountValue, 2));

            record.put("tipo_comissao", this.commissionType);
            record.put("vlr_bc_comissao", AppUtils.truncateDecimal(this.commissionBase, 2));
            record.put("perc_comissao", AppUtils.truncateDecimal(this.commissionPercent, 4));
            record.put("vlr_comissao", AppUtils.truncateDecimal(this.commissionValue, 2));

            record.put("tipo_custo", this.costType);
            record.put("vlr_custo_unit", AppUtils.truncateDecimal(this.unitCost, 4));
            record.put("vlr_custo", AppUtils.truncateDecimal(this.totalCost, 4));

            record.put("perc_lucro", AppUtils.truncateDecimal(this.profitPercent, 4));
            record.put("vlr_lucro", AppUtils.truncateDecimal(this.profitValue, 2));
            record.put("vlr_final", AppUtils.truncateDecimal(this.finalValue, 2));

            record.put("obs", this.note);
            record.put("obs_interna", this.internalNote);
            record.put("ordem", this.sequence);

            record.put("vlr_frete", this.freightValue);
            record.put("vlr_seguro", this.insuranceValue);

            record.put("vlr_acresc", this.surchargeValue);
            record.put("vlr_acresc_geral", this.generalSurchargeValue);

            record.put("preco_venda", this.salePrice);
            record.put("vlr_flex_unit", this.flexUnitValue);
            record.put("vlr_flex", this.flexValue);

            // If no product is found for materialId, neither "sidmaterial" nor "idmaterial" is
            // written.
            Product product = db.getProduct(this.materialId);
            if (product != null) {
                record.put("sidmaterial", product.reference);
                record.put("idmaterial", product.webId);
            }

            // Always sent as 0.
            record.put("idpeditem_web", 0);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return record;
    }

    /**
     * Reads the layout that toJson writes. org.json getters throw when a key is missing or has the
     * wrong type. That exception is caught, so fields read before the failing key are updated,
     * later ones keep their previous values, and the return value is null only when the string
     * itself cannot be parsed.
     */
    public JSONObject fromJson(String json) {
        JSONObject record = null;

        try {
            record = new JSONObject(json);

            this.itemId = record.getLong("idpeditem");
            this.orderId = record.getLong("idpedido");
            this.materialId = record.getLong("idmaterial");

            this.userId = record.getLong("idusuario");
            this.priceTableId = record.getLong("idtabpreco");

            this.quantity = record.getDouble("qtde");
            this.unitPrice = record.getDouble("vlr_unit");
            this.grossValue = record.getDouble("vlr_bruto");

            this.discountPercent = record.getDouble("perc_desc");
            this.discountValue = record.getDouble("vlr_desc");
            this.generalDiscountValue = record.getDouble("vlr_desc_geral");
            this.generalDiscountPercent = record.getDouble("perc_desc_geral");
            this.totalValue = record.getDouble("vlr_total");

            this.commissionType = record.getString("tipo_comissao");
            this.commissionBase = record.getDouble("vlr_bc_comissao");
            this.commissionPercent = record.getDouble("perc_comissao");
            this.commissionValue = record.getDouble("vlr_comissao");

            this.costType = record.getString("tipo_custo");
            this.unitCost = record.getDouble("vlr_custo_unit");
            this.totalCost = record.getDouble("vlr_custo");

            this.profitPercent = record.getDouble("perc_lucro");
            this.profitValue = record.getDouble("vlr_lucro");
            this.finalValue = record.getDouble("vlr_final");

            this.note = record.getString("obs");
            this.internalNote = record.getString("obs_interna");
            this.sequence = record.getInt("ordem");

            this.externalItemId = record.getString("sidpeditem");
            this.externalAgentId = record.getString("sidag");
            this.externalServiceId = record.getString("sidat");
            this.externalOrderId = record.getString("sidpedido");
            this.externalMaterialId = record.getString("sidmaterial");
            this.revision = record.getString("_rev");

            this.discountType = record.getString("tipo_desconto");

            this.freightValue = record.getDouble("vlr_frete");
            this.insuranceValue = record.getDouble("vlr_seguro");

            this.surchargeValue = record.getDouble("vlr_acresc");
            this.generalSurchargeValue = record.getDouble("vlr_acresc_geral");

            this.salePrice =  record.getDouble("preco_venda");
            this.flexUnitValue = record.getDouble("vlr_flex_unit");
            this.flexValue = record.getDouble("vlr_flex");

            // Grades are cleared only once every scalar key before "grade" has been read
            // successfully. Each element is then rebuilt through OrderGrade.fromJson.
            this.grades.clear();

            JSONArray grades = record.getJSONArray("grade");
            for (int i = 0; i < grades.length(); i++) {
                JSONObject obj = grades.getJSONObject(i);
                OrderGrade grade = new OrderGrade();
                grade.fromJson(obj);
                this.grades.add(grade);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return record;
    }

    /**
     * Stores both prices and sets unitPrice to their exact decimal sum, for example 10 + 0.5 =
     * 10.5. grossValue and the totals change only when recalculate runs.
     */
    public void setPrices(double venda, double flex) {
        this.salePrice = venda;
        this.flexUnitValue = flex;

        BigDecimal salePrice = BigDecimal.ZERO;

        for (double value : new double[]{this.salePrice, this.flexUnitValue}) {
            salePrice = salePrice.add(BigDecimal.valueOf(value));
        }

        this.unitPrice =  salePrice.doubleValue();
    }

    public OrderItem3(Product material, long itemId, long orderId, long materialId, long userId, long priceTableId,
                      double quantity, double unitPrice, double grossValue, String discountType, double discountPercent,
                      double discountValue, double generalDiscountPercent, double generalDiscountValue, double totalValue,
                      double finalValue, String note, String internalNote, int sequence, String commissionType,
                      double commissionBase, double commissionPercent, double commissionValue, String costType,
                      double unitCost, double totalCost, double profitPercent, double profitValue, String externalItemId,
                      String externalAgentId, String externalServiceId, String externalOrderId,
                      String externalMaterialId, String revision, double freightValue, double insuranceValue,
                      double surchargeValue, double generalSurchargeValue, double salePrice, double flexUnitValue,
                      double flexValue) {
        // Chaining to the no-argument constructor creates the grades and extras lists and leaves
        // factor at 1, because no argument sets them.
        this();
        // the product argument is not kept
        this.material = null;
        this.itemId = itemId;
        this.orderId = orderId;
        this.materialId = materialId;
        this.userId = userId;
        this.priceTableId = priceTableId;
        this.quantity = quantity;
        this.unitPrice = unitPrice;
        this.grossValue = grossValue;
        this.discountType = discountType;
        this.discountPercent = discountPercent;
        this.discountValue = discountValue;
        this.generalDiscountPercent = generalDiscountPercent;
        this.generalDiscountValue = generalDiscountValue;
        this.totalValue = totalValue;
        this.finalValue = finalValue;
        this.note = note;
        this.internalNote = internalNote;
        this.sequence = sequence;
        this.commissionType = commissionType;
        this.commissionBase = commissionBase;
        this.commissionPercent = commissionPercent;
        this.commissionValue = commissionValue;
        this.costType = costType;
        this.unitCost = unitCost;
        this.totalCost = totalCost;
        this.profitPercent = profitPercent;
        this.profitValue = profitValue;
        this.externalItemId = externalItemId;
        this.externalAgentId = externalAgentId;
        this.externalServiceId = externalServiceId;
        this.externalOrderId = externalOrderId;
        this.externalMaterialId = externalMaterialId;
        this.revision = revision;
        this.freightValue = freightValue;
        this.insuranceValue = insuranceValue;
        this.surchargeValue = surchargeValue;
        this.generalSurchargeValue = generalSurchargeValue;
        this.salePrice = salePrice;
        this.flexUnitValue = flexUnitValue;
        this.flexValue = flexValue;
    }
}
