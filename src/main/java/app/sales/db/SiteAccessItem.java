/*
 * Row of acessos_site_itens.
 */
package app.sales.db;

/**
 * Permissão de acesso definida no painel web (tabela acessos_site_itens).
 */
public class SiteAccessItem {
    public long localId;
    public String revision = "";
    public String description = "";
    public long webId;
    public long accessId;
    public long profileId;
    public String key = "";
    public String value = "";
    public String syncCode = "";

    public SiteAccessItem() {
    }

    /**
     * Sets only key, value and description; the ids, revision and syncCode keep their defaults.
     */
    public SiteAccessItem(String key, String value, String description) {
        this.key = key;
        this.value = value;
        this.description = description;
    }
}
