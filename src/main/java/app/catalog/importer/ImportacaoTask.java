/*
 * Runs the catalog import through the superclass and reports its outcome on the import screen.
 * Before starting, it reveals the import layout and clears the message label. Afterwards the
 * result object is read as an Exception, with null meaning success, and the label and a message
 * dialog are updated to match.
 */
package app.catalog.importer;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.importar.ImportarCadastrosActivity;

import app.sales.db.Customer;
import app.util.AppUtils;

import java.io.File;
import java.util.List;

public class ImportacaoTask
extends CatalogImportTask {
    public final ImportarCadastrosActivity cadastrosActivity;

    public ImportacaoTask(ImportarCadastrosActivity importarCadastrosActivity, Activity activity, File file, ProgressBar progressBar, TextView textView, Customer user, List list) {
        super(activity, file, progressBar, textView, user, list);
        this.cadastrosActivity = importarCadastrosActivity;
    }

    @Override
    public void onPostExecute(Object result) {
        // Any non-null result counts as a failure; the superclass handler still runs before the
        // screen is updated.
        Exception exception = (Exception) result;
        super.onPostExecute(exception);
        Activity activity = this.activity;
        if (activity != null) {
            if (exception == null) {
                this.cadastrosActivity.messageLabel.setText(VMApp.getStringResource(R.string.importacao_finalizada));
                AppUtils.showMessage(this.activity, this.activity.getString(R.string.processo_finalizado_com_sucesso));
            } else {
                this.cadastrosActivity.messageLabel.setText(activity.getString(R.string.erro_n_nao_foi_possivel_importar_os_dados));
                // Only ImportException messages reach the user; other failures show just the
                // generic label text.
                if (exception instanceof CatalogImportTask.ImportException) {
                    AppUtils.showMessage(this.activity, exception.getMessage());
                }
            }
        }
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        // The label is cleared so text from an earlier run does not linger.
        this.cadastrosActivity.importLayout.setVisibility(View.VISIBLE);
        this.cadastrosActivity.messageLabel.setText("");
    }
}
