/*
 * doInBackground runs the query and loads each settlement with its title and company. It passes
 * the list to PagamentosPdfBuilder and writes the bytes to a temp file. onPostExecute then opens
 * that file, or shows an error toast when it is null. The progress dialog is dismissed in either
 * case.
 */
package app.report;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import app.sales.db.DatabaseHelper;
import app.sales.db.PaymentSettlement;
import app.util.AppUtils;
import app.util.FileConstants;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.drawer.HomeLstMovimClientesActivity;
import com.lannotro.vendas.global.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Builds a PDF of payment settlements for one company and the user from AppUtils.getLoggedUserId, then
 * opens it. The progress dialog is shown in the constructor, so construction must happen on the UI
 * thread.
 */
public class MovementReportTask extends AsyncTask<String, Integer, Object> {

    public final HomeLstMovimClientesActivity activity;
    public final Activity context;
    public final ProgressDialog progress;
    /**
     * Filled only during doInBackground and then handed to the PDF builder. An AsyncTask runs
     * once, so the list is never reused.
     */
    public final ArrayList<PaymentSettlement> baixas = new ArrayList<PaymentSettlement>();
    public final long empresaId;

    public MovementReportTask(HomeLstMovimClientesActivity activity, Activity context, long empresaId) {
        super();
        this.activity = activity;
        this.context = context;
        this.empresaId = empresaId;
        progress = ProgressDialog.show(context, "", activity.getString(R.string.favor_aguarde));
    }

    @Override
    public File doInBackground(String... args) {
        File file = null;
        try {
            // Lendo baixas
            String qryDocs = "";
            qryDocs += " select\n";
            qryDocs += "\tt.idtitulo,\n";
            qryDocs += "\tb.idbaixa,\n";
            qryDocs += "\tt.idempresa\n";
            qryDocs += " from\n";
            qryDocs += "\ttitulos_baixas b\n";
            qryDocs += "\tjoin titulos t on b.idtitulo = t.idtitulo\n";
            qryDocs += "\tjoin empresas e on t.idempresa = e.idempresa\n";
            qryDocs += " where \n";
            // The user id is bound as a query argument, while the company id is formatted into the
            // text.
            qryDocs += " t.idusuario = ? \n";
            // Locale.US keeps the digits of the number ASCII whatever the device locale is.
            qryDocs += String.format(Locale.US, " and t.idempresa = %d\n", empresaId);
            // This text is not passed through String.format, so '%s' reaches SQLite as strftime's
            // seconds specifier. Rows are therefore ordered by settlement time as Unix seconds,
            // oldest first.
            qryDocs += " order by strftime('%s', b.dt_baixa)";
            DatabaseHelper database = DatabaseHelper.getInstance(context);
            SQLiteDatabase connection = database.getReadableDatabase();

            Cursor reader = connection.rawQuery(qryDocs, new String[]{String.valueOf(AppUtils.getLoggedUserId(context))});
            if (reader != null) {
                if (reader.moveToFirst())
                    do {
                        // Only idbaixa is read from each row. Each settlement is then loaded in
                        // full, its title is loaded through baixa.customerId, and the company is
                        // loaded through that title's companyId.
                        long idbaixa = reader.getLong(reader.getColumnIndex("idbaixa"));
                        PaymentSettlement baixa = database.findBaixa(idbaixa);
                        baixa.titleRecord = database.loadTitulo(baixa.customerId);
                        baixa.relatedRecord = database.getEmpresa(baixa.titleRecord.companyId);
                        baixas.add(baixa);
                    } while (reader.moveToNext());
                reader.close();
            }

            ByteArrayOutputStream out = new PagamentosPdfBuilder().generatePdf(context, baixas, database, true);
            // The temp file is created in the shared directory so that openPdfFile can hand it on
            // later.
            file = File.createTempFile(FileConstants.TMP, FileConstants.DOT_PDF, AppUtils.getSharedDir());
            FileOutputStream tmpStream = new FileOutputStream(file);
            tmpStream.write(out.toByteArray());
        } catch (Exception e) {
            Log.d("error", e.toString());
            file = null;
        }
        return file;
    }

    @Override
    public void onPostExecute(Object f) {
        // The background result is either a File or null, so the cast is safe for both outcomes.
        File pdfFile = (File) f;
        if (pdfFile != null) {
            AppUtils.openPdfFile(context, pdfFile);
        } else {
            Toast.makeText(context, VMApp.getResourceString(R.string.erro_ao_gerar_o_relatorio), Toast.LENGTH_LONG).show();
        }
        // Dismissed after either branch, which closes the dialog opened in the constructor.
        progress.dismiss();
    }
}
