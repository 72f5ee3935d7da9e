/*
 * Downloads a bill title's PDF in the background and reports the outcome with a toast.
 * doInBackground checks the network and loads the title's charge method. It then downloads the
 * file from extraG to the path in extraI and records the result in errorCode. showResult closes
 * the wait dialog opened by onPreExecute and picks the message from that code.
 */
package app.dialogs;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.listener.NetworkUtils;
import app.sales.db.BillTitle;
import app.sales.db.DatabaseHelper;
import app.sales.db.PaymentMethod;
import app.sms.ApiClient;

import java.io.File;
import java.util.HashMap;

public class PdfDownloadTask extends AsyncTask<Void, Void, Boolean> {
    /**
     * errorCode values set here: 0 success, 10 no connection, 80 no charge method for the title,
     * 70 download failure.
     */
    public static final int STATUS_OK = 0;
    public int errorCode;
    public ProgressDialog progress;
    public BillTitle request;
    public Context context;

    public PdfDownloadTask(Context context, BillTitle request) {
        this.context = context;
        this.request = request;
    }

    @Override
    public void onPreExecute() {
        progress = ProgressDialog.show(context, "", context.getString(R.string.favor_aguarde));
    }

    /**
     * Returns false instead of throwing when downloadFile fails; the request carries a PDF
     * Content-Type and a browser User-Agent header.
     */
    public static boolean download(ApiClient apiClient, String url, File destination) {
        try {
            final HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Type", "application/pdf;charset=UTF-8");
            headers.put("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/535.2 (KHTML, like Gecko) Chrome/15.0.874.121 Safari/535.2");
            apiClient.downloadFile(url, destination, headers);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void showResult(Boolean success) {
        // A null context ends the call before the dialog or any toast is touched.
        if (context == null) {
            return;
        }
        if (progress.isShowing()) {
            progress.dismiss();
        }
        // Only codes 0, 10 and 80 show a message; any other code, such as 70, just closes the
        // progress dialog.
        switch (errorCode) {
            case STATUS_OK:
                Toast.makeText(context, VMApp.getResString(R.string.sucesso), Toast.LENGTH_SHORT).show();
                break;
            case 80:
                Toast.makeText(context, VMApp.getResString(R.string.erro_o_titulo_no_possui_uma_forma_de_cobranca), Toast.LENGTH_SHORT).show();
                break;
            case 10:
                Toast.makeText(context, VMApp.getResString(R.string.erro_problemas_na_conexao_de_internet_tente_novamente_mais_tarde), Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    @Override
    public Boolean doInBackground(Void... request1) {
        if (!NetworkUtils.isConnected()) {
            errorCode = 10;
            context.getString(R.string.problemas_na_conexao_de_internet);
            return false;
        }
        final ApiClient apiClient = new ApiClient();
        final File destination = new File(this.request.extraI);
        try {
            final PaymentMethod findChargeById = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext()).loadCharge(this.request.chargeId);
            if (findChargeById == null) {
                errorCode = 80;
                return false;
            }
            // A charge whose syncId is "A" downloads with no extra headers, and any other charge
            // goes through download() with its headers; a null syncId throws here and ends as code
            // 70.
            if (findChargeById.syncId.equals("A")) {
                final String url = this.request.extraG;
                boolean error = false;
                try {
                    final HashMap<String, String> headers = new HashMap<String, String>();
                    apiClient.downloadFile(url, destination, null);
                } catch (Exception e) {
                    error = true;
                    e.printStackTrace();
                }
                if (error) {
                    errorCode = 70;
                    return false;
                }
            } else if (!download(apiClient, this.request.extraG, destination)) {
                errorCode = 70;
                return false;
            }
            errorCode = STATUS_OK;
            return true;
        } catch (Exception e2) {
            // Any other failure, such as a database error, also ends as code 70.
            errorCode = 70;
            return false;
        }
    }
}
