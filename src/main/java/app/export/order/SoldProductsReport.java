/*
 * Exports sold items line by line, one cursor row per item. Each row holds the product, order
 * number and date, customer, quantity and the money values of the sale. Whether cost and profit
 * values go out depends on a flag computed once before the loop, so every row of one report is
 * treated the same way. After the rows, one ColumnDef per field gives type, pattern, title and
 * width.
 */
package app.export.order;

import android.database.Cursor;

import app.common.CommonUtils;
import app.sales.db.Permissions;
import app.sales.db.ProductItem;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import java.io.File;
import java.util.List;

public class SoldProductsReport extends CursorReport {

    public SoldProductsReport(List<ProductItem> items, File filePath) {
        super(filePath, VMApp.getResourceString(R.string.produtos_vendidos_analitico));
        // cost and profit values are only exported with the profit permission
        boolean orderScrope = CommonUtils.isPaymentMethodEnabled("PERM_VISUALIZAR_LUCRO") &&
                Permissions.isAllowed("PERM_VISUALIZAR_LUCRO");
        // orderScrope, computed above, is true only when both checks pass on the same key:
        // CommonUtils.isPaymentMethodEnabled and Permissions.isAllowed. If either returns false,
        // the cost data is withheld.
        String[] fieldList = new String[] {
                "referencia",
                "ds_mat",
                "nro_pedido",
                "dt_pedido",
                "COL_REF_EMPRESA",
                "nome",
                "qtde",
                "vlr_unit",
                "vlr_bruto",
                "vlr_desc",
                "vlr_custo_unit",
                "vlr_custo",
                "vlr_comissao",
                "vlr_lucro",
                "vlr_final",
        };
        setColumnNames(fieldList);

        // Row values follow fieldList order one to one. Index 4 is the customer's reference under
        // COL_REF_EMPRESA, and index 5 is the customer's name under nome.
        for (ProductItem item : items) {
            Object[] values = new Object[fieldList.length];
            values[0] = item.getReference();
            values[1] = item.description;
            values[2] = item.orderNumber;
            values[3] = item.date.toDateString();
            values[4] = item.customer.reference;
            values[5] = item.customer.name;
            values[6] = item.quantity;
            values[7] = item.unitPrice;
            values[8] = item.grossValue;
            values[9] = item.discountValue;
            // Without the flag, unit cost, cost and profit are written as 0.0, so these columns
            // stay in the export filled with zeros. For example, an item with cost 8 and profit 2
            // exports 0.0 for both. Commission and final value are written either way.
            values[10] = orderScrope ? item.unitCost : 0.0;
            values[11] = orderScrope ? item.costValue : 0.0;
            values[12] = item.commissionValue;
            values[13] = orderScrope ? item.profitValue : 0.0;
            values[14] = item.finalValue;
            cursor.addRow(values);
        }

        ColumnDef column;
        FieldType ftString = FieldType.ftString;
        FieldType ftNumber = FieldType.ftNumber;
        FieldType ftDate = FieldType.ftDate;

        column = new ColumnDef("referencia", ftString, "", VMApp.getResourceString(R.string.cod_produto), 15);
        columns.add(column);
        column = new ColumnDef("ds_mat", ftString, "", VMApp.getResourceString(R.string.desc_produto), 30);
        columns.add(column);
        column = new ColumnDef("nro_pedido", ftString, "", VMApp.getResourceString(R.string.nro_venda), 15);
        columns.add(column);
        column = new ColumnDef("dt_pedido", ftDate, dateFormat, VMApp.getResourceString(R.string.emissao_2), 15, Alignment.faCenter);
        columns.add(column);
        column = new ColumnDef("COL_REF_EMPRESA", ftString, "", VMApp.getResourceString(R.string.cod_cliente), 15);
        columns.add(column);
        column = new ColumnDef("nome", ftString, "", VMApp.getResourceString(R.string.nome_cliente), 30);
        columns.add(column);
        // Quantity uses one to three decimals, so 2 shows as 2.0; the money columns use two to
        // three decimals.
        column = new ColumnDef("qtde", ftNumber, "#,###,##0.0##", VMApp.getResourceString(R.string.qtde), 15, Alignment.faRigth);
        columns.add(column);
        column = new ColumnDef("vlr_unit", ftNumber, "#,###,##0.00#", VMApp.getResourceString(R.string.vlr_unit), 15, Alignment.faRigth);
        columns.add(column);
        column = new ColumnDef("vlr_bruto", ftNumber, "#,###,##0.00#", VMApp.getResourceString(R.string.vlr_bruto), 15, Alignment.faRigth);
        columns.add(column);
        column = new ColumnDef("vlr_desc", ftNumber, "#,###,##0.00#", VMApp.getResourceString(R.string.vlr_desconto), 15, Alignment.faRigth);
        columns.add(column);
        // The cost and profit ColumnDefs are added whatever the flag, matching the zeros written
        // above.
        column = new ColumnDef("vlr_custo_unit", ftNumber, "#,###,##0.00#", VMApp.getResourceString(R.string.vlr_custo_unit), 15, Alignment.faRigth);
        columns.add(column);
        column = new ColumnDef("vlr_custo", ftNumber, "#,###,##0.00#", VMApp.getResourceString(R.string.vlr_custo), 15, Alignment.faRigth);
        columns.add(column);
        column = new ColumnDef("vlr_comissao", ftNumber, "#,###,##0.00#", VMApp.getResourceString(R.string.Vlr_comissao), 15, Alignment.faRigth);
        columns.add(column);
        column = new ColumnDef("vlr_lucro", ftNumber, "#,###,##0.00#", VMApp.getResourceString(R.string.vlr_lucro), 15, Alignment.faRigth);
        columns.add(column);
        column = new ColumnDef("vlr_final", ftNumber, "#,###,##0.00#", VMApp.getResourceString(R.string.vlr_final), 15, Alignment.faRigth);
        columns.add(column);
    }

    /**
     * Returns null for every column; no column here is marked as calculated.
     */
    @Override
    public Object getValue(Cursor cursor, ColumnDef column) {
        return null;
    }

}
