/*
 * Holds one named field value of an order and converts it to and from JSON. toJson writes the
 * field and order ids with the name and value, and toJsonSummary writes only the name and value;
 * neither writes sequence. fromJson parses a string, fills the same four fields and returns the
 * parsed object.
 */
package app.sales.db;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderFieldValue {
    public long fieldId = 0, sequence = 0, orderId = 0;
    public String value = "", fieldName = "";

    public JSONObject toJson() {
        JSONObject result = new JSONObject();
        try {
            result.put("idpedcampo", fieldId);
            result.put("idpedido", orderId);
            result.put("nome_campo", fieldName);
            result.put("valor", value);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return result;
    }

    public JSONObject toJsonSummary() {
        JSONObject result = new JSONObject();
        try {
            result.put("nome_campo", fieldName);
            result.put("valor", value);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * A missing key stops the fill at that point and leaves the earlier fields set. The return is
     * null only when the string itself is not valid JSON.
     */
    public JSONObject fromJson(String str) {
        JSONObject result = null;
        try {
            result = new JSONObject(str);
            fieldId = result.getLong("idpedcampo");
            orderId = result.getLong("idpedido");
            fieldName = result.getString("nome_campo");
            value = result.getString("valor");
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return result;
    }

    public OrderFieldValue() {
    }

    public OrderFieldValue(long fieldId, long sequence, long orderId, String fieldName, String value) {
        this.fieldId = fieldId;
        this.sequence = sequence;
        this.orderId = orderId;
        this.fieldName = fieldName;
        this.value = value;
    }
}
