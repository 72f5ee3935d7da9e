/*
 * An Android screen that refreshes the device's local SQLite catalog tables from a configurable
 * HTTPS server: clients, products, product images, payment methods and payment terms. A click on
 * either server button may first pass through a multi-profile warning and a one-time code prompt.
 * ServerCheckTask then sends a HEAD request to the chosen base URL on a background thread. On a
 * 2xx or 3xx reply it turns the checked adapter rows into a SyncPlan and starts DataSyncTask,
 * which runs the selected syncs in a fixed order and stops at the first failure. Both tasks share
 * the activity's serverUrl, log, adapter and messageView.
 */
package com.lannotro.vendas.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.sales.db.Attachment;
import app.sales.db.DatabaseHelper;
import app.sales.db.Prefs;
import app.sales.db.Profile;
import app.sales.db.RegistryStore;
import app.listener.BooleanCallback;
import app.listener.CodeInputCallback;
import app.listener.SyncAdapter;
import app.listener.SyncRow;
import app.dialogs.ConfirmCheckDialog;
import app.dialogs.InputTextDialogs;
import app.util.AppUtils;
import app.ui.AppHelpers;
import app.common.CommonUtils;
import app.net.ConnectionConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * Holds the shared state for both tasks, which are inner classes and so read and write these
 * fields directly.
 */
public class AtualizacaoWSActivity extends AppCompatActivity {


    /**
     * Messages appended by ServerCheckTask.addLog. The list is cleared at the start of each check
     * and shown through the log menu item or after a failed connection.
     */
    public List<String> log = new ArrayList<>();
    public View internalButton;
    public View externalButton;
    public TextView messageView;
    public ListView listView;
    public SyncAdapter adapter;
    /**
     * Stays empty until a ServerCheckTask runs, because doInBackground sets it. Every URL built
     * during a sync is derived from it, so a sync must only start after a check has stored the
     * base URL here.
     */
    public String serverUrl = "";


    /**
     * Maps the literal text "null", which Jackson's asText returns for a JSON null, to an empty
     * string; any other text is returned unchanged. The argument itself must not be null, since
     * equals is called on it.
     */
    public String nullToEmpty(String value) {
        return value.equals("null") ? "" : value;
    }

