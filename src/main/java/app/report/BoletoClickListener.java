/*
 * Issues a boleto for one bill title when a dialog button is pressed, running BoletoIssueTask in
 * the background and then either showing its error message or opening a print dialog titled with
 * the boletos string. The host supplies the activity for every dialog and message, so it must
 * still be alive when the task finishes.
 */
package app.report;

import android.content.DialogInterface;

import app.sales.db.AppConfig;
import app.sales.db.BillTitle;
import app.dialogs.AlertBuilder;
import app.dialogs.BoletoIssueTask;
import app.dialogs.BoletoPrintDialog;
import app.util.AppUtils;

import com.lannotro.vendas.global.R;

import java.util.Arrays;
import java.util.List;

public class BoletoClickListener implements DialogInterface.OnClickListener {
    public final BoletoHost host;
    public final BillTitle boleto;

    public BoletoClickListener(BoletoHost host, BillTitle boleto) {
        this.host = host;
        this.boleto = boleto;
    }

    /**
     * Wraps a bare activity through BoletoHost.of, so both constructors end with the same kind of
     * host field.
     */
    public BoletoClickListener(android.app.Activity activity, BillTitle boleto) {
        this(BoletoHost.of(activity), boleto);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppConfig config = null;
        if (config.isFreeLicense()) {
            AlertBuilder alerta = new AlertBuilder(host.getActivity());
            alerta.dialog.show();
            return;
        }
        // The issue task and the print dialog both take a list, so the one title goes into a
        // fixed-size single-element list that both share.
        final List<BillTitle> boletos = Arrays.asList(boleto);
        new BoletoIssueTask(host.getActivity(), boletos) {
            @Override
            public void onPostExecute(Boolean success) {
                super.dismissProgressAndFinish(success);
                if (!success) {
                    AppUtils.showMessage(BoletoClickListener.this.host.getActivity(), errorMessage);
                } else {
                    BoletoPrintDialog builder = new BoletoPrintDialog(BoletoClickListener.this.host.getActivity(), boletos);
                    String title = BoletoClickListener.this.host.getActivity().getString(R.string.boletos);
                    builder.builder.setTitle(title);
                    builder.builder.show();
                }
            }
        }.execute();
    }
}
