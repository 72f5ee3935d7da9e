/*
 * Builds a receivables report from a list of Balance entries, one cursor row per entry with
 * thirteen columns. The columns cover the title, its customer, the settlement and a value computed
 * by the entry. Column names are declared first, rows are added, and then a ColumnDef per column
 * supplies type, format, caption, width and alignment. The header line comes from VersionReport.
 */
package app.export.order;

import android.database.Cursor;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.sales.db.Balance;

import java.io.File;
import java.util.List;

public class ReceivableReport extends VersionReport {

    /**
     * Names for the ACRESC and OBS_BAIXA columns, read only during construction; changing them
     * later does not alter the built report.
     */
    public String acrescColumn = "ACRESC";
    public String obsBaixaColumn = "OBS_BAIXA";

    public ReceivableReport(List<Balance> tabela, File path, String user) {
        super(path, user, "");
        setColumnNames(new String[]{
                "numero", "dt_cadastro", "vlr_titulo", "dt_vencim", "referencia", "nome",
                acrescColumn, "vlr_saldo", "dt_baixa", "vlr_baixa", "vlr_comissao", "obs", obsBaixaColumn
        });
        for (Balance am : tabela) {
            // Every value comes through am.item. Title fields come from titleRecord, the customer
            // reference and trade name from getRelatedRecord, the ACRESC value from computeTotal,
            // and the commission column from the entry's own computeValue. Dates are stored
            // already converted to date strings.
            Object[] values = new Object[]{am.item.titleRecord.number, am.item.titleRecord.createdOn.toDateString(), am.item.titleRecord.totalValue,
                    am.item.titleRecord.dueDate.toDateString(), am.item.getRelatedRecord().reference, am.item.getRelatedRecord().displayNameTrade(), am.item.computeTotal(),
                    am.item.titleRecord.balance, am.item.settlementDate.toDateString(), am.item.settledAmount, am.computeValue(),
                    am.item.titleRecord.note, am.item.notes
            };
            this.cursor.addRow(values);
        }

        // ColumnDefs follow the same order and names as setColumnNames. Money columns use the
        // grouped two-to-three-decimal pattern, so 1500 shows as 1,500.00.
        columns.add(new ColumnDef("numero", FieldType.ftString, "", VMApp.getResourceString(R.string.numero), 20));
        columns.add(new ColumnDef("dt_cadastro", FieldType.ftDate, dateFormat, VMApp.getResourceString(R.string.cadastro), 15, Alignment.faCenter));
        columns.add(new ColumnDef("vlr_titulo", FieldType.ftNumber, "#,###,##0.00#", VMApp.getResourceString(R.string.vlr_parcela), 15, Alignment.faRigth));
        columns.add(new ColumnDef("dt_vencim", FieldType.ftDate, dateFormat, VMApp.getResourceString(R.string.vencimento), 15, Alignment.faCenter));
        columns.add(new ColumnDef("referencia", FieldType.ftString, "", VMApp.getResourceString(R.string.codigo), 10));
        columns.add(new ColumnDef("nome", FieldType.ftString, "", VMApp.getResourceString(R.string.cliente), 20));
        columns.add(new ColumnDef(acrescColumn, FieldType.ftString, "", VMApp.getResourceString(R.string.acresc1), 10));
        columns.add(new ColumnDef("vlr_saldo", FieldType.ftNumber, "#,###,##0.00#", VMApp.getResourceString(R.string.vlr_saldo), 15, Alignment.faRigth));
        columns.add(new ColumnDef("dt_baixa", FieldType.ftDate, dateFormat, VMApp.getResourceString(R.string.pagamento), 15, Alignment.faCenter));
        columns.add(new ColumnDef("vlr_baixa", FieldType.ftNumber, "#,###,##0.00#", VMApp.getResourceString(R.string.vlr_pago), 15, Alignment.faRigth));
        columns.add(new ColumnDef("vlr_comissao", FieldType.ftNumber, "#,###,##0.00#", VMApp.getResourceString(R.string.Vlr_comissao), 15, Alignment.faRigth));
        columns.add(new ColumnDef("obs", FieldType.ftString, "", VMApp.getResourceString(R.string.res_obs), 20));
        columns.add(new ColumnDef(obsBaixaColumn, FieldType.ftString, "", VMApp.getResourceString(R.string.obs_pagto), 20));
    }

    @Override
    public Object getValue(Cursor c, ColumnDef column) {
        return null;
    }
}
