/*
 * Handles the choice made in a share-or-print dialog for a CarnePageRenderer. Item 0 renders the
 * page to a file and offers it through a send chooser. Any other item hands the rendered file's
 * path to the Bluetooth printing service. Either way the dialog is dismissed at the end.
 */
package app.boleto;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.printer.BtDeviceService;

import app.common.CommonUtils;

import java.io.File;

public class PrintClickListener implements DialogInterface.OnClickListener {
    public final CarnePageRenderer request;
    public final Activity activity;
    public PrintClickListener(CarnePageRenderer request, Activity activity) {
        this.request = request;
        this.activity = activity;
    }

    /**
     * which is the index of the chosen item; only 0 means share, so every other index prints.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {

        if (which == 0) {
            // Compartilhar...
            // When the result is null, nothing is shared and the dialog is still dismissed.
            File file = request.renderToFile();
            if (file != null) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                try {
                    // Any exception from building the URI or starting the chooser is only printed,
                    // so the dialog still closes.
                    Uri uri = CommonUtils.getFileUri(file);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.compartilhar)));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } else {
            // Imprimir...
            if (request.items.size() == 0) {
                // With no items nothing is rendered; only this message is shown.
                Toast.makeText(request.getContext(), VMApp.getResourceString(R.string.nao_existem_parcelas_para_imprimir), Toast.LENGTH_LONG).show();
            } else if (CommonUtils.findBondedPrinter(request.getContext())) {
                Toast.makeText(request.getContext(), VMApp.getResourceString(R.string.imprimindo), Toast.LENGTH_LONG).show();
                // The service receives the print action, the trailing line-feed count taken from
                // spacing, and the absolute path of the rendered file. It is not started when
                // rendering returns null.
                Intent intent = new Intent(request.getContext(), BtDeviceService.class);
                intent.setAction("action_print_bitmap");
                intent.putExtra("nro_linhas_avanco_fim", request.spacing);
                File printFile = request.renderToFile();
                if (printFile != null) {
                    intent.putExtra("file", printFile.getAbsolutePath());
                    request.getContext().startService(intent);
                }
            }
        }
        dialog.dismiss();
    }

}
