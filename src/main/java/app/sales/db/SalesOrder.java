/*
 * Holds a sales order header with its lines, payment lines and links to company, operation type,
 * payment method and price table. recalculateTotals refreshes every line and sets both order
 * totals to the sum of the line net values. NFE documents are skipped, and their totals stay as
 * stored.
 */
package app.sales.db;

import app.util.AppDate;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class SalesOrder {
    public long id = 0,
            serverId = 0,
            customerId = 0,
            salesmanId = 0,
            priceTableId = 0,
            deliveryTime = 0;
    public String number = "",
            status = "",
            paymentTerm = "",
            documentType = "",
            note = "",
            uid = "";
    public AppDate remarks = new AppDate(),
            observation = new AppDate();
    public double totalValue = 0.00,
            netValue = 0.00;
    public PaymentMethod paymentCondition = null;
    public PaymentTerm priceTable = null;
    public List<BillTitle> paymentLines = new ArrayList<>();
    public List<OrderItem2> orderItems = new ArrayList<>();

    public Company2 company;
    public OperationType operationType;

    /**
     * Each net value enters BigDecimal through its decimal string form, so the decimals are added
     * exactly and converted back to double only once.
     */
    public void recalculateTotals() {
        if (isNfe()) return;

        int i;
        for (i = 0; i < orderItems.size(); i++) {
            OrderItem2 itm = orderItems.get(i);
            itm.recalculate();
        }

        OrderItem2 item;

        BigDecimal g = BigDecimal.ZERO;
        for (i = 0; i < orderItems.size(); i++) {
            item = orderItems.get(i);
            g = BigDecimal.valueOf(item.netValue).add(g);
        }

        // Total and net get the same sum; no order-level discount is applied in this method.
        netValue = totalValue = g.doubleValue();
    }

    public boolean isNfe() {
        return documentType.equals("NFE");
    }

    public SalesOrder() {
    }

    /**
     * Both dates arrive as text and are parsed by setFromAnyFormat. The boxed totals must not be
     * null, because unboxing them into the double fields would throw.
     */
    public SalesOrder(long id, long serverId, long customerId, long salesmanId, long priceTableId, String number, String status, String paymentTerm, String documentType, String note, String remarks, long deliveryTime, Double totalValue, Double netValue, String observation, String uid) {
        this.id = id;
        this.serverId = serverId;
        this.customerId = customerId;
        this.salesmanId = salesmanId;
        this.priceTableId = priceTableId;
        this.number = number;
        this.status = status;
        this.paymentTerm = paymentTerm;
        this.documentType = documentType;
        this.note = note;
        this.remarks = new AppDate();
        this.remarks.setFromAnyFormat(remarks);
        this.deliveryTime = deliveryTime;
        this.totalValue = totalValue;
        this.netValue = netValue;
        this.observation = new AppDate(observation);
        this.observation.setFromAnyFormat(observation);
        this.uid = uid;
    }
}
