/*
 * Background task that uploads a spreadsheet to a conversion endpoint under the ApiClient base
 * URI, then downloads the converted file into the temp directory. onPreExecute shows a progress
 * dialog. doInBackground checks connectivity and runs convert. It leaves the outcome in resultCode
 * (0 on success, 10 with no connection, 70 on any failure) and the result in convertedFile.
 */
package app.dialogs;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import app.common.CommonUtils;
import com.lannotro.vendas.global.R;

import app.listener.NetworkUtils;
import app.sales.db.AppConfig;
import app.sms.ApiClient;
import app.util.AppUtils;
import app.util.FileConstants;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

public class XlsxConverterTask extends AsyncTask<Void, Integer, Boolean> {

    public final String tag = getClass().getSimpleName();

    public int resultCode;
    public File convertedFile;

    public ProgressDialog progressDialog;
    public Context context;
    public File sourceFile;
    public ApiClient apiClient;

    public XlsxConverterTask(Context context, File sourceFile) {
        super();
        this.context = context;
        this.sourceFile = sourceFile;
    }

    @Override
    public void onPreExecute() {
        progressDialog = ProgressDialog.show(context, "", context.getString(R.string.favor_aguarde));
    }

    /**
     * A non-200 upload throws with the response body as its message, and an "ok" of false throws
     * with "msg". The returned "url" is appended as an already-encoded path, so it is not escaped
     * again.
     */
    public File convert(File xlsx) throws Exception {

        Uri.Builder srcLinkBuilder = ApiClient.baseUriBuilder()
                .appendPath("conversao")
                .appendEncodedPath("converter-xlsx.php")
                .appendQueryParameter("token", "fakeValidToken");
        srcLinkBuilder.appendQueryParameter("qqfile", xlsx.getName());
        Uri srcLink = srcLinkBuilder.build();

        ApiClient.FileUploadStatus status = apiClient.uploadFile(srcLink.toString(), xlsx);

        if(status.status != 200) {
            throw new Exception(status.body);
        }

        JSONObject json = new JSONObject(status.body);

        boolean ok = json.getBoolean("ok");
        if(!ok) {
            throw new Exception(json.getString("msg"));
        }

        // The name is CommonUtils.baseName of the source plus DOT_XLS. The field is set here,
        // before the download is attempted.
        convertedFile = new File(AppUtils.getTempDir(), CommonUtils.baseName(xlsx) + FileConstants.DOT_XLS);

        String uri = json.getString("url");

        Uri.Builder srcBuilder = ApiClient.baseUriBuilder()
                .appendPath("conversao")
                .appendEncodedPath(uri)
                .appendQueryParameter("token", "fakeValidToken")
                .appendQueryParameter("uid", AppConfig.current().phone);
        Uri src = srcBuilder.build();

        // A failed download is only printed, and the file is still returned; doInBackground then
        // decides by checking whether the file exists.
        try {
            new HashMap<>();
            apiClient.downloadFile(src.toString(), convertedFile, null);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return convertedFile;
    }

    @Override
    public Boolean doInBackground(Void... params) {

        // Checked before any work is done, so an offline device gets code 10 without touching the
        // network.
        if(!NetworkUtils.isConnected()) {

            resultCode = 10;
            context.getString(R.string.problemas_na_conexao_de_internet);
            return false;
        }

        try {
            apiClient = new ApiClient();

            // A null source file is treated like a processing failure and ends with code 70.
            if(sourceFile != null) {

                convertedFile = convert(sourceFile);
                if(!convertedFile.exists()) {
                    throw new Exception(context.getString(R.string.erro_ao_processar_o_arquivo));
                }
            }
            else {

                throw new Exception(context.getString(R.string.erro_ao_processar_o_arquivo));
            }
        }
        catch(Exception e) {

            // The exception message is discarded, so callers only get code 70, whatever the cause.
            resultCode = 70;
            return false;
        }

        resultCode = 0;
        return true;
    }
}
