/*
 * Exports bill titles, one cursor row per title, with type, due and creation dates, account,
 * customer code and trade name, charge method, payment condition, number, total and balance.
 * Charge methods and payment conditions are looked up through two id-keyed caches held on
 * BillTitle. On a miss they are filled from DatabaseHelper, so each id is queried at most once
 * while the cache holds it. After the rows, one ColumnDef per field gives type, pattern, title and
 * width.
 */
package app.export.order;

import android.database.Cursor;

import app.sales.db.BillTitle;
import app.sales.db.DatabaseHelper;
import app.sales.db.PaymentMethod;
import app.sales.db.PaymentTerm;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.dao.Conta;
import com.lannotro.vendas.global.R;

import java.io.File;
import java.util.List;

public class InvoiceTitlesReport extends VersionReport {

    public InvoiceTitlesReport(List<BillTitle> bills,  File filePath, String tempFilename) {
        super(filePath, tempFilename, "");
        String[] fieldList = new String[]{
                "tipo",
                "dt_vencim",
                "dt_cadastro",
                Conta.COL_NOME,
                "referencia",
                "nome_fantasia",
                "ds_cob",
                "ds_cond",
                "numero",
                "vlr_titulo",
                "vlr_saldo",
                "obs",
        };
        setColumnNames(fieldList);

        for (BillTitle bill : bills) {
            Object[] values = new Object[fieldList.length];
            values[0] = bill.type;
            values[1] = bill.dueDate.toDateString();
            values[2] = bill.createdOn.toDateString();
            // accountOrDefault and companyOrDefault are each called twice per row. The account
            // name and motivacao are joined with a single space.
            values[3] = bill.accountOrDefault().nome + " " + bill.accountOrDefault().motivacao;
            values[4] = bill.companyOrDefault().reference;
            values[5] = bill.companyOrDefault().displayNameTrade();
            // charges and payment terms are loaded once and kept in shared caches by id
            PaymentMethod charge;
            // Id 0 yields an empty PaymentMethod without touching the cache. Otherwise, a charge
            // already attached to the title is used before any cache lookup.
            if (bill.chargeId == 0) charge = new PaymentMethod();
            else {
                charge = bill.charge != null ? bill.charge : null;
                if (charge == null) {
                    // On a miss, the charge is loaded, and a null load is replaced by an empty
                    // PaymentMethod before caching. A missing id is therefore cached too and not
                    // queried again, and description below is read from an object.
                    if (!BillTitle.chargeCache.containsKey(bill.chargeId)) {
                        charge = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext()).loadCharge(bill.chargeId);
                        if (charge == null) charge = new PaymentMethod();
                        BillTitle.chargeCache.put(bill.chargeId, charge);
                    }
                    // Read back from the cache on both the hit and miss paths, so the row uses the
                    // shared cached instance.
                    charge = BillTitle.chargeCache.get(bill.chargeId);
                }
            }
            values[6] = charge.description;
            PaymentTerm condPayment;
            // The payment condition follows the same rules, using conditionId, condPayment and
            // conditionCache. Id 0 gives an empty PaymentTerm, an attached one wins, and a null
            // load is cached as an empty PaymentTerm.
            if (bill.conditionId == 0) condPayment = new PaymentTerm();
            else {
                condPayment = bill.condPayment != null ? bill.condPayment : null;
                if (condPayment == null) {
                    if (!BillTitle.conditionCache.containsKey(bill.conditionId)) {
                        condPayment = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext()).loadCondPagto(bill.conditionId);
                        if (condPayment == null) condPayment = new PaymentTerm();
                        BillTitle.conditionCache.put(bill.conditionId, condPayment);
                    }
                    condPayment = BillTitle.conditionCache.get(bill.conditionId);
                }
            }
            values[7] = condPayment.description;
            values[8] = bill.number;
            // Total and balance go into the cursor as raw numbers. The 0.00# pattern on their
            // columns shows 1500 as 1,500.00.
            values[9] = bill.totalValue;
            values[10] = bill.balance;
            values[11] = bill.note;

            cursor.addRow(values);
        }

        ColumnDef column;
        FieldType ftString = FieldType.ftString;
        FieldType ftNumber = FieldType.ftNumber;
        FieldType ftDate = FieldType.ftDate;

        column = new ColumnDef("tipo", ftString, "", VMApp.getResourceString(R.string.tipo2), 3);
        columns.add(column);
        column = new ColumnDef("dt_vencim", ftDate, dateFormat, VMApp.getResourceString(R.string.vencimento), 15, Alignment.faCenter);
        columns.add(column);
        column = new ColumnDef("dt_cadastro", ftDate, dateFormat, VMApp.getResourceString(R.string.cadastro), 15, Alignment.faCenter);
        columns.add(column);
        column = new ColumnDef(Conta.COL_NOME, ftString, "", VMApp.getResourceString(R.string.conta3), 10);
        columns.add(column);
        column = new ColumnDef("referencia", ftString, "", VMApp.getResourceString(R.string.codigo), 10);
        columns.add(column);
        column = new ColumnDef("nome_fantasia", ftString, "", VMApp.getResourceString(R.string.cliente), 20);
        columns.add(column);
        column = new ColumnDef("ds_cob", ftString, "", VMApp.getResourceString(R.string.forma_de_cobranca), 20);
        columns.add(column);
        column = new ColumnDef("ds_cond", ftString, "", VMApp.getResourceString(R.string.condicao_de_pagamento), 20);
        columns.add(column);
        column = new ColumnDef("numero", ftString, "", VMApp.getResourceString(R.string.numero), 20);
        columns.add(column);
        column = new ColumnDef("vlr_titulo", ftNumber, "#,###,##0.00#", VMApp.getResourceString(R.string.vlr_parcela), 15, Alignment.faRigth);
        columns.add(column);
        column = new ColumnDef("vlr_saldo", ftNumber, "#,###,##0.00#", VMApp.getResourceString(R.string.vlr_saldo), 15, Alignment.faRigth);
        columns.add(column);
        column = new ColumnDef(Conta.COL_OBS, ftString, "", VMApp.getResourceString(R.string.res_obs), 20);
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
