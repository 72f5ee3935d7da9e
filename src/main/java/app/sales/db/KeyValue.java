/*
 * Holds a string key and value, both starting as empty strings.
 */
package app.sales.db;

public class KeyValue {
    public String key = "";
    public String value = "";

    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
