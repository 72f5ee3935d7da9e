/*
 * Exports payment settlements. Each row joins fields of the settled title (titleRecord), its
 * related customer record and the settlement itself, so a title settled several times appears once
 * per settlement. The constructor sets fourteen cursor names, adds the rows positionally, then
 * declares one ColumnDef per field in the same order.
 */
package app.export.order;

import android.database.Cursor;

import app.sales.db.PaymentSettlement;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import java.io.File;
import java.util.List;

public class ReceivableReport2 extends VersionReport {
    /**
     * Names of the added-amount and settlement-note columns. They must stay equal to "ACRESC" and
     * "OBS_BAIXA" in fieldList, because the ColumnDefs are built from these fields while the
     * cursor uses the literals.
     */
    public String acrescColumn = "ACRESC";
    public String obsBaixaColumn = "OBS_BAIXA";

    public ReceivableReport2(List<PaymentSettlement> bills, File filePath, String tempFilename) {
        super(filePath, tempFilename, "");
        String[] fieldList = new String[]{
                "tipo",
                "numero",
                "dt_cadastro",
                "vlr_titulo",
                "dt_vencim",
                "referencia",
                "nome",
                "ACRESC",
                "vlr_saldo",
                "dt_baixa",
                "vlr_baixa",
                "forma_recebimento",
                "obs",
                "OBS_BAIXA",
        };
        setColumnNames(fieldList);

        for (PaymentSettlement bill : bills) {
            Object[] values = new Object[fieldList.length];
            // Indexes 0 to 4, 8 and 12 come from the title, and 5 and 6 from getRelatedRecord,
            // which is called twice. Indexes 7, 9 to 11 and 13 come from the settlement.
            values[0] = bill.titleRecord.type;
            values[1] = bill.titleRecord.number;
            values[2] = bill.titleRecord.createdOn.toDateString();
            values[3] = bill.titleRecord.totalValue;
            values[4] = bill.titleRecord.dueDate.toDateString();
            values[5] = bill.getRelatedRecord().reference;
            values[6] = bill.getRelatedRecord().displayNameTrade();
            values[7] = bill.computeTotal();
            // The balance is read from titleRecord, so settlements sharing the same title object
            // all export the same balance.
            values[8] = bill.titleRecord.balance;
            values[9] = bill.settlementDate.toDateString();
            values[10] = bill.settledAmount;
            values[11] = bill.paymentMethod;
            values[12] = bill.titleRecord.note;
            values[13] = bill.notes;

            cursor.addRow(values);
        }

        ColumnDef column;
        FieldType ftString = FieldType.ftString;
        FieldType ftNumber = FieldType.ftNumber;
        FieldType ftDate = FieldType.ftDate;

        column = new ColumnDef("tipo", ftString, "", VMApp.getResourceString(R.string.tipo2), 3);
        columns.add(column);
        column = new ColumnDef("numero", ftString, "", VMApp.getResourceString(R.string.numero), 20);
        columns.add(column);
        column = new ColumnDef("dt_cadastro", ftDate, dateFormat, VMApp.getResourceString(R.string.cadastro), 15, Alignment.faCenter);
        columns.add(column);
        column = new ColumnDef("vlr_titulo", ftNumber, "#,###,##0.00#", VMApp.getResourceString(R.string.vlr_parcela), 15, Alignment.faRigth);
        columns.add(column);
        column = new ColumnDef("dt_vencim" , ftDate, dateFormat, VMApp.getResourceString(R.string.vencimento), 15, Alignment.faCenter);
        columns.add(column);
        column = new ColumnDef("referencia", ftString, "", VMApp.getResourceString(R.string.codigo), 10);
        columns.add(column);
        column = new ColumnDef("nome", ftString, "", VMApp.getResourceString(R.string.cliente), 20);
        columns.add(column);

        // Declared as a string column with an empty pattern, although it holds the number returned
        // by computeTotal. The vlr_titulo and vlr_baixa columns, by contrast, carry the 0.00#
        // pattern.
        column = new ColumnDef(acrescColumn, ftString, "", VMApp.getResourceString(R.string.acresc1), 10);
        columns.add(column);
        column = new ColumnDef("vlr_saldo", ftNumber, "#,###,##0.00#", VMApp.getResourceString(R.string.vlr_saldo), 15, Alignment.faRigth);
        columns.add(column);
        column = new ColumnDef("dt_baixa", ftDate, dateFormat, VMApp.getResourceString(R.string.pagamento), 15, Alignment.faCenter);
        columns.add(column);
        column = new ColumnDef("vlr_baixa", ftNumber, "#,###,##0.00#", VMApp.getResourceString(R.string.vlr_pago), 15, Alignment.faRigth);
        columns.add(column);
        column = new ColumnDef("forma_recebimento", ftString, "", VMApp.getResourceString(R.string.forma_pago), 10);
        columns.add(column);
        column = new ColumnDef("obs", ftString, "", VMApp.getResourceString(R.string.res_obs), 20);
        columns.add(column);
        column = new ColumnDef(obsBaixaColumn, ftString, "", VMApp.getResourceString(R.string.obs_pagto), 20);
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
