/*
 * Handles a dialog button press by issuing a single bank slip and then offering to print it. On a
 * free license only an AlertBuilder dialog is shown and nothing is issued. Otherwise a
 * BoletoIssueTask runs in the background, and its completion either reports the task's error
 * message or opens a BoletoPrintDialog for the same one-item list.
 */
package app.report;

import android.app.Activity;
import android.content.DialogInterface;

import com.lannotro.vendas.global.R;

import java.util.Arrays;
import java.util.List;

import app.sales.db.BillTitle;
import app.sales.db.AppConfig;
import app.dialogs.AlertBuilder;
import app.dialogs.BoletoIssueTask;
import app.dialogs.BoletoPrintDialog;
import app.util.AppUtils;

public final class BoletoDialogListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final BillTitle boleto;

    public BoletoDialogListener(Activity activity, BillTitle boleto) {
        this.activity = activity;
        this.boleto = boleto;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        boolean isFreeLicense = AppConfig.isFreeLicense();

        if (isFreeLicense) {
            new AlertBuilder(activity).dialog.show();
        } else {
            // The same fixed-size, single-element list goes to the issue task and later to the
            // print dialog, so both act on exactly this title.
            final List<BillTitle> titles = Arrays.asList(boleto);
            new BoletoIssueTask(activity, titles) {
                @Override
                public void onPostExecute(Boolean result) {
                    // Runs before either branch, so the progress display is closed whether issuing
                    // succeeded or failed.
                    super.dismissProgressAndFinish(result);

                    if (!result) {
                        AppUtils.showMessage(BoletoDialogListener.this.activity, errorMessage);
                    } else {
                        BoletoPrintDialog dialog = new BoletoPrintDialog(BoletoDialogListener.this.activity, titles);
                        String title = BoletoDialogListener.this.activity.getString(R.string.boletos);
                        dialog.builder.setTitle(title);
                        dialog.builder.show();
                    }
                }
            }.execute();
        }
    }
}
