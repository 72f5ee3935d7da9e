/*
 * Deletes a classification once the dialog is confirmed: the row whose idclassif matches the
 * object's id is removed from classificacoes through the shared helper, and the same object is
 * removed from the adapter so the list matches the table.
 */
package app.report;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteOpenHelper;

import com.lannotro.vendas.drawer.HomeLstClassificacoesActivity;

import app.sales.db.Classificacao;
import app.sales.db.DatabaseHelper;
import app.sales.ui.OptionsAdapter;

public class ClassificationDeleteListener implements DialogInterface.OnClickListener {
    public final HomeLstClassificacoesActivity activity;
    public final Classificacao classificacao;
    public final OptionsAdapter adapter;

    public ClassificationDeleteListener(HomeLstClassificacoesActivity activity, Classificacao classificacao, OptionsAdapter adapter) {
        this.activity = activity;
        this.classificacao = classificacao;
        this.adapter = adapter;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        SQLiteOpenHelper db = DatabaseHelper.getInstance(activity.getApplicationContext());
        // The id is bound as a parameter; the deleted-row count is ignored, so the adapter entry
        // is removed even if no row matched.
        db.getWritableDatabase().delete("classificacoes", "idclassif = ?", new String[]{String.valueOf(classificacao.id)});
        adapter.remove(classificacao);
    }
}
