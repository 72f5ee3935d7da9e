/*
 * One sold item, joining the order line with its product, order and customer. Money values are per
 * line, not per unit.
 */
package app.sales.db;

import app.util.AppDate;

/**
 * Linha de produto vendido: um item de pedido (pedidos_itens) com os dados do produto, do pedido e do
 * cliente, como carregado pela lista de produtos vendidos e usado nos relatórios dela.
 */
public class ProductItem {
    /** idmaterial */
    public long productId;
    /** produtos.referencia */
    public String reference = "";
    /** produtos.ds_mat */
    public String description = "";
    /** produtos.idum */
    public String unit = "";
    /** ds_marca (marcas ou produtos) */
    public String brand = "";
    /** produtos.idimg_padrao */
    public long photoId;
    /** empresa do pedido */
    public Company2 customer = new Company2();
    /** idpedido */
    public long orderId;
    /** pedidos.nro_pedido */
    public String orderNumber = "";
    /** pedidos.dt_pedido */
    public AppDate date = new AppDate();
    /** qtde */
    public double quantity;
    /** vlr_unit */
    public double unitPrice;
    /** vlr_bruto */
    public double grossValue;
    /** vlr_desc + vlr_desc_geral */
    public double discountValue;
    /** Desconto em percentual do valor bruto (0 quando não há desconto). */
    public double discountPercent;
    /** vlr_custo_unit */
    public double unitCost;
    /** vlr_custo */
    public double costValue;
    /** vlr_lucro */
    public double profitValue;
    /** vlr_comissao */
    public double commissionValue;
    /** vlr_final */
    public double finalValue;
    /** qtde × produtos.peso_bruto */
    public double grossWeight;
    /** qtde × produtos.peso_liq */
    public double netWeight;
    /** qtde × produtos.qtde_unid */
    public double units;
    /** Observação do item (vazia quando não há). */
    public String observation = "";

    /** Referência do produto, nunca nula. */
    public String getReference() {
        // Gives "" for a null reference, so sorting and report code can call string methods
        // without a check.
        return reference == null ? "" : reference;
    }
}
