/*
 * Saves a balance-adjustment transaction for one account. onAdjusted compares the account's
 * balance plus its limit with the entered value, chooses the transaction type from the sign of the
 * gap, and stores the gap's absolute size on the given date. It then passes the saved transaction
 * to the optional callback.
 */
package app.report;

import android.app.Activity;

import app.listener.AdjustmentCallback;
import app.listener.DreamCallback;
import app.sales.db.BudgetCategory;
import app.sales.db.DatabaseHelper;
import app.sales.db.Transaction;
import app.util.AppDate;
import com.lannotro.vendas.dao.Conta;
import com.lannotro.vendas.global.R;

import java.math.BigDecimal;
import java.util.Map;

public final class AccountAdjustmentListener implements AdjustmentCallback {

    public final Activity activity;
    public final Conta account;
    public final DreamCallback callback;

    public AccountAdjustmentListener(Activity activity, Conta account, DreamCallback callback) {
        this.activity = activity;
        this.account = account;
        this.callback = callback;
    }

    @Override
    public void onAdjusted(AppDate date, double value) {

        final DatabaseHelper db;
        final double actualBalance;
        final Transaction transaction;

        db = DatabaseHelper.getInstance(this.activity);

        // The arithmetic is exact in decimal. For example, balance 200, entered 50 and limit 100
        // give 200 - 50 + 100 = 250.
        actualBalance = BigDecimal.valueOf(this.account.vlrSaldo)
                .subtract(BigDecimal.valueOf(value))
                .add(BigDecimal.valueOf(this.account.vlrLimite))
                .doubleValue();

        transaction = new Transaction();

        transaction.contaId = this.account.id;
        final Map<Long, BudgetCategory> categories = Transaction.categoriesById;
        // A gap of zero or more gives "D" and a negative gap gives "R". For example, -40 is saved
        // with valor 40 and type "R".
        transaction.tipo = actualBalance >= 0 ? "D" : "R";
        transaction.codigoTipo = "AV";
        transaction.sequence = BudgetCategory.selectOther(db, transaction.isCredit()).recordId;
        transaction.documento = this.activity.getString(R.string.ajuste_de_saldo);
        transaction.dataVencimento = date;
        transaction.valor = Math.abs(actualBalance);

        db.saveLancamento(transaction);

        // Without a callback the transaction is still saved.
        if (this.callback != null) {

            this.callback.onSaved(transaction);
        }
    }
}
