/*
 * Runnable that fills default values into the NFe entry fragment's nota and then posts a UI task
 * that warns when a required default is missing. It loads or creates an operation type when none
 * is set, takes the first entry of listPedidos and of listFormasCobranca, and sets customerId to
 * the logged user. The UI task checks paymentCondition first and shows at most one alert per run.
 * If an exception is thrown, it is printed and no UI task is posted.
 */
package app.report;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.drawer.HomeEntradaNFeFragment;
import com.lannotro.vendas.global.R;

import java.util.List;

import app.sales.db.DatabaseHelper;
import app.sales.db.OperationType;
import app.sales.db.PaymentMethod;
import app.sales.db.PaymentTerm;
import app.util.AppUtils;

public class NfeEntryLoader implements Runnable {

    public final HomeEntradaNFeFragment fragment;

    public NfeEntryLoader(HomeEntradaNFeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {

        try {
            DatabaseHelper db =
                    DatabaseHelper.getInstance(fragment.getApplicationContext());

            // Only an unset operationType is replaced, so one already chosen is kept; the loaded
            // type's id goes into serverId.
            if (fragment.nota.operationType == null) {
                OperationType tipoOp = OperationType.loadOrCreate(db);
                fragment.nota.serverId = tipoOp.id;
                fragment.nota.operationType = tipoOp;
            }

            // The first entry becomes priceTable and its termId is copied into salesmanId. An
            // empty list leaves both unchanged, and the alert below reports priceTable if it is
            // still null.
            List<PaymentTerm> tabelaPrecos = db.listPedidos();
            if (tabelaPrecos.size() > 0) {
                fragment.nota.priceTable = tabelaPrecos.get(0);
                fragment.nota.salesmanId = fragment.nota.priceTable.termId;
            }

            // The first entry becomes paymentCondition and its id is copied into priceTableId; an
            // empty list leaves both unchanged.
            List<PaymentMethod> condPagtos = db.listFormasCobranca();
            if (condPagtos.size() > 0) {
                fragment.nota.paymentCondition = condPagtos.get(0);
                fragment.nota.priceTableId = fragment.nota.paymentCondition.id;
            }

            fragment.nota.customerId = AppUtils.getLoggedUserId(fragment);

            Runnable uiTask = new Runnable() {
                @Override
                public void run() {

                    // do/while(false) lets break end the checks after the first alert, so a
                    // missing payment condition hides a missing price table until the next run.
                    do {
                        if (fragment.nota.paymentCondition == null) {
                            AppUtils.showAlert(fragment,
                                    VMApp.getResString(R.string.forma_de_pago_nao_informada),
                                    VMApp.getResString(R.string
                                            .e_necessario_que_seja_feito_o_cadastro_da_forma_de_cobranca_caso_seja_necessario_veja_nos_videos_tutoriais_como_realiza_lo));
                            break;
                        }

                        if (fragment.nota.priceTable == null) {
                            AppUtils.showAlert(fragment,
                                    VMApp.getResString(R.string.cond_de_pagamento_nao_informada),
                                    VMApp.getResString(R.string
                                            .e_necessario_que_seja_feito_o_cadastro_da_condicao_de_pagamento_caso_seja_necessario_veja_nos_videos_tutoriais_como_realiza_lo));
                            break;
                        }
                    } while (false);
                }
            };

            // The alerts are posted to the UI thread only after all fields above are filled.
            fragment.runOnUiThread(uiTask);
        }

        catch (Exception e) {
            // An exception thrown before runOnUiThread means no alert is shown for that run.
            e.printStackTrace();
        }
    }
}
