/*
 * Row of listas_envio, plus data the screens attach to it: the product items, the loaded price
 * table and the count of chosen recipients.
 */
package app.sales.db;

/**
 * Lista de envio de catálogo/e-mail (tabela listas_envio).
 */
public class ListaEnvio {
    public long id;
    public long userId;
    public long priceTableId;
    public String description = "";
    public int order;
    public String listType = "";
    public String sendType = "";
    public String sortOrder = "";
    public String subject = "";
    public String body = "";
    public String signature = "";
    /**
     * The four "S"/"N" flags default to "S", so a new list starts with price, images and stock
     * turned on.
     */
    public String withPrice = "S";
    public String withImages = "S";
    public String withStock = "S";
    public String showStock = "S";
    public String attachmentPath = "";
    /** Produtos da lista (listas_envio_itens), como DatabaseHelper.getListaEnvioItens os devolve. */
    public java.util.List<Totals> items = new java.util.ArrayList<>();
    /** Tabela de preço carregada pelo chamador (getTabPreco(priceTableId)); não é coluna. */
    public PriceTable priceTable;
    /** Número de destinatários escolhidos na tela de envio; não é coluna. */
    public int contactsCount;

    @Override
    public String toString() {
        // Spinners and lists of send lists show the description.
        return description;
    }
}
