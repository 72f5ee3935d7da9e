/*
 * Deletes an account after a confirmation callback fires. The database delete runs on a new
 * background thread. The account list is then refreshed and the owning screen finishes with
 * RESULT_OK on the UI thread.
 */
package app.report;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lannotro.vendas.dao.Conta;
import com.lannotro.vendas.drawer.HomeContasLancActivity2;

import app.core.period.AccountLoader;
import app.listener.BooleanCallback;
import app.sales.db.DatabaseHelper;

public class AccountRemovalCallback implements BooleanCallback {

    /**
     * activity receives the result and is finished; screen supplies the database context and the
     * UI thread the work is posted back to.
     */
    public final HomeContasLancActivity2 activity;
    public final Activity screen;
    public final Conta account;

    public AccountRemovalCallback(HomeContasLancActivity2 activity, Activity screen, Conta account) {
        this.activity = activity;
        this.screen = screen;
        this.account = account;
    }

    @Override
    public void onResult(Boolean yes) {

        // The delete runs off the main thread so the UI does not wait on the database. UI work is
        // posted back through runOnUiThread, because views may only be touched on that thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // conexao com o banco
                DatabaseHelper database = DatabaseHelper.getInstance(screen);

                // faz a remocao da conta
                database.deleteConta(account.id);

                // conclui na thread de interface
                screen.runOnUiThread(new Runnable() {
                    // AccountLoader.refresh is called before setResult and finish, and the result
                    // carries an empty extras bundle.
                    @Override
                    public void run() {

                        // recarrega a lista de contas
                        AccountLoader.refresh();

                        // retorna ok e encerra a tela
                        activity.setResult(Activity.RESULT_OK, new Intent().putExtras(new Bundle()));
                        activity.finish();
                    }
                });
            }
        }).start();
    }
}
