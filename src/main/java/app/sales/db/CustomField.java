/*
 * Holds one custom field read from JSON: loadFromJson copies type, text, field name, default value
 * and position, then seeds currentValue with the default, which getCurrentValue returns until the
 * caller changes it.
 */
package app.sales.db;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppUtils2;

/**
 * Represents a Custom Field item. Stores the data related
 * to Custom Fields in a structure more easily accessible.
 */
public class CustomField {
    public String type = "";
    public String text = "";
    public String name = "";
    public String defaultValue = "";
    public String currentValue = "";
    public int position;
    public Object value;

    public String getCurrentValue() {
        return currentValue;
    }

    public void loadFromJson(JSONObject json) throws JSONException {
        AppUtils2.optString(json, "sidcampoad");
        type = AppUtils2.optString(json, "tipo");
        text = AppUtils2.optString(json, "texto");
        defaultValue = AppUtils2.optString(json, "valor_padrao");
        AppUtils2.optString(json, "obrigatorio");
        name = AppUtils2.optString(json, "nome_campo");
        // json.get throws JSONException when "ordem" is missing, so this key is required while the
        // others are read optionally.
        position = AppUtils2.toInt(json.get("ordem"));
        currentValue = defaultValue;
    }
}
