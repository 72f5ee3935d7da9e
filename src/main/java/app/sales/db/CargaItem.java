package app.sales.db;

/**
 * Pedido dentro de uma carga (tabela cargas_itens).
 */
public class CargaItem {
    public long id;
    public long cargaId;
    public long pedidoId;
    public int order;
    public String instructions = "";
    public String sid = "";
    public String revision = "";
    public String sidCarga = "";
}
