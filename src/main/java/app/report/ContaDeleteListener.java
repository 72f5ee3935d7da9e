/*
 * Deletes an account once a yes/no callback answers, then refreshes the home screen and closes it
 * with a result. The delete runs on a new thread, and the UI steps are posted back through
 * runOnUiThread on the given activity.
 */
package app.report;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.listener.BooleanCallback;
import app.sales.db.DatabaseHelper;

import com.lannotro.vendas.dao.Conta;
import com.lannotro.vendas.drawer.HomeCartoesDespesasActivity;

/**
 * homeActivity is the screen refreshed and finished; activity supplies the database context and
 * the UI thread.
 */
public class ContaDeleteListener implements BooleanCallback {
    
    public final HomeCartoesDespesasActivity homeActivity;
    public final Activity activity;
    public final Conta conta;

    public ContaDeleteListener(HomeCartoesDespesasActivity homeActivity, final Activity activity, Conta conta) {
        this.homeActivity = homeActivity;
        this.activity = activity;
        this.conta = conta;
    }

    @Override
    public void onResult(Boolean value) {

        new Thread(new Runnable() {
            
            @Override
            public void run() {
                
                final DatabaseHelper database = DatabaseHelper.getInstance(activity);
                // The delete runs on the worker thread so database work stays off the UI thread.
                database.deleteConta(conta.id);

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // refresh home
                        homeActivity.refreshHome();

                        // close with a result
                        Activity activity = homeActivity;
                        
                        // The local activity declared above shadows the field, so setResult and
                        // finish act on homeActivity, not on the activity passed to the
                        // constructor.
                        Intent data = new Intent();
                        Bundle extras = new Bundle();
                        data.putExtras(extras);
                        // The result is set before finish so the caller gets RESULT_OK with an
                        // Intent carrying an empty Bundle.
                        activity.setResult(Activity.RESULT_OK, data);
                        
                        activity.finish();
                    }
                });

            }
        }).start();
        
    }
}
