/*
 * Compares two lists of order item records for one order and turns the differences into stock
 * movements marked as pending. load converts both lists to Items and copies the order's ids and
 * number into config. computeMovements then fills three movement lists by matching Items on
 * productId, and updateDocuments stamps each queued movement with config ids and the repository's
 * real stock before passing it to markAsPending. The calls must run in that order, since the later
 * two use the repository that load sets.
 */
package app.util;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.sales.db.DatabaseHelper;
import app.sales.db.Order2;
import app.sales.db.OrderItem2;
import app.sales.db.OrderItem3;
import app.sales.db.StockMovement2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StockAdjuster {
    /**
     * Set by load; computeMovements and updateDocuments both call into it.
     */
    public DatabaseHelper repository;
    /**
     * Filled by load from the first record list; items found here but not in newItems become
     * entries.
     */
    public List<StockAdjuster.Item> oldItems = new ArrayList<>();
    public List<StockAdjuster.Item> newItems = new ArrayList<>();
    /**
     * The three movement lists are only appended to and never cleared, so calling computeMovements
     * twice queues every movement twice.
     */
    public final List<StockMovement2> pendingEntries = new ArrayList<>();
    public final List<StockMovement2> pendingReversals = new ArrayList<>();
    public final List<StockMovement2> adjustments = new ArrayList<>();
    public final StockAdjuster.Config config = new StockAdjuster.Config();
    /** Sign of the entries: -1 (exit) for a sale, 1 for a purchase document; reversals take the opposite. */
    public int documentId = -1;

    /**
     * Copies config ids onto a movement: saleFlag goes to orderId, storeId to companyId and
     * partnerId to userId.
     */
    public void applyConfig(StockMovement2 movement) {
        long sequence = this.config.sequence;
        movement.orderId = this.config.saleFlag;
        movement.companyId = this.config.storeId;
        movement.userId = this.config.partnerId;
    }

    /**
     * Returns how far current falls below target, limited to cap when cap is positive. Examples:
     * (3, 10, 5) gives 5; (3, 10, 0) gives 7; (12, 10, 5) gives 0.
     */
    public static double cappedShortfall(double current, double target, double cap) {
        if (current >= target) {
            return 0.0D;
        }
        double shortfall = Math.abs(current - target);
        return !(cap > 0.0D) || !(shortfall > cap) ? shortfall : cap;
    }

    /**
     * itemId becomes productId, the matching key; materialId becomes quantity, later the
     * movement's productId; the record's quantity becomes unitPrice, later the movement's
     * quantity. The output keeps the input order.
     */
    public final List<StockAdjuster.Item> toItemsFromRecords(List<OrderItem3> records) {
        ArrayList<StockAdjuster.Item> items = new ArrayList<>();
        for (OrderItem3 record : records) {
            StockAdjuster.Item item = new StockAdjuster.Item();
            item.productId = record.itemId;
            item.quantity = record.materialId;
            item.unitPrice = record.quantity;
            items.add(item);
        }
        return items;
    }

    public void computeMovements() {
        // Entries for items present only in oldItems
        HashMap<Long, StockAdjuster.Item> newById = new HashMap<>();
        for (StockAdjuster.Item item : this.newItems) {
            newById.put(item.productId, item);
        }
        for (StockAdjuster.Item item : this.oldItems) {
            if (newById.containsKey(item.productId)) {
                continue;
            }
            StockMovement2 movement = new StockMovement2();
            movement.sign = this.documentId;
            movement.operation = "PVSI";
            // saleFlag above zero selects the sale wording, otherwise the entry wording;
            // documentLabel fills the %s.
            movement.description = String.format(this.config.saleFlag > 0L
                    ? VMApp.getResourceString(R.string.venda_de_produto_pedido_s)
                    : VMApp.getResourceString(R.string.entrada_de_produto_documento_s), this.config.documentLabel);
            // Item.quantity becomes the movement's product id and Item.unitPrice its quantity,
            // following the mapping in toItemsFromRecords.
            movement.productId = item.quantity;
            movement.quantity = item.unitPrice;
            this.repository.getIntegraId(movement.productId);
            this.pendingEntries.add(movement);
        }

        // Reversals for items present only in newItems
        HashMap<Long, StockAdjuster.Item> oldById = new HashMap<>();
        for (StockAdjuster.Item item : this.oldItems) {
            oldById.put(item.productId, item);
        }
        for (StockAdjuster.Item item : this.newItems) {
            if (oldById.containsKey(item.productId)) {
                continue;
            }
            StockMovement2 movement = new StockMovement2();
            // Reversals carry the opposite sign of entries, for example 1 when documentId is -1.
            movement.sign = this.documentId * -1;
            movement.operation = "PVEI";
            movement.description = String.format(this.config.saleFlag > 0L
                    ? VMApp.getResourceString(R.string.venda_de_produto_pedido_s_estorno)
                    : VMApp.getResourceString(R.string.entrada_de_produto_documento_s_estorno), this.config.documentLabel);
            movement.productId = item.quantity;
            movement.quantity = item.unitPrice;
            this.repository.getIntegraId(movement.productId);
            this.pendingReversals.add(movement);
        }

        // Items in both lists whose amount changed: reverse one, re-enter the other
        HashMap<Long, StockAdjuster.Item> matchById = new HashMap<>();
        for (StockAdjuster.Item item : this.oldItems) {
            matchById.put(item.productId, item);
        }
        // Example: an old item with unitPrice 2 and a new one with unitPrice 5 under the same
        // productId add a reversal of 5 built from the new item and an entry of 2 built from the
        // old one, both in adjustments. Equal amounts add nothing.
        for (StockAdjuster.Item item : this.newItems) {
            if (!matchById.containsKey(item.productId)) {
                continue;
            }
            StockAdjuster.Item match = matchById.get(item.productId);
            // Compared with == on doubles, so only exact equality skips the pair.
            if (match.unitPrice == item.unitPrice) {
                continue;
            }
            StockMovement2 reversal = new StockMovement2();
            reversal.sign = this.documentId * -1;
            reversal.operation = "PVEI";
            reversal.description = String.format(this.config.saleFlag > 0L
                    ? VMApp.getResourceString(R.string.venda_de_produto_pedido_s_estorno)
                    : VMApp.getResourceString(R.string.entrada_de_produto_documento_s_estorno), this.config.documentLabel);
            this.repository.getIntegraId(item.quantity);
            reversal.productId = item.quantity;
            reversal.quantity = item.unitPrice;
            this.adjustments.add(reversal);
            StockMovement2 entry = new StockMovement2();
            entry.sign = this.documentId;
            entry.operation = "PVSI";
            entry.description = String.format(this.config.saleFlag > 0L
                    ? VMApp.getResourceString(R.string.venda_de_produto_pedido_s)
                    : VMApp.getResourceString(R.string.entrada_de_produto_documento_s), this.config.documentLabel);
            entry.productId = match.quantity;
            entry.quantity = match.unitPrice;
            this.adjustments.add(entry);
        }
    }

    /**
     * firstItems fills oldItems and secondItems fills newItems. The order's orderId goes into
     * saleFlag, which picks the description wording and is copied back to each movement's orderId.
     */
    public void load(DatabaseHelper helper, List<OrderItem3> firstItems, List<OrderItem3> secondItems, Order2 order) {
        this.repository = helper;
        this.oldItems = this.toItemsFromRecords(firstItems);
        this.newItems = this.toItemsFromRecords(secondItems);
        this.config.partnerId = order.userId;
        this.config.saleFlag = order.orderId;
        this.config.storeId = order.companyId;
        this.config.documentLabel = order.orderNumber;
    }

    /**
     * Handles entries, then reversals, then adjustments. Each movement gets config ids, then its
     * stock from getRealStock for its productId, read right before markAsPending.
     */
    public void updateDocuments() {
        for (StockMovement2 movement : this.pendingEntries) {
            this.applyConfig(movement);
            movement.stock = this.repository.getRealStock(movement.productId);
            this.repository.markAsPending(movement);
        }

        for (StockMovement2 movement : this.pendingReversals) {
            this.applyConfig(movement);
            movement.stock = this.repository.getRealStock(movement.productId);
            this.repository.markAsPending(movement);
        }

        for (StockMovement2 movement : this.adjustments) {
            this.applyConfig(movement);
            movement.stock = this.repository.getRealStock(movement.productId);
            this.repository.markAsPending(movement);
        }
    }

    /**
     * Same shape as toItemsFromRecords for OrderItem2: id becomes productId, headerId becomes
     * quantity, and quantity becomes unitPrice.
     */
    public final List<StockAdjuster.Item> toItemsFromSales(List<OrderItem2> sales) {
        ArrayList<StockAdjuster.Item> items = new ArrayList<>();
        for (OrderItem2 sale : sales) {
            StockAdjuster.Item item = new StockAdjuster.Item();
            item.productId = sale.id;
            item.quantity = sale.headerId;
            item.unitPrice = sale.quantity;
            items.add(item);
        }
        return items;
    }

    /**
     * Inner class, so every Item is tied to a StockAdjuster instance; the private constructor
     * leaves creation to the outer class.
     */
    public class Item {
        public long productId;
        public long quantity;
        public double unitPrice;

        private Item() {
            this.productId = 0L;
            this.unitPrice = 0.0D;
        }

    }

    /**
     * Holds the order ids and label that load copies in and that applyConfig and the description
     * formatting read.
     */
    public class Config {
        public long partnerId;
        public long saleFlag;
        public long sequence;
        public long storeId;
        public String documentLabel;

        private Config() {
            this.documentLabel = "";
        }

    }
}
