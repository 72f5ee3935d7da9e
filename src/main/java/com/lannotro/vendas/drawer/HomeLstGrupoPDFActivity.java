/*
 * Shows a list of orders passed in by id, lets the user select some, and builds one merged PDF for
 * the selection. PdfItemsLoadTask turns the string ids from the "fetchList" extra into OrderDraft
 * rows in the background and fills the adapter afterwards. The print menu collects the order ids
 * of the selected rows and opens a confirmation with a hide-prices checkbox, whose callback starts
 * the generation task. PdfGenerationTask renders each order to a temporary PDF, merges them into a
 * file in the shared directory and opens it. It uses the activity's progressDialog field, which
 * onResume hides and onStop dismisses.
 */
package com.lannotro.vendas.drawer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import app.common.CommonUtils;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.sales.db.DatabaseHelper;
import app.sales.db.Order2;
import app.listener.OrderClickListener;
import app.listener.OrderDraft;
import app.dialogs.CompanyHistDialog;
import app.dialogs.ConfirmCheckDialog;
import app.report.BaseReportPrinter;
import app.report.GrupoPdfConfirmCallback;
import app.util.AppUtils;
import app.util.FileConstants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class HomeLstGrupoPDFActivity extends AppCompatActivity implements OrderClickListener {

    /**
     * Created lazily by the first generation task and reused by later ones.
     */
    public ProgressDialog progressDialog;

    public OrderDraftAdapter adapter;

    public ListView listView;

    /**
     * Order ids as decimal strings; the load task parses each with Long.parseLong.
     */
    public List<String> fetchList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_lst_grupo_pdf_activity);

        fetchList = new ArrayList<>();

        final Bundle params = getIntent().getExtras();

        // Without extras, the adapter, the list view and the load task are never set up.
        if (params == null) {
            return;
        }

        fetchList = params.getStringArrayList("fetchList");

        adapter = new OrderDraftAdapter(this, this);

        listView = findViewById(R.id.lvGrupoPdf);

        // The task fills the adapter only in onPostExecute, which runs after onCreate returns, so
        // attaching the adapter on the next line still shows the rows.
        new HomeLstGrupoPDFActivity.PdfItemsLoadTask(this, fetchList).execute();

        listView.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_lst_agr_pdf, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_agr_pdf_imprimir: {
                // Rows store the order id in createdAt, so this collects order ids, not
                // timestamps.
                final ArrayList<Long> fetchList = new ArrayList<>();
                for (int i = 0; i < adapter.getCount(); i++) {
                    final OrderDraft pedido = adapter.getItem(i);
                    if (pedido != null && pedido.selected) {
                        fetchList.add(pedido.createdAt);
                    }
                }

                // With nothing selected, no dialog opens and the item is reported as unhandled.
                if (fetchList.size() == 0) {
                    return false;
                }

                final ConfirmCheckDialog handler = new ConfirmCheckDialog(this);
                handler.messageView.setText(VMApp.getResourceString(R.string.confirmar_geracao_pdf));
                handler.checkBox.setText(VMApp.getResourceString(R.string.ocultar_precos));
                handler.setSubmitEnabled(true);
                handler.submitButton.setText(VMApp.getResourceString(R.string.continuar));
                handler.setCheckVisible(true);
                // The checkbox is optional; its state becomes the hide-prices flag that the
                // callback passes on.
                handler.setRequireCheck(false);
                handler.submitCallback = new GrupoPdfConfirmCallback(this, fetchList);
                handler.dialog.show();
            }
            break;

            case R.id.action_selecionar_todos_pedidos: {
                for (int i = 0; i < adapter.getCount(); i++) {
                    final OrderDraft pedido = adapter.getItem(i);
                    if (pedido != null) {
                        pedido.selected = Boolean.TRUE;
                    }
                }
                // Forces the list to redraw every row with its new checked state.
                adapter.notifyDataSetInvalidated();
            }
            break;
        }

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Hides rather than dismisses, so the next generation task can show the same dialog object
        // again.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.hide();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onOrderClicked(Object tag) {
        final OrderDraft pedido = (OrderDraft) tag;
        // updatedAt holds the company id, so the history dialog opens for the order's company.
        final CompanyHistDialog form = new CompanyHistDialog(this, pedido.updatedAt, null);
        form.dialog.show();
    }

    public class PdfItemsLoadTask extends AsyncTask<Void, Void, Void> {

        public final ArrayList<OrderDraft> items;

        public Context context;

        public List<String> ids;

        public PdfItemsLoadTask(Context context, List<String> ids) {
            super();
            this.context = context;
            this.ids = ids;
            this.items = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... params) {
            final DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);

            for (String id: ids) {
                final Order2 order = dbHelper.get_Pedido(Long.parseLong(id));
                order.company = dbHelper.getEmpresa(order.companyId);

                final OrderDraft pedido = new OrderDraft();
                // Field names are reused here: createdAt carries the order id, updatedAt the
                // company id, label the company name, note the order number, amount the total and
                // title the formatted order date.
                pedido.createdAt = order.orderId;
                pedido.updatedAt = order.companyId;
                pedido.label = order.getCompany().name;
                pedido.note = order.orderNumber;
                pedido.amount = order.totalValue;
                pedido.title = order.orderDate.format();
                items.add(pedido);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Rows are replaced wholesale; a load with an empty id list clears the adapter.
            if (context != null && adapter != null) {
                adapter.clear();
                adapter.addAll(items);
            }
        }
    }

    public class PdfGenerationTask extends AsyncTask<Void, String, Boolean> {

        public boolean hidePrices;

        public Activity activity;

        public List<Long> ids;

        public File outputFile;

        public PdfGenerationTask(Activity activity, List<Long> ids, boolean hidePrices) {
            this.activity = activity;
            this.ids = ids;
            this.hidePrices = hidePrices;
        }

        @Override
        protected void onPreExecute() {
            // Style, cancel behavior and message are set only when the dialog is first built;
            // later runs just show it again.
            if (progressDialog == null) {

                progressDialog = new ProgressDialog(HomeLstGrupoPDFActivity.this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(false);
                progressDialog.setMessage(getString(R.string.loading));
            }
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            final Context context = VMApp.instance.getApplicationContext();
            final DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);

            try {
                // The maximum equals the number of orders, for example 3 when three orders are
                // selected.
                progressDialog.setMax(ids.size());

                final List<File> files = new ArrayList<>();
                int i = 0;
                for (long id : ids) {
                    final Order2 order = dbHelper.get_Pedido(id);
                    // One temporary file per order goes into the external cache directory; these
                    // files are the inputs of the merge below.
                    final File outputFile = File.createTempFile(FileConstants.TMP, FileConstants.DOT_PDF, context.getExternalCacheDir());

                    final BaseReportPrinter.ReportRequest request = new BaseReportPrinter.ReportRequest();
                    request.type = AppUtils.getReportModel();
                    request.pedido = order;
                    // The hide-prices choice is passed to the report as fullReport.
                    request.fullReport = hidePrices;
                    request.context = HomeLstGrupoPDFActivity.this;

                    final ByteArrayOutputStream os = request.build();
                    final FileOutputStream fos = new FileOutputStream(outputFile);
                    fos.write(os.toByteArray());
                    fos.close();
                    files.add(outputFile);

                    // The message with the order number goes to onProgressUpdate, which applies it
                    // only while the dialog is showing.
                    publishProgress(String.format(VMApp.getResourceString(R.string.processando_s), order.orderNumber));
                    progressDialog.setProgress(i++);
                }

                // The merged output is named with the "vendas" string and an underscore as prefix
                // and is placed in the shared directory.
                outputFile = File.createTempFile(
                        VMApp.getResourceString(R.string.vendas) + "_",
                        FileConstants.DOT_PDF,
                        AppUtils.getSharedDir());

                // Merge the generated files into the output file
                CommonUtils.mergePdfs(files, outputFile);
                return true;
            } catch (Exception e) {
                // Any failure while reading, rendering, writing or merging ends with false, and
                // onPostExecute then opens nothing.
                return false;
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.setMessage(values[0]);
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (activity != null) {
                // The dialog is dismissed before the viewer opens.
                progressDialog.dismiss();
            }
            if (aBoolean) {
                AppUtils.openPdfIntent(HomeLstGrupoPDFActivity.this, outputFile, FileConstants.PDF_TYPE, FileConstants.PDF_TYPE, null);
            }
        }
    }

    /**
     * Started by app.report.GrupoPdfConfirmCallback with the chosen order ids and the user's
     * "ocultar preços" answer: the PDF generation of PdfGenerationTask for those orders.
     */
    public class GerarPdfTask extends PdfGenerationTask {
        /**
         * Accepts a raw List and a nullable Boolean so the callback can pass them as they are; the
         * list is cast unchecked to List<Long>, and a null flag counts as false.
         */
        @SuppressWarnings("unchecked")
        public GerarPdfTask(Activity activity, List ids, Boolean hidePrices) {
            super(activity, (List<Long>) ids, hidePrices != null && hidePrices);
        }
    }
}
