/*
 * Holds one row of acessos_itens: a key and value with its description, sid, revision and profile.
 * The constructor overwrites every empty-string default with its arguments, nulls included.
 */
package app.sales.db;

/**
 * Item de acesso do perfil (tabela acessos_itens).
 */
public class AccessRecord {
    public String sid = "";
    public String revision = "";
    public String accessSid = "";
    public String key = "";
    public String value = "";
    public String description = "";
    public long profileId;

    public AccessRecord(String sid, String revision, String accessSid, String key, String value,
                        String description, long profileId) {
        this.sid = sid;
        this.revision = revision;
        this.accessSid = accessSid;
        this.key = key;
        this.value = value;
        this.description = description;
        this.profileId = profileId;
    }
}
