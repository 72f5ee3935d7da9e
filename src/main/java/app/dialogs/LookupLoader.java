/*
 * Fills the payment-method and account spinners of an InstallmentDialog. The database and
 * AccountLoader queries run on whatever thread calls run. The results are then posted to the
 * activity's UI thread and added to the screen's adapters. Each spinner is set to its entry with
 * id 0 or, failing that, to its first entry. Any exception in that UI step shows a long toast.
 */
package app.dialogs;

import android.widget.Toast;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.dao.Conta;
import com.lannotro.vendas.global.R;

import app.core.period.AccountLoader;
import app.sales.db.DatabaseHelper;
import app.sales.db.PaymentMethod;
import app.sales.ui.ContaSpinnerAdapter;
import app.sales.ui.FormaCobrancaAdapter;

import java.util.List;

/**
 * Carrega as listas para a tela de parcela
 */
public class LookupLoader implements Runnable {
    public final InstallmentDialog screen;

    public LookupLoader(InstallmentDialog installmentDialog) {
        this.screen = installmentDialog;
    }

    @Override
    public void run() {
        final List<PaymentMethod> formas = DatabaseHelper.getInstance(screen.activity).listFormasCobranca();
        final List<Conta> contas = new AccountLoader(screen.label).getContas();
        // Adapter and spinner changes are made on the UI thread, the only thread that may touch
        // views.
        screen.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    screen.formaAdapter.addAll(formas);
                    // Searches the spinner's own adapter, because the selection position must
                    // index into that one.
                    FormaCobrancaAdapter formaAdapter = (FormaCobrancaAdapter) screen.spnFormaCob.getAdapter();
                    // Select the payment method with id 0, else the first one.
                    if (formaAdapter != null) {
                        boolean found = false;
                        // For ids 3, 0, 7 this selects position 1. For ids 3 and 7 it falls back
                        // to position 0. An empty list leaves the selection unchanged.
                        for (int i = 0; i < formaAdapter.getCount(); i++) {
                            PaymentMethod item = formaAdapter.getItem(i);
                            if (item != null && item.id == 0L) {
                                screen.spnFormaCob.setSelection(i);
                                found = true;
                                break;
                            }
                        }
                        if (!found && formaAdapter.getCount() > 0) {
                            screen.spnFormaCob.setSelection(0);
                        }
                    }
                    screen.contaAdapter.addAll(contas);
                    // This adapter is used without a null check, so a missing one throws and ends
                    // in the toast below.
                    ContaSpinnerAdapter contaAdapter = (ContaSpinnerAdapter) screen.spnConta.getAdapter();
                    // Select the account with id 0, else the first one.
                    boolean found = false;
                    for (int i = 0; i < contaAdapter.getCount(); i++) {
                        Conta item = contaAdapter.getItem(i);
                        if (item != null && item.id == 0L) {
                            screen.spnConta.setSelection(i);
                            found = true;
                            break;
                        }
                    }
                    if (!found && contaAdapter.getCount() > 0) {
                        screen.spnConta.setSelection(0);
                    }
                } catch (Exception e) {
                    // Catches any failure in the UI step; nothing is rethrown.
                    Toast.makeText(screen.activity,  VMApp.getResourceString(R.string.algum_erro_ocorreu_na_leitura_do_titulo_verifique_se_os_dados_do_titulo_estao_corretos), Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
