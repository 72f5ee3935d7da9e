/*
 * Holds one grade line of an order item and maps it to and from a JSON object. The line carries
 * ids, item name, quantity, note, ordering, uid and revision, and the key names are the same in
 * both directions.
 */
package app.sales.db;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderGrade {
    public long itemId = 0, gradeId = 0, orderId = 0, materialId = 0, matGradeId = 0;
    public String itemName = "", note = "", gradeUid = "", revision = "";
    public double quantity = 0;
    public int order = 0;

    public JSONObject toJson() {
        JSONObject result = new JSONObject();
        try {
            result.put("idpedgrade", gradeId);
            result.put("idpeditem", itemId);
            result.put("idpedido", orderId);
            result.put("idmaterial", materialId);
            result.put("idmatgrade", matGradeId);
            result.put("ds_item", itemName);
            result.put("qtde", quantity);
            result.put("obs", note);
            result.put("ordem", order);
            result.put("sidpedgrade", gradeUid);
            result.put("_rev", revision);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Keys are read in a fixed order with getters that throw on a missing or mistyped key. The
     * first failure is printed and stops the fill, so later fields keep their old values. For
     * example, an object without obs still sets the ids, item name and quantity, but not ordem,
     * sidpedgrade or _rev.
     */
    public void fromJson(JSONObject jsonObject) {
        try {
            this.gradeId = jsonObject.getLong("idpedgrade");
            this.itemId = jsonObject.getLong("idpeditem");
            this.orderId = jsonObject.getLong("idpedido");
            this.materialId = jsonObject.getLong("idmaterial");
            this.matGradeId = jsonObject.getLong("idmatgrade");
            this.itemName = jsonObject.getString("ds_item");
            this.quantity = jsonObject.getDouble("qtde");
            this.note = jsonObject.getString("obs");
            this.order = jsonObject.getInt("ordem");
            this.gradeUid = jsonObject.getString("sidpedgrade");
            this.revision = jsonObject.getString("_rev");
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }
}
