/*
 * Shows the outcome of a boleto PDF download and, when it succeeded, opens a print dialog for that
 * boleto. The constructor hands context and title to PdfDownloadTask and keeps owner, whose
 * activity hosts the toast and dialog, and boleto, the title the dialog lists.
 */
package app.report;

import android.content.Context;
import android.widget.Toast;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.dialogs.BoletoPrintDialog;
import app.dialogs.PdfDownloadTask;
import app.sales.db.BillTitle;

import java.util.Arrays;

public class BoletoDownloadTask2 extends PdfDownloadTask {

    public final BoletoHost owner;
    public final BillTitle boleto;

    public BoletoDownloadTask2(BoletoHost owner, Context context, BillTitle title, BillTitle boleto) {
        super(context, title);
        this.owner = owner;
        this.boleto = boleto;
    }
    
    @Override
    public void onPostExecute(Boolean result) {

        // The base class reports the result before any branching, so it runs for both success and
        // failure.
        super.showResult(result);

        if(!result) {
            Toast.makeText(owner.getActivity(), VMApp.getResString(R.string.erro_nao_foi_possivel_baixar_o_arquivo_pdf_do_boleto), Toast.LENGTH_LONG).show();
            return;
        }

        // The dialog gets a one-element list holding boleto, not the title passed to the base
        // class.
        BoletoPrintDialog form = new BoletoPrintDialog(owner.getActivity(), Arrays.asList(boleto));
        String title = owner.getActivity().getString(R.string.boletos);
        form.builder.setTitle(title);
        form.builder.show();
        
    }
}
