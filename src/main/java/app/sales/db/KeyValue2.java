/*
 * Plain pair of a string key and a string value, set through the constructor.
 */
package app.sales.db;

/**
 * Holds a key/value pair.
 */
public class KeyValue2 {
    public String key = "";
    public String value = "";

    public KeyValue2(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
