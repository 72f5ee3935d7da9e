/*
 * Builds a summary report on CursorReport with one 7-slot row per OrderLine and seven matching
 * column definitions. Slots, column names and ColumnDefs line up by position, so they must change
 * together.
 */
package app.export.order;

import android.database.Cursor;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.common.CommonUtils;
import app.sales.db.OrderLine;
import app.sales.db.Permissions;

import java.io.File;
import java.util.List;

public class SalesSummaryReport extends CursorReport {
    
    public SalesSummaryReport(List<OrderLine> produtos, File file) {
        super(file, VMApp.getResourceString(R.string.relatorio_de_vendas_sint));
        // Same two-part profit check as the order report: when it fails, slots 3 and 5 become 0.0
        // for every line.
        boolean showProfit = CommonUtils.isPaymentMethodEnabled("PERM_VISUALIZAR_LUCRO") && Permissions.isAllowed("PERM_VISUALIZAR_LUCRO");
        setColumnNames(new String[]{"referencia","ds_mat","qtde", "vlr_custo", "vlr_comissao", "vlr_lucro", "vlr_final"});
        for (OrderLine l : produtos) {
            Object[] row = new Object[7];
            // A line with a null customer throws NullPointerException here, before its row is
            // added.
            row[0] = l.customer.reference;
            row[1] = l.description;
            row[2] = l.unitPrice;
            row[3] = showProfit ? l.shipping : 0.0;
            row[4] = l.total;
            row[5] = showProfit ? l.commission : 0.0;
            row[6] = l.taxRate;
            cursor.addRow(row);
        }
        columns.add(new ColumnDef("referencia", FieldType.ftString, "", VMApp.getResourceString(R.string.cod_produto), 15));
        columns.add(new ColumnDef("ds_mat", FieldType.ftString, "", VMApp.getResourceString(R.string.desc_produto), 30));
        // The quantity pattern #,###,##0.0## shows one to three decimals, while the money columns
        // show two or three.
        columns.add(new ColumnDef("qtde", FieldType.ftNumber, "#,###,##0.0##", VMApp.getResourceString(R.string.qtde), 15, Alignment.faRigth));
        columns.add(new ColumnDef("vlr_custo", FieldType.ftNumber, "#,###,##0.00#", VMApp.getResourceString(R.string.vlr_custo), 15, Alignment.faRigth));
        columns.add(new ColumnDef("vlr_comissao", FieldType.ftNumber, "#,###,##0.00#", VMApp.getResourceString(R.string.Vlr_comissao), 15, Alignment.faRigth));
        columns.add(new ColumnDef("vlr_lucro", FieldType.ftNumber, "#,###,##0.00#", VMApp.getResourceString(R.string.vlr_lucro), 15, Alignment.faRigth));
        columns.add(new ColumnDef("vlr_final", FieldType.ftNumber, "#,###,##0.00#", VMApp.getResourceString(R.string.vlr_final), 15, Alignment.faRigth));
    }

    /**
     * Returns null for every column; the values are in the rows added in the constructor.
     */
    @Override
    public Object getValue(Cursor cursor, ColumnDef columnDef) {
        return null;
    }
}
