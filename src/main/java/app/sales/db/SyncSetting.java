/*
 * Key–value setting record with a static registry keyed by setting key. The registry is filled
 * with defaults when the class loads, and putSetting adds or replaces entries; the other fields
 * start at zero or empty strings.
 */
package app.sales.db;

import java.util.HashMap;
import java.util.Map;

public class SyncSetting {
    public SyncSetting() {
        this.start = 0L;
        this.end = 0L;
        this.key = "";
        this.value = "";
        this.type = 0;
        this.label = "";
        this.description = "";
    }

    /**
     * Plain static HashMap shared by every caller; a later put with the same key replaces the
     * earlier entry.
     */
    public static Map<String, SyncSetting> registry = new HashMap<>();

    /**
     * Only key and value are filled; start, end, type, label and description keep the constructor
     * defaults.
     */
    public static void putSetting(String k, String v) {
        SyncSetting ss = new SyncSetting();
        ss.key = k;
        ss.value = v;
        registry.put(k, ss);
    }

    static {
        // default values
        putSetting("perc_multa", "2");
        putSetting("perc_juros_mes", "1");
        putSetting("numDecQtdeProd", "3");
        putSetting("numDecVlrUnit", "2");
        putSetting("numDecVlrUnit", "2");
        putSetting("intervalo_transmissao", "0");
        putSetting("ativar_monit_gerente", "N");
    }

    // ACTUAL FIELDS
    public long start;
    public long end;
    public String key;
    public String value;
    public int type;
    public String label;
    public String description;
}
