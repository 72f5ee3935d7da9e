package app.sales.db;

/**
 * Represents a general configuration entry unit.
 */
public class ConfigEntry {
    public long id = 0;
    public long webId = 0;
    public String description = "";
    public String code = "";
    /**
     * Both flags default to "S" for a new entry.
     */
    public String active = "S";
    public String visible = "S";
    public int sequence = 0;
    public String notes = "";
    public int priority = 0;

    public ConfigEntry() {

    }
}
