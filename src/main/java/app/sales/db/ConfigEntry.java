package app.sales.db;

/**
 * Represents a general configuration entry unit.
 */
public class ConfigEntry {
    // Columns read and written by DatabaseHelper.
    public long userId;
    public int position;
    public String quickAccess = "";
    public String sidCarga = "";
    public String revision = "";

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
