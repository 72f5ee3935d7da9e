/*
 * Builds a six-column tabular report from a list of Amounts. The constructor declares the column
 * names from the public name fields, adds one cursor row per entry, and then registers a ColumnDef
 * per column with type, format, caption and width.
 */
package app.export.order;

import android.database.Cursor;

import app.sales.db.Amounts;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import java.io.File;
import java.util.List;

public class PriceTierReport extends CursorReport {

    /**
     * These names feed both setColumnNames and the ColumnDefs during construction, so reassigning
     * one afterwards does not rename columns already created.
     */
    public String codeColumn = "CODIGO";
    public String descColumn = "DESCRICAO";
    public String valueColumn = "VLR";
    public String percColumn = "PERC";
    public String accumPercColumn = "PERC_ACUM";
    public String rangeColumn = "FAIXA";

    public PriceTierReport(List<Amounts> tabela, File path, String user) {
        super(path, user);
        setColumnNames(new String[]{codeColumn, descColumn, valueColumn, percColumn, accumPercColumn, rangeColumn});
        for (Amounts am : tabela) {
            // Values fill the columns by position, so the array order decides which field lands
            // under which caption.
            Object[] values = new Object[]{am.name, am.code, am.amount, am.tax, am.discount, am.notes};
            this.cursor.addRow(values);
        }

        columns.add(new ColumnDef(codeColumn, FieldType.ftString, "", VMApp.getResourceString(R.string.codigo), 10));
        columns.add(new ColumnDef(descColumn, FieldType.ftString, "", VMApp.getResourceString(R.string.descricao), 50));
        columns.add(new ColumnDef(valueColumn, FieldType.ftNumber, "#,###,##0.00#", VMApp.getResourceString(R.string.valor1), 15, Alignment.faRigth));
        // Percent columns show one to three decimals: 12.5 prints as 12.5 and 7 as 7.0.
        columns.add(new ColumnDef(percColumn, FieldType.ftNumber, "#,###,##0.0##", VMApp.getResourceString(R.string.perc_sign), 15, Alignment.faCenter));
        columns.add(new ColumnDef(accumPercColumn, FieldType.ftNumber, "#,###,##0.0##", VMApp.getResourceString(R.string.perc_acum), 15, Alignment.faCenter));
        columns.add(new ColumnDef(rangeColumn, FieldType.ftString, "", VMApp.getResourceString(R.string.classificacao8), 5, Alignment.faCenter));
    }

    @Override
    public Object getValue(Cursor c, ColumnDef column) {
        return null;
    }
}
