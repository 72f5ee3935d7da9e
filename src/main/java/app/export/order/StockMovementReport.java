/*
 * Exports stock movements as one cursor row per item, holding date, sign, quantity, stock,
 * product, customer and note, followed by one ColumnDef per field. The sign column is the only one
 * marked as calculated. The getValue override turns its stored number into an entry or exit label.
 */
package app.export.order;

import android.database.Cursor;

import app.sales.db.SaleItem;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import java.io.File;
import java.util.List;

public class StockMovementReport extends CursorReport {

    public StockMovementReport(List<SaleItem> items, File filePath) {
        super(filePath, VMApp.getResourceString(R.string.relatorio_movimento_de_estoque));
        String[] fieldList = new String[]{
                "dt_mov",
                "sinal",
                "qtde",
                "estoque",
                "referencia",
                "ds_mat",
                "nome",
                "obs",
        };
        setColumnNames(fieldList);

        for (SaleItem item : items) {
            // Values are positional, so values[i] is stored under fieldList[i]. values[1], the
            // item's lineNumber, is the number that getValue later reads for the sign column.
            Object[] values = new Object[fieldList.length];
            values[0] = item.date;
            values[1] = item.lineNumber;
            values[2] = item.discount;
            values[3] = item.total;
            values[4] = item.observation;
            values[5] = item.reference;
            values[6] = item.description;
            values[7] = item.note;
            cursor.addRow(values);
        }

        FieldType ftString = FieldType.ftString;
        FieldType ftNumber = FieldType.ftNumber;
        FieldType ftDateTime = FieldType.ftDateTime;

        ColumnDef column;
        // The movement date uses ftDateTime with dateTimeFormat and a width of 20, unlike the
        // date-only columns of the other reports.
        column = new ColumnDef("dt_mov", ftDateTime, dateTimeFormat, VMApp.getResourceString(R.string.data), 20, Alignment.faCenter);
        columns.add(column);
        column = new ColumnDef("sinal", ftString, "", VMApp.getResourceString(R.string.e_s), 5, FieldCalcType.fcCalc);
        columns.add(column);
        column = new ColumnDef("qtde", ftNumber, "#,###,##0.0##", VMApp.getResourceString(R.string.qtde), 15, Alignment.faRigth);
        columns.add(column);
        column = new ColumnDef("estoque", ftNumber, "#,###,##0.0##", VMApp.getResourceString(R.string.Estoque), 15, Alignment.faRigth);
        columns.add(column);
        column = new ColumnDef("referencia", ftString, "", VMApp.getResourceString(R.string.codigo), 15);
        columns.add(column);
        column = new ColumnDef("ds_mat", ftString, "", VMApp.getResourceString(R.string.produto), 30);
        columns.add(column);
        column = new ColumnDef("nome", ftString, "", VMApp.getResourceString(R.string.cliente), 30);
        columns.add(column);
        column = new ColumnDef("obs", ftString, "", VMApp.getResourceString(R.string.res_obs), 30);
        columns.add(column);
    }

    /**
     * Looks the column up by name and reads it as an int. Zero or positive values return the
     * R.string.e label and negative values the R.string.s label: 3 and 0 give e, while -2 gives s.
     * Every other column returns an empty string.
     */
    @Override
    public Object getValue(Cursor cursor, ColumnDef column) {
        // the calculated sign column shows entry or exit instead of the raw number
        if (column.column.equals("sinal")) {
            int sinal = cursor.getInt(cursor.getColumnIndex(column.column));
            return VMApp.getResourceString(sinal >= 0 ? R.string.e : R.string.s);
        } else return "";
    }
}
