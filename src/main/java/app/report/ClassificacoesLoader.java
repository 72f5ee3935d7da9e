/*
 * Runnable that reads the classifications from the database on whatever thread runs it. It then
 * posts them to the UI thread, where they replace the contents of the activity's classifications
 * adapter.
 */
package app.report;

import android.content.Context;

import com.lannotro.vendas.drawer.HomeLstClassificacoesActivity;

import app.sales.db.DatabaseHelper;

import java.util.ArrayList;

/**
 * Carrega a lista de classificacoes
 */
public class ClassificacoesLoader implements Runnable {

    public final HomeLstClassificacoesActivity activity;

    public ClassificacoesLoader(HomeLstClassificacoesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {

        try {

            final Context ctx = activity.getApplicationContext();
            final DatabaseHelper db = DatabaseHelper.getInstance(ctx);
            final ArrayList classifications = db.listClassifications(false);

            // Adiciona na interface do usuario
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Adiciona classificacoes na caixa
                    activity.classificacoesAdapter.clear();
                    activity.classificacoesAdapter.addAll(classifications);
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
