/*
 * Turns imported OFX entries into account transactions. Each unpaid Payment2 becomes a
 * Transaction, which gets a default revenue or expense category if it has none, is saved, and is
 * then marked paid. The task runs as a Runnable and reads the target account from the OFX reader
 * activity. It posts the final UI updates back to that activity's thread. If either default
 * category is missing, the import stops before anything is saved.
 */
package app.report;

import android.app.Activity;
import android.view.View;

import com.lannotro.vendas.drawer.HomeContasLancActivity2;
import com.lannotro.vendas.drawer.OFXReaderActivity;
import com.lannotro.vendas.global.R;

import java.util.List;

import app.sales.db.BudgetCategory;
import app.sales.db.DatabaseHelper;
import app.sales.db.Payment2;
import app.sales.db.Transaction;
import app.util.AppUtils;

// processa as transacoes e salva no banco
public class OfxImportTask2 implements Runnable {

    public final Activity activity;
    /**
     * This is a raw list and each element is cast to Payment2. Any other type throws
     * ClassCastException partway through, after earlier entries are already saved.
     */
    public final List transactions;
    /**
     * When true, the account entries screen is started with the import summary's balance and
     * amount once every entry is processed.
     */
    public final boolean openAfterImport;

    public final OFXReaderActivity ofxReader;

    public OfxImportTask2(OFXReaderActivity activity, Activity activity2, List list, boolean openAfterImport) {
        this.ofxReader = activity;
        this.activity = activity2;
        this.transactions = list;
        this.openAfterImport = openAfterImport;
    }

    @Override
    public void run() {

        DatabaseHelper database = DatabaseHelper.getInstance(activity);

        // Both defaults are looked up once, before the loop. The TRUE result is used for credits
        // and the FALSE result for debits.
        BudgetCategory defaultCategoryReceive = BudgetCategory.selectOther(database, Boolean.TRUE);
        BudgetCategory defaultCategoryPayable = BudgetCategory.selectOther(database, Boolean.FALSE);

        // nao pode prosseguir se nao houver categoria padrao
        if (defaultCategoryReceive == null || defaultCategoryPayable == null) {
            AppUtils.showMessage(activity, "Categoria de receita ou despesa padrao nao definida.");
            return;
        }

        // processa a lista
        for (Object entry : this.transactions) {

            Payment2 payment = (Payment2) entry;

            // ignora quando ja paga
            if (payment.paid) continue;

            Transaction transaction = new Transaction();
            // Credits become type R; every other entry becomes D.
            transaction.tipo = payment.isCredit() ? "R" : "D";
            transaction.codigoTipo = "AV";
            transaction.documento = payment.reference;

            // copia a data da transacao
            transaction.dataVencimento.setMillis(payment.amount.toCalendar().getTimeInMillis());

            // valor sempre positivo
            transaction.valor = Math.abs(payment.rate);

            transaction.description = payment.memo;

            // A null product and a product recordId of 0 both leave sequence at 0, which the next
            // block replaces with a default category.
            transaction.sequence = payment.product == null ? 0 : payment.product.recordId;
            transaction.contaId = ofxReader.conta.id;

            // nao pode ficar sem categoria
            if (transaction.sequence == 0) {

                // Credits get the revenue default and debits get the expense default.
                if (transaction.isCredit()) {
                    transaction.sequence = defaultCategoryReceive.recordId;
                } else {
                    transaction.sequence = defaultCategoryPayable.recordId;
                }
            }

            // salva a transacao
            database.saveLancamento(transaction);

            // marca como lancado
            payment.paid = true;
        }

        // abre a tela de lançamentos se solicitado
        if (this.openAfterImport) {
            HomeContasLancActivity2.start(activity, ofxReader.conta, ofxReader.ofxImport.summary.balance, ofxReader.ofxImport.summary.amount, null);
        }

        // The result, the progress layout and the list adapter belong to the reader activity, so
        // they are updated on its UI thread. The list is invalidated after the entries were marked
        // paid.
        ofxReader.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // retorna ok
                ofxReader.setResult(Activity.RESULT_OK);
                // oculta o layout de progresso
                ofxReader.progressLayout.setVisibility(View.GONE);
                // notifica que a lista ficou invalida
                ofxReader.adapter.notifyDataSetInvalidated();

                // exibe mensagem de conclusao
                AppUtils.showMessage(activity, activity.getString(R.string.processo_finalizado_com_sucesso));
            }
        });
    }


}
