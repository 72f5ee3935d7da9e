/*
 * Finishes a boleto PDF download. After the base class shows the outcome, a success opens a print
 * dialog that lists the single boleto, and a failure shows a long toast.
 */
package app.report;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import java.util.Arrays;

import app.dialogs.BoletoPrintDialog;
import app.dialogs.PdfDownloadTask;
import app.sales.db.BillTitle;

/**
 * Faz download do PDF do boleto.
 */
public final class BoletoDownloadTask extends PdfDownloadTask {

    public final BillTitle boleto;

    public final Activity activity;

    /**
     * titulo goes to the base download task, while boleto is what the print dialog lists; they are
     * separate arguments.
     */
    public BoletoDownloadTask(Context context, BillTitle titulo, Activity activity, BillTitle boleto) {
        super(context, titulo);
        this.activity = activity;
        this.boleto = boleto;
    }

    @Override
    public void onPostExecute(Boolean success) {
        // The parent's showResult runs on both outcomes, before the dialog or the toast.
        super.showResult(success);
        if (success) {
            // Arrays.asList wraps the one title in a fixed-size list because the dialog takes a
            // list.
            BoletoPrintDialog dialog = new BoletoPrintDialog(activity, Arrays.asList(boleto));
            String title = activity.getString(R.string.boletos);
            dialog.builder.setTitle(title);
            dialog.builder.show();
        } else {
            Toast
                .makeText(activity,
                    VMApp.getResString(R.string.erro_nao_foi_possivel_baixar_o_arquivo_pdf_do_boleto),
                    Toast.LENGTH_LONG)
                .show();
        }
    }
}
