/*
 * Builds a tabular report of payment settlements. The constructor fills the inherited cursor with
 * one row per settlement, then registers a ColumnDef for each column giving its type, format,
 * caption from string resources, width and, for the dates and the amount, alignment. The header
 * line comes from VersionReport.
 */
package app.export.order;

import android.database.Cursor;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.dao.Conta;
import com.lannotro.vendas.global.R;

import app.sales.db.PaymentSettlement;

import java.io.File;
import java.util.List;

/**
 * One row per PaymentSettlement: title type, payment and registration dates, account, customer, payment
 * method, title number and amount paid.
 */
public class PaymentReport extends VersionReport {

    public PaymentReport(List<PaymentSettlement> tabela, File path, String user) {
        super(path, user, "");
        // These names fix the cursor's column order; each row array below lists its ten values in
        // the same positions.
        setColumnNames(new String[]{
                "tipo", "dt_baixa", "dt_cadastro", Conta.COL_NOME, "referencia", "nome",
                "forma_recebimento", "numero", "vlr_baixa", "obs"
        });
        for (PaymentSettlement am : tabela) {
            // The account cell joins nome and motivacao with a space. The customer reference and
            // trade name come from the title's companyOrDefault, and both dates are stored already
            // converted to date strings.
            Object[] values = new Object[]{am.titleRecord.type, am.settlementDate.toDateString(), am.registrationDate.toDateString(),
                    am.getAccount().nome + " " + am.getAccount().motivacao,
                    am.titleRecord.companyOrDefault().reference, am.titleRecord.companyOrDefault().displayNameTrade(), am.paymentMethod,
                    am.titleRecord.number,
                    am.settledAmount, am.notes
            };
            this.cursor.addRow(values);
        }

        // Column definitions are added after the rows. Dates use the inherited dateFormat, and the
        // amount uses a grouped pattern with two to three decimals, so 1234.5 shows as 1,234.50.
        columns.add(new ColumnDef("tipo", FieldType.ftString, "", VMApp.getResourceString(R.string.tipo2), 3));
        columns.add(new ColumnDef("dt_baixa", FieldType.ftDate, dateFormat, VMApp.getResourceString(R.string.pagamento), 15, Alignment.faCenter));
        columns.add(new ColumnDef("dt_cadastro", FieldType.ftDate, dateFormat, VMApp.getResourceString(R.string.cadastro), 15, Alignment.faCenter));
        columns.add(new ColumnDef(Conta.COL_NOME, FieldType.ftString, "", VMApp.getResourceString(R.string.conta3), 10));
        columns.add(new ColumnDef("referencia", FieldType.ftString, "", VMApp.getResourceString(R.string.codigo), 10));
        columns.add(new ColumnDef("nome", FieldType.ftString, "", VMApp.getResourceString(R.string.cliente), 20));
        columns.add(new ColumnDef("forma_recebimento", FieldType.ftString, "", VMApp.getResourceString(R.string.forma_de_cobranca), 20));
        columns.add(new ColumnDef("numero", FieldType.ftString, "", VMApp.getResourceString(R.string.numero), 20));
        columns.add(new ColumnDef("vlr_baixa", FieldType.ftNumber, "#,###,##0.00#", VMApp.getResourceString(R.string.vlr_pago), 15, Alignment.faRigth));
        columns.add(new ColumnDef(Conta.COL_OBS, FieldType.ftString, "", VMApp.getResourceString(R.string.res_obs), 20));
    }

    @Override
    public Object getValue(Cursor c, ColumnDef column) {
        return null;
    }
}
