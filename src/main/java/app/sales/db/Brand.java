/*
 * Plain row of marcas, filled field by field or through the constructor. The constructor leaves
 * userId, order and the web and sync fields at their defaults.
 */
package app.sales.db;

/**
 * Marca de produto (tabela marcas).
 */
public class Brand {
    public long id;
    public long profileId;
    public long userId;
    public String reference = "";
    public String name = "";
    /**
     * A null value also counts as active in isActive, since only the exact string "N" disables a
     * brand.
     */
    public String active = "S";
    public int order;
    public String sidMarca = "";
    public String revision = "";
    public String sidAg = "";
    public String sidMarcaCat = "";
    public String revCat = "";
    public long webId;
    public String webRevision = "";
    public String syncCode = "";

    public Brand() {
    }

    public Brand(long id, long profileId, String reference, String name, String active, String sidMarca,
                 String revision, String sidAg, String sidMarcaCat, String revCat) {
        this.id = id;
        this.profileId = profileId;
        this.reference = reference;
        this.name = name;
        this.active = active;
        this.sidMarca = sidMarca;
        this.revision = revision;
        this.sidAg = sidAg;
        this.sidMarcaCat = sidMarcaCat;
        this.revCat = revCat;
    }

    /** Só "N" desativa; vazio conta como ativa. */
    public boolean isActive() {
        return !"N".equals(active);
    }

    @Override
    public String toString() {
        // Adapters that show brands display the name.
        return name;
    }

    /** Tamanhos máximos das colunas de marcas, pelo nome do campo JSON. */
    public java.util.Map<String, Integer> getFieldLimits() {
        // A new map is built on every call, so changes a caller makes do not carry over to the
        // next call.
        java.util.Map<String, Integer> limits = new java.util.HashMap<>();
        limits.put("referencia", 20);
        limits.put("ds_marca", 255);
        return limits;
    }
}