    /**
     * Chooses the preference key and its built-in default from the external flag. It starts the
     * reachability check only when the network is connected; otherwise it only shows a toast and
     * nothing else happens.
     */
    public void checkServerAndUpdate(boolean external) {

        if (AppUtils.isNetworkConnected()) {
            AsyncTask task = new ServerCheckTask(this);
            // The stored URL is used when present, and the default otherwise. It is passed as the
            // task's single parameter, which doInBackground reads back as urls[0].
            task.execute(new String[]{Prefs.getString(external ? "url_host_atualizacao_externo" : "url_host_atualizacao_interno", external ? "https://sync.server.example/android" : "https://192.168.0.253/android")});
        } else {
            Toast.makeText(getApplicationContext(), "Sem conexão de internet para atualizar os cadastros.", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Builds a fresh builder from serverUrl on each call. Paths and query parameters appended for
     * one endpoint therefore never carry over into the next URL.
     */
    public Uri.Builder getServerUriBuilder() {
        return Uri.parse(this.serverUrl).buildUpon();
    }

    /**
     * Shows an editable field prefilled with the stored URL, or with the default when none is
     * stored. OK saves whatever text was typed, with no validation; cancel leaves the preference
     * as it was.
     */
    public void showServerDialog(final boolean external) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(external ? "Servidor externo" : "Servidor interno");
        final EditText input = new EditText(this);
        input.setText(Prefs.getString(external ? "url_host_atualizacao_externo" : "url_host_atualizacao_interno", external ? "https://sync.server.example/android" : "https://192.168.0.253/android"));
        builder.setView(input);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String value = input.getText().toString();
                saveServerUrl(external, value);
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Overwrites the stored base URL for the internal or the external server, which
     * checkServerAndUpdate reads on the next import.
     */
    public void saveServerUrl(boolean external, String value) {
        Prefs.putString(external ? "url_host_atualizacao_externo" : "url_host_atualizacao_interno", value);
    }

    /**
     * Shared click handler for both server buttons; the clicked view's id decides whether the
     * external server is used. With exactly one profile it goes straight on. Any other count,
     * including zero, opens a warning that shows the count and requires a checkbox before
     * continuing.
     */
    public void clickImportar(View view) {
        if (Profile.findAll().size() == 1) {
            confirmAndUpdate(view.getId() == R.id.btn_externo);
        } else {
            ConfirmCheckDialog dlgConfirm = new ConfirmCheckDialog(this);
            dlgConfirm.dialog.setTitle(VMApp.getResourceString(R.string.confirmar));
            dlgConfirm.messageView.setText(String.format("Existem %s perfis cadastrados; este processo irá apagar os dados de todos eles. Antes de continuar faça backup para não perder informações.", Profile.findAll().size()));
            dlgConfirm.checkBox.setText(getString(R.string.sim_entendi));
            dlgConfirm.setSubmitEnabled(false);
            dlgConfirm.submitButton.setText(getString(R.string.continuar));
            dlgConfirm.setCheckVisible(true);
            dlgConfirm.checkBox.setText(getString(R.string.entendi));
            dlgConfirm.setRequireCheck(true);
            // The callback ignores the Boolean it receives and always continues. It reads the id
            // of the same view that was clicked, so the server choice survives the dialog.
            dlgConfirm.submitCallback = new BooleanCallback() {
                @Override
                public void onResult(Boolean value) {
                    confirmAndUpdate(view.getId() == R.id.btn_externo);
                }
            };
            dlgConfirm.dialog.show();
        }
    }



    /**
     * While the registry flag is set (it defaults to true when unset), a code prompt runs first. A
     * matching entry clears the flag so later imports skip the prompt, then starts the check. A
     * wrong entry shows a toast and stops there, leaving the flag set.
     */
    public void confirmAndUpdate(boolean external) {
        if (RegistryStore.readBoolean(RegistryStore.RegistryKey.SOLIC_SENHA_RIOMAQ, true)) {
            CodeInputCallback callback = new CodeInputCallback() {
                @Override
                public void onInput(String value) {
                    // The typed value is lowercased before it is compared with the expected code's
                    // text.
                    if (value.toLowerCase().equals(String.valueOf(InputTextDialogs.suffix))) {
                        RegistryStore.writeBoolean(RegistryStore.RegistryKey.SOLIC_SENHA_RIOMAQ, false);
                        checkServerAndUpdate(external);
                    } else {
                        Toast.makeText(AtualizacaoWSActivity.this, String.valueOf(InputTextDialogs.invalid), Toast.LENGTH_SHORT).show();
                    }
                }
            };
            InputTextDialogs.InputTextDialog dlg = new InputTextDialogs.InputTextDialog(this, String.valueOf(InputTextDialogs.message), "", callback);
            dlg.builder.show();
        } else {
            checkServerAndUpdate(external);
        }

    }

    /**
     * Builds the five selectable rows in a fixed order. ServerCheckTask.onPostExecute reads them
     * by index 0 to 4 and maps each index to one SyncTarget, so adding, removing or reordering
     * rows here changes which table each row triggers.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_atualizacao_ws);
        adapter = new SyncAdapter(this);

        adapter.add(new SyncRow("Clientes", "Disponível para atualização", "empresa", true));
        adapter.add(new SyncRow("Produtos", "Disponível para atualização", "produto", true));
        adapter.add(new SyncRow("Imagens", "Disponível para atualização", "imagens", true));
        adapter.add(new SyncRow("Formas cobrança", "Disponível para atualização", "forma_cobranca", true));
        adapter.add(new SyncRow("Cond. de pagamentos.", "Disponível para atualização", "cond_pagto", true));
        externalButton = findViewById(R.id.btn_externo);
        internalButton = findViewById(R.id.btn_interno);
        listView = (ListView) findViewById(R.id.url_list);
        // Single-choice mode is set on the list, while the sync reads each row's own selected
        // flag.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(adapter);
        // Both buttons use the same handler, which tells them apart only by view id.
        externalButton.setOnClickListener(this::clickImportar);
        internalButton.setOnClickListener(this::clickImportar);
        messageView = (TextView) findViewById(R.id.txtMsg);

    }

    /**
     * Keys of a SyncPlan. DataSyncTask.doInBackground handles them in this same order, so products
     * are refreshed before images when both are selected.
     */
    public enum SyncTarget {
        empresas,
        produtos,
        imgagens,
        fromasCobranca,
        condPagtos
    }

    /**
     * One planned sync step. status is "N" before it runs, "A" after success and "E" after
     * failure. item holds the SyncRow whose display is updated when the whole sync ends.
     */
    public class SyncItem {
        public SyncTarget target;
        public String url;
        public Object item;
        public String status = "N";
        public String message = "";

    }

    /**
     * Holds at most one SyncItem per target. Iteration order of the HashMap is unspecified, but it
     * is only iterated to copy results back onto rows, where order does not matter.
     */
    public class SyncPlan {
        public Map<SyncTarget, SyncItem> entries = new HashMap<>();
    }

    /**
     * The item that resets the URLs is hidden here, so only the log and the two server-selection
     * items are offered.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_atualizacao, menu);
        MenuItem definirUrl = menu.findItem(R.id.action_definir_url);
        definirUrl.setVisible(false);
        return true;
    }

    /**
     * Returns true for every item, including ids not handled below, so no selection is passed on
     * to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_definir_url:
                // Restores both stored base URLs to their built-in defaults.
                saveServerUrl(true, "https://sync.server.example/android");
                saveServerUrl(false, "https://192.168.0.253/android");
                break;
            case R.id.action_log:
                CommonUtils.showMemoDialog(this, log);
                break;
            case R.id.action_selecionar_servidor_externo:
                showServerDialog(true);
                break;
            case R.id.action_selecionar_servidor_interno:
                showServerDialog(false);
                break;
        }
        return true;
    }

    /**
     * A raw AsyncTask. Its parameter is a one-element String[] with the base URL, its result is a
     * Boolean meaning reachable, and its progress values are one-element String[] log lines.
     */
    public class ServerCheckTask extends AsyncTask {
        public Activity activity;
        public ProgressDialog progressDialog;

        public ServerCheckTask(Activity activity) {
            this.activity = activity;
        }

        /**
         * Records the line in the shared log and also sends it through publishProgress so
         * onProgressUpdate shows it in messageView.
         */
        public void addLog(String value) {
            log.add(value);
            publishProgress(new String[]{value});
        }

        @Override
        public Object doInBackground(Object... params) {
            // The cast succeeds because execute was given a String[], and Java passes an existing
            // array through a varargs call unchanged.
            String[] urls = (String[]) params;
            Boolean result;
            // Written on the background thread and later read by DataSyncTask through
            // getServerUriBuilder for every endpoint.
            serverUrl = urls[0];
            boolean operationResult = false;
            try {
                addLog("Consultando " + serverUrl);
                String setting = ConnectionConfig.setting;
                URL url = new URL(serverUrl);
                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                conn.setConnectTimeout(7000);
                conn.setReadTimeout(7000);
                // HEAD asks only for the status line and headers, so no body is downloaded just to
                // test the server.
                conn.setRequestMethod("HEAD");
                int responseCode = conn.getResponseCode();
                // A reply of 200 or 302 counts as reachable. A reply of 404 or 500 leaves
                // operationResult false, and the check then logs an error line.
                if (200 <= responseCode && responseCode <= 399) {
                    operationResult = true;
                }
                // On success an empty line is published, which clears the previous status text in
                // messageView.
                addLog(operationResult  ? ""  : "Erro ao conectar ao servidor.");
                result = operationResult;
            } catch (Exception e) {
                e.printStackTrace();
                addLog("Falha. " + e.getMessage());
                result = false;
            }
            return result;
        }

        @Override
        public void onPostExecute(Object result) {
            // Runs on the UI thread with the Boolean returned by doInBackground.
            Boolean success = (Boolean) result;
            if (success) {
                SyncPlan plan = new SyncPlan();
                SyncRow empresas = adapter.getItem(0);
                SyncRow produtos = adapter.getItem(1);
                SyncRow imagens = adapter.getItem(2);
                SyncRow forma_cobranca = adapter.getItem(3);
                SyncRow cond_pagto = adapter.getItem(4);
                boolean hasSelection = true;
                // When no row is checked the plan is never built or run; the user only gets a
                // message.
                if (!(empresas.selected || produtos.selected || imagens.selected || forma_cobranca.selected || cond_pagto.selected)) {
                    hasSelection = false;
                }
                if (hasSelection) {

                    SyncItem item;

                    if (empresas.selected) {
                        item = new SyncItem();
                        item.target = SyncTarget.empresas;
                        // appendPath adds one path segment to the base URL. For example, a base
                        // ending in /android becomes .../android/empresas.php.
                        item.url = getServerUriBuilder().appendPath("empresas.php").build().toString();
                        item.item = adapter.getItem(0);
                        plan.entries.put(item.target, item);
                    }

                    if (produtos != null && produtos.selected) {
                        item = new SyncItem();
                        item.target = SyncTarget.produtos;
                        // The products and images endpoints take fixed query parameters; the other
                        // endpoints take none.
                        item.url = getServerUriBuilder().appendPath("produtos.php")
                                .appendQueryParameter("idtabpreco", String.valueOf(13))
                                .appendQueryParameter("idfilial", String.valueOf(1)).build().toString();
                        item.item = adapter.getItem(1);
                        plan.entries.put(item.target, item);
                    }

                    if (imagens != null && imagens.selected) {
                        item = new SyncItem();
                        item.target = SyncTarget.imgagens;
                        item.url = getServerUriBuilder().appendPath("imagensprodutos.php")
                                .appendQueryParameter("idtabpreco", String.valueOf(13)).build().toString();
                        item.item = adapter.getItem(2);
                        plan.entries.put(item.target, item);
                    }


                    if (forma_cobranca != null && forma_cobranca.selected) {
                        item = new SyncItem();
                        item.target = SyncTarget.fromasCobranca;
                        item.url = getServerUriBuilder().appendPath("formas_cobrancas.php").build().toString();
                        item.item = adapter.getItem(3);
                        plan.entries.put(item.target, item);
                    }

                    if (cond_pagto != null && cond_pagto.selected) {
                        item = new SyncItem();
                        item.target = SyncTarget.condPagtos;
                        item.url = getServerUriBuilder().appendPath("cond_pagtos.php").build().toString();
                        item.item = adapter.getItem(4);
                        plan.entries.put(item.target, item);
                    }

                    // Reset the status of every row before starting the sync
                    for (int i = 0; i < adapter.getCount(); ++i) {
                        SyncRow row = adapter.getItem(i);
                        if (row != null) {
                            row.status = AppUtils.SyncResult.Nenhum;
                            row.message = "";
                        }
                    }
                    // Redraws the list so the cleared statuses appear before the sync starts.
                    adapter.notifyDataSetInvalidated();
                    // The empty Void array becomes the params of DataSyncTask.doInBackground,
                    // which does not use it.
                    new DataSyncTask(AtualizacaoWSActivity.this, plan).execute(new Void[0]);
                } else {
                    AppUtils.showMessage(AtualizacaoWSActivity.this, "Favor de selecionar algum cadastro para atualizar.");
                }

            } else {
                addLog("Erro. Não foi possível conectar ao servidor.");
                // Marks the message area as an error before the full log is shown in a dialog.
                messageView.setBackgroundResource(R.drawable.border_erro_hi);
                messageView.setTextColor(activity.getResources().getColor(android.R.color.white));
                CommonUtils.showMemoDialog(activity, log);
            }
            // Runs in every branch. When the sync starts, this dialog closes, and
            // DataSyncTask.onPreExecute has already shown its own dialog.
            progressDialog.dismiss();
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be dismissed by the user, so a second import cannot start while
            // the check is running.
            this.progressDialog = ProgressDialog.show(activity, "", "Favor aguarde...");
            this.progressDialog.setCanceledOnTouchOutside(false);
            this.progressDialog.setCancelable(false);
            // Clearing the log here means the log dialog shows only the lines from the latest run.
            log.clear();
        }

        @Override
        public void onProgressUpdate(Object[] values) {
            // Each publishProgress call in addLog passes a one-element String[], so value[0] is
            // the log line.
            String[] value = (String[]) values;
            messageView.setText(value[0]);
        }
    }

    /**
     * Runs the planned syncs on a background thread. The table syncs delete their table and refill
     * it from the server, while the image sync updates rows one by one and keeps the existing
     * images that are current.
     */
    public class DataSyncTask extends AsyncTask {
        public Context context;
        public ProgressDialog progressDialog;
        public SyncPlan plan;
        public long userId;
        public long timestamp;

        public DataSyncTask(Context context, SyncPlan plan) {
            this.context = context;
            this.plan = plan;
            // userId fills the idusuario columns. The field named timestamp holds the active
            // profile id, and that value is what fills the idperfil columns below.
            this.userId = AppUtils.getLoggedUserId(context);
            this.timestamp = AppUtils.getActiveProfileId();

        }


        /**
         * Fetches the image with the given idimgmat from getimg.php and reads the whole body into
         * memory in 16 KB chunks. The loop ends when read returns -1, and the collected bytes are
         * returned.
         */
        public byte[] downloadImage(long id) throws IOException {
            String url = getServerUriBuilder().appendPath("getimg.php")
                    .appendQueryParameter("idimgmat", String.valueOf(id)).build().toString();
            InputStream inputStream = new URL(url).openConnection().getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();


            byte[] buf = new byte[16384];
            int count;
            do {
                count = inputStream.read(buf, 0, buf.length);
                if (count == -1) {
                    break;
                }
                buffer.write(buf, 0, count);
            } while (true);

            buffer.flush();

            return buffer.toByteArray();
        }

        /**
         * Parses the whole JSON array straight from the URL before the table is cleared. A failed
         * download or parse therefore throws and leaves the old rows in place. Each element then
         * becomes one row, with referencia set to the id as text.
         */
        public void syncPaymentTerms(SyncItem item) throws IOException {

            publishProgress(new String[]{"1", "Baixando cond. de pagamentos..."});
            JsonNode table = new ObjectMapper().readTree(new URL(item.url));
            publishProgress(new String[]{"1", "Atualizando cond. de pagamentos..."});
            DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
            databaseHelper.clearTable("cond_pagtos");
            String query = AppHelpers.concatFiveOperator("insert into cond_pagtos( ", TextUtils.join(",", new String[]{"idcondpagto", "ds_cond", "idusuario", "referencia"}), ") values ( ", TextUtils.join(",", AppUtils.fillArray("?", 4)), ")");
            SQLiteStatement stmtInsert = databaseHelper.getWritableDatabase().compileStatement(query);
            Iterator iterator = table.iterator();
            String nome;
            while (iterator.hasNext()) {
                JsonNode row = (JsonNode) iterator.next();
                stmtInsert.clearBindings();
                // asInt(0) yields 0 for a non-numeric id. A missing field makes row.get return
                // null, and the NullPointerException marks this sync as failed in doInBackground.
                stmtInsert.bindLong(1, row.get("idcondpagto").asInt(0));
                nome = row.get("ds_cond").asText();
                // JSON null arrives as the text "null" and is stored as an empty description.
                if (nome.equals("null")) {
                    nome = "";
                }
                stmtInsert.bindString(2, nome);
                stmtInsert.bindLong(3, userId);
                stmtInsert.bindString(4, row.get("idcondpagto").asText());
                stmtInsert.execute();
            }
            publishProgress(new String[]{"100", "Cond. de pagamentos atualizadas com sucesso."});

        }

        /**
         * Downloads the clients archive into the temp directory and then parses empresas.json from
         * that same directory. That file must be present once downloadFile returns true. The table
         * is cleared only after the download and parse succeed.
         */
        public void syncCompanies(SyncItem item) throws IOException {

            publishProgress(new String[]{"1", "Baixando clientes..."});

            File newFile = new File(AppUtils.getTempDir(), "empresas.zip");
            JsonNode table = null;

            if (AppUtils.downloadFile(item.url, newFile)) {
                table = new ObjectMapper().readTree(new File(AppUtils.getTempDir(), "empresas.json"));
            } else {
                throw new IOException("Falha ao baixar " + item.url);
            }

            publishProgress(new String[]{"30", "Atualizando clientes..."});
            DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
            databaseHelper.clearTable("empresas");
            // Lists 27 columns with 27 placeholders, and the bind indices below follow this column
            // order. Adding a column means changing the list, the placeholder count and the
            // bindings together.
            String query = AppHelpers.buildTriple("insert into empresas( ", TextUtils.join(",", new String[]{"idempresa", "nome", "nome_fantasia", "cnpj_cpf", "inscricao_est", "fone", "fone2",
                    "fax", "idendereco", "cep", "endereco", "bairro", "nro_endereco", "complemento", "idcidade",
                    "ds_cidade", "iduf", "idcontato_comprador", "email_comprador", "fone_comprador",
                    "contato_comprador", "obs", "obs_financeiras", "dt_atualizacao", "referencia", "idperfil",
                    "nome_busca"}), ") values ( ").append(TextUtils.join(",", AppUtils.fillArray("?", 27))).append(")").toString();
            SQLiteStatement stmtInsert = databaseHelper.getWritableDatabase().compileStatement(query);

            Log.i("ini", "inicial empresa");

            Iterator iterator = table.iterator();
            while (iterator.hasNext()) {
                JsonNode row = (JsonNode) iterator.next();
                stmtInsert.clearBindings();
                stmtInsert.bindLong(1, row.get("idempresa").asInt(0));
                AppHelpers.bindJsonText(row, "nome", AtualizacaoWSActivity.this, stmtInsert, 2);
                AppHelpers.bindJsonText(row, "nome_fantasia", AtualizacaoWSActivity.this, stmtInsert, 3);
                stmtInsert.bindString(4, row.get("cnpj_cpf").asText());
                AppHelpers.bindJsonText(row, "inscricao_est", AtualizacaoWSActivity.this, stmtInsert, 5);
                AppHelpers.bindJsonText(row, "fone", AtualizacaoWSActivity.this, stmtInsert, 6);
                AppHelpers.bindJsonText(row, "fone2", AtualizacaoWSActivity.this, stmtInsert, 7);
                AppHelpers.bindJsonText(row, "fax", AtualizacaoWSActivity.this, stmtInsert, 8);
                stmtInsert.bindLong(9, row.get("idendereco").asInt(0));
                AppHelpers.bindJsonText(row, "cep", AtualizacaoWSActivity.this, stmtInsert, 10);
                AppHelpers.bindJsonText(row, "endereco", AtualizacaoWSActivity.this, stmtInsert, 11);
                AppHelpers.bindJsonText(row, "bairro", AtualizacaoWSActivity.this, stmtInsert, 12);
                AppHelpers.bindJsonText(row, "nro_endereco", AtualizacaoWSActivity.this, stmtInsert, 13);
                AppHelpers.bindJsonText(row, "complemento", AtualizacaoWSActivity.this, stmtInsert, 14);
                stmtInsert.bindLong(15, row.get("idcidade").asInt(0));
                AppHelpers.bindJsonText(row, "ds_cidade", AtualizacaoWSActivity.this, stmtInsert, 16);
                AppHelpers.bindJsonText(row, "iduf", AtualizacaoWSActivity.this, stmtInsert, 17);
                stmtInsert.bindLong(18, row.get("idcontato_comprador").asInt(0));
                AppHelpers.bindJsonText(row, "email_comprador", AtualizacaoWSActivity.this, stmtInsert, 19);
                AppHelpers.bindJsonText(row, "fone_comprador", AtualizacaoWSActivity.this, stmtInsert, 20);
                AppHelpers.bindJsonText(row, "contato_comprador", AtualizacaoWSActivity.this, stmtInsert, 21);
                AppHelpers.bindJsonText(row, "obs", AtualizacaoWSActivity.this, stmtInsert, 22);
                AppHelpers.bindJsonText(row, "obs_financeiras", AtualizacaoWSActivity.this, stmtInsert, 23);
                stmtInsert.bindDouble(24, row.get("dt_atualizacao").asDouble(0.0d));
                // referencia receives the company id as text, the same way the other syncs fill
                // it.
                AppHelpers.bindJsonText(row, "idempresa", AtualizacaoWSActivity.this, stmtInsert, 25);
                // The active profile id is bound into idperfil as a double.
                stmtInsert.bindDouble(26, (double) timestamp);
                // nome_busca stores an accent-stripped copy of nome, with JSON null mapped to an
                // empty string first.
                stmtInsert.bindString(27, CommonUtils.removeAccents(nullToEmpty(row.get("nome").asText()), false));
                stmtInsert.execute();
            }

        }


        /**
         * Works like syncPaymentTerms: the whole JSON array is fetched and parsed before the table
         * is cleared, and then one row is inserted per element with referencia set to the id as
         * text.
         */
        public void syncPaymentMethods(SyncItem item) throws IOException {


            publishProgress(new String[]{"1", "Baixando formas de cobrança..."});
            JsonNode table = new ObjectMapper().readTree(new URL(item.url));
            publishProgress(new String[]{"1", "Atualizando formas de cobrança..."});
            DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
            databaseHelper.clearTable("formas_cobrancas");
            String query = AppHelpers.concatFiveOperator("insert into formas_cobrancas( ", TextUtils.join(",", new String[]{"idcobranca", "ds_cob", "idusuario", "referencia"}), ") values ( ", TextUtils.join(",", AppUtils.fillArray("?", 4)), ")");
            SQLiteStatement stmtInsert = databaseHelper.getWritableDatabase().compileStatement(query);
            Iterator iterator = table.iterator();
            while (iterator.hasNext()) {
                JsonNode row = (JsonNode) iterator.next();
                stmtInsert.clearBindings();
                stmtInsert.bindLong(1, row.get("idcobranca").asInt(0));
                AppHelpers.bindJsonText(row, "ds_cob", AtualizacaoWSActivity.this, stmtInsert, 2);
                stmtInsert.bindLong(3, userId);
                stmtInsert.bindString(4, row.get("idcobranca").asText());
                stmtInsert.execute();
            }
            publishProgress(new String[]{"100", "Formas de cobrança atualizadas com sucesso."});

        }

        /**
         * Updates images one by one without clearing the table. Each entry whose stored
         * dt_atualizacao is older than the server's, or has no row, gets a new local id. Its full
         * image and a 128x128 thumbnail are saved, its old rows are deleted, and the matching
         * product's idimg_padrao is pointed at the new id before the insert. A failing entry is
         * logged and skipped; only a failure to fetch the list aborts the sync.
         */
        public void syncImages(SyncItem item) throws IOException {

            publishProgress(new String[]{"1", "Baiando imagens..."});
            JsonNode table = new ObjectMapper().readTree(new URL(item.url));
            publishProgress(new String[]{"30", "Atualizando imagens..."});
            DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
            SQLiteDatabase database = databaseHelper.getWritableDatabase();
            SQLiteStatement stmtInsert = database.compileStatement(String.format("insert into %s ( %s ) values ( %s )", "imagens", TextUtils.join(",", new String[]{"idimg", "idimgmat", "idmaterial", "tipo", "titulo", "resumo", "dt_atualizacao",
                    "referencia", "idperfil", "idusuario"}), TextUtils.join(",", AppUtils.fillArray("?", 10))));
            SQLiteStatement stmtDelete = database.compileStatement(String.format("delete from %s where idimgmat = ?", "imagens"));
            SQLiteStatement stmtUpdate = database.compileStatement(String.format("update %s set idimg_padrao = ? where idmaterial = ?", "produtos"));
            Iterator iterator = table.iterator();
            while (iterator.hasNext()) {
                JsonNode row = (JsonNode) iterator.next();
                try {
                    long localId = row.get("idimgmat").asInt(0);
                    JsonNode remoteVersion = row.get("dt_atualizacao");
                    // For example, a stored 5.0 against a server 5.0 skips the entry, and a server
                    // 6.0 downloads it again. An idimgmat with no local row is never up to date.
                    if (isImageUpToDate(database, localId, remoteVersion.asDouble(0.0d))) {
                        continue;
                    }
                    long remoteMaterialId = (long) row.get("idmaterial").asInt(0);
                    stmtInsert.clearBindings();
                    long id = databaseHelper.nextSequence("imagens", true);
                    stmtInsert.bindLong(1, id);
                    stmtInsert.bindLong(2, localId);
                    stmtInsert.bindLong(3, remoteMaterialId);
                    stmtInsert.bindString(4, "P");
                    stmtInsert.bindString(5, "");
                    stmtInsert.bindString(6, "");
                    stmtInsert.bindDouble(7, row.get("dt_atualizacao").asDouble());
                    stmtInsert.bindString(8, String.valueOf(localId));
                    stmtInsert.bindDouble(9, (double) timestamp);
                    stmtInsert.bindDouble(10, (double) userId);
                    // The download and both file writes come before any database change for this
                    // entry, so a failure here leaves the table untouched.
                    byte[] content = downloadImage(localId);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(content, 0, content.length);
                    AppUtils.saveBitmapAsJpeg(bitmap, new File(Attachment.pathFor(id)));
                    AppUtils.saveBitmapAsJpeg(ThumbnailUtils.extractThumbnail(bitmap, 128, 128), new File(Attachment.thumbnailPathFor(id)));
                    // Deletes every existing row for this idimgmat. The insert after the try block
                    // then leaves exactly the new row.
                    stmtDelete.clearBindings();
                    stmtDelete.bindLong(1, (long) row.get("idimgmat").asInt(0));
                    stmtDelete.execute();
                    stmtUpdate.clearBindings();
                    // Points the product at the new image id. Within one run this happens after
                    // syncProducts has refilled produtos, because of the order in doInBackground.
                    stmtUpdate.bindLong(1, id);
                    stmtUpdate.bindLong(2, remoteMaterialId);
                    stmtUpdate.execute();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // This local log shadows the activity's log list, so per-image failures go to
                    // the file and not to the log dialog.
                    String log = Log.getStackTraceString(ex);
                    try {
                        FileWriter fr = new FileWriter(new File(AppUtils.getSharedDir(), "log.txt"), true);
                        // Appends one line, made of a timestamp prefix and the stack trace, to
                        // log.txt in the shared directory. Failures while writing the file are
                        // only printed.
                        fr.write((DateFormat.format("dd-MM-yyyy_HH-mm-ss", System.currentTimeMillis()).toString() + " " + log) + "\n");
                        fr.flush();
                        fr.close();
                    } catch (Exception wx) {
                        wx.printStackTrace();
                    }
                    continue;
                }
                // Reached only when the whole try block above finished without throwing. A row
                // whose lookup, download, decode or file write fails is therefore never inserted,
                // and its old row and the produtos pointer stay as they were.
                stmtInsert.execute();
            }

            publishProgress(new String[]{"100", "Imagens atualizadas com sucesso."});
        }

        /**
         * Uses the same archive pattern as syncCompanies, parsing produtos.json from the temp dir
         * and clearing produtos only after that succeeds. The insert does not set idimg_padrao;
         * only syncImages writes it, and only for images it downloads again.
         */
        public void syncProducts(SyncItem item) throws IOException {

            publishProgress(new String[]{"1", "Baixando produtos..."});
            File newFile = new File(AppUtils.getTempDir(), "produtos.zip");
            JsonNode table = null;
            if (AppUtils.downloadFile(item.url, newFile)) {
                table = new ObjectMapper().readTree(new File(AppUtils.getTempDir(), "produtos.json"));
            } else {
                throw new IOException("Falha ao baixar " + item.url);
            }

            publishProgress(new String[]{"30", "Atualizando produtos..."});
            DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
            databaseHelper.clearTable("produtos");
            databaseHelper.clearTable("produtos");
            // Lists 15 columns with 15 placeholders, and the bind indices below follow this order.
            String query = AppHelpers.concatFiveOperator("insert into produtos( ", TextUtils.join(",", new String[]{"idmaterial", "idmaterialfilial", "ds_mat", "referencia", "referencia_forn", "codigo",
                    "preco_venda", "idum", "idmarca", "ds_marca", "dados_tec", "estoque_real", "dt_atualizacao",
                    "idusuario", "ds_mat_busca"}), ") values ( ", TextUtils.join(",", AppUtils.fillArray("?", 15)), ")");
            SQLiteStatement stmtInsert = databaseHelper.getWritableDatabase().compileStatement(query);

            Iterator iterator = table.iterator();
            while (iterator.hasNext()) {
                JsonNode row = (JsonNode) iterator.next();
                stmtInsert.clearBindings();
                stmtInsert.bindLong(1, row.get("idmaterial").asInt(0));
                stmtInsert.bindLong(2, row.get("idmaterialfilial").asInt(0));
                stmtInsert.bindString(3, row.get("ds_mat").asText());
                stmtInsert.bindString(4, row.get("referencia").asText());
                AppHelpers.bindJsonText(row, "referencia_forn", AtualizacaoWSActivity.this, stmtInsert, 5);
                stmtInsert.bindLong(6, row.get("codigo").asInt(0));
                stmtInsert.bindDouble(7, row.get("preco_venda").asDouble(0.0d));
                AppHelpers.bindJsonText(row, "idum", AtualizacaoWSActivity.this, stmtInsert, 8);
                AppHelpers.bindJsonText(row, "idmarca", AtualizacaoWSActivity.this, stmtInsert, 9);
                AppHelpers.bindJsonText(row, "ds_marca", AtualizacaoWSActivity.this, stmtInsert, 10);
                AppHelpers.bindJsonText(row, "dados_tec", AtualizacaoWSActivity.this, stmtInsert, 11);
                stmtInsert.bindDouble(12, row.get("estoque_real").asDouble(0.0d));
                stmtInsert.bindDouble(13, row.get("dt_atualizacao").asDouble(0.0d));
                stmtInsert.bindLong(14, userId);
                // ds_mat_busca stores an accent-stripped copy of ds_mat, with JSON null mapped to
                // an empty string first.
                stmtInsert.bindString(15, CommonUtils.removeAccents(nullToEmpty(row.get("ds_mat").asText()), false));
                stmtInsert.execute();
            }

            publishProgress(new String[]{"100", "Produtos atualizados com sucesso."});

        }

        // True when the stored image is at least as recent as the server's version
        public Boolean isImageUpToDate(SQLiteDatabase db, long idimgmat, Double dataServer) {
            Boolean isUpToDate = false;
            // Looks up rows by idimgmat, and only the first returned row's date is compared.
            Cursor cursor = db.query("imagens", new String[]{"dt_atualizacao"}, "idimgmat=?", new String[]{String.valueOf(idimgmat)}, null, null, null, null);
            if (cursor.moveToFirst()) {
                isUpToDate = Boolean.valueOf(AppHelpers.readDoubleColumn(cursor, "dt_atualizacao").doubleValue() >= dataServer);
            }
            cursor.close();
            return isUpToDate;
        }

        @Override
        public Object doInBackground(Object[] params) {
            Void[] values = (Void[]) params;
            SyncTarget currentTarget;
            SyncItem item;

            currentTarget = SyncTarget.empresas;
            if (plan.entries.containsKey(currentTarget)) {
                item = plan.entries.get(currentTarget);
                System.gc();
                try {
                    syncCompanies(item);
                    item.status = "A";
                } catch (Exception e) {
                    Log.d("error", e.toString());
                    item.status = "E";
                    item.message = "Erro ao atualizar clientes.";
                    // The exception object becomes the task result, and onPostExecute shows its
                    // message to the user.
                    return new Exception(item.message);
                }
            }

            currentTarget = SyncTarget.produtos;
            if (plan.entries.containsKey(currentTarget)) {
                item = plan.entries.get(currentTarget);
                System.gc();
                try {
                    syncProducts(item);
                    item.status = "A";
                } catch (Exception e) {
                    Log.d("error", e.toString());
                    item.status = "E";
                    item.message = "Erro ao atualizar produtos.";
                    return new Exception(item.message);
                }
            }

            currentTarget = SyncTarget.imgagens;
            if (plan.entries.containsKey(currentTarget)) {
                item = plan.entries.get(currentTarget);
                System.gc();
                try {
                    syncImages(item);
                    item.status = "A";
                } catch (Exception e) {
                    Log.d("error", e.toString());
                    item.status = "E";
                    item.message = "Erro ao atualizar imgagens.";
                    return new Exception(item.message);
                }
            }

            currentTarget = SyncTarget.fromasCobranca;
            if (plan.entries.containsKey(currentTarget)) {
                item = plan.entries.get(currentTarget);
                System.gc();
                try {
                    syncPaymentMethods(item);
                    item.status = "A";
                } catch (Exception e) {
                    Log.d("error", e.toString());
                    item.status = "E";
                    item.message = "Erro ao atualizar formas de cobrança.";
                    return new Exception(item.message);
                }
            }

            currentTarget = SyncTarget.condPagtos;
            if (plan.entries.containsKey(currentTarget)) {
                item = plan.entries.get(currentTarget);
                System.gc();
                try {
                    syncPaymentTerms(item);
                    item.status = "A";
                } catch (Exception e) {
                    Log.d("error", e.toString());
                    item.status = "E";
                    item.message = "Erro ao atualizar formas de  cond. de pagamentos.";
                    return new Exception(item.message);
                }
            }

            // A null result means every planned step succeeded.
            return null;
        }


        @Override
        public void onPostExecute(Object object) {
            Exception errorMessage = (Exception) object;
            if (context != null) {
                progressDialog.dismiss();


                for (Map.Entry<SyncTarget, SyncItem> entry : plan.entries.entrySet()) {
                    SyncRow row = (SyncRow) (entry.getValue().item);
                    row.status = entry.getValue().status.equals("A") ? AppUtils.SyncResult.Atualizado : entry.getValue().status.equals("E") ? AppUtils.SyncResult.Erro : AppUtils.SyncResult.Nenhum;
                    row.message = entry.getValue().message;
                }
                adapter.notifyDataSetInvalidated();
                if (errorMessage != null) {
                    AppUtils.showMessage((Activity) context, errorMessage.getMessage());
                } else {
                    AppUtils.showMessage((Activity) context, getString(R.string.processo_finalizado));
                }
            }
        }

        @Override
        public void onPreExecute() {
            // The dialog is created here on the UI thread before doInBackground starts.
            // onProgressUpdate and onPostExecute rely on it already existing.
            progressDialog = new ProgressDialog(context);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(getString(R.string.favor_aguarde));
            progressDialog.show();
        }

        @Override
        public void onProgressUpdate(Object[] values) {
            String[] value = (String[]) values;
            // Every publishProgress call in this task must pass two strings: an integer
            // percentage, such as "30", and the message to show. A non-numeric first value would
            // make parseInt throw.
            progressDialog.setProgress(Integer.parseInt(value[0]));
            progressDialog.setMessage(value[1]);
        }
    }
}
