/*
 * ErrorListener used as a selection callback. onError receives the chosen Conta and moves the held
 * Transaction into it through HomeReceitasDespesasActivity.moveLancamento. When moveLancamento
 * calls the nested listener, the dialog is closed, the list's notifier observers are told, and a
 * toast names the target account.
 */
package app.core.period;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Toast;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.dao.Conta;
import com.lannotro.vendas.drawer.HomeReceitasDespesasActivity;
import com.lannotro.vendas.finan.FinanView15UltimosLancamentos;
import com.lannotro.vendas.global.R;

import app.listener.ErrorListener;
import app.sales.db.Transaction;

public class MoveEntryCallbackImpl implements ErrorListener {
    public final Transaction account;
    public final DialogInterface dialog;
    public final FinanView15UltimosLancamentos list;
    public final Activity activity;

    public MoveEntryCallbackImpl(FinanView15UltimosLancamentos list, Activity activity, Transaction account, DialogInterface dialog) {
        this.list = list;
        this.activity = activity;
        this.account = account;
        this.dialog = dialog;
    }

    @Override
    public void onError(Object object) {
        // The object must be a Conta; any other type throws ClassCastException before the move
        // starts.
        HomeReceitasDespesasActivity.moveLancamento(activity, (Conta) object, this.account, new ErrorListener() {
            @Override
            public void onError(Object o) {                
                MoveEntryCallbackImpl.this.dialog.dismiss();
                MoveEntryCallbackImpl.this.list.appSettings.notifier.notifyObservers();
                // The toast text is the lancamento_movido_para resource, formatted with the chosen
                // account's nome.
                Toast.makeText(MoveEntryCallbackImpl.this.activity, VMApp.getFormattedString(R.string.lancamento_movido_para, ((Conta) object).nome), Toast.LENGTH_LONG).show();
                MoveEntryCallbackImpl.this.dialog.dismiss();
            }
        });
    }
}
