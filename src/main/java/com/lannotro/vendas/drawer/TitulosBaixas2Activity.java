/*
 * Lists the logged-in user's payment settlements, optionally narrowed to one order or one company,
 * and shows their summed amount. onCreate reads the filter from the intent extras into filterMode,
 * empresaId, pedidoId and customerName, then starts LoadPaidTitlesTask. That task builds and runs
 * the SQL query in the background and fills the adapter and the total on the UI thread.
 * onShowReceipt and onDeleteSettlement, the OrderTransmitListener callbacks, show a receipt or
 * delete a settlement, and the menu exports the listed items as a PDF through PdfExportTask.
 */
package com.lannotro.vendas.drawer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.common.CommonUtils;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.sales.db.DatabaseHelper;
import app.sales.db.PaymentSettlement;
import app.listener.ErrorListener;
import app.listener.OrderTransmitListener;
import app.report.PdfExportTask;
import app.util.AppUtils;
import app.util.FileConstants;
import app.dialogs.ReceiptDialog;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class TitulosBaixas2Activity extends AppCompatActivity implements OrderTransmitListener {
    public ListView listView;
    public PaidTitlesAdapter adapter;
    public TextView emptyView, totalView;

    /**
     * Filter modes: NAVMODE_PEDIDO restricts the query to one order id, NAVMODE_EMPRESA to one
     * company id, and DEFAULT_MODE adds no extra condition.
     */
    public static final int DEFAULT_MODE = 0, NAVMODE_PEDIDO = 2, NAVMODE_EMPRESA = 3;

    public int filterMode = DEFAULT_MODE;
    public long empresaId = 0, pedidoId = 0;
    public String customerName = "";
    /**
     * Cleared at the start of each load; the customer name is put under "nome" only when an order
     * or company filter is active.
     */
    public Map<String, String> queryParams = new HashMap<>();

    /**
     * Asks for confirmation and, on OK, deletes the settlement's links and then the settlement
     * itself, all inside the click handler. Afterwards the listener's onError is invoked with the
     * deleted settlement so the caller can drop it from its list. Cancel does nothing.
     */
    public static void showDeleteDialog(final Activity activity, final PaymentSettlement baixa, final ErrorListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle(VMApp.getResourceString(R.string.excluir_pagamento))
                .setMessage(activity.getString(R.string.deseja_apagar_este_pagamento))
                .setPositiveButton(activity.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        final DatabaseHelper db = DatabaseHelper.getInstance(activity.getApplicationContext());
                        CommonUtils.deleteBaixaLinks(db, baixa.recordId);
                        db.removeBaixa(baixa);
                        if (listener != null) {
                            listener.onError(baixa);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * The query runs on a background thread and results are collected in baixas and total; views
     * are touched only in onPostExecute, which runs on the UI thread.
     */
    public class LoadPaidTitlesTask extends AsyncTask<Void, Void, Void> {
        public final ArrayList<PaymentSettlement> baixas = new ArrayList<>();
        /**
         * Stays 0.0 when the query returns no rows, because it is assigned only inside the
         * non-empty branch.
         */
        public double total;

        @Override
        public Void doInBackground(Void... voids) {
            final DatabaseHelper db = DatabaseHelper.getInstance(getApplicationContext());

            // prepara queryparams
            queryParams.clear();

            // prepara nav filter
            String navFilter = "";
            // In DEFAULT_MODE no case matches and navFilter stays empty. For example, pedidoId 42
            // in NAVMODE_PEDIDO gives " and b.idpedido = '42'".
            switch (filterMode) {
                case NAVMODE_PEDIDO:
                    navFilter = String.format(Locale.US, " and b.idpedido = '%d' \n", pedidoId);
                    queryParams.put("nome", customerName);
                    break;
                case NAVMODE_EMPRESA:
                    navFilter = String.format(Locale.US, " and b.idempresa = '%d' \n", empresaId);
                    queryParams.put("nome", customerName);
                    break;
            }

            // prepara query
            String query = "";
            query = query
                    + " select\n" + "\tt.idtitulo,\n" + "\tb.idbaixa,\n" + "\tt.idempresa\n";
            query = query
                    + " from\n" + "\ttitulos_baixas b\n"
                    + "\tjoin titulos t on b.idtitulo = t.idtitulo\n"
                    + "\tjoin empresas e on t.idempresa = e.idempresa\n";
            // The user id is bound as the single ? parameter, while the filter is formatted into
            // the text. strftime('%s', ...) turns the settlement date into Unix seconds, so rows
            // sort chronologically, oldest first.
            query = query
                    + " where \n" + " t.idusuario = ? \n" + navFilter
                    + " order by strftime('%s', b.dt_baixa)";

            Cursor cursor = db.getReadableDatabase().rawQuery(query, new String[]{String.valueOf(AppUtils.getLoggedUserId(TitulosBaixas2Activity.this))});
            BigDecimal total_value = BigDecimal.ZERO;
            if (cursor.moveToFirst()) {
                do {
                    // colocar na lista
                    PaymentSettlement baixa = db.findBaixa(cursor.getLong(cursor.getColumnIndex("idbaixa")));
                    baixas.add(baixa);

                    // Sums in BigDecimal, built from each double through its decimal string, so
                    // 0.1 + 0.2 gives 0.3 rather than 0.30000000000000004 before the single
                    // conversion back to double.
                    total_value = total_value.add(BigDecimal.valueOf(baixa.settledAmount));
                } while (cursor.moveToNext());

                total = total_value.doubleValue();

                // carrega entidades relacionadas
                for (PaymentSettlement baixa : baixas) {
                    // Related records are attached in a second pass after the cursor loop. The
                    // title is looked up by the settlement's customerId and the company by that
                    // title's companyId, which adds two lookups per settlement.
                    baixa.titleRecord = db.loadTitulo(baixa.customerId);
                    baixa.relatedRecord = db.getEmpresa(baixa.titleRecord.companyId);
                }
            }
            cursor.close();

            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            adapter.clear();
            adapter.addAll(baixas);
            // The empty view shows only when no settlement was found.
            emptyView.setVisibility(baixas.size() == 0 ? View.VISIBLE : View.GONE);
            totalView.setText(AppUtils.formatCurrency(total));
            adapter.notifyDataSetInvalidated();
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Runs the PDF export asynchronously; an exception raised while creating or starting the task
     * is only logged.
     */
    public final void startPrintTask(Activity activity, ArrayList titulos) {
        try {
            PdfExportTask task = new PdfExportTask(this, activity, titulos);
            task.execute();
            System.gc();
        } catch (Exception e) {
            Log.d("error", e.toString());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.titulos_baixas_2_activity);

        adapter = new PaidTitlesAdapter(this, this);
        listView = (ListView) findViewById(R.id.lvTitulosBaixas);
        emptyView = (TextView) findViewById(R.id.txt_titulos_baixa_no_data);
        totalView = (TextView) findViewById(R.id.txt_vlr_total_pago);
        listView.setAdapter(adapter);

        // The order check comes last, so when both idempresa and idpedido are passed, the order
        // filter wins. The name is stored whatever the mode.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("nome")) {
                customerName = extras.getString("nome", "");
            }
            if (extras.containsKey("idempresa")) {
                empresaId = extras.getLong("idempresa", 0);
                filterMode = NAVMODE_EMPRESA;
            }
            if (extras.containsKey("idpedido")) {
                pedidoId = extras.getLong("idpedido", 0);
                filterMode = NAVMODE_PEDIDO;
            }
        }

        // Loads once on create. A later deletion only removes the item from the adapter, and the
        // displayed total is left as it was.
        new LoadPaidTitlesTask().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_titulos_baixas_2, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_imprimir_titulos_baixas_2:
                // Copies the adapter's current items, so the export reflects any settlements
                // removed since loading.
                ArrayList<PaymentSettlement> titulos = new ArrayList<PaymentSettlement>();
                for (int i = 0; i < adapter.getCount(); i++) {
                    titulos.add((PaymentSettlement) adapter.getItem(i));
                }

                try {
                    // If creating the temporary .pdf file in the shared directory throws, the
                    // export is not started and the error is only printed.
                    File.createTempFile(FileConstants.TMP, FileConstants.DOT_PDF, AppUtils.getSharedDir());

                    startPrintTask(TitulosBaixas2Activity.this, titulos);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        return true;
    }

    @Override
    public void onShowReceipt(PaymentSettlement baixa) {
        ArrayList<Long> ids = new ArrayList<>();
        ids.add(baixa.recordId);
        // ReceiptDialog takes a list of ids; here the list holds just this settlement's id.
        new ReceiptDialog(this, ids).showDialog();
    }

    @Override
    public void onDeleteSettlement(final PaymentSettlement baixa) {
        // The callback runs after the database deletion and removes the same object from the
        // adapter.
        showDeleteDialog(this, baixa, new ErrorListener() {
            @Override
            public void onError(Object result) {
                PaymentSettlement b = (PaymentSettlement) result;
                adapter.remove(b);
            }
        });
    }
}
