/*
 * Holds one sales order: its header values, its items, its custom field values and the related
 * company, seller, payment method and payment terms. recalculate() rebuilds the order totals from
 * the items. It reads each item's product through the DatabaseHelper singleton and spreads the
 * order-level freight, insurance, discount and surcharge over the items in proportion to their
 * gross value. It runs OrderItem3.recalculate twice, once before the shares are known and once
 * after. toJson and fromJson serialize the in-memory order for local use. toWebJson builds an
 * outgoing payload, reloading items, fields, titles and related records from the database by
 * orderId. The nested OrderUtil keeps static totals that every caller shares.
 */
package app.sales.db;

import android.content.Context;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.sales.ui.ChangeNotifier;
import app.ui.AppHelpers;
import app.util.AppDate;
import app.util.AppUtils;
import app.util.DecimalMath;
import app.util.LengthLimitedJson;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Order2 {
    // Columns read and written by DatabaseHelper.
    public int loadId;
    public String revWeb = "";
    public String webOrderNumber = "";
    public int stageId;
    public String sidAG = "";
    public String sidAT = "";

    // ---------------------------------------------------------------------------------------
    // Fields
    // ---------------------------------------------------------------------------------------
    public int stage;
    /**
     * A ChangeNotifier is created for each new instance. copy() does not carry it over, so
     * observers registered on one order are not notified about its copy.
     */
    public Observable listeners = new ChangeNotifier();
    public long orderId;
    public long userId;
    public String orderNumber;
    public AppDate orderDate;
    public long companyId;
    public long priceTableId;
    public int branchId;
    public long sellerId;
    public long paymentTermsId;
    public long chargeId;
    public double grossValue;
    public double discountPercent;
    public double discountValue;
    public double unitDiscountValue;
    public double surchargeValue;
    public double totalValue;
    public AppDate registerDate;
    public String notes;
    public String draftFlag;
    /**
     * recalculate reads this field. With "V" the stored discountValue is fixed and discountPercent
     * is derived from it. Any other value, including the default "P", makes discountPercent drive
     * discountValue.
     */
    public String discountType;
    @Deprecated
    public String transmittedFlag;
    @Deprecated
    public String legacyTransmitted;
    public long companyTransportId;
    public double freightValue;
    public String purchaseOrderNumber;
    public AppDate deliveryDate;
    public double grossWeight;
    public double netWeight;
    public double volumes;
    public double unitQuantity;
    public double costValue;
    public double profitPercent;
    public double profitValue;
    public double commissionValue;
    public double unitSurchargeValue;
    public double insuranceValue;
    public double flexValue;
    /**
     * Works like discountType but for the surcharge. "V" keeps surchargeValue and derives
     * surchargePercent; anything else derives the value from the percent.
     */
    public String surchargeType;
    public double surchargePercent;
    /**
     * isOrderTypeOpen matches "O". isOrderTypePending matches "P" or an empty string, so the
     * default "P" counts as pending.
     */
    public String orderType;
    /**
     * statusIcon maps "AB", "FA" and "CA" to drawables, and isCanceled tests for "CA". Any other
     * code gets no icon.
     */
    public String statusCode;
    public String freightStatus;
    /**
     * hasFreight() is false only for "C". In that case recalculate adds freightValue and
     * insuranceValue to totalValue; for every other type they are left out of the total.
     */
    public String freightType;
    public String archivedFlag;
    public String emailSentStatus;
    public String emailReadStatus;
    public AppDate emailSentDate;
    public String emailId;
    public String emailRepStatus;
    public AppDate emailRepDate;
    public String sidBase;
    public String sidAgent;
    public String sidAgency;
    public String sidGt;
    public String sidOrder;
    public String sidAlt;
    public String sidCompany;
    public int typeCode;
    public int slotCode;
    /**
     * The parameterized constructor fills this from its tabpreco_sid argument. isWebSynced treats
     * any value above zero as synced.
     */
    public long transmittedId;
    /**
     * hasWebLink treats any value above zero as linked. The parameterized constructor fills it
     * from ped_idpedido_web.
     */
    public long webLinkId;
    public long reserved;
    public int webOrderId;
    public String extra;
    public String webRevision;
    /**
     * isWebTransmitted tests for "TC". hasWebTransmitStatus is true for any non-empty value.
     * transmitStatusIcon maps the pending and confirmed codes for transmitted, deleted and
     * canceled orders.
     */
    public String webTransmitStatus;
    public String webTransmitMessage;
    /**
     * Both constructors set this to an empty list, and fromJson clears it rather than replacing
     * it. recalculate and copy depend on it never being null.
     */
    public List<OrderItem3> items;
    public List<BillTitle> titles;
    public List<OrderFieldValue> fields;
    /**
     * Null until a caller assigns it. toWebJson overwrites it, together with charge and
     * paymentTerms, with freshly loaded database records.
     */
    public Company2 company;
    public Company2 spareCompany;
    public PaymentMethod charge;
    public PaymentTerm paymentTerms;
    public Seller seller;
    /**
     * Unlike items, titles and fields, this list starts as null, so callers must check it before
     * iterating.
     */
    public List<PaymentSettlement> payments;

    // ---------------------------------------------------------------------------------------
    // Class Members
    // ---------------------------------------------------------------------------------------
    public static class OrderUtil {
        /**
         * These statics are shared by every caller in the process. One collect call overwrites the
         * results of the previous one, and collected stays true once any collect has run.
         */
        public static boolean collected = false;
        public static int itemCount = 0;
        public static double totalQty = 0;
        public static double totalValue = 0;

        /**
         * Zeroes the running totals before summing, so repeated calls do not accumulate. An empty
         * list gives itemCount 0 and zero totals and still sets collected.
         */
        public static void collect(List<OrderItem3> items) {
            totalQty = 0;
            totalValue = 0;
            itemCount = items.size();

            for (OrderItem3 item : items) {
                totalQty += item.grossValue;
                totalValue += item.quantity;
            }

            collected = true;
        }

        /**
         * Throws AssertionError until collect has run at least once. After that it returns the
         * count from the most recent collect, whichever list that was.
         */
        public static int getItemCount() {
            if (!collected) throw new AssertionError("Pedido.Util not collected.");
            return itemCount;
        }

        /**
         * Zeroes the order's money totals and every price, discount, surcharge, commission, cost,
         * profit, freight, insurance and flex field of each given item. Item quantities and the
         * order's weight, volume, percent and type fields are left as they are. A later
         * recalculate rebuilds the cleared values.
         */
        public static void resetTotals(Order2 pedido, List<OrderItem3> items) {
            pedido.grossValue = 0;
            pedido.discountPercent = 0;
            pedido.discountValue = 0;
            pedido.unitDiscountValue = 0;
            pedido.totalValue = 0;
            pedido.freightValue = 0;
            pedido.insuranceValue = 0;
            pedido.surchargeValue = 0;
            pedido.unitSurchargeValue = 0;
            pedido.costValue = 0;
            pedido.profitValue = 0;
            pedido.commissionValue = 0;
            pedido.unitSurchargeValue = 0;
            pedido.flexValue = 0;

            // The list passed in is used as given. It need not be pedido.items, so pass that list
            // if the order's own items must be cleared too.
            for (OrderItem3 item : items) {
                item.unitPrice = 0;
                item.grossValue = 0;
                item.discountPercent = 0;
                item.discountValue = 0;
                item.generalDiscountPercent = 0;
                item.generalDiscountValue = 0;
                item.salePrice = 0;
                item.totalValue = 0;
                item.commissionPercent = 0;
                item.commissionValue = 0;
                item.commissionBase = 0;
                item.unitCost = 0;
                item.totalCost = 0;
                item.profitPercent = 0;
                item.profitValue = 0;
                item.finalValue = 0;
                item.freightValue = 0;
                item.insuranceValue = 0;
                item.surchargeValue = 0;
                item.generalSurchargeValue = 0;
                item.salePrice = 0;
                item.flexUnitValue = 0;
                item.flexValue = 0;
            }
        }
    }

    // ---------------------------------------------------------------------------------------
    // Constructors
    // ---------------------------------------------------------------------------------------
    public Order2() {
        // Sets every field to a non-null default: "N" for yes/no flags, "P" for discount,
        // surcharge and order type, "SF" and "C" for freight status and type, and new AppDate
        // instances for dates. Related objects and payments stay null.
        orderId = 0;
        userId = 0;
        orderNumber = "";
        orderDate = new AppDate();
        companyId = 0;
        priceTableId = 0;
        branchId = 0;
        sellerId = 0;
        paymentTermsId = 0;
        chargeId = 0;
        grossValue = 0;
        discountPercent = 0;
        discountValue = 0;
        unitDiscountValue = 0;
        surchargeValue = 0;
        totalValue = 0;
        registerDate = new AppDate();
        notes = "";
        draftFlag = "N";
        discountType = "P";
        transmittedFlag = "N";
        legacyTransmitted = "";
        companyTransportId = 0;
        freightValue = 0;
        purchaseOrderNumber = "";
        deliveryDate = new AppDate();
        grossWeight = 0;
        netWeight = 0;
        volumes = 0;
        unitQuantity = 0;
        costValue = 0;
        profitPercent = 0;
        profitValue = 0;
        commissionValue = 0;
        unitSurchargeValue = 0;
        insuranceValue = 0;
        flexValue = 0;
        surchargeType = "P";
        surchargePercent = 0;
        orderType = "P";
        statusCode = "";
        freightStatus = "SF";
        freightType = "C";
        archivedFlag = "N";
        emailSentStatus = "N";
        emailReadStatus = "N";
        emailSentDate = new AppDate();
        emailId = "";
        emailRepStatus = "N";
        emailRepDate = new AppDate();
        sidBase = "";
        sidAgent = "";
        sidAgency = "";
        sidGt = "";
        sidOrder = "";
        sidAlt = "";
        sidCompany = "";
        typeCode = 0;
        slotCode = 0;
        transmittedId = 0;
        webLinkId = 0;
        reserved = 0;
        webOrderId = 0;
        extra = "";
        webRevision = "";
        webTransmitStatus = "";
        webTransmitMessage = "";
        items = new ArrayList<>();
        titles = new ArrayList<>();
        fields = new ArrayList<>();
        company = null;
        spareCompany = null;
        charge = null;
        paymentTerms = null;
        seller = null;
        payments = null;
    }

    /**
     * Builds an order from database column values. Fields that have no parameter, such as
     * profitPercent, emailRepStatus, emailRepDate, webOrderId and the web revision and transmit
     * fields, keep the no-argument defaults.
     */
    public Order2(long pedido, long usuario, String num_pedido, String dt_pedido, int empresa, long tabpreco, int filial, int vendedor, int condpagto, int cobranca, double vlr_bruto, double perc_desc, double vlr_desc, double vlr_desc_unit, double vlr_acresc, double vlr_total, String dt_cadastro, String obs, String rascunho, String tipo_desconto, String transmitido, String transmitido_web, String tipo_ped, String status_ped, String status_frete, String tipo_frete, String idpedido, String status_email_env, String status_email_lido, String dh_email_env, String id_email, long idempresa_trans, double vlr_frete, String num_ordem_compra, String dt_entrega, double peso_bruto, double peso_liq, double volumes, double qtde_unid, String arquivado, double vlr_custo, double vlr_lucro, double vlr_comissao, String sid_ag, String sid_at, String sid_gt, String sid_pedido, String sid_cp, String sid_vendcli, int tipo, int etapa, int tabpreco_sid, int ped_idpedido_web, double vl_acresc_unit, double vlr_seguro, double vlr_flex, String tipo_acresc, double perc_acresc) {
        // Runs the no-argument constructor first, so every field without a parameter already has
        // its default and the item, title and field lists exist.
        this();
        orderId = pedido;
        userId = usuario;
        orderNumber = num_pedido;
        // orderDate and deliveryDate are parsed as ISO dates, while registerDate and emailSentDate
        // go through setFromAnyFormat. Each of the four gets its own new AppDate.
        orderDate = new AppDate(); orderDate.setFromIsoDate(dt_pedido);
        companyId = empresa;
        priceTableId = tabpreco;
        branchId = filial;
        sellerId = vendedor;
        paymentTermsId = condpagto;
        chargeId = cobranca;
        grossValue = vlr_bruto;
        discountPercent = perc_desc;
        discountValue = vlr_desc;
        unitDiscountValue = vlr_desc_unit;
        surchargeValue = vlr_acresc;
        totalValue = vlr_total;
        registerDate = new AppDate(); registerDate.setFromAnyFormat(dt_cadastro);
        notes = obs;
        draftFlag = rascunho;
        discountType = tipo_desconto;
        transmittedFlag = transmitido;
        legacyTransmitted = transmitido_web;
        orderType = tipo_ped;
        statusCode = status_ped;
        freightStatus = status_frete;
        freightType = tipo_frete;
        // The idpedido argument is stored in sidBase, not in orderId. orderId comes from the
        // pedido argument.
        sidBase = idpedido;
        emailSentStatus = status_email_env;
        emailReadStatus = status_email_lido;
        emailSentDate = new AppDate(); emailSentDate.setFromAnyFormat(dh_email_env);
        emailId = id_email;
        companyTransportId = idempresa_trans;
        freightValue = vlr_frete;
        purchaseOrderNumber = num_ordem_compra;
        deliveryDate = new AppDate(); deliveryDate.setFromIsoDate(dt_entrega);
        grossWeight = peso_bruto;
        netWeight = peso_liq;
        this.volumes = volumes;
        unitQuantity = qtde_unid;
        archivedFlag = arquivado;
        costValue = vlr_custo;
        profitValue = vlr_lucro;
        commissionValue = vlr_comissao;
        sidAgent = sid_ag;
        sidAgency = sid_at;
        sidGt = sid_gt;
        sidOrder = sid_pedido;
        sidAlt = sid_cp;
        sidCompany = sid_vendcli;
        typeCode = tipo;
        slotCode = etapa;
        // tabpreco_sid is stored in transmittedId. Together with etapa going to slotCode, the
        // argument names do not match the fields they fill.
        transmittedId = tabpreco_sid;
        webLinkId = ped_idpedido_web;
        unitSurchargeValue = vl_acresc_unit;
        insuranceValue = vlr_seguro;
        flexValue = vlr_flex;
        surchargeType = tipo_acresc;
        surchargePercent = perc_acresc;
    }

    // ---------------------------------------------------------------------------------------
    // Instance Members
    // ---------------------------------------------------------------------------------------
    static public int transmitStatusIcon(String status) {
        // Returns 0 when the code matches none of the six branches, so callers should treat 0 as
        // "no icon".
        int iconRes = 0;
        if (status.equals("TP")) {
            iconRes = R.drawable.img_transmitido_pend;
        } else if (status.equals("TC")) {
            iconRes = R.drawable.img_transmitido_conf;
        } else if (status.equals("DP")) {
            iconRes = R.drawable.img_excluido_pend;
        } else if (status.equals("DC")) {
            iconRes = R.drawable.img_excluido_conf;
        } else if (status.equals("CP")) {
            iconRes = R.drawable.img_cancelado_pend;
        } else if (status.equals("CC")) {
            iconRes = R.drawable.img_cancelado_conf;
        }
        return iconRes;
    }

    /**
     * Each CustomField's value must be an OrderFieldValue or null; any other type fails the cast
     * with ClassCastException. Entries whose value is null are skipped. The change is written into
     * the OrderFieldValue object the CustomField refers to.
     */
    public void assignFieldValues(List<CustomField> fields) {
        for (CustomField customField : fields) {
            OrderFieldValue pedidoCampo = (OrderFieldValue) customField.value;
            if (pedidoCampo != null) {
                pedidoCampo.value = customField.currentValue;
            }
        }
    }

    /**
     * Returns the largest decimal-place count AppUtils.decimalPlaces reports for any item
     * quantity, and never less than min. An empty list returns min. If one item reports 3 and min
     * is 2, the result is 3.
     */
    public int maxDecimalPlaces(List<OrderItem3> itens, int min) {
        int maxPlaces = min;
        for (OrderItem3 item : itens) {
            int places = AppUtils.decimalPlaces(item.quantity);
            if (places > maxPlaces) maxPlaces = places;
        }

        return Math.max(maxPlaces, min);
    }

    /**
     * Must run after items and their prices are set, because it rebuilds every derived total.
     * Requires VMApp.instance to be initialized, since it reads products through DatabaseHelper.
     * The discount and surcharge modes, and paymentTerms when present, decide which of each
     * value/percent pair is kept and which is derived.
     */
    public void recalculate() {
        double totalPeso = 0;
        double totalVol = 0;
        double totalQtde = 0;
        double totalValorLiq = 0;

        // Products are looked up once per item, so this pass touches the database once for every
        // non-null item.
        Context context = VMApp.instance.getApplicationContext();
        DatabaseHelper db = DatabaseHelper.getInstance(context);

        // Null items and items whose product cannot be found are skipped, so they add nothing to
        // the weight, volume and quantity sums.
        for (int i = 0; i < items.size(); i++) {
            OrderItem3 item = items.get(i);
            if (item == null) continue;
            Product product = db.getProduct(item.materialId);
            if (product == null) continue;

            // BigDecimal.valueOf works from the double's shortest decimal form. Adding 0.1 and 0.2
            // this way gives 0.3, while plain double addition gives 0.30000000000000004.
            totalPeso = BigDecimal.valueOf(totalPeso).add(BigDecimal.valueOf(DecimalMath.multiply(item.quantity, product.netWeight))).doubleValue();
            totalVol = BigDecimal.valueOf(totalVol).add(BigDecimal.valueOf(DecimalMath.multiply(item.quantity, product.depth))).doubleValue();
            totalQtde = BigDecimal.valueOf(totalQtde).add(BigDecimal.valueOf(item.quantity)).doubleValue();
            totalValorLiq = BigDecimal.valueOf(totalValorLiq).add(BigDecimal.valueOf(DecimalMath.multiply(item.quantity, product.volume))).doubleValue();

        }

        // The four sums are assigned in the order they were computed in the loop. An order with no
        // matching products ends with all four at zero.
        grossWeight = totalPeso;
        netWeight = totalVol;
        volumes = totalQtde;
        unitQuantity = totalValorLiq;

        double valorBruto = 0;

        // The first item pass uses true, and each item's grossValue is then summed into
        // valorBruto. This sum is the base for the discount, the surcharge and every item's share
        // factor below.
        for (int i = 0; i < items.size(); i++) {
            OrderItem3 item = items.get(i);
            item.recalculate(true, this.hasFreight());
            valorBruto = BigDecimal.valueOf(valorBruto).add(BigDecimal.valueOf(item.grossValue)).doubleValue();
        }

        // In value mode the discount is capped at the gross. Example: gross 200 and discount 30
        // give 30 * 100 / 200 = 15.00 percent.
        if (this.discountType.equals("V")) {
            if (discountValue > valorBruto) {
                discountValue = valorBruto;
            }

            // Equality also covers a gross of 0, where the value is first clamped to 0. So an
            // empty order in value mode ends with discountPercent 100.
            if (discountValue >= valorBruto) {
                discountPercent = 100.0;
            } else {
                if (valorBruto != 0) {
                    discountPercent = AppUtils.round(discountValue * 100 / valorBruto, 2);
                } else {
                    discountPercent = 0.0;
                }
            }
        } else {
            // In percent mode the percent is capped at 100 and the value is derived from it.
            // Example: gross 200 at 7.5 percent gives a discount of 15.00.
            double percDesc = discountPercent;
            double vlDesc = 0.0;

            if (percDesc > 100) {
                percDesc = 100;
            }

            if (valorBruto == 0) {
                vlDesc = 0;
            } else {
                vlDesc = AppUtils.round(valorBruto * percDesc / 100, 2);
            }
            discountValue = vlDesc;
            discountPercent = percDesc;
        }

        // When payment terms are attached, their surcharge percent replaces the stored one, and
        // surchargeValue is recomputed from it before the type branch below runs.
        PaymentTerm tmpCondPagto = paymentTerms;
        if (tmpCondPagto != null) {
            surchargePercent = tmpCondPagto.surcharge;
            surchargeValue = (surchargePercent == 0) ? 0.0 : AppUtils.round(valorBruto * surchargePercent / 100.0, 2);
        }

        double vlAcresc = surchargeValue;
        double perAcresc = surchargePercent;

        // In value mode the percent is derived from the value: a value of 4 on a gross of 200
        // gives 2.00. Otherwise the value comes from the percent: 2 percent of 200 gives 4.00. A
        // gross of 0 gives 0 for whichever one is derived.
        if (surchargeType.equals("V")) {
            perAcresc = 0;
            if (valorBruto != 0) {
                perAcresc = DecimalMath.round(DecimalMath.multiplyDivide(vlAcresc, 100, valorBruto), 2);
            }
        } else {
            if (valorBruto == 0) {
                vlAcresc = 0;
            } else {
                vlAcresc = DecimalMath.round(DecimalMath.multiplyDivide(valorBruto, perAcresc, 100), 2);
            }
        }

        surchargePercent = perAcresc;
        surchargeValue = vlAcresc;


        // Each remainder starts at the full order amount, and each item's rounded share is
        // subtracted from it. Whatever is left after the loop is the rounding difference.
        double freteRestante = this.freightValue;
        double seguroRestante = this.insuranceValue;
        double descRestante = this.discountValue;
        double acrescRestante = vlAcresc;

        if (items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                OrderItem3 item = items.get(i);

                // factor is the item's share of the gross, kept to 7 decimal places. When the
                // gross is 0, every factor is 0.
                if (valorBruto == 0) {
                    item.factor = 0;
                } else {
                    item.factor = DecimalMath.divide(item.grossValue, valorBruto, 7);
                }

                // Worked example: freight 10.00 over three items with equal gross gives a factor
                // of 0.3333333 each, and each share rounds to 3.33. The remainder of 0.01 is then
                // added to the last item, so the shares sum to exactly 10.00.
                item.freightValue = DecimalMath.round(DecimalMath.multiply(item.factor, this.freightValue), 2);
                freteRestante = DecimalMath.subtract(freteRestante, item.freightValue);

                item.insuranceValue = DecimalMath.round(DecimalMath.multiply(item.factor, this.insuranceValue), 2);
                seguroRestante = DecimalMath.subtract(seguroRestante, item.insuranceValue);

                item.generalDiscountValue = DecimalMath.round(DecimalMath.multiply(item.factor, this.discountValue), 2);
                descRestante = DecimalMath.subtract(descRestante, item.generalDiscountValue);

                item.generalSurchargeValue = DecimalMath.round(DecimalMath.multiply(item.factor, this.surchargeValue), 2);
                acrescRestante = DecimalMath.subtract(acrescRestante, item.generalSurchargeValue);
            }

            // Rounding remainders go to the last item
            OrderItem3 ultimoItem = (OrderItem3) AppHelpers.getFromEnd(items, 1);
            ultimoItem.freightValue = BigDecimal.valueOf(ultimoItem.freightValue).add(BigDecimal.valueOf(freteRestante)).doubleValue();
            ultimoItem.insuranceValue = BigDecimal.valueOf(ultimoItem.insuranceValue).add(BigDecimal.valueOf(seguroRestante)).doubleValue();
            ultimoItem.generalDiscountValue = BigDecimal.valueOf(ultimoItem.generalDiscountValue).add(BigDecimal.valueOf(descRestante)).doubleValue();
            ultimoItem.generalSurchargeValue = BigDecimal.valueOf(ultimoItem.generalSurchargeValue).add(BigDecimal.valueOf(acrescRestante)).doubleValue();

            // Items whose factor is 0 get all four shares cleared after the remainders are added.
            // If the last item has a factor of 0, the remainder it received is cleared here too.
            for (int i = 0; i < items.size(); i++) {
                OrderItem3 item = items.get(i);
                if (item.factor == 0) {
                    item.freightValue = 0;
                    item.insuranceValue = 0;
                    item.generalDiscountValue = 0;
                    item.generalSurchargeValue = 0;
                }
            }
        }

        double totalDescUnit = 0;
        double totalAcrescUnit = 0;
        double totalCusto = 0;
        double totalComissao = 0;
        double totalLucro = 0;
        double totalFlex = 0;

        // The second item pass uses false and runs after the freight, insurance, discount and
        // surcharge shares are set, so item values that depend on those shares are current before
        // they are summed.
        for (int i = 0; i < items.size(); i++) {
            OrderItem3 item = items.get(i);
            item.recalculate(false, this.hasFreight());

            totalDescUnit = BigDecimal.valueOf(totalDescUnit).add(BigDecimal.valueOf(item.discountValue)).doubleValue();
            totalAcrescUnit = BigDecimal.valueOf(totalAcrescUnit).add(BigDecimal.valueOf(item.surchargeValue)).doubleValue();
            totalComissao = BigDecimal.valueOf(totalComissao).add(BigDecimal.valueOf(item.commissionValue)).doubleValue();
            totalLucro = BigDecimal.valueOf(totalLucro).add(BigDecimal.valueOf(item.profitValue)).doubleValue();
            totalCusto = BigDecimal.valueOf(totalCusto).add(BigDecimal.valueOf(item.totalCost)).doubleValue();
            totalFlex = BigDecimal.valueOf(totalFlex).add(BigDecimal.valueOf(item.flexValue)).doubleValue();
        }

        unitDiscountValue = totalDescUnit;
        unitSurchargeValue = totalAcrescUnit;
        costValue = totalCusto;
        commissionValue = totalComissao;
        profitValue = totalLucro;
        flexValue = totalFlex;

        // When the total cost is zero, the profit percent is set to 100. Otherwise, for example, a
        // profit of 50 on a cost of 200 gives 25.00.
        if (totalCusto == 0) {
            profitPercent = 100;
        } else {
            profitPercent = AppUtils.round(totalLucro * 100 / totalCusto, 2);
        }

        double somaTotalItens = 0;
        for (int i = 0; i < items.size(); i++) {
            OrderItem3 item = items.get(i);
            somaTotalItens = BigDecimal.valueOf(somaTotalItens).add(BigDecimal.valueOf(item.totalValue)).doubleValue();
        }

        // grossValue is replaced by the sum of the items' totalValue. It can therefore differ from
        // valorBruto, the grossValue sum used above as the base for the shares.
        grossValue = somaTotalItens;

        // Plain double arithmetic. Example: items summing to 300, freightType "C" with freight 10
        // and insurance 0, surcharge 4 and discount 15 give 300 + 10 + 4 - 15 = 299.
        totalValue = somaTotalItens
                + (!this.hasFreight() ? this.freightValue + this.insuranceValue : 0)
                +  this.surchargeValue
                -  this.discountValue;
    }

    /**
     * stage is not set by either constructor and is not copied, so it stays 0 until a caller
     * assigns it.
     */
    public boolean isStageOne() {
        return stage == 1;
    }

    /**
     * Compares the exact code "CA". Both constructors leave statusCode non-null, although the
     * parameterized one passes through whatever string it receives.
     */
    public boolean isCanceled() {
        return statusCode.equals("CA");
    }

    /**
     * Dates are copied by millisecond value, so the copy does not share AppDate instances. Items
     * are rebuilt with copyFrom, and fields are copied member by member. listeners, stage, related
     * objects, titles, payments, sidBase, sidAlt, typeCode, slotCode, reserved, extra and the rep
     * email status are not copied and keep constructor defaults.
     */
    public Order2 copy() {
        // profitPercent, legacyTransmitted and the database-only columns (loadId, revWeb,
        // webOrderNumber, stageId, sidAG, sidAT) are also not copied, and keep the defaults set by
        // the new Order2.
        Order2 newPedido = new Order2();
        newPedido.orderId = this.orderId;
        newPedido.userId = this.userId;
        newPedido.orderNumber = this.orderNumber;
        newPedido.orderDate.setMillis(this.orderDate.date.getTime());
        newPedido.companyId = this.companyId;
        newPedido.priceTableId = this.priceTableId;
        newPedido.branchId = this.branchId;
        newPedido.sellerId = this.sellerId;
        newPedido.paymentTermsId = this.paymentTermsId;
        newPedido.chargeId = this.chargeId;
        newPedido.grossValue = this.grossValue;
        newPedido.discountPercent = this.discountPercent;
        newPedido.discountValue = this.discountValue;
        newPedido.unitDiscountValue = this.unitDiscountValue;
        newPedido.surchargeValue = this.surchargeValue;
        newPedido.totalValue = this.totalValue;
        newPedido.registerDate.setMillis(this.registerDate.date.getTime());
        newPedido.notes = this.notes;
        newPedido.draftFlag = this.draftFlag;
        newPedido.discountType = this.discountType;
        newPedido.transmittedFlag = this.transmittedFlag;
        newPedido.orderType = this.orderType;
        newPedido.statusCode = this.statusCode;
        newPedido.companyTransportId = this.companyTransportId;
        newPedido.freightValue = this.freightValue;
        newPedido.purchaseOrderNumber = this.purchaseOrderNumber;
        newPedido.deliveryDate.setMillis(this.deliveryDate.date.getTime());
        newPedido.grossWeight = this.grossWeight;
        newPedido.netWeight = this.netWeight;
        newPedido.volumes = this.volumes;
        newPedido.unitQuantity = this.unitQuantity;
        newPedido.freightType = this.freightType;
        newPedido.freightStatus = this.freightStatus;
        newPedido.archivedFlag = this.archivedFlag;
        newPedido.emailSentStatus = this.emailSentStatus;
        newPedido.emailReadStatus = this.emailReadStatus;
        newPedido.emailSentDate.setMillis(this.emailSentDate.date.getTime());
        newPedido.emailRepDate.setMillis(this.emailRepDate.date.getTime());
        newPedido.emailId = this.emailId;
        newPedido.transmittedId = this.transmittedId;
        newPedido.costValue = this.costValue;
        newPedido.profitValue = this.profitValue;
        newPedido.commissionValue = this.commissionValue;
        newPedido.sidAgent = this.sidAgent;
        newPedido.sidAgency = this.sidAgency;
        newPedido.sidGt = this.sidGt;
        newPedido.sidOrder = this.sidOrder;
        newPedido.sidCompany = this.sidCompany;
        newPedido.webLinkId = this.webLinkId;
        newPedido.unitSurchargeValue = this.unitSurchargeValue;
        newPedido.insuranceValue = this.insuranceValue;
        newPedido.flexValue = this.flexValue;
        newPedido.surchargeType = this.surchargeType;
        newPedido.surchargePercent = this.surchargePercent;
        newPedido.webOrderId = this.webOrderId;
        newPedido.webRevision = this.webRevision;
        newPedido.webTransmitStatus = this.webTransmitStatus;
        newPedido.webTransmitMessage = this.webTransmitMessage;

        // newPedido.items is the fresh list from the constructor, so adding copies to it leaves
        // the original list untouched.
        for (OrderItem3 originalItem : items) {
            OrderItem3 newItem = new OrderItem3();
            newItem.copyFrom(originalItem);
            newPedido.items.add(newItem);
        }

        // Each OrderFieldValue is rebuilt from four members. The value member is assigned
        // directly, so the copy refers to the same value object as the original.
        for (OrderFieldValue originalField : fields) {
            OrderFieldValue newField = new OrderFieldValue();
            newField.fieldId = originalField.fieldId;
            newField.orderId = originalField.orderId;
            newField.fieldName = originalField.fieldName;
            newField.value = originalField.value;
            newPedido.fields.add(newField);
        }

        return newPedido;
    }

    /**
     * Any positive webLinkId counts as linked. Zero, the default, and negative values do not.
     */
    public boolean hasWebLink() {
        return this.webLinkId > 0;
    }

    /**
     * Depends only on transmittedId being positive, not on webTransmitStatus.
     */
    public boolean isWebSynced() {
        return this.transmittedId > 0;
    }

    /**
     * Compares against the empty string. The constructor default is "", so a new order has no web
     * transmit status.
     */
    public boolean hasWebTransmitStatus() {
        return !this.webTransmitStatus.equals("");
    }

    /**
     * Only freightType "C" returns false. See recalculate for how this decides whether freight and
     * insurance are added to totalValue.
     */
    public boolean hasFreight() {
        return !this.freightType.equals("C");
    }

    /**
     * Exact comparison, so "o" or " O" does not match.
     */
    public boolean isOrderTypeOpen() {
        return this.orderType.equals("O");
    }

    /**
     * An empty string also counts as pending, so an order whose type was loaded blank is treated
     * like "P".
     */
    public boolean isOrderTypePending() {
        return this.orderType.isEmpty() || this.orderType.equals("P");
    }

    /**
     * Writes the in-memory state under the keys fromJson reads, including the items and field
     * values from the in-memory lists. A JSONException is only printed, so the object returned may
     * be missing the keys after the failing put.
     */
    public JSONObject toJson() {
        JSONObject jsonRoot = new JSONObject();
        try {
            jsonRoot.put("idpedido", this.orderId);
            jsonRoot.put("idusuario", this.userId);
            jsonRoot.put("nro_pedido", this.orderNumber);
            jsonRoot.put("dt_pedido", this.orderDate.toIsoDateTime());
            jsonRoot.put("idempresa", this.companyId);
            jsonRoot.put("idtabpreco", this.priceTableId);
            jsonRoot.put("idfilial", this.branchId);
            jsonRoot.put("idvendedor", this.sellerId);
            jsonRoot.put("idcondpagto", this.paymentTermsId);
            jsonRoot.put("idcobranca", this.chargeId);
            jsonRoot.put("vlr_bruto", this.grossValue);
            jsonRoot.put("perc_desc", this.discountPercent);
            jsonRoot.put("vlr_desc", this.discountValue);
            jsonRoot.put("vlr_desc_unit", this.unitDiscountValue);
            jsonRoot.put("vlr_acresc", this.surchargeValue);
            jsonRoot.put("vlr_total", this.totalValue);
            jsonRoot.put("dt_cadastro", this.registerDate.toIsoDateTime());
            jsonRoot.put("obs_pedido", this.notes);
            jsonRoot.put("rascunho", this.draftFlag);
            jsonRoot.put("transmitido", this.transmittedFlag);
            jsonRoot.put("tipo_ped", this.orderType);
            jsonRoot.put("status_ped", this.statusCode);
            jsonRoot.put("status_frete", this.freightStatus);
            jsonRoot.put("tipo_frete", this.freightType);
            jsonRoot.put("arquivado", this.archivedFlag);
            jsonRoot.put("status_email_env", this.emailSentStatus);
            jsonRoot.put("status_email_lido", this.emailReadStatus);
            jsonRoot.put("dh_email_env", this.emailSentDate.toIsoDateTime());
            jsonRoot.put("id_email", this.emailId);
            jsonRoot.put("status_email_env_rep", this.emailRepStatus);
            jsonRoot.put("dh_email_env_rep", this.emailRepDate.toIsoDateTime());
            jsonRoot.put("idempresa_trans", this.companyTransportId);
            jsonRoot.put("vlr_frete", this.freightValue);
            jsonRoot.put("nro_ordem_compra", this.purchaseOrderNumber);
            jsonRoot.put("dt_entrega", this.deliveryDate);
            jsonRoot.put("peso_bruto", this.grossWeight);
            jsonRoot.put("peso_liq", this.netWeight);
            jsonRoot.put("volumes", this.volumes);
            jsonRoot.put("qtde_unid", this.unitQuantity);
            jsonRoot.put("vlr_custo", this.costValue);
            jsonRoot.put("vlr_lucro", this.profitValue);
            jsonRoot.put("vlr_comissao", this.commissionValue);
            jsonRoot.put("sidag", this.sidAgent);
            jsonRoot.put("sidat", this.sidAgency);
            jsonRoot.put("sidgt", this.sidGt);
            jsonRoot.put("sidpedido", this.sidOrder);
            jsonRoot.put("sidempresa", this.sidCompany);
            jsonRoot.put("vlr_acresc_unit", this.unitSurchargeValue);
            jsonRoot.put("vlr_seguro", this.insuranceValue);
            jsonRoot.put("vlr_flex", this.flexValue);
            jsonRoot.put("tipo_acresc", this.surchargeType);
            jsonRoot.put("perc_acresc", this.surchargePercent);
            jsonRoot.put("idpedido_web", this.webOrderId);
            jsonRoot.put("_rev_web", this.webRevision);
            jsonRoot.put("transmitido_web", this.webTransmitStatus);
            jsonRoot.put("msg_transmitido_web", this.webTransmitMessage);

            // Each item and field serializes itself through its own toJson, so the nested shape is
            // whatever OrderItem3 and OrderFieldValue produce.
            JSONArray jsonItemArray = new JSONArray();
            for (int i = 0; i < items.size(); ++i) {
                jsonItemArray.put(items.get(i).toJson());
            }
            jsonRoot.put("itens", jsonItemArray);

            JSONArray jsonFieldArray = new JSONArray();
            for (int i = 0; i < fields.size(); ++i) {
                jsonFieldArray.put(fields.get(i).toJson());
            }
            jsonRoot.put("campos", jsonFieldArray);
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        return jsonRoot;
    }

    /**
     * Unlike toJson, this method reloads items, field values, titles and their settlements from
     * the database by orderId. Unsaved changes to the in-memory lists are not included. It also
     * replaces company, charge and paymentTerms with the database copies as a side effect.
     */
    public JSONObject toWebJson() {
        Context mContext = VMApp.instance;
        DatabaseHelper db = DatabaseHelper.getInstance(mContext);
        LengthLimitedJson jsonRoot = new LengthLimitedJson();
        // The limits map is handed to LengthLimitedJson, keyed by the same names passed to put
        // below.
        jsonRoot.maxLengths = getWebFieldLimits();

        try {
            jsonRoot.put("version_code", VMApp.instance.getVersionCode());
            jsonRoot.put("nro_pedido", this.orderNumber);
            jsonRoot.put("dt_pedido", this.orderDate.toDateString());
            jsonRoot.put("vlr_bruto", this.grossValue);
            // Percentages and cost are truncated to 4 decimal places and money values to 2. Other
            // amounts, such as vlr_bruto and vlr_frete, are put as stored.
            jsonRoot.put("perc_desc", AppUtils.truncateDecimal(this.discountPercent, 4));
            jsonRoot.put("vlr_desc", AppUtils.truncateDecimal(this.discountValue, 2));
            jsonRoot.put("vlr_desc_unit", this.unitDiscountValue);
            jsonRoot.put("vlr_total", AppUtils.truncateDecimal(this.totalValue, 2));
            jsonRoot.put("dt_cadastro", this.registerDate.toIsoDateTime());

            jsonRoot.put("obs_pedido", this.notes);
            jsonRoot.put("rascunho", this.draftFlag);
            // The "transmitido" key carries webTransmitStatus here, whereas toJson uses
            // transmittedFlag for the same key.
            jsonRoot.put("transmitido", this.webTransmitStatus);
            jsonRoot.put("tipo_ped", this.orderType);
            jsonRoot.put("status_ped", this.statusCode);
            jsonRoot.put("status_frete", this.freightStatus);
            jsonRoot.put("tipo_frete", this.freightType);
            jsonRoot.put("arquivado", this.archivedFlag);
            jsonRoot.put("status_email_env", this.emailSentStatus);
            jsonRoot.put("status_email_lido", this.emailReadStatus);
            jsonRoot.put("dh_email_env", this.registerDate.toDateString());
            jsonRoot.put("id_email", this.emailId);

            jsonRoot.put("vlr_frete", this.freightValue);
            jsonRoot.put("nro_ordem_compra", this.purchaseOrderNumber);
            jsonRoot.put("dt_entrega", this.deliveryDate.toDateString());
            jsonRoot.put("peso_bruto", this.grossWeight);
            jsonRoot.put("peso_liq", this.netWeight);
            jsonRoot.put("vlr_custo", AppUtils.truncateDecimal(this.costValue, 4));
            jsonRoot.put("vlr_lucro", AppUtils.truncateDecimal(this.profitValue, 2));
            jsonRoot.put("vlr_comissao", AppUtils.truncateDecimal(this.commissionValue, 2));

            // The user record supplies the idag and idat values. It is looked up by userId on
            // every call.
            Customer usuario = db.getUsuario(this.userId);

            jsonRoot.put("idag", usuario.agentGroupId);
            jsonRoot.put("idat", usuario.agentId);
            jsonRoot.put("idpedido", this.webOrderId);
            jsonRoot.put("_rev", this.webRevision);

            // When no seller is found, the sidvend and idvend keys are simply left out rather than
            // sent empty.
            Seller vendedor = db.loadSellerById(this.sellerId);
            if (vendedor != null) {
                jsonRoot.put("sidvend", vendedor.title);
                jsonRoot.put("idvend", vendedor.commission);
            }

            jsonRoot.put("tipo_acresc", this.surchargeType);
            jsonRoot.put("perc_acresc", this.surchargePercent);
            jsonRoot.put("vlr_acresc", this.surchargeValue);
            jsonRoot.put("vlr_acresc_unit", this.unitSurchargeValue);
            jsonRoot.put("vlr_seguro", this.insuranceValue);
            jsonRoot.put("vlr_flex", this.flexValue);

            // getCompany() returns a blank Company2 when the lookup returns null, so the two
            // company keys then carry that object's defaults.
            this.company = db.getEmpresa(this.companyId);
            jsonRoot.put("idempresa", this.getCompany().webCompanyId);
            jsonRoot.put("sidempresa", this.getCompany().reference);

            this.charge = db.loadCharge(this.chargeId);
            jsonRoot.put("idcobranca", this.charge.dueDays);
            jsonRoot.put("sidcobranca", this.charge.reference);

            this.paymentTerms = db.loadCondPagto(this.paymentTermsId);
            jsonRoot.put("idcondpagto", this.paymentTerms.webId);
            jsonRoot.put("sidcondpagto", this.paymentTerms.reference);

            JSONArray itemArray = new JSONArray();
            // Items come from loadOrderItems and are serialized with toWebJson(db), which receives
            // the same helper for its own lookups.
            for (OrderItem3 item : db.loadOrderItems(this.orderId)) {
                itemArray.put(item.toWebJson(db));
            }
            jsonRoot.put("itens", itemArray);

            JSONArray fieldArray = new JSONArray();
            for (OrderFieldValue field : db.getPedidoCampos(this.orderId)) {
                fieldArray.put(field.toJsonSummary());
            }
            jsonRoot.put("campos", fieldArray);

            JSONArray titleArray = new JSONArray();
            // Each title JSON gets a "baixas" array holding the settlements loaded by that title's
            // titleRowId. A title without settlements gets an empty array.
            for (BillTitle title : db.listTitulosByPedido(this.orderId)) {
                JSONObject titleJson = title.toJson();
                JSONArray paymentArray = new JSONArray();
                for (PaymentSettlement payment : db.getBaixas(title.titleRowId)) {
                    paymentArray.put(payment.toJson());
                }
                titleJson.put("baixas", paymentArray);
                titleArray.put(titleJson);
            }
            jsonRoot.put("titulos", titleArray);

        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        return jsonRoot;
    }

    /**
     * Returns 0 for any code other than "AB", "FA" or "CA", including the empty default.
     */
    public int statusIcon() {
        if (this.statusCode.equals("AB"))
            return R.drawable.img_status_ped_ab;
        else if (this.statusCode.equals("FA"))
            return R.drawable.img_status_ped_fa;
        else if (this.statusCode.equals("CA"))
            return R.drawable.img_status_ped_ca;
        else
            return 0;
    }

    /**
     * Requires transmittedFlag "S" and also AppUtils.isCachedFlagSet(); either one alone returns
     * false.
     */
    @Deprecated
    public boolean isLegacyTransmitted() {
        return this.transmittedFlag.equals("S") && AppUtils.isCachedFlagSet();
    }

    /**
     * Only the exact confirmed code "TC" counts. The pending code "TP" and the deleted and
     * canceled codes do not.
     */
    public boolean isWebTransmitted() {
        return this.webTransmitStatus.equals("TC");
    }

    /**
     * Adds each item's quantity field using plain double addition, without the BigDecimal
     * accumulation recalculate uses. An empty list returns 0.
     */
    public double sumItemValues() {
        double total = 0;
        for (OrderItem3 item : items) {
            total += item.quantity;
        }
        return total;
    }

    /**
     * When company is null, a new blank Company2 is returned on every call and is not stored.
     * Changes made to that placeholder are lost.
     */
    public Company2 getCompany() {
        return this.company == null ? new Company2() : this.company;
    }

    /**
     * Same pattern as getCompany: a null seller yields a fresh default Seller each time, and it is
     * never assigned to the field.
     */
    public Seller getSeller() {
        return this.seller == null ? new Seller() : this.seller;
    }

    /**
     * A new map is built on every call, so callers can change the one they get without affecting
     * later calls.
     */
    public Map<String, Integer> getWebFieldLimits() {
        Map<String, Integer> limits = new HashMap<>();
        limits.put("nro_pedido", 50);
        limits.put("obs_pedido", 1000);
        limits.put("rascunho", 1);
        limits.put("tipo_desconto", 1);
        limits.put("transmitido", 1);
        limits.put("tipo_ped", 2);
        limits.put("arquivado", 1);
        limits.put("status_ped", 2);
        limits.put("status_frete", 2);
        limits.put("tipo_frete", 1);
        limits.put("status_email_env", 1);
        limits.put("status_email_lido", 1);
        limits.put("id_email", 100);
        limits.put("assinatura", 1000);
        limits.put("nro_ordem_compra", 100);
        return limits;
    }

    /**
     * Reads the keys toJson writes. Only volumes and qtde_unid are optional and default to 0;
     * every other key is fetched with a get method that throws when the key is missing.
     */
    public void fromJson(String str) {
        // Both lists are cleared before parsing. If parsing fails, they stay empty or hold only
        // the entries parsed before the failure.
        items.clear();
        fields.clear();

        try {
            JSONObject jsonRoot = new JSONObject(str);
            // Fields are assigned one by one, so a missing or mistyped key leaves the earlier
            // fields updated and the later ones unchanged. priceTableId is written by toJson but
            // not read back here.
            this.orderId = jsonRoot.getLong("idpedido");
            this.userId = jsonRoot.getLong("idusuario");
            this.orderNumber = jsonRoot.getString("nro_pedido");
            // The date fields are updated in place on the existing AppDate objects instead of
            // being replaced, so any other holder of those instances sees the new values.
            this.orderDate.setFromIsoDate(jsonRoot.getString("dt_pedido"));
            this.companyId = jsonRoot.getLong("idempresa");
            this.branchId = jsonRoot.getInt("idfilial");
            this.sellerId = jsonRoot.getLong("idvendedor");
            this.paymentTermsId = jsonRoot.getLong("idcondpagto");
            this.chargeId = jsonRoot.getLong("idcobranca");
            this.grossValue = jsonRoot.getDouble("vlr_bruto");
            this.discountPercent = jsonRoot.getDouble("perc_desc");
            this.discountValue = jsonRoot.getDouble("vlr_desc");
            this.unitDiscountValue = jsonRoot.getDouble("vlr_desc_unit");
            this.surchargeValue = jsonRoot.getDouble("vlr_acresc");
            this.totalValue = jsonRoot.getDouble("vlr_total");
            this.registerDate.setFromAnyFormat(jsonRoot.getString("dt_cadastro"));
            this.notes = jsonRoot.getString("obs_pedido");
            this.draftFlag = jsonRoot.getString("rascunho");
            this.transmittedFlag = jsonRoot.getString("transmitido");
            this.orderType = jsonRoot.getString("tipo_ped");
            this.statusCode = jsonRoot.getString("status_ped");
            this.freightStatus = jsonRoot.getString("status_frete");
            this.freightType = jsonRoot.getString("tipo_frete");
            this.archivedFlag = jsonRoot.getString("arquivado");
            this.emailSentStatus = jsonRoot.getString("status_email_env");
            this.emailSentDate.setFromAnyFormat(jsonRoot.getString("dh_email_env"));
            this.emailReadStatus = jsonRoot.getString("status_email_lido");
            this.emailId = jsonRoot.getString("id_email");
            this.emailRepStatus = jsonRoot.getString("status_email_env_rep");
            this.emailRepDate.setFromAnyFormat(jsonRoot.getString("dh_email_env_rep"));
            this.companyTransportId = jsonRoot.getLong("idempresa_trans");
            this.freightValue = jsonRoot.getDouble("vlr_frete");
            this.purchaseOrderNumber = jsonRoot.getString("nro_ordem_compra");
            this.deliveryDate.setFromIsoDate(jsonRoot.getString("dt_entrega"));
            this.grossWeight = jsonRoot.getDouble("peso_bruto");
            this.netWeight = jsonRoot.getDouble("peso_liq");
            // optDouble returns 0 when the key is absent, which lets JSON written without these
            // two keys still load.
            this.volumes = jsonRoot.optDouble("volumes", 0);
            this.unitQuantity = jsonRoot.optDouble("qtde_unid", 0);
            this.costValue = jsonRoot.getDouble("vlr_custo");
            this.profitValue = jsonRoot.getDouble("vlr_lucro");
            this.commissionValue = jsonRoot.getDouble("vlr_comissao");
            this.unitSurchargeValue = jsonRoot.getDouble("vlr_acresc_unit");
            this.insuranceValue = jsonRoot.getDouble("vlr_seguro");
            this.flexValue = jsonRoot.getDouble("vlr_flex");
            this.surchargeType = jsonRoot.getString("tipo_acresc");
            this.surchargePercent = jsonRoot.getDouble("perc_acresc");
            this.sidAgent = jsonRoot.getString("sidag");
            this.sidAgency = jsonRoot.getString("sidat");
            this.sidGt = jsonRoot.getString("sidgt");
            this.sidOrder = jsonRoot.getString("sidpedido");
            this.sidCompany = jsonRoot.getString("sidempresa");
            this.webOrderId = jsonRoot.getInt("idpedido_web");
            this.webRevision = jsonRoot.getString("_rev_web");
            this.webTransmitStatus = jsonRoot.getString("transmitido_web");
            this.webTransmitMessage = jsonRoot.getString("msg_transmitido_web");

            // Each element is handed to the item's and field's own fromJson as a string, so their
            // parsing rules apply to the nested objects.
            JSONArray jsonItemArray = jsonRoot.getJSONArray("itens");
            for (int i = 0; i < jsonItemArray.length(); ++i) {
                JSONObject jsonItem = jsonItemArray.getJSONObject(i);
                OrderItem3 item = new OrderItem3();
                item.fromJson(jsonItem.toString());
                items.add(item);
            }

            JSONArray jsonFieldArray = jsonRoot.getJSONArray("campos");
            for (int i = 0; i < jsonFieldArray.length(); ++i) {
                JSONObject jsonField = jsonFieldArray.getJSONObject(i);
                OrderFieldValue field = new OrderFieldValue();
                field.fromJson(jsonField.toString());
                fields.add(field);
            }

        } catch (JSONException exception) {
            // The exception is only printed. Callers get no signal that the order was loaded
            // partially.
            exception.printStackTrace();
        }
    }
}
