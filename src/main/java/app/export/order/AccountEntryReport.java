/*
 * Turns a list of account transactions into rows of an in-memory cursor, then declares how each
 * column is typed, formatted and titled for export. The constructor does all the work: it sets the
 * cursor's column names, adds one row per transaction, and looks up each row's category through an
 * id-keyed cache shared on Transaction. Last, it appends one ColumnDef per field to columns. Row
 * arrays are positional, so the value at index i goes under fieldList[i].
 */
package app.export.order;

import android.database.Cursor;

import app.sales.db.BudgetCategory;
import app.sales.db.Transaction;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.dao.Conta;
import com.lannotro.vendas.global.R;

import java.io.File;
import java.util.List;

public class AccountEntryReport extends VersionReport {
    public AccountEntryReport(List<Transaction> entries, File filePath, String tempFilename) {
        super(filePath, tempFilename, "");
        BudgetCategory category;
        String[] fieldList = new String[]{
                "tipo",
                "dt_lanc",
                "dh_cadastro",
                Conta.COL_NOME,
                "ds_cat",
                "ds_lanc",
                "numero_doc",
                "COL_VLR_PREVISTO",
                "COL_VLR_REALIZADO",
                "obs",
        };
        // Names are set before any row is added. Each values array is sized from fieldList.length,
        // so adding or removing a field needs a matching change to every index below.
        setColumnNames(fieldList);

        for (Transaction bill : entries) {
            Object[] values = new Object[fieldList.length];
            values[0] = bill.tipo;
            values[1] = bill.dataVencimento.toDateString();
            values[2] = bill.dataEmissao.toDateString();
            values[3] = bill.getAccount().nome + " " + bill.getAccount().motivacao;
            // categories are loaded once and kept in a shared cache by id
            if (bill.sequence == 0) category = new BudgetCategory();
            else {
                // Reached only when sequence is nonzero; a sequence of 0 gets a freshly built
                // BudgetCategory instead. A category already attached to the transaction is used
                // as is and is never put into the cache.
                if (bill.category != null) category = bill.category;
                else {
                    // On a miss, the category is loaded and stored under its id, and whatever
                    // loadById returns is what gets stored. Later transactions with the same
                    // sequence reuse that object without another load.
                    if (!Transaction.categoriesById.containsKey(bill.sequence))
                        Transaction.categoriesById.put(bill.sequence, BudgetCategory.loadById(bill.sequence));
                    category = Transaction.categoriesById.get(bill.sequence);
                }
            }
            values[4] = category.label;
            values[5] = bill.documento;
            values[6] = bill.observacao;

            // amounts are signed by direction: positive for receivable/credit, negative otherwise
            double value = 0;
            if (bill.hasBaixa()) {
                value = bill.baixa.balance * (bill.baixa.isReceivable() ? +1 : -1);
            }
            values[7] = value;

            // Reset so the second amount does not inherit the first. For example, a pending credit
            // of 120 gives 120 and a pending debit of 120 gives -120. A transaction that is
            // neither settled nor pending exports 0 in both amount columns.
            value = 0;
            if (bill.isPending()) {
                value = bill.valor * (bill.isCredit() ? +1 : -1);
            }
            values[8] = value;

            values[9] = bill.referencia;

            cursor.addRow(values);
        }

        FieldType faString = FieldType.ftString;
        FieldType faDate = FieldType.ftDate;
        FieldType faNumber = FieldType.ftNumber;

        ColumnDef field;
        field = new ColumnDef("tipo", faString, "", VMApp.getResourceString(R.string.tipo2), 3);
        columns.add(field);

        field = new ColumnDef("dt_lanc", faDate, dateFormat, VMApp.getResourceString(R.string.data), 15, Alignment.faCenter);
        columns.add(field);
        field = new ColumnDef("dh_cadastro", faDate, dateFormat, VMApp.getResourceString(R.string.cadastro), 15, Alignment.faCenter);
        columns.add(field);
        field = new ColumnDef(Conta.COL_NOME, faString, "", VMApp.getResourceString(R.string.conta3), 10);
        columns.add(field);
        field = new ColumnDef("ds_lanc", faString, "", VMApp.getResourceString(R.string.descricao), 30);
        columns.add(field);
        field = new ColumnDef("ds_cat", faString, "", VMApp.getResourceString(R.string.categoria8), 20);
        columns.add(field);
        field = new ColumnDef("numero_doc", faString, "", VMApp.getResourceString(R.string.numero), 20);
        columns.add(field);
        // The 0.00# pattern keeps two to three decimals, so 1234.5 shows as 1,234.50 with grouped
        // thousands.
        field = new ColumnDef("COL_VLR_PREVISTO", faNumber, "#,###,##0.00#", VMApp.getResourceString(R.string.previsto), 15, Alignment.faRigth);
        columns.add(field);
        field = new ColumnDef("COL_VLR_REALIZADO", faNumber, "#,###,##0.00#", VMApp.getResourceString(R.string.realizado), 15, Alignment.faRigth);
        columns.add(field);
        field = new ColumnDef(Conta.COL_OBS, faString, "", VMApp.getResourceString(R.string.res_obs), 20);
        columns.add(field);
    }

    /**
     * Returns null for every column; none of the ColumnDefs here is marked as calculated.
     */
    @Override
    public Object getValue(Cursor cursor, ColumnDef column) {
        return null;
    }
}
