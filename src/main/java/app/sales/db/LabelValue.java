/*
 * Holds a key string paired with a value string.
 */
package app.sales.db;

public class LabelValue {
    public LabelValue(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String key = "", value = "";
}
