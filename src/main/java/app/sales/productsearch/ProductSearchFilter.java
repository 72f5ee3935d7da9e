package app.sales.productsearch;

import android.database.Cursor;
import android.text.format.DateFormat;
import android.widget.Filter;

import app.sales.db.DatabaseHelper;
import app.sales.db.OrderItem3;
import app.sales.db.PriceTable;
import app.sales.db.ProductSnapshot;
import app.util.AppUtils;
import app.util.DecimalMath;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Runs the product query on the filter's worker thread. It then fills each product's monthly sales
 * average (netWeight), last net price (grossWeight) and source order item.
 */
public class ProductSearchFilter extends Filter {

    private final ProductSearchAdapter adapter;

    public ProductSearchFilter(ProductSearchAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Doubles single quotes so the value stays inside an SQLite string literal. For example,
     * O'Neil becomes O''Neil. Null becomes an empty string.
     */
    private static String escapeLiteral(String value) {
        return value == null ? "" : value.replace("'", "''");
    }

    @Override
    public CharSequence convertResultToString(Object resultValue) {
        return ((ProductSnapshot) resultValue).code;
    }

    @Override
    public FilterResults performFiltering(CharSequence constraint) {
        FilterResults filterResults = new FilterResults();
        String likeArgumentDescription, likeArgumentReference;
        String sql = "";
        String whereClause;
        String orderClause;


        // Stored before querying so getView highlights the text the user typed. The constraint
        // must not be null.
        adapter.searchText = constraint.toString();

        String sContact = f.e.b.b.j.b.B1(constraint.toString()).toString();

        // Spaces become wildcards, so "red shoe" matches "red leather shoe". Empty input becomes
        // "%", which matches every product.
        sContact = sContact.replace(" ", "%");
        if (sContact.length() == 0) {
            sContact = "%";
        }

        likeArgumentDescription = f.e.b.b.j.b.A0(sContact, false);

        // In mode "2" the pattern for "abc" is "%abc%". In any other mode it is "abc%".
        likeArgumentReference = adapter.likeMode.equals("2") ?
                String.format("%%%s%%", sContact) :
                String.format("%s%%", sContact);

        likeArgumentDescription = adapter.likeMode.equals("2") ?
                String.format("%%%s%%", likeArgumentDescription) :
                String.format("%s%%", likeArgumentDescription);

        FilterParams filters = adapter.searchSource.getFilterParams();
        whereClause = sql;

        whereClause += (" p.idusuario = " + filters.userId);
        // A product whose ativo is null counts as active.
        whereClause += (" and ifnull(p.ativo, 'S') = 'S' \n");
        String sortedColumn = "";


        // cases follow the declaration order of AppUtils.ProductSearchType
        switch (AppUtils.productSearchType.ordinal()) {
            // This mode also accepts an exact barcode match. The barcode is compared to the search
            // text after spaces became %.
            case 0:
                sortedColumn = "ds_mat";
                whereClause += (String.format(" and ((p.%s like '%s') or (p.ds_mat_busca like '%s') or (p.cod_barras = '%s'))\n", "ds_mat", escapeLiteral(likeArgumentReference), escapeLiteral(likeArgumentDescription), escapeLiteral(sContact)));
                break;
            case 1:
                sortedColumn = "referencia_forn";
                whereClause += (String.format(" and (p.%s like '%s')\n", "referencia_forn", escapeLiteral(likeArgumentReference)));
                break;
            case 2:
                sortedColumn = "referencia";
                whereClause += (String.format(" and (p.%s like '%s')\n", "referencia", escapeLiteral(likeArgumentReference)));
                break;
        }

        // A price table id of 0 means no price table, so the product's own preco_venda is used. A
        // brand id of 0 means no brand filter.
        final long tableId = filters.priceTableId;
        final long brandId = filters.brandId;

        String sWhereBrand = sql;
        String sWhereTabela = sql;


        if (brandId != 0) {
            sWhereBrand += (String.format(Locale.US, " and p.idmarca = %d \n", brandId));
        }

        DatabaseHelper db = DatabaseHelper.getInstance(this.adapter.activity);
        // Limits results to products that appear in this company's orders. Group by gives one row
        // per product, rows are ordered by ite.vlr_lucro, and no LIMIT applies.
        if (filters.fromOrders) {
            String sWhereCompany = " and ped.idempresa = " + adapter.companyId;

            if (tableId == 0) {
                sql += "select  ";
                sql += " p.idmaterial, 0 as idtabpreco, p.referencia, p.ds_mat, p.preco_venda, p.estoque_real, p.referencia_forn, p.idum, p.idimg_padrao,  p.idusuario, p.com_grade, p.dados_tec,p.vlr_custo, p.perc_comissao, p.qtde_unid, p.preco_unid,";
                sql += " CASE WHEN m.ds_marca IS NULL THEN p.ds_marca ELSE m.ds_marca END AS ds_marca";

                sql += (" from pedidos_itens ite");
                sql += (" join pedidos ped on ped.idpedido = ite.idpedido");
                sql += ((" join produtos p on p.idmaterial = ite.idmaterial"));
                sql += (" left join marcas m on p.idmarca = m.idmarca");

                sql += " where";

                sql += whereClause;
                sql += sWhereCompany;
                sql += sWhereBrand;
                sql += (" group by p.idmaterial");
                sql += (" order by ite.vlr_lucro desc");
            } else {
                PriceTable table = db.getTabPreco(tableId);
                sWhereTabela = String.format(Locale.US, " and ti.idtabpreco in (%s) \n", tableId);
                // While the table has a pending action, the price comes from the base price
                // adjusted by the table percentage and idtabpreco is reported as 0. Example: price
                // 100, discount 10, two decimals gives round(110.0, 2) = 110.0. Locale.US keeps
                // the decimal point a dot.
                if (table.hasPendingAction()) {
                    sql += "select  ";

                    sql += " p.idmaterial, 0 as idtabpreco, p.referencia, p.ds_mat,";
                    sql += String.format(Locale.US, " round(p.preco_venda + (p.preco_venda * %f / 100), %d) as preco_venda,", table.discount, adapter.priceDecimals);
                    sql += " p.estoque_real, p.referencia_forn, p.idum, p.idimg_padrao,  p.idusuario, p.com_grade, p.dados_tec,p.vlr_custo, p.perc_comissao, p.qtde_unid, p.preco_unid,";
                    sql += " CASE WHEN m.ds_marca IS NULL THEN p.ds_marca ELSE m.ds_marca END AS ds_marca";

                    sql += " from pedidos_itens ite";
                    sql += " join pedidos ped on ped.idpedido = ite.idpedido";
                    sql += " join produtos p on p.idmaterial = ite.idmaterial";
                    sql += " left join marcas m on p.idmarca = m.idmarca";

                    sql += " where";

                    sql += whereClause;
                    sql += sWhereCompany;
                    sql += sWhereBrand;
                    sql += " group by p.idmaterial";
                    sql += " order by ite.vlr_lucro desc";
                } else {
                    sql += "select ";

                    sql += "\tp.idmaterial, ti.idtabpreco, p.referencia, p.ds_mat, ti.vlr_unit as preco_venda, p.estoque_real, p.referencia_forn, p.idum, p.idimg_padrao,  p.idusuario, p.com_grade, p.dados_tec, p.vlr_custo, p.perc_comissao, p.qtde_unid, p.preco_unid,";
                    sql += "\tCASE WHEN m.ds_marca IS NULL THEN p.ds_marca ELSE m.ds_marca END AS ds_marca \n";
                    sql += " from pedidos_itens ite";
                    sql += " join pedidos ped on ped.idpedido = ite.idpedido";
                    sql += " join produtos p on p.idmaterial = ite.idmaterial";
                    sql += " join tabprecos_itens ti on ite.idmaterial = ti.idmaterial \n";
                    sql += " left join marcas m on p.idmarca = m.idmarca \n";

                    sql += " where \n ";

                    sql += whereClause;
                    sql += sWhereTabela;
                    sql += sWhereCompany;
                    sql += sWhereBrand;
                    sql += " group by p.idmaterial";
                    sql += " order by ite.vlr_lucro desc";
                }
            }

        } else {

            // Sorted by the column searched in the switch above and capped at searchLimit rows.
            orderClause = String.format(" order by p.%s", sortedColumn);

            orderClause += " limit " + adapter.searchLimit;

            if (tableId == 0) {
                sql += "select  ";
                sql += " p.idmaterial, 0 as idtabpreco, p.referencia, p.ds_mat, p.preco_venda, p.estoque_real, p.referencia_forn, p.idum, p.idimg_padrao,  p.idusuario, p.com_grade, p.dados_tec,p.vlr_custo, p.perc_comissao, p.qtde_unid, p.preco_unid,";
                sql += " CASE WHEN m.ds_marca IS NULL THEN p.ds_marca ELSE m.ds_marca END AS ds_marca";
                sql += " from produtos p";

                sql += (" left join marcas m on p.idmarca = m.idmarca");
                sql += (" where");
                sql += whereClause;
                sql += sWhereBrand;

                sql += orderClause;
            } else {
                PriceTable table = db.getTabPreco(tableId);
                sWhereTabela = String.format(Locale.US, " and ti.idtabpreco in (%s) \n", tableId);
                if (table.hasPendingAction()) {
                    sql += "select  ";

                    sql += " p.idmaterial, 0 as idtabpreco, p.referencia, p.ds_mat,";
                    sql += String.format(Locale.US, " round(p.preco_venda + (p.preco_venda * %f / 100), %d) as preco_venda,", table.discount, adapter.priceDecimals);
                    sql += " p.estoque_real, p.referencia_forn, p.idum, p.idimg_padrao,  p.idusuario, p.com_grade, p.dados_tec,p.vlr_custo, p.perc_comissao, p.qtde_unid, p.preco_unid,";
                    sql += " CASE WHEN m.ds_marca IS NULL THEN p.ds_marca ELSE m.ds_marca END AS ds_marca";

                    sql += " from produtos p";
                    sql += " left join marcas m on p.idmarca = m.idmarca";

                    sql += " where";


                    sql += whereClause;
                    sql += sWhereBrand;


                    sql += orderClause;
                } else {
                    sql = "";

                    sql += "select ";

                    sql += "\tp.idmaterial, ti.idtabpreco, p.referencia, p.ds_mat, ti.vlr_unit as preco_venda, p.estoque_real, p.referencia_forn, p.idum, p.idimg_padrao,  p.idusuario, p.com_grade, p.dados_tec, p.vlr_custo, p.perc_comissao, p.qtde_unid, p.preco_unid,";
                    sql += "\tCASE WHEN m.ds_marca IS NULL THEN p.ds_marca ELSE m.ds_marca END AS ds_marca \n";
                    sql += " from produtos p \n";
                    sql += " join tabprecos_itens ti on p.idmaterial = ti.idmaterial \n";
                    sql += " left join marcas m on p.idmarca = m.idmarca \n";

                    sql += " where \n ";

                    sql += whereClause;
                    sql += sWhereTabela;
                    sql += sWhereBrand;

                    sql += orderClause;
                }
            }
        }

        ArrayList<ProductSnapshot> materialArrayList = db.queryMaterials(sql);

        String dateFormat = "yyyy-MM-dd";

        // number of months used to average the sold quantity
        double fatorPeriodo = 3;

        long tbFinanceiroId = filters.userId;
        Date dtVenda = new Date();

        Calendar cal = Calendar.getInstance();
        cal.setTime(dtVenda);
        // The three-month window is counted as 3 × 30 = 90 days back from now.
        cal.add(Calendar.DATE, ((int) (fatorPeriodo * -1.0D * 30.0D)));
        Date dt = cal.getTime();

        ArrayList<String> whereParts = new ArrayList<>();
        // The user id is bound as the single "?" argument. The company id is inlined. A null
        // tipo_ped counts as 'P', and orders with status 'CA' are excluded.
        whereParts.add("ped.idusuario = ?");

        whereParts.add("ped.idempresa = " + adapter.companyId);
        whereParts.add("ifnull(ped.tipo_ped, 'P') = 'P'");
        whereParts.add("ifnull(ped.status_ped, '') <> 'CA'");

        String dataVendaFormatada = "";
        try {
            if (dt != null)
                dataVendaFormatada = DateFormat.format(dateFormat, dt).toString();
        } catch (Exception ex) {
            // an unformattable date leaves the filter value empty
            dataVendaFormatada = "";
        }
        // Compares epoch seconds of the first 11 characters of dt_pedido against the cutoff date
        // formatted as yyyy-MM-dd.
        whereParts.add(String.format(" strftime('%%s', substr(ped.dt_pedido,1,11)) >= strftime('%%s', '%s')\n", dataVendaFormatada));


        sql = "";
        sql += " select\n";
        sql += "\tsum(ite.qtde) qtde\n";
        sql += " from\n";
        sql += "\tpedidos_itens ite\n";
        sql += "\tjoin pedidos ped on ped.idpedido = ite.idpedido\n";

        whereClause = "";
        for (int i = 0; i < whereParts.size(); i++) {
            whereClause += (i == 0 ? "" : " and ") + whereParts.get(i);
        }
        sql += " where\n";
        sql += whereClause;


        // Runs one aggregate query per product. The sum is divided by the 3-month factor at 4
        // decimals, so 45 units sold in 90 days becomes 15.0 per month.
        for (ProductSnapshot insumo : materialArrayList) {
            String query = sql + " and ite.idmaterial = " + insumo.id;
            Cursor cursor = db.getReadableDatabase().rawQuery(query, new String[]{String.valueOf(tbFinanceiroId)});

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        double qtd = cursor.getDouble(cursor.getColumnIndex("qtde"));
                        qtd = DecimalMath.divide2(qtd, fatorPeriodo, 4);
                        insumo.netWeight = qtd;
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        }


        // Products with no order item for this company keep a null source and an unchanged
        // grossWeight, so the adapter hides their already-bought and turnover panels.
        for (ProductSnapshot insumo : materialArrayList) {

            OrderItem3 item = db.findOrderItemByMaterial(this.adapter.companyId, insumo.id);

            if (item == null) continue;

            BigDecimal calc = BigDecimal.valueOf(0);

            // Net unit price = unit price + surcharge per unit − discount per unit, with each
            // per-unit share rounded to 2 decimals. A quantity of 0 skips both divisions. Example:
            // 10 + 3/3 − 1.5/3 = 10.50.
            double[] adicionar = new double[]{
                    item.unitPrice,
                    item.quantity == 0 ? 0 : DecimalMath.divide2(item.surchargeValue, item.quantity, 2)
            };
            for (int i = 0; i < adicionar.length; i++) {
                // BigDecimal.valueOf goes through the double's shortest decimal string, so these
                // sums avoid binary rounding such as 0.1 + 0.2 giving 0.30000000000000004.
                BigDecimal bd = BigDecimal.valueOf(adicionar[i]);
                calc = calc.add(bd);
            }

            double[] subtrair = new double[]{
                    item.quantity == 0 ? 0 : DecimalMath.divide2(item.discountValue, item.quantity, 2)
            };
            for (int i = 0; i < subtrair.length; i++) {
                BigDecimal bd = BigDecimal.valueOf(subtrair[i]);
                calc = calc.subtract(bd);
            }

            insumo.grossWeight = calc.doubleValue();

            insumo.source = item;
        }

        filterResults.values = materialArrayList;
        filterResults.count = materialArrayList.size();
        return filterResults;
    }

    @Override
    public void publishResults(CharSequence constraint, FilterResults results) {
        // Runs on the UI thread. The adapter is notified only when a list arrived.
        adapter.items = (List<ProductSnapshot>) results.values;
        if (adapter.items != null) {
            adapter.notifyDataSetChanged();
        }
    }

}
