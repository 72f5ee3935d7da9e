package app.sales.db;

/**
 * Represents a generic tag item.
 */
public class Tag {
    // Columns read and written by DatabaseHelper.
    public long profileId;
    public int order;

    public String name;
    public long id;
    public int flags;
    public int priority;

    public Tag() {
        this.name = "";
        this.id = 0;
        this.flags = 0;
        this.priority = 0;
    }

    /**
     * id and flags start at 0; only name and priority come from the caller.
     */
    public Tag(String name, int priority) {
        this.name = name;
        this.id = 0;
        this.flags = 0;
        this.priority = priority;
    }
}
