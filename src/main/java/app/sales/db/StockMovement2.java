package app.sales.db;

import app.util.AppDate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One stock movement line as exchanged as JSON. The boxed amounts start at 0 rather than null.
 */
public class StockMovement2 {
    public long userId = 0, materialId = 0, imageId;
    public int sign = 0;
    public String reference = "", materialName = "";
    public AppDate movementDate = new AppDate(), expiryDate = new AppDate();
    public Double quantity, unitCost, unitPrice, totalValue;

    public StockMovement2() {
        this.quantity = 0.00;
        this.unitCost = 0.00;
        this.unitPrice = 0.00;
        this.totalValue = 0.00;
        this.imageId = 0;
    }

    /**
     * Keys must stay in step with fromJson. Dates are sent as plain date strings.
     */
    public JSONObject toJson() {
        JSONObject result = new JSONObject();
        try {
            result.put("idusuario", userId);
            result.put("sinal", sign);
            result.put("dt_mov", movementDate.toDateString());
            result.put("dt_validade", expiryDate.toDateString());
            result.put("idmaterial", materialId);
            result.put("referencia", reference);
            result.put("ds_mat", materialName);
            // A null Double removes the key instead of sending null, as JSONObject.put does with
            // null values.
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
     * Reading stops at the first missing or mistyped key. Fields read before it keep their new
     * values and later ones keep their old values. Returns null only when str is not valid JSON.
     */
    public JSONObject fromJson(String str) {
        JSONObject result = null;
        try {
            result = new JSONObject(str);
            userId = result.getLong("idusuario");
            sign = result.getInt("sinal");
            movementDate.setFromAnyFormat(result.getString("dt_mov"));
            expiryDate.setFromAnyFormat(result.getString("dt_validade"));
            materialId = result.getLong("idmaterial");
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
