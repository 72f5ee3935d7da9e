/*
 * Builds an inventory export with one cursor row per product, holding stock, unit cost and sale
 * price. It also holds two totals computed here by multiplying each unit value by the real stock.
 * After the rows, one ColumnDef per cursor column sets type, number pattern, title and width, and
 * the numeric columns are right-aligned.
 */
package app.export.order;

import android.database.Cursor;

import app.sales.db.Product;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import java.io.File;
import java.util.List;

public class InventoryReport extends CursorReport {
    /**
     * These two names must match the literals "VLR_CUSTO_TOTAL" and "VLR_TOTAL" passed to
     * setColumnNames. The cursor uses the literals while the ColumnDefs below use these fields,
     * and reassigning the fields after construction changes neither.
     */
    public String custoTotalColumn = "VLR_CUSTO_TOTAL";
    public String valorTotalColumn = "VLR_TOTAL";

    public InventoryReport(List<Product> products, File filePath) {
        super(filePath, VMApp.getResourceString(R.string.relatorio_inventario));
        setColumnNames(new String[]{
                "referencia",
                "ds_mat",
                "idum",
                "ds_marca",
                "estoque_real",
                "vlr_custo",
                "VLR_CUSTO_TOTAL",
                "preco_venda",
                "VLR_TOTAL",
        });

        for (Product product : products) {
            // Entries follow the setColumnNames order. For the totals, a cost of 2.50 with a real
            // stock of 4 gives 10.0, and a negative stock gives a negative total.
            Object[] row = {
                    product.reference,
                    product.description,
                    product.unitId,
                    product.brandName,
                    product.realStock,
                    product.cost,
                    product.cost * product.realStock,
                    product.salePrice,
                    product.salePrice * product.realStock,
            };
            cursor.addRow(row);
        }

        ColumnDef column;
        FieldType ftString = FieldType.ftString;
        FieldType ftNumber = FieldType.ftNumber;

        column = new ColumnDef("referencia", ftString, "", VMApp.getResourceString(R.string.cod_produto), 15);
        columns.add(column);
        column = new ColumnDef("ds_mat", ftString, "", VMApp.getResourceString(R.string.desc_produto), 30);
        columns.add(column);
        column = new ColumnDef("idum", ftString, "", VMApp.getResourceString(R.string.un), 30);
        columns.add(column);
        column = new ColumnDef("ds_marca", ftString, "", VMApp.getResourceString(R.string.marca), 30);
        columns.add(column);
        // Stock uses the 0.0## pattern, with one to three decimals, so 4 shows as 4.0; the money
        // columns use two to three decimals.
        column = new ColumnDef("estoque_real", ftNumber, "#,###,##0.0##", VMApp.getResourceString(R.string.Estoque), 15, Alignment.faRigth);
        columns.add(column);
        column = new ColumnDef("vlr_custo", ftNumber, "#,###,##0.00#", VMApp.getResourceString(R.string.custo_un), 15, Alignment.faRigth);
        columns.add(column);
        column = new ColumnDef(custoTotalColumn, ftNumber, "#,###,##0.00#", VMApp.getResourceString(R.string.custo_tot), 15, Alignment.faRigth);
        columns.add(column);
        column = new ColumnDef("preco_venda", ftNumber, "#,###,##0.00#", VMApp.getResourceString(R.string.vlr_unit), 15, Alignment.faRigth);
        columns.add(column);
        column = new ColumnDef(valorTotalColumn, ftNumber, "#,###,##0.00#", VMApp.getResourceString(R.string.vlr_total), 15, Alignment.faRigth);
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
