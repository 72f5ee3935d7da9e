/*
 * Holds one stock movement: operation, sign, product, quantities, prices, dates and sync
 * identifiers. The long constructor fills it from a database row and turns null text into empty
 * strings. toJson and fromJson exchange a smaller set of fields: user, sign, both dates, material,
 * reference and name, quantity, unit cost and price, total, and image id. Sync ids, order, company
 * and stock are not part of that JSON.
 */
package app.sales.db;

import app.util.AppDate;

import org.json.JSONException;
import org.json.JSONObject;

public class StockMovement2 {
    // Columns read and written by DatabaseHelper.
    public String description = "";
    public long companyId;
    public long orderId;
    public String operation = "";
    public long productId;
    public long id;
    public double stock;
    public String agSyncId = "";
    public String atSyncId = "";
    public String uid = "";
    public String sidMaterial = "";
    public String sellerName = "";
    public long registeredAt;
    public String syncStatus = "";

    public long userId = 0, imageId;
    public int sign = 0;
    public String reference = "", materialName = "";
    public AppDate movementDate = new AppDate(), expiryDate = new AppDate();
    public Double quantity, unitCost, unitPrice, totalValue;

    /**
     * The boxed amounts start at zero, so a new movement has numbers to serialize instead of
     * nulls.
     */
    public StockMovement2() {
        this.quantity = 0.00;
        this.unitCost = 0.00;
        this.unitPrice = 0.00;
        this.totalValue = 0.00;
        this.imageId = 0;
    }

    public String integrationId = "";
    public String sidMovement = "";
    public String revision = "";

    /**
     * One row of movestoque, in the column order read by DatabaseHelper.getStockMovement.
     */
    public StockMovement2(long id, String operation, int sign, long productId, long userId, long orderId,
                          long companyId, double quantity, double stock, String movementDate, String note,
                          String agSyncId, String atSyncId, String sidMaterial, long registeredAt, String uid,
                          String sellerName, String integrationId, String sidMovement, String revision,
                          String syncStatus) {
        // Runs the no-argument constructor first, so unit cost, unit price, total and image id
        // start at zero. Of the boxed amounts, only quantity is then set from the row.
        this();
        this.id = id;
        this.operation = operation == null ? "" : operation;
        this.sign = sign;
        this.productId = productId;
        this.userId = userId;
        this.orderId = orderId;
        this.companyId = companyId;
        this.quantity = quantity;
        this.stock = stock;
        // A null date becomes an empty string before AppDate parses it, so the date object is
        // always created.
        this.movementDate = new AppDate(movementDate == null ? "" : movementDate);
        this.description = note == null ? "" : note;
        this.agSyncId = agSyncId == null ? "" : agSyncId;
        this.atSyncId = atSyncId == null ? "" : atSyncId;
        this.sidMaterial = sidMaterial == null ? "" : sidMaterial;
        this.registeredAt = registeredAt;
        this.uid = uid == null ? "" : uid;
        this.sellerName = sellerName == null ? "" : sellerName;
        this.integrationId = integrationId == null ? "" : integrationId;
        this.sidMovement = sidMovement == null ? "" : sidMovement;
        this.revision = revision == null ? "" : revision;
        this.syncStatus = syncStatus == null ? "" : syncStatus;
    }

    public JSONObject toJson() {
        JSONObject result = new JSONObject();
        try {
            result.put("idusuario", userId);
            result.put("sinal", sign);
            // Both dates are sent as date strings. expiryDate is set only by fromJson, so a
            // movement built from a row sends the expiry AppDate as it was created.
            result.put("dt_mov", movementDate.toDateString());
            result.put("dt_validade", expiryDate.toDateString());
            result.put("idmaterial", productId);
            result.put("referencia", reference);
            result.put("ds_mat", materialName);
            result.put("qtde", quantity);
            result.put("vlr_custo_unit", unitCost);
            result.put("vlr_unit", unitPrice);
            result.put("vlr_total", totalValue);
            result.put("idimg_padrao", imageId);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Keys are read in the order toJson writes them. The first missing or mistyped key ends the
     * fill; earlier values stay set and the rest keep their current values. Returns the parsed
     * object, or null if the text is not JSON.
     */
    public JSONObject fromJson(String str) {
        JSONObject result = null;
        try {
            result = new JSONObject(str);
            userId = result.getLong("idusuario");
            sign = result.getInt("sinal");
            movementDate.setFromAnyFormat(result.getString("dt_mov"));
            expiryDate.setFromAnyFormat(result.getString("dt_validade"));
            productId = result.getLong("idmaterial");
            reference = result.getString("referencia");
            materialName = result.getString("ds_mat");
            quantity = result.getDouble("qtde");
            unitCost = result.getDouble("vlr_custo_unit");
            unitPrice = result.getDouble("vlr_unit");
            totalValue = result.getDouble("vlr_total");
            imageId = result.getInt("idimg_padrao");
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return result;
    }
}
