/*
 * Finishes a spreadsheet conversion run by the superclass and passes the converted file on to the
 * import activity. Toasts and dialog dismissal happen only while the context is still present, but
 * the hand-off to the activity happens either way.
 */
package app.catalog.importer;

import android.content.Context;
import android.widget.Toast;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.importar.ImportarCadastrosActivity;

import app.dialogs.XlsxConverterTask;
import app.util.AppUtils;

import java.io.File;

public class LeituraArquivoTask
extends XlsxConverterTask {
    public final ImportarCadastrosActivity activity;

    public LeituraArquivoTask(ImportarCadastrosActivity importarCadastrosActivity, Context context, File file) {
        super(context, file);
        this.activity = importarCadastrosActivity;
    }

    @Override
    public void onPostExecute(Boolean result) {
        Boolean sucesso = result;
        int resultCode;
        Context context = this.context;
        if (context != null) {
            if (this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
            // A result code of 0 means success and 10 signals a connection problem; any other code
            // shows no toast.
            if ((resultCode = this.resultCode) != 0) {
                if (resultCode == 10) {
                    Toast.makeText(context, VMApp.getStringResource(R.string.erro_problemas_na_conexao_de_internet_tente_novamente_mais_tarde), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, VMApp.getStringResource(R.string.sucesso), Toast.LENGTH_SHORT).show();
            }
        }
        // A successful conversion is handed on with the overwrite flag false; a failed one only
        // shows a reading error.
        if (sucesso.booleanValue()) {
            this.activity.handleSelectedFile(this.convertedFile, false);
        } else {
            AppUtils.showMessage(this.activity, VMApp.getStringResource(R.string.nao_foi_posivel_fazer_a_leitura));
        }
    }
}
