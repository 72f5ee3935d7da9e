/*
 * Offers a list of maintenance processes for the sales database, and the tapped item's fieldName
 * decides what onItemClick does. Some entries call a static database routine right away on the UI
 * thread, some show a confirmation or code-input dialog before starting background work, and the
 * rest open the item's own editor. The two nested BackgroundTask classes follow one pattern: the
 * caller fills their public dialog (and acao) fields before handing them to a TaskRunner.Worker.
 * doInBackground then takes its context from that dialog, sets the progress maximum, publishes
 * counts and polls cancelled. onPostExecute closes the dialog and reports through the dialog's
 * owner activity. The static helpers can also be called from other screens.
 */
package com.lannotro.vendas;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lannotro.vendas.dao.Conta;
import com.lannotro.vendas.global.R;

import app.common.CommonUtils;
import app.ui2.ConfirmClickListener;
import app.ui2.ProcessFlagListener;
import app.ui2.SequenceUpdateTask;
import app.ui2.TaskStarter;
import app.ui2.UpdateCommissionsTask;
import app.sales.db.BillTitle;
import app.sales.db.Company2;
import app.sales.db.Customer;
import app.sales.db.DatabaseHelper;
import app.sales.db.PaymentSettlement;
import app.sales.db.Product;
import app.sales.db.RegistryStore;
import app.listener.BooleanCallback;
import app.listener.CodeInputCallback;
import app.sales.ui.ConfigAdapter;
import app.sales.ui.EntryListPreference;
import app.sales.ui.PropertyItem;
import app.sales.ui.TextItem;
import app.sales.ui.ValueCallback;
import app.jobs.ResetSyncDataTask;
import app.util.AppUtils;
import app.util.DecimalMath;
import app.util.FileConstants;
import app.dialogs.ConfirmCheckDialog;
import app.dialogs.InputTextDialogs;

import java.util.ArrayList;
import java.util.List;

import tasks.BackgroundTask;
import tasks.TaskRunner;

/* Esta tela reune diversos processos de configuração na lista */
public class ConfigProcessosActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, ValueCallback {
    public ListView listView;
    /**
     * Holds the PropertyItem rows, and the default click branch and onValueSet redraw listView so
     * that edited values show.
     */
    public ConfigAdapter adapter;

    /**
     * Rewrites the search columns nome_busca of each empresas row and ds_mat_busca of each
     * produtos row with the name passed through CommonUtils.removeAccents, issuing one update per
     * row keyed by its id. It runs on the caller's thread and needs VMApp.instance to be set. An
     * empty table leaves the cursor unmoved, so nothing is written for it.
     */
    public static void normalizarCamposBusca() {
        SQLiteDatabase db = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext()).getWritableDatabase();

