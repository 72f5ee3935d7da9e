/*
 * Builds a sales report on CursorReport by turning each Order into one 19-slot row and then
 * declaring 19 column definitions in the same order. Row slots, the names passed to setColumnNames
 * and the ColumnDef list are matched by position, so adding or moving a field means changing all
 * three together. Slots 15 and 17 are zeroed unless the profit checks pass.
 */
package app.export.order;

import android.database.Cursor;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.sales.db.Order;

import java.io.File;
import java.util.List;

public class SalesOrderReport extends CursorReport {

    public SalesOrderReport(List<Order> pedidos, File file) {
        super(file, VMApp.getResourceString(R.string.relatorio_de_vendas1));
        // Both checks must pass for the same "PERM_VISUALIZAR_LUCRO" key; if either fails, every
        // row gets 0.0 in slots 15 and 17, while those columns stay in the report.
        boolean showProfit = app.common.CommonUtils.isPaymentMethodEnabled("PERM_VISUALIZAR_LUCRO") && app.sales.db.Permissions.isAllowed("PERM_VISUALIZAR_LUCRO");
        setColumnNames(new String[]{"nro_pedido","dt_cadastro","dt_pedido","dt_entrega","COL_REF_EMPRESA","COL_NOME","ds_cob"
                ,"ds_cond","vlr_bruto","perc_desc","vlr_desc","obs_pedido","tipo_ped","status_ped","status_frete"
                ,"vlr_custo","vlr_comissao","vlr_lucro","vlr_total"});

        for (Order p : pedidos) {
            // The array length must equal the 19 column names above; each row goes to
            // cursor.addRow as soon as it is built.
            Object[] row = new Object[19];                        
            row[0] = p.customerCode;
            // Slots 1 to 3 hold yyyy-MM-dd dates, as the ftDate columns parse them; a null seller or a null date throws
            // NullPointerException before the row is added.
            row[1] = p.seller.registerDate.toDateString();
            row[2] = p.date.toDateString();
            row[3] = p.seller.deliveryDate.toDateString();
            row[4] = p.customer.reference;
            row[5] = p.customer.name;
            row[6] = p.code;
            row[7] = p.note;
            row[8] = p.seller.grossValue;
            row[9] = p.seller.discountPercent;
            // The discount slot sums two seller fields, e.g. a discountValue of 5.00 and a
            // unitDiscountValue of 2.50 give 7.50.
            row[10] = p.seller.discountValue + p.seller.unitDiscountValue;
            row[11] = p.seller.notes;
            row[12] = p.seller.orderType;
            row[13] = p.seller.statusCode;
            row[14] = p.seller.freightStatus;
            // The fallback is the double 0.0, so the hidden column still holds a number for its
            // ftNumber definition.
            row[15] = showProfit ? p.cost :0.0;
            row[16] = p.commission;
            row[17] = showProfit ? p.freight :0.0;
            row[18] = p.tax;
            cursor.addRow(row);
        }

        // Column definitions are added only after all rows; dateFormat comes from CursorReport and
        // is shared by the three ftDate columns.
        columns.add(new ColumnDef("nro_pedido", FieldType.ftString, "", VMApp.getResourceString(R.string.nro_venda), 15));
        columns.add(new ColumnDef("dt_cadastro", FieldType.ftDate, dateFormat,VMApp.getResourceString(R.string.cadastro), 15, Alignment.faCenter));
        columns.add(new ColumnDef("dt_pedido", FieldType.ftDate, dateFormat, VMApp.getResourceString(R.string.emissao_2), 15, Alignment.faCenter));
        columns.add(new ColumnDef("dt_entrega", FieldType.ftDate, dateFormat,VMApp.getResourceString(R.string.data_entrega), 15, Alignment.faCenter));
        columns.add(new ColumnDef("COL_REF_EMPRESA", FieldType.ftString, "",VMApp.getResourceString(R.string.cod_cliente), 15));
        columns.add(new ColumnDef("COL_NOME", FieldType.ftString, "",VMApp.getResourceString(R.string.nome_cliente), 30));
        columns.add(new ColumnDef("ds_cob", FieldType.ftString, "", VMApp.getResourceString(R.string.forma_de_cobranca), 30));
        columns.add(new ColumnDef("ds_cond", FieldType.ftString, "", VMApp.getResourceString(R.string.condicao_de_pagto), 30));
        // Number columns use the pattern #,###,##0.00#, which, read as a DecimalFormat pattern,
        // shows two or three decimals, e.g. 1234.5 prints as 1,234.50 with comma grouping.
        columns.add(new ColumnDef("vlr_bruto", FieldType.ftNumber, "#,###,##0.00#",VMApp.getResourceString(R.string.vlr_bruto), 15, Alignment.faRigth));
        columns.add(new ColumnDef("perc_desc", FieldType.ftNumber, "#,###,##0.00#",VMApp.getResourceString(R.string.perc_desconto), 15, Alignment.faRigth));
        columns.add(new ColumnDef("vlr_desc", FieldType.ftNumber, "#,###,##0.00#",VMApp.getResourceString(R.string.vlr_desconto), 15, Alignment.faRigth));
        columns.add(new ColumnDef("obs_pedido", FieldType.ftString, "", VMApp.getResourceString(R.string.observacoes), 30));
        columns.add(new ColumnDef("tipo_ped", FieldType.ftString, "", VMApp.getResourceString(R.string.pedido_orcamento), 15));
        columns.add(new ColumnDef("status_ped", FieldType.ftString, "", VMApp.getResourceString(R.string.status_faturado), 15));
        columns.add(new ColumnDef("status_frete", FieldType.ftString, "",VMApp.getResourceString(R.string.status_frete), 15));
        // This column gets 0 as its last int argument, where the other number columns get 15.
        columns.add(new ColumnDef("vlr_custo", FieldType.ftNumber, "#,###,##0.00#",VMApp.getResourceString(R.string.vlr_custo),0,Alignment.faRigth));
        columns.add(new ColumnDef("vlr_comissao", FieldType.ftNumber, "#,###,##0.00#",VMApp.getResourceString(R.string.Vlr_comissao),15,Alignment.faRigth));
        columns.add(new ColumnDef("vlr_lucro", FieldType.ftNumber, "#,###,##0.00#",VMApp.getResourceString(R.string.vlr_lucro),15,Alignment.faRigth));
        columns.add(new ColumnDef("vlr_total", FieldType.ftNumber, "#,###,##0.00#",VMApp.getResourceString(R.string.vlr_total),15,Alignment.faRigth));
    }

    /**
     * getValue returns null for every column; the values are in the rows added to cursor in the
     * constructor.
     */
    @Override
    public Object getValue(Cursor cursor, ColumnDef columnDef) {
        return null;
    }
}
