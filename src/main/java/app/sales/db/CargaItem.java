/*
 * Row of cargas_itens that ties an order to a load. The order object is attached by callers and
 * read only by hasLocation.
 */
package app.sales.db;

/**
 * Pedido dentro de uma carga (tabela cargas_itens).
 */
public class CargaItem {
    public long id;
    public long cargaId;
    public long pedidoId;
    /** Pedido da carga, carregado pelos chamadores (get_Pedido(pedidoId)); não é coluna. */
    public Order2 order;
    /** Coluna ordem: posição do pedido na carga. */
    public int sequence;
    public String instructions = "";
    public String sid = "";
    public String revision = "";
    public String sidCarga = "";

    /** Verdadeiro quando o cliente do pedido tem localização (GPS) gravada. */
    public boolean hasLocation() {
        // A missing order or company gives false instead of failing.
        return order != null && order.getCompany() != null && order.getCompany().hasLocation();
    }
}