        Cursor cursor = db.rawQuery("select idempresa, nome from empresas", null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    int id = cursor.getInt(0);
                    String nome = cursor.getString(1);
                    ContentValues cv = new ContentValues();
                    cv.put("nome_busca", CommonUtils.removeAccents(nome, false));
                    db.update("empresas", cv, "idempresa=?", new String[]{String.valueOf(id)});
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        // The same DatabaseHelper singleton is asked again, and the products pass repeats the
        // company pass against produtos.
        SQLiteDatabase db2 = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext()).getWritableDatabase();
        Cursor cursor2 = db2.rawQuery("select idmaterial, ds_mat from produtos", null);
        if (cursor2 != null) {
            if (cursor2.moveToFirst()) {
                do {
                    int id = cursor2.getInt(0);
                    String nome = cursor2.getString(1);
                    ContentValues cv = new ContentValues();
                    cv.put("ds_mat_busca", CommonUtils.removeAccents(nome, false));
                    db2.update("produtos", cv, "idmaterial=?", new String[]{String.valueOf(id)});
                } while (cursor2.moveToNext());
            }
            cursor2.close();
        }
    }

    /**
     * Moves every row of titulos whose idconta matches none of the accounts from getContas to the
     * account returned by Conta.getContaPadrao. Without force, the registry key works as a
     * run-once marker, and the method does nothing once the key holds a non-empty value. Example:
     * accounts 1 and 2 exist and titulos holds idconta 1, 5 and 7; rows with 5 and 7 get the
     * default account's id, while rows with 1 stay untouched.
     */
    public static void atualizarIdContaTitulos(DatabaseHelper db, boolean force) {
        // garante que essa operação so ocorre uma vez
        if (force || RegistryStore.readString(RegistryStore.RegistryKey.ATUALIZAR_CAMPO_IDCONTA_TITULO2, "").isEmpty()) {
            ArrayList<Long> contasNaoMapeadas = new ArrayList<Long>();
            SQLiteDatabase dbR = db.getReadableDatabase();
            List<Conta> contas = db.getContas();
            ArrayList<Long> ids = new ArrayList<Long>();
            for (Conta conta : contas) {
                ids.add(conta.id);
            }
            // The known ids are joined into the SQL text by AppUtils.joinIds, and DISTINCT keeps
            // each unmapped id once for the later IN list.
            Cursor c = dbR.rawQuery("select distinct(idconta) from titulos where idconta not in ("
                    + AppUtils.joinIds(ids) + ")",
                    null);
            if (c.moveToFirst()) {
                do {
                    contasNaoMapeadas.add(c.getLong(0));
                } while (c.moveToNext());
            }
            c.close();

            // The update is issued only when at least one unmapped id was found.
            if (contasNaoMapeadas.size() > 0) {
                Conta conta = Conta.getContaPadrao();
                SQLiteDatabase dbW = db.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("idconta", conta.id);
                dbW.update("titulos", values, "idconta in ( " + AppUtils.joinIds(contasNaoMapeadas) + ")", null);
            }
            // The marker is written whether or not any row changed, so later unforced calls skip
            // the whole scan.
            RegistryStore.writeString(RegistryStore.RegistryKey.ATUALIZAR_CAMPO_IDCONTA_TITULO2, "1");
        }
    }

    /**
     * Asks for confirmation to clear the current work area's integration, showing its display name
     * in upper case. On submit it starts ResetSyncDataTask for the given activity.
     */
    public static void confirmarLimpezaIntegracao(final Activity activity) {
        ConfirmCheckDialog dialog = new ConfirmCheckDialog(activity);
        dialog.dialog.setTitle(activity.getString(R.string.atencao));
        String message = String.format("Deseja limpar a integração da Area de trabalho %s?" + FileConstants.LINE_SEPARATOR
                + FileConstants.LINE_SEPARATOR + "(caso seja a única area de trabalho será limpado também aos clientes)",
                Customer.getInstance().getDisplayName().toUpperCase());
        dialog.messageView.setText(message);
        dialog.checkBox.setText(activity.getString(R.string.sim_entendi));
        // Submit starts disabled, and setRequireCheck(TRUE) makes ticking the checkbox the way to
        // enable it.
        dialog.setSubmitEnabled(Boolean.FALSE);
        dialog.submitButton.setText(activity.getString(R.string.continuar));
        dialog.setCheckVisible(Boolean.TRUE);
        // This second setText replaces the text set a few lines above, so the box shows the
        // entendi string.
        dialog.checkBox.setText(activity.getString(R.string.entendi));
        dialog.setRequireCheck(Boolean.TRUE);
        // The callback ignores the Boolean it receives and starts the reset on every call.
        dialog.submitCallback = new BooleanCallback() {
            @Override
            public void onResult(Boolean confirmado) {
                new ResetSyncDataTask(activity).execute();
            }
        };
        dialog.dialog.show();
    }

    /**
     * Asks the user to confirm deleting records without movement. acao is passed on to the task
     * and also picks the title, and any value other than the clients name gets the products title.
     * On OK it builds a horizontal progress dialog, hands it and acao to an
     * ExcluirSemMovimentoTask and runs that task on a TaskRunner.Worker.
     */
    public void confirmarExclusao(final String acao) {
        String title = (acao.equals("EXCLUIR_CLIENTES_SEM_MOVIMENTO")) ? "Excluir clientes" : "Excluir produtos";
        AlertDialog.Builder builder = new AlertDialog.Builder(ConfigProcessosActivity.this)
                .setTitle(title)
                .setMessage("Confirma a exclusão dos registros sem movimentação?")
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final ProgressDialog progressBar = new ProgressDialog(ConfigProcessosActivity.this);
                        // task.acao and task.dialog must be set before execute, because
                        // doInBackground reads both at once.
                        final ExcluirSemMovimentoTask task = new ExcluirSemMovimentoTask();
                        task.acao = acao;
                        task.dialog = progressBar;
                        // The owner activity is recorded so onPostExecute can find where to show
                        // its final message.
                        progressBar.setOwnerActivity(ConfigProcessosActivity.this);
                        progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        progressBar.setTitle(VMApp.resString(R.string.processando));
                        progressBar.setProgress(0);
                        progressBar.setCancelable(false);
                        // The progress dialog cannot be dismissed with back, and its cancel button
                        // goes through ConfirmClickListener together with the task.
                        progressBar.setButton(VMApp.resString(android.R.string.cancel), new ConfirmClickListener(ConfigProcessosActivity.this, task));
                        progressBar.show();

                        new TaskRunner.Worker().execute(task);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

    /**
     * Fills the list in the order shown on screen, storing each item's loadValue() in currentValue
     * before adding it. The commission recalculation, default-account and zero-stock items are
     * always listed. The delete, activate-all, publishing-preference and site-integration items
     * appear only while AppUtils.isExtraOptionsEnabled() is true.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.config_bluetooth_activity);

        this.adapter = new ConfigAdapter(this);
        listView = (ListView) this.findViewById(R.id.lvConfig);
        listView.setAdapter(adapter);

        PropertyItem recalcular = new TextItem(this, 8, 0, "updateCommisaoLucro", VMApp.resString(R.string.atualizar_comissoes_e_lucros_com_os_valores_dos_cadastros), "", "");
        recalcular.currentValue = recalcular.loadValue();
        adapter.add(recalcular);

        PropertyItem atualizarControlarContas = new TextItem(this, 8, 0, "updateidcontatitulo", VMApp.resString(R.string.definir_conta_padrao_em_parcelas), "", "");
        atualizarControlarContas.currentValue = atualizarControlarContas.loadValue();
        adapter.add(atualizarControlarContas);

        if (AppUtils.isExtraOptionsEnabled()) {
            PropertyItem normatizarCampos = new TextItem(this, 8, 0, "EXCLUIR_CLIENTES_SEM_MOVIMENTO", "Excluir CLIENTES sem movimentação", "", "");
            normatizarCampos.currentValue = normatizarCampos.loadValue();
            adapter.add(normatizarCampos);
            PropertyItem normatizarCampos2 = new TextItem(this, 8, 0, "EXCLUIR_PRODUTOS_SEM_MOVIMENTO", "Excluir PRODUTOS sem movimentação", "", "");
            normatizarCampos2.currentValue = normatizarCampos2.loadValue();
            adapter.add(normatizarCampos2);
            PropertyItem ativarTodosOsProdutos = new TextItem(this, 8, 0, "ATIVAR_TODOS_OS_PRODUTOS", "Ativar todos os produtos", "", "");
            ativarTodosOsProdutos.currentValue = ativarTodosOsProdutos.loadValue();
            adapter.add(ativarTodosOsProdutos);
        }

        if (AppUtils.isExtraOptionsEnabled()) {
            int bg = AppUtils.highlightColor;
        }

        if (AppUtils.isExtraOptionsEnabled()) {
            String[] yesNoNames = {getString(R.string.sim), getString(R.string.nao)};
            String[] yesNoValues = {"S", "N"};
            // These EntryListPreference items default to S and map the shown sim/nao labels to
            // stored S/N values. Their keys are not cases in onItemClick, so they fall to the
            // default branch and are edited in place.
            PropertyItem exportarir = new EntryListPreference(this, "exportar_imagens_produtos_catalogo", "Publicar com imagens", "S", yesNoNames, yesNoValues);
            exportarir.currentValue = exportarir.loadValue();
            adapter.add(exportarir);
            PropertyItem validarRegras = new EntryListPreference(this, "validar_regras_publicar", "Validar regras ao publicar", "S", yesNoNames, yesNoValues);
            validarRegras.currentValue = validarRegras.loadValue();
            adapter.add(validarRegras);

            PropertyItem enviarSite = new TextItem(this, 8, 0, "EXCLUIR_INTEGRACAO_SITE", "Excluir integração Site", "", "");
            enviarSite.currentValue = enviarSite.loadValue();
            adapter.add(enviarSite);
        }

        PropertyItem zerarEstoque = new TextItem(this, 8, 0, "ZERAR_ESTOQUE", "Zerar estoque", "", "");
        zerarEstoque.currentValue = zerarEstoque.loadValue();
        adapter.add(zerarEstoque);

        // The click listener is attached after the adapter has been filled.
        listView.setOnItemClickListener(this);
    }

    /**
     * Dispatches on the tapped item's fieldName. updateidcontatitulo and ATIVAR_TODOS_OS_PRODUTOS
     * run their database work synchronously and then report. Zero stock, deletions, recalculation
     * and site cleanup first need a dialog answer. VERIFICAR_TITULOS_COM_BAIXAS and
     * updateSequences start their tasks directly. Any other name opens the item's editor.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PropertyItem item = (PropertyItem) parent.getItemAtPosition(position);

        switch (item.fieldName) {
            case "normatizar_campo_busca":
                normalizarCamposBusca();
                Toast.makeText(this, VMApp.resString(R.string.processo_finalizado), Toast.LENGTH_LONG).show();
                break;
            case "ZERAR_ESTOQUE":
                // Zeroing stock needs the checkbox ticked, and TaskStarter, built with this
                // activity, receives the submit.
                ConfirmCheckDialog dialog = new ConfirmCheckDialog(this);
                dialog.dialog.setTitle(getString(R.string.atencao));
                String message = String.format(VMApp.resString(R.string.deseja_zerar_as_quantidades_de_todos_os_produtos_cadastrados_area_de_trabalho__s), Customer.getInstance().getDisplayName().toUpperCase());
                dialog.messageView.setText(message);
                dialog.checkBox.setText(getString(R.string.sim_entendi));
                dialog.setSubmitEnabled(Boolean.FALSE);
                dialog.submitButton.setText(getString(R.string.continuar));
                dialog.setCheckVisible(Boolean.TRUE);
                dialog.checkBox.setText(getString(R.string.entendi));
                dialog.setRequireCheck(Boolean.TRUE);
                dialog.submitCallback = new TaskStarter(this);
                dialog.dialog.show();
                break;
            case "updateidcontatitulo":
                // force=true makes the reassignment run even after the run-once marker has been
                // set.
                atualizarIdContaTitulos(DatabaseHelper.getInstance(getApplicationContext()), true);
                Toast.makeText(this, VMApp.resString(R.string.processo_finalizado), Toast.LENGTH_LONG).show();
                break;
            case "EXCLUIR_CLIENTES_SEM_MOVIMENTO":
            case "EXCLUIR_PRODUTOS_SEM_MOVIMENTO":
                confirmarExclusao(item.fieldName);
                break;
            case "VERIFICAR_TITULOS_COM_BAIXAS":
                // Uses the same setup as confirmarExclusao, except that cancel goes through
                // ProcessFlagListener with the SaldoParcelasTask.
                final ProgressDialog progressBar = new ProgressDialog(this);
                final SaldoParcelasTask task = new SaldoParcelasTask();
                task.dialog = progressBar;
                progressBar.setOwnerActivity(this);
                progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressBar.setTitle(VMApp.resString(R.string.processando));
                progressBar.setProgress(0);
                progressBar.setCancelable(false);
                progressBar.setButton(VMApp.resString(android.R.string.cancel), new ProcessFlagListener(this, task));
                progressBar.show();
                new TaskRunner.Worker().execute(task);
                break;
            case "updateCommisaoLucro":
                ConfirmCheckDialog confirmDialog = new ConfirmCheckDialog(this);
                confirmDialog.dialog.setTitle(getString(R.string.atencao));
                confirmDialog.dialog.setIcon(android.R.drawable.ic_dialog_alert);
                String mensagem = VMApp.resString(R.string.este_processo_ira_recalcular_e_atualizar_os_dados_de_custos__lucros_e_comissoes_de_todas_as_vendas_existentes_utilizando_os_dados_atuais_do_cadastro_de_produtos);
                confirmDialog.messageView.setText(mensagem);
                confirmDialog.checkBox.setText(getString(R.string.sim_entendi));
                confirmDialog.setSubmitEnabled(Boolean.FALSE);
                confirmDialog.submitButton.setText(getString(R.string.continuar));
                confirmDialog.setCheckVisible(Boolean.TRUE);
                confirmDialog.setRequireCheck(Boolean.TRUE);
                // host is this activity, passed to UpdateCommissionsTask as a second argument next
                // to the Activity.
                final ConfigProcessosActivity host = this;
                confirmDialog.submitCallback = new BooleanCallback() {
                    @Override
                    public void onResult(Boolean confirmado) {
                        DatabaseHelper db = DatabaseHelper.getInstance(ConfigProcessosActivity.this.getApplicationContext());
                        // ensureDefaultPerfil runs on the UI thread before the recalculation task
                        // is started.
                        db.ensureDefaultPerfil();

                        new UpdateCommissionsTask(ConfigProcessosActivity.this, host).execute();
                    }
                };
                confirmDialog.dialog.show();
                break;
            case "updateSequences":
                // Any exception thrown while creating or starting the sequence task is caught with
                // no message to the user.
                try {
                    new SequenceUpdateTask(ConfigProcessosActivity.this, this).execute();
                } catch (Exception e) {
                }
                break;
            case "EXCLUIR_INTEGRACAO_SITE":
                final ConfigProcessosActivity host2 = this;
                // Opens the site integration cleanup confirmation only when the typed code,
                // lower-cased, equals String.valueOf(InputTextDialogs.id). Otherwise it shows a
                // short toast with InputTextDialogs.invalid.
                new InputTextDialogs.InputTextDialog(this, String.valueOf(InputTextDialogs.message), "", new CodeInputCallback() {
                    @Override
                    public void onInput(String code) {
                        if (code.toLowerCase().equals(String.valueOf(InputTextDialogs.id))) {
                            confirmarLimpezaIntegracao(host2);
                        } else {
                            Toast.makeText(host2, String.valueOf(InputTextDialogs.invalid), Toast.LENGTH_SHORT).show();
                        }
                    }
                }).builder.show();
                break;
            case "ATIVAR_TODOS_OS_PRODUTOS":
                DatabaseHelper db = DatabaseHelper.getInstance(this);
                Customer customer = Customer.getInstance();
                // Marks all products of the current customer as active on the UI thread, then
                // shows the finished message.
                db.setProdutosActiveByUser(customer.customerId, true);
                AppUtils.showMessage(this, getString(R.string.processo_finalizado));
                break;
            default:
                // editValue opens the item's own editor, and invalidateViews redraws the rows so a
                // changed value appears.
                item.editValue();
                listView.invalidateViews();
                break;
        }
    }

    /**
     * Recomputes the balance of receivable titles from their settlements. It touches only titles
     * whose balance still equals the total and which have at least one settlement. For those, the
     * balance becomes the total minus the DecimalMath sum of settled amounts, the status comes
     * from BillTitle.statusFor, and the titulos row is updated. Example: total 100 and balance 100
     * with settlements of 30 and 20 give a saldo of 50, stored in vlr_saldo.
     */
    public static class SaldoParcelasTask extends BackgroundTask {
        public ProgressDialog dialog;
        /**
         * Collects the numbers of titles that were rewritten. It is filled on the worker thread
         * and read later in onPostExecute.
         */
        public List<String> erros = new ArrayList<>();

        @Override
        public Object doInBackground() {
            DatabaseHelper db = DatabaseHelper.getInstance(this.dialog.getContext());
            List<BillTitle> receivables = db.getAllReceivables();
            // The maximum is the number of receivables. count advances for every title, but
            // progress is published and cancellation checked only after a title is rewritten.
            dialog.setMax(receivables.size());
            int count = 0;
            for (BillTitle title : receivables) {
                count++;
                if (title.totalValue == title.balance) {
                    ArrayList<PaymentSettlement> baixas = db.getBaixas(title.titleRowId);
                    if (baixas.size() == 0) continue;
                    double totalBaixas = 0;
                    for (PaymentSettlement item : baixas) {
                        totalBaixas = DecimalMath.sum(totalBaixas, item.settledAmount);
                    }
                    double saldo = DecimalMath.subtract(title.totalValue, totalBaixas);
                    title.balance = saldo;
                    // Status is derived from the remaining balance.
                    title.status = BillTitle.statusFor(saldo);
                    SQLiteDatabase dbW = db.getWritableDatabase();
                    ContentValues values = new ContentValues();
                    values.put("status", title.status);
                    values.put("vlr_saldo", title.balance);
                    dbW.update("titulos", values, "idtitulo=?", new String[]{String.valueOf(title.titleRowId)});
                    erros.add(title.number);
                    publishProgress(count);
                    if (cancelled) {
                        return Boolean.FALSE;
                    }
                }
            }
            return Boolean.TRUE;
        }

        @Override
        public void onPostExecute(Object result) {
            // Skips all UI when the dialog or its owner activity is missing, finishing or
            // destroyed.
            if (null == dialog || null == dialog.getOwnerActivity() || dialog.getOwnerActivity().isFinishing() || dialog.getOwnerActivity().isDestroyed()) {
                // segurança
                return;
            }
            dialog.cancel();
            Activity activity = dialog.getOwnerActivity();
            // An empty erros means no title was rewritten. Otherwise the collected title numbers
            // are listed.
            if (erros.size() == 0) {
                AppUtils.showMessage(activity, "Todas as parcelas estão corretas.");
            } else {
                CommonUtils.showListDialog(activity, erros, "Parcelas com erros no saldo", null);
            }
        }

        @Override
        public void onProgressUpdate(Object upProgress) {
            // upProgress is the Integer count passed to publishProgress.
            if (null != dialog)
                dialog.setProgress((int) upProgress);
        }
    }

    /**
     * Deletes companies or products according to acao. Each record is checked with
     * canDeleteCompany or canDeleteMaterial and deleted when that call returns true. Any acao
     * other than the two names runs neither block and returns true. On cancel the loop stops after
     * the current record and returns false, and earlier deletions remain.
     */
    public static class ExcluirSemMovimentoTask extends BackgroundTask {
        public ProgressDialog dialog;
        public String acao;

        @Override
        public Object doInBackground() {
            boolean ok = true;
            DatabaseHelper db = DatabaseHelper.getInstance(this.dialog.getContext());
            if (acao.equals("EXCLUIR_CLIENTES_SEM_MOVIMENTO")) {
                List<Company2> empresas = db.listEmpresasByPerfil();
                dialog.setMax(empresas.size());
                int count = 0;
                for (Company2 empresa : empresas) {
                    boolean canDelete = db.canDeleteCompany(empresa.companyId);
                    if (canDelete) {
                        db.deleteCompany(empresa);
                    }
                    count += 1;
                    publishProgress(count);
                    if (cancelled) {
                        return ok = false;
                    }
                }
            }

            if (acao.equals("EXCLUIR_PRODUTOS_SEM_MOVIMENTO")) {

                ArrayList<Product> produtos = db.listAllProducts();
                dialog.setMax(produtos.size());
                int count = 0;
                for (Product produto : produtos) {
                    boolean inUse = db.canDeleteMaterial(produto.id);
                    if (inUse) {
                        db.deleteMaterial(produto);
                    }
                    count += 1;
                    publishProgress(count);
                    if (cancelled) {
                        return ok = false;
                    }
                }
            }
            return ok;
        }

        @Override
        public void onPostExecute(Object result) {
            if (null != dialog) {
                dialog.cancel();
                Activity activity = dialog.getOwnerActivity();
                if (activity != null) {
                    // result is the Boolean from doInBackground. True shows the success string,
                    // false after a cancel shows the update error string, and a missing owner
                    // activity skips the message.
                    AppUtils.showMessage(activity, VMApp.resString(true == (boolean) result ? R.string.processo_finalizado_com_sucesso : R.string.erro_ao_atualizar_os_dados));
                }
            }
        }

        @Override
        public void onProgressUpdate(Object upProgress) {
            if (null != dialog)
                dialog.setProgress((int) upProgress);
        }
    }

    /**
     * Only redraws the list; fieldName and value are not used.
     */
    @Override
    public void onValueSet(final String fieldName, Object value) {
        listView.invalidateViews();
    }
}
