/*
 * Shows one card account's entries for a billing month and lets the user filter, edit, reverse,
 * move, delete and export them. loadConta reads the account id from the LAST_CONTA preference on a
 * worker thread, sets conta and bloqueado, then runs applyFiltroConta on the UI thread.
 * applyFiltroConta writes a filter JSON to preferences, restarts loader 4 (whose LancamentosLoader
 * reads that JSON) and starts a DespesasLoader thread; loaded rows reach the adapter through
 * onLancamentosLoaded. Two bottom sheets give account actions and per-entry actions, and their
 * listeners dismiss the sheet held in cartaoSheet or lancamentoSheet. After a dialog saves, the
 * callbacks call refreshHome and reload the list or the account.
 */
package com.lannotro.vendas.drawer;

import app.common.CommonUtils;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import androidx.core.view.ViewCompat;
import android.app.AlertDialog;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.dao.Conta;
import com.lannotro.vendas.global.R;



import app.ui2.ContaLancAdapter;
import app.ui2.DateFilterDialog;
import app.ui2.SelectedItem;
import app.sales.db.Adjustment;
import app.sales.db.AppConfig;
import app.sales.db.DatabaseHelper;
import app.sales.db.Profile;
import app.sales.db.Transaction;
import app.listener.DreamCallback;
import app.listener.ErrorListener;
import app.report.AccountStatementWriter;
import app.report.BalanceAdjustmentCallback;
import app.report.ContaTransferCallback;
import app.report.ContaDeleteListener;
import app.report.ContaPickerListener;
import app.report.DateFilterListener;
import app.report.LancamentosLoader;
import app.report.MoveContaCallback;
import app.report.ReloadTotalClickListener;
import app.report.ReversalClickListener;
import app.report.ReversalExpenseClickListener;
import app.report.SonhoList;
import app.core.period.AccountLoader;
import app.core.period.MonthPeriod;
import app.dialogs.AlertBuilder;
import app.dialogs.ConfirmCheckDialog;
import app.dialogs.TransactionDialog;
import app.util.AppDate;
import app.util.AppUtils;
import app.util.AppUtils2;
import app.util.FileConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;


/**
 * The activity is its own query listener for the toolbar SearchView and its own loader callbacks
 * for loader 4. Most fields are public so that listeners and callbacks built with this activity
 * can use them.
 */
public class HomeCartoesDespesasActivity extends AppCompatActivity implements
        SearchView.OnQueryTextListener, LoaderManager.LoaderCallbacks {

    /**
     * Current account. It is replaced on a worker thread by loadConta, and becomes a blank Conta
     * when the stored id matches no row. Handlers that read conta.id assume the first load has
     * finished.
     */
    public Conta conta;
    public static final int DEFAULT_INDEX = 0;

    /**
     * Built in onCreate from the "grupo" extra. It supplies the user ids that every filter JSON
     * stores as IDSUSUARIO_COMMATEXT, and the account list for switching accounts.
     */
    public AccountLoader contaManager;
    /**
     * Set by loadConta to true on a free license when the account's demo flag is not "S". While
     * true, novoLancamento and every entry-menu action show an AlertBuilder dialog instead of
     * acting.
     */
    public boolean bloqueado = false;
    /**
     * Rows are SelectedItem objects. Rows with hasValue true are skipped by the item click handler
     * and by both exports, so only rows with hasValue false are treated as entries.
     */
    public ContaLancAdapter adapter;
    public ListView listView;

    /**
     * Panel holding the define-balance button. Its visibility is recomputed on each load in
     * onLancamentosLoaded.
     */
    public View llPainelSaldo;
    public TextView txtVlrSaldo;
    public View imgMesLeft;
    public View imgMesRight;
    public TextView txtMes;
    /**
     * One instance serves both month arrows and, wrapped in ReloadTotalClickListener, the month
     * label.
     */
    public MesNavListener mesNavListener = new MesNavListener();
    /**
     * Month being viewed, built in onCreate from the timeinmillis and navmode extras. Its calendar
     * gives the closing-date window in applyFiltroConta.
     */
    public MonthPeriod period;

    /**
     * Each sheet field is assigned just before its sheet is shown, because the sheet's listener
     * dismisses whatever this field holds.
     */
    public BottomSheetDialogFragment cartaoSheet;
    public BottomSheetDialogFragment lancamentoSheet;

    /**
     * Restarts loader 4 with no arguments. onCreateLoader reads LANC_LAST_FILTER_JSON at that
     * moment, so callers write the filter preference first.
     */
    public void reloadLoader () {
        getLoaderManager().restartLoader(4, null, this);
    }

    /**
     * Account-level action sheet. cartaoListener must be assigned before the sheet is shown;
     * otherwise the buttons get a null listener and do nothing.
     */
    public static class CartaoSheet extends BottomSheetDialogFragment {
        public CartaoMenuListener cartaoListener;

        @Override
        public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
            View sheetView = layoutInflater.inflate(R.layout.activity_cartao_sheet, viewGroup, false);
            // Each of these six ids must exist in activity_cartao_sheet, or findViewById returns
            // null and the loop below fails.
            int[] actions = new int[] {
                    R.id.btn_lanc_lancar_hoje,
                    R.id.btn_lanc_lancar_7_dias,
                    R.id.btn_lanc_lancar_30_dias,
                    R.id.btn_lanc_lancar_outro_periodo,
                    R.id.btn_conta_extrato,
                    R.id.btn_exportar_excel
            };
            // Every button shares one listener, which tells them apart by view id.
            for (int action : actions) {
                sheetView.findViewById(action).setOnClickListener(cartaoListener);
            }
            return sheetView;
        }
    }

    /**
     * Per-entry action sheet. lancamentoListener carries the tapped row and is set by the list's
     * item click handler.
     */
    public static class LancamentoSheet extends BottomSheetDialogFragment {

        public LancamentoMenuListener lancamentoListener;

        @Override
        public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
            View sheetView = layoutInflater.inflate(R.layout.activity_conta_lanc_navegacao_sheet, viewGroup, false);
            // A sheet whose listener was never assigned closes itself at once, since its buttons
            // would have no row to act on.
            if (lancamentoListener == null) {
                dismiss();
                return sheetView;
            }
            int[] actions = new int[] {
                    R.id.btn_lanc_lancar_conciliar,
                    R.id.btn_lanc_lancar_estornar,
                    R.id.btn_lanan_mover,
                    R.id.btn_lanan_duplicar,
                    R.id.btn_lanan_alterar,
                    R.id.btn_lanc_excluir
            };
            for (int action : actions) {
                sheetView.findViewById(action).setOnClickListener(lancamentoListener);
            }
            // The conciliate button is relabelled for the row's current state: desconciliar for a
            // confirmed entry, conciliar otherwise.
            TextView textView = (TextView) sheetView.findViewById(R.id.btn_lanc_lancar_conciliar);
            textView.setText(VMApp.getResString(lancamentoListener.lancamento.item.isConfirmed() ? R.string.desconciliar : R.string.conciliar));
            return sheetView;
        }
    }

    /**
     * Handles clicks from the account sheet for the account captured when the menu was opened.
     */
    public class CartaoMenuListener implements View.OnClickListener {
        public Conta conta;

        /**
         * The account passed here is captured when the sheet opens; later reloads of the
         * activity's conta do not change it.
         */
        public CartaoMenuListener(Conta ciAsset) {
            this.conta = ciAsset;
        }

        @Override
        public void onClick(View view) {
            // The sheet is dismissed before any action, and before the null check on the account.
            cartaoSheet.dismiss();
            Conta currentConta = this.conta;
            if (currentConta != null) {
                ExportTask exportTask;
                switch (view.getId()) {
                    case R.id.btn_conta_extrato:
                        // Collects the entries with hasValue false in adapter order. ExportTask
                        // later takes the last of them as the oldest date for the starting
                        // balance.
                        ArrayList<Transaction> contaLancamentoList = new ArrayList<Transaction>();
                        for (int i = 0; i < adapter.getCount(); i++) {
                            if (!adapter.getItemAt(i).hasValue) {
                                contaLancamentoList.add(adapter.getItemAt(i).item);
                            }
                        }
                        exportTask = new ExportTask(HomeCartoesDespesasActivity.this, contaLancamentoList);
                        exportTask.execute(new Void[0]);
                        return;
                    case R.id.btn_exportar_excel:
                        ArrayList<Transaction> allLancs = new ArrayList<Transaction>();
                        for (int i = 0; i < adapter.getCount(); i++) {
                            if (!adapter.getItemAt(i).hasValue) {
                                allLancs.add(adapter.getItemAt(i).item);
                            }
                        }
                        // Hands the same entry list to the spreadsheet export, with an empty
                        // title, along with the current period and account loader.
                        HomeReceitasDespesasActivity.exportarExcel(HomeCartoesDespesasActivity.this, "", period, contaManager, allLancs);
                        return;
                    case R.id.btn_lanc_lancar_30_dias:
                        // Negative day counts reach back from today. -30 gives a window from
                        // thirty days ago up to today.
                        applyFiltroDatas(-30);
                        return;
                    case R.id.btn_lanc_lancar_7_dias:
                        applyFiltroDatas(-7);
                        return;
                    case R.id.btn_lanc_lancar_despesa:
                        novoLancamento(false);
                        return;
                    case R.id.btn_lanc_lancar_hoje:
                        applyFiltroDatas(0);
                        return;
                    case R.id.btn_lanc_lancar_outro_periodo:
                        // The custom-range dialog opens with both ends set to today.
                        // DateFilterListener receives the range the user picks.
                        Date dtIni = new Date();
                        Date dtFim = new Date();
                        DateFilterDialog dateFilterDialog = new DateFilterDialog(HomeCartoesDespesasActivity.this);
                        dateFilterDialog.dialog.setTitle(getString(R.string.filtro));
                        dateFilterDialog.setDateRange(dtIni, dtFim);
                        dateFilterDialog.dateRangeListener = new DateFilterListener(HomeCartoesDespesasActivity.this);
                        dateFilterDialog.dialog.show();
                        return;
                    case R.id.btn_lanc_lancar_receita:
                        novoLancamento(true);
                        return;
                    case R.id.btn_lanc_lancar_transferir:
                        Transaction newLanc;
                        // The transfer reads the account list straight from the database. With
                        // exactly one account it is refused with a toast.
                        DatabaseHelper db = DatabaseHelper.getInstance(HomeCartoesDespesasActivity.this);
                        List<Conta> contas = db.getContas();
                        ArrayList<Conta> contasOutras = (ArrayList<Conta>) contas;
                        if (contasOutras.size() == 1) {
                            Toast.makeText(HomeCartoesDespesasActivity.this, VMApp.getResString(R.string.deve_existir_no_minimo_duas_contas_cadastradas_para_ser_possivel_realizar_a_operacao_processo_cancelado), Toast.LENGTH_LONG).show();
                            return;
                        }
                        // Linear search by id for the current account's position in the list.
                        int index = -1;
                        for (int i = 0; i < contasOutras.size(); i++) {
                            if (currentConta.id == contasOutras.get(i).id) {
                                index = i;
                                break;
                            }
                        }
                        // contasOutras is the same list object as contas, so this removal also
                        // drops the current account from the list given to the dialog below.
                        contasOutras.remove(index);
                        // A transfer starts as an AV entry of type "D". ContaTransferCallback,
                        // given the current account and database, handles the save.
                        newLanc = new Transaction();
                        newLanc.tipo = "D";
                        newLanc.codigoTipo = "AV";
                        TransactionDialog lancDialog = new TransactionDialog(HomeCartoesDespesasActivity.this, newLanc, true, null);
                        lancDialog.accounts = contas;
                        lancDialog.saveCallback = new ContaTransferCallback(HomeCartoesDespesasActivity.this, currentConta, db);
                        lancDialog.show();
                        return;
                    default:
                        return;
                }
            }
        }
    }

    /**
     * Handles the entry sheet's buttons for one tapped row.
     */
    public class LancamentoMenuListener implements View.OnClickListener {
        public SelectedItem lancamento;

        public LancamentoMenuListener(SelectedItem contaLancItem) {
            this.lancamento = contaLancItem;
        }

        @Override
        public void onClick(View view) {
            // The blocked check comes before the dismiss, so the sheet stays open behind the
            // alert.
            if (bloqueado) {
                new AlertBuilder(HomeCartoesDespesasActivity.this).dialog.show();
                return;
            }
            lancamentoSheet.dismiss();
            SelectedItem selected = this.lancamento;
            if (selected != null) {
                switch (view.getId()) {
                    case R.id.btn_lanan_alterar:
                        // The dialog edits a copy, so the row is untouched unless the user saves.
                        // On save the old row is removed, the saved entry is added, and the list,
                        // home screen and entries are refreshed.
                        Transaction toEdit = selected.item.copy();
                        TransactionDialog dialog = new TransactionDialog(HomeCartoesDespesasActivity.this, toEdit, false, new DreamCallback() {
                            @Override
                            public void onSaved(Transaction saved) {
                                adapter.removeItem(selected);
                                adapter.addLancamento(saved);
                                adapter.notifyDataSetInvalidated();
                                listView.invalidateViews();
                                refreshHome();
                                refreshLancamentos();
                            }
                        });
                        dialog.show();
                        return;
                    case R.id.btn_lanan_duplicar: {
                        // The duplicate keeps every field of the source except localId and
                        // updatedTime, which are zeroed, and codigoTipo, which is forced to AV.
                        Transaction toDuplicate = selected.item.copy();
                        toDuplicate.localId = 0;
                        toDuplicate.updatedTime = 0;
                        toDuplicate.codigoTipo = "AV";
                        final Transaction transaction = toDuplicate;
                        new TransactionDialog(HomeCartoesDespesasActivity.this, toDuplicate, false, new DreamCallback() {
                            @Override
                            public void onSaved(Transaction saved) {
                                adapter.addLancamento(transaction);
                                adapter.notifyDataSetInvalidated();
                                listView.invalidateViews();
                                refreshHome();
                                refreshLancamentos();
                            }
                        }).show();
                        return;
                    }
                    case R.id.btn_lanan_mover:
                        // Opens an account picker that leaves out the current account.
                        // MoveContaCallback moves the selected row to the account chosen.
                        HomeReceitasDespesasActivity.showContaChoiceWithOthers(HomeCartoesDespesasActivity.this, contaManager, conta, new MoveContaCallback(HomeCartoesDespesasActivity.this, HomeCartoesDespesasActivity.this, selected));
                        return;
                    case R.id.btn_lanc_excluir:
                        // The ErrorListener given here acts as the completion hook: when it is
                        // called, the row is removed and the views and totals are refreshed.
                        HomeReceitasDespesasActivity.excluirLancamento(HomeCartoesDespesasActivity.this, selected.item, new ErrorListener() {
                            @Override
                            public void onError(Object source) {
                                adapter.removeItem(selected);
                                adapter.notifyDataSetChanged();
                                listView.invalidateViews();
                                refreshHome();
                                refreshLancamentos();
                            }
                        });
                        return;
                    case R.id.btn_lanc_lancar_conciliar:
                        // Toggles confirmado between "S" and "N" on the row's own Transaction and
                        // saves it on the UI thread. The row shows the new state without a reload
                        // because the adapter holds the same object.
                        Transaction transaction = selected.item;
                        transaction.confirmado = transaction.isConfirmed() ? "N" : "S";
                        DatabaseHelper db = DatabaseHelper.getInstance(getApplicationContext());
                        db.saveLancamento(selected.item);
                        listView.invalidateViews();
                        refreshHome();
                        refreshLancamentos();
                        return;
                    case R.id.btn_lanc_lancar_estornar: {
                        // Only AV entries can be reversed here. BXTS entries get a message saying
                        // to cancel the title's write-off instead, and every other code gets a
                        // refusal message. The reversal that createReversal returns is added to
                        // the list.
                        String tipo = selected.item.codigoTipo;
                        if (tipo.equals("BXTS")) {
                            AppUtils.showMessage(HomeCartoesDespesasActivity.this, VMApp.getResString(R.string.este_lancamento_foi_originado_de_uma_baixa_de_titulo_cancele_a_baixa_do_titulo_que_sera_estornado_automaticamente));
                            return;
                        } else if (selected.item.codigoTipo.equals("AV")) {
                            DatabaseHelper db2 = DatabaseHelper.getInstance(getApplicationContext());
                            Transaction estorno = db2.createReversal(selected.item);
                            adapter.addLancamento(estorno);
                            adapter.notifyDataSetInvalidated();
                            listView.invalidateViews();
                            refreshHome();
                            refreshLancamentos();
                            return;
                        } else {
                            AppUtils.showMessage(HomeCartoesDespesasActivity.this, VMApp.getResString(R.string.somente_e_possivel_estornar_lancamentos_avulsos_processo_cancelado));
                            return;
                        }
                    }
                    default:
                        return;
                }
            }
        }
    }

    /**
     * The left arrow steps the period back; any other view, including the month label through its
     * wrapper, steps it forward. The label is then updated and the account reloaded, which
     * reapplies the filter for the new month.
     */
    public class MesNavListener implements View.OnClickListener {
        public final HomeCartoesDespesasActivity activity = HomeCartoesDespesasActivity.this;
        MesNavListener() {
        }

        @Override
        public void onClick(View view) {
            if (view == imgMesLeft) {
                period.previous();
            } else {
                period.next();
            }
            txtMes.setText(period.formatLabel());
            loadConta();
        }
    }

    /**
     * Starts a new DespesasLoader thread on each call; earlier threads are not cancelled.
     */
    public void refreshLancamentos() {
        new Thread(new DespesasLoader(this, this)).start();
    }

    public void loadConta() {
        // The preference defaults to "0" and is written by onCreate when the launching intent
        // carries an account id. A non-numeric value would make parseLong throw here on the UI
        // thread.
        final long contaId = Long.parseLong(AppUtils.getAppPrefWithDefault("LAST_CONTA", "0"));
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DatabaseHelper db = DatabaseHelper.getInstance(getApplicationContext());
                    // conta and bloqueado are written from this worker thread. The filter is then
                    // applied on the UI thread, so later UI code sees the loaded account.
                    conta = db.getConta(contaId);
                    if (conta == null) {
                        conta = new Conta();
                    }
                    bloqueado = AppConfig.isFreeLicense() && !conta.demo.equals("S");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            applyFiltroConta();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Builds the FILTRO_CONTA filter. The window runs from the account's previous closing date to
     * its closing date, both computed from the period's calendar. The name and JSON are stored
     * before the loader restarts because onCreateLoader reads them from preferences.
     */
    public void applyFiltroConta() {
        try {
            JSONObject jFiltros = new JSONObject();
            jFiltros.put("TAG_FILTRO", "FILTRO_CONTA");
            jFiltros.put("idconta", conta.id);
            jFiltros.put("IDSUSUARIO_COMMATEXT", AppUtils.joinIds(contaManager.getUserIds()));
            jFiltros.put("DT_DESDE", conta.getDataFechamentoAnterior(period.calendar).toDateString());
            jFiltros.put("DT_ATE", conta.getDataFechamento(period.calendar).toDateString());
            AppUtils.putStringPref("LANC_LAST_FILTER_NAME", "FILTRO_CONTA");
            AppUtils.putStringPref("LANC_LAST_FILTER_JSON", jFiltros.toString());
            reloadLoader();
            refreshLancamentos();
        } catch (JSONException e) {
            Toast.makeText(this, VMApp.getResString(R.string.nao_foi_possivel_filtrar_os_dados), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds a FILTRO_DATAS window that ends today and starts days away from today, both formatted
     * yyyy-MM-dd. For example, -7 gives a start seven days before today's date, and 0 gives today
     * for both ends.
     */
    public void applyFiltroDatas(int days) {
        JSONObject jFiltros;
        String dtDesde = "";
        String dtAte = "";
        try {
            jFiltros = new JSONObject();
            jFiltros.put("TAG_FILTRO", "FILTRO_DATAS");
            jFiltros.put("idconta", conta.id);
            jFiltros.put("IDSUSUARIO_COMMATEXT", AppUtils.joinIds(contaManager.getUserIds()));
            Date dtIni = new Date();
            Date dtFim = new Date();
            Calendar aux = Calendar.getInstance();
            aux.setTime(dtIni);
            aux.add(Calendar.DATE, days);
            dtIni = aux.getTime();
            // If formatting throws, the bound is stored as an empty string.
            if (dtIni != null) {
                try {
                    dtDesde = DateFormat.format("yyyy-MM-dd", dtIni).toString();
                } catch (Exception e) {
                    dtDesde = "";
                }
            }
            jFiltros.put("DT_DESDE", dtDesde);
            if (dtFim != null) {
                try {
                    dtAte = DateFormat.format("yyyy-MM-dd", dtFim).toString();
                } catch (Exception e) {
                    dtAte = "";
                }
            }
            jFiltros.put("DT_ATE", dtAte);
            AppUtils.putStringPref("LANC_LAST_FILTER_NAME", "FILTRO_DATAS");
            AppUtils.putStringPref("LANC_LAST_FILTER_JSON", jFiltros.toString());
            reloadLoader();
            refreshLancamentos();
        } catch (JSONException e) {
            Toast.makeText(this, VMApp.getResString(R.string.nao_foi_possivel_filtrar_os_dados), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Per-account preference key. For account id 12 it is "#DEFINIR_SALDO_INICAL_CARTAO12". Its
     * int value is set to 1 once a balance has been defined for that account.
     */
    public String saldoInicialKey() {
        return new StringBuilder("#DEFINIR_SALDO_INICAL_CARTAO").append(String.valueOf(conta.id)).toString();
    }

    /**
     * Opens the balance dialog set to today and the account's current balance. After a save, the
     * account's saldoInicialKey flag is set, which keeps the balance panel hidden from then on,
     * and the account is reloaded. The view argument is not read, which lets the menu call this
     * with null.
     */
    public View.OnClickListener definirSaldoListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Operacao operacao = new Operacao(HomeCartoesDespesasActivity.this, new AppDate(), conta.vlrSaldo, new BalanceAdjustmentCallback(HomeCartoesDespesasActivity.this, HomeCartoesDespesasActivity.this, conta, new DreamCallback() {
                @Override
                public void onSaved(Transaction saved) {
                    AppUtils.putIntPrefAppContext(saldoInicialKey(), 1);
                    refreshHome();
                    loadConta();
                }
            }));
            operacao.dialog.setTitle(getString(R.string.definir_saldo));
            operacao.refresh();
            operacao.show();
        }
    };

    /**
     * Creates an unconfirmed AV entry for the current account, type "R" for income and "D"
     * otherwise. After a save, loadConta reloads the account, which reapplies the account filter
     * and refreshes the list.
     */
    public void novoLancamento(boolean isReceita) {
        if (bloqueado) {
            new AlertBuilder(this).dialog.show();
            return;
        }
        Transaction newLanc = new Transaction();
        newLanc.contaId = conta.id;
        if (isReceita) {
            newLanc.tipo = "R";
        } else {
            newLanc.tipo = "D";
        }
        newLanc.codigoTipo = "AV";
        newLanc.confirmado = "N";
        new TransactionDialog(this, newLanc, false, new DreamCallback() {
            @Override
            public void onSaved(Transaction saved) {
                refreshHome();
                loadConta();
            }
        }).show();
    }

    /**
     * Replaces all rows with the loaded list. The balance panel is shown only when no rows came
     * back and this account's balance flag is still 0. Any exception is swallowed, leaving the
     * adapter in whatever state it reached.
     */
    public void onLancamentosLoaded(SonhoList result) {
        try {
            adapter.clear();
            adapter.replaceItems(result.sonhos);
            // The balance panel is hidden once the list has rows or this account's flag
            // is set. It is shown only for an empty account whose balance was never
            // defined.
            llPainelSaldo.setVisibility((adapter.getCount() != 0 || AppUtils.getIntAppPref(saldoInicialKey(), 0) != 0) ? View.GONE : View.VISIBLE);
            adapter.notifyDataSetInvalidated();
        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * Builds a PDF statement from the given entries on a background thread, showing a progress
     * dialog meanwhile, and opens the PDF when done.
     */
    public class ExportTask extends AsyncTask<Void, Void, File> {
        public Context context;
        public List<Transaction> lancamentos;
        public ProgressDialog progress;

        public ExportTask(Context context2, List<Transaction> lancs) {
            this.context = context2;
            this.lancamentos = lancs;
        }

        @Override
        public void onPreExecute() {
            this.progress = ProgressDialog.show(this.context, "", HomeCartoesDespesasActivity.this.getString(R.string.favor_aguarde));
        }

        @Override
        public File doInBackground(Void... voidArr) {
            File pdf = null;
            try {
                DatabaseHelper db = DatabaseHelper.getInstance(context);
                ArrayList<Adjustment> adjustments = new ArrayList<Adjustment>();
                // Each entry becomes an Adjustment: dataVencimento goes to amount, observacao to
                // note, documento to description, valor to ratio, enabled comes from isCredit, and
                // code is left empty.
                for (Transaction lancamento : this.lancamentos) {
                    Adjustment adjustment = new Adjustment();
                    adjustment.amount = lancamento.dataVencimento;
                    adjustment.code = "";
                    adjustment.note = lancamento.observacao;
                    adjustment.description = lancamento.documento;
                    adjustment.ratio = lancamento.valor;
                    adjustment.enabled = lancamento.isCredit();
                    adjustments.add(adjustment);
                }
                double saldoAnterior = 0.0d;
                // With no entries, the opening balance stays 0.0. Otherwise it is the account's
                // balance as of the day before the last entry's date.
                if (adjustments.size() > 0) {
                    // balance up to the day before the last entry in the list
                    AppDate start = adjustments.get(adjustments.size() - 1).amount;
                    ArrayList<Long> contaIds = new ArrayList<Long>();
                    contaIds.add(Long.valueOf(conta.id));
                    start.addDays(-1);
                    try {
                        saldoAnterior = CommonUtils.getBalanceForAccounts(db.getReadableDatabase(), contaIds, false, start);
                    } finally {
                        start.addDays(1);
                    }
                }
                // The PDF goes to a temp file in the shared directory. Any failure returns null,
                // and onPostExecute then skips opening a file.
                pdf = File.createTempFile(FileConstants.TMP, FileConstants.DOT_PDF, AppUtils.getSharedDir());
                new AccountStatementWriter().writeStatement(this.context, pdf, adjustments, db, saldoAnterior, conta);
                return pdf;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public void onPostExecute(File pdf) {
            // The progress dialog is dismissed only when a context is present, and the file is
            // opened only when export succeeded.
            if (this.context != null) {
                this.progress.dismiss();
                if (pdf != null) {
                    AppUtils.openPdfFile(this.context, pdf);
                }
            }
        }
    }

    /**
     * Marks the HomeCartoesActivity screen's data as stale, then triggers AccountLoader's refresh.
     */
    public void refreshHome() {
        AccountLoader.markDirty(HomeCartoesActivity.class.getSimpleName());
        AccountLoader.refresh();
    }

    /**
     * When the intent carries an account id, it is saved as LAST_CONTA so that loadConta opens
     * that account. Without extras, the last stored account is used, and the period starts from
     * time 0 and mode 0.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_cartoes_despesas_activity);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        long timeInMillis = 0L;
        long contaId = 0L;
        String group = "";
        int mode = 0;
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey(Conta.COL_ID_CONTA)) {
            contaId = extras.getLong(Conta.COL_ID_CONTA, 0);
            AppUtils.putStringPref("LAST_CONTA", String.valueOf(contaId));
            group = extras.getString("grupo", "");
            mode = extras.getInt("navmode", 0);
            timeInMillis = extras.getLong("timeinmillis", 0);
        }
        listView = findViewById(R.id.lvLanctos);

        View llinicial = findViewById(R.id.ll_inicial);
        View llprevisto = findViewById(R.id.ll_previsto);
        imgMesLeft = findViewById(R.id.img_mes_left);
        txtMes = findViewById(R.id.txt_mes);
        imgMesRight = findViewById(R.id.img_mes_right);
        txtVlrSaldo = findViewById(R.id.txt_vlr_saldo);
        llPainelSaldo = findViewById(R.id.llpainelsaldo);
        Button btDefinirSaldo = (Button) findViewById(R.id.btn_definir_saldo);
        btDefinirSaldo.setOnClickListener(definirSaldoListener);
        ViewCompat.setNestedScrollingEnabled(listView, true);
        // The adapter gets the id from the extras, which is 0 when none was passed.
        adapter = new ContaLancAdapter(this, contaId);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Rows that are null or have hasValue true open no menu. For an entry, the sheet
                // is stored in lancamentoSheet before it is shown, since the listener dismisses it
                // through that field.
                SelectedItem lancamento = (SelectedItem) adapterView.getItemAtPosition(position);
                if (lancamento == null || lancamento.hasValue) {
                    return;
                }
                LancamentoSheet lancSheet = new LancamentoSheet();
                LancamentoMenuListener lancMenuListener = new LancamentoMenuListener(lancamento);
                lancSheet.lancamentoListener = lancMenuListener;
                lancamentoSheet = lancSheet;
                lancSheet.show(getSupportFragmentManager(), lancamentoSheet.getTag());
            }
        });
        // contaManager and period must exist before loadConta runs, because applyFiltroConta reads
        // both.
        contaManager = new AccountLoader(group);
        period = new MonthPeriod(timeInMillis, mode);
        imgMesLeft.setOnClickListener(mesNavListener);
        imgMesRight.setOnClickListener(mesNavListener);
        txtMes.setText(period.formatLabel());
        txtMes.setOnClickListener(new ReloadTotalClickListener(mesNavListener));

        llinicial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        llprevisto.setOnClickListener(new View.OnClickListener() {
            // Opens the forecast screen for this account with the same user ids, a title made of
            // the activity title plus the month label, and the period's type and time.
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HomeCartoesDespesasActivity.this, FinanTitulosPrevistoActivity2.class);
                intent.putExtra(Conta.COL_ID_CONTA, conta.id);
                intent.putExtra("IDSUSUARIO_COMMATEXT", AppUtils.joinIds(contaManager.getUserIds()));
                intent.putExtra("title", getTitle() + " " + period.formatLabel());
                intent.putExtra("navmode", period.periodType);
                intent.putExtra("timeinmillis", period.getTimeMillis());
                startActivity(intent);
            }
        });

        // Both floating buttons get listeners that receive this activity and the menu.
        FloatingActionMenu menu = (FloatingActionMenu) findViewById(R.id.mnuFab);
        FloatingActionButton fabIncluir = (FloatingActionButton) findViewById(R.id.fab_incluir_despesa);
        fabIncluir.setOnClickListener(new ReversalExpenseClickListener(this, this, menu));
        fabIncluir = (FloatingActionButton) findViewById(R.id.fab_incluir_estorno);
        fabIncluir.setOnClickListener(new ReversalClickListener(this, this, menu));

        // Loading runs last, after every view, the adapter, contaManager and period have been set
        // up.
        loadConta();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_cartoes, menu);
        // Query text is handled by onQueryTextSubmit and onQueryTextChange below.
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setQueryHint(VMApp.getResString(R.string.descricao));
        searchView.setOnQueryTextListener(this);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_add_homescreen:
                // The shortcut id is "contas.pinned" followed by the account id, so each account
                // gets its own pinned shortcut.
                AppUtils2.addShortcutWithLong(getApplicationContext(), this, R.drawable.shortcut_contas, new StringBuilder("contas.pinned").append(conta.id).toString(), conta.nome, Conta.COL_ID_CONTA, conta.id);
                break;
            case R.id.action_conta_alterar:
                HomeContasLancActivity2.showCartaoDialog(this, getString(R.string.cartao), conta, new ErrorListener() {
                    @Override
                    public void onError(Object source) {
                        refreshHome();
                        refreshLancamentos();
                    }
                });
                return true;
            case R.id.action_conta_excluir:
                Conta contaToDel = this.conta;
                // The delete confirmation starts with submit disabled, shows an "exclude all
                // entries" check box and is set to require it. ContaDeleteListener runs on submit.
                ConfirmCheckDialog dialog = new ConfirmCheckDialog(this);
                String string = VMApp.getResString(R.string.deseja_excluir_a_conta);
                dialog.messageView.setText(string);
                String string2 = VMApp.getResString(R.string.excluir_todos_os_lancamentos);
                dialog.checkBox.setText(string2);
                dialog.setSubmitEnabled(false);
                String string3 = VMApp.getResString(R.string.excluir);
                dialog.submitButton.setText(string3);
                dialog.setCheckVisible(true);
                dialog.setRequireCheck(true);
                dialog.submitCallback = new ContaDeleteListener(this, this, contaToDel);
                dialog.dialog.show();
                return true;
            case R.id.action_definir_saldo:
                // Calls the define-balance listener directly with a null view, which it does not
                // read.
                definirSaldoListener.onClick(null);
                break;
            case R.id.action_menu_contas:
                // Builds the account sheet and its listener for the current account, storing the
                // sheet in cartaoSheet before it is shown.
                CartaoMenuListener cartaoMenuListener = new CartaoMenuListener(conta);
                CartaoSheet cartaoSheet2 = new CartaoSheet();
                cartaoSheet2.cartaoListener = cartaoMenuListener;
                this.cartaoSheet = cartaoSheet2;
                cartaoSheet2.show(getSupportFragmentManager(), this.cartaoSheet.getTag());
                break;
            case R.id.action_menu_contas_trocar:
                Conta contaAtual = this.conta;
                DatabaseHelper db = DatabaseHelper.getInstance(this);
                // The switch-account list comes from contaManager. With exactly one account, a
                // toast is shown and nothing happens.
                List<Conta> contas = this.contaManager.getContas();
                ArrayList<Conta> contasOutras = (ArrayList<Conta>) contas;
                if (contasOutras.size() == 1) {
                    Toast.makeText(this, VMApp.getResString(R.string.deve_existir_no_minimo_duas_contas_cadastradas_para_ser_possivel_realizar_a_operacao_processo_cancelado), Toast.LENGTH_LONG).show();
                    return true;
                }
                int index = -1;
                int i = 0;
                while (true) {
                    if (i >= contasOutras.size()) {
                        break;
                    } else if (contaAtual.id == contasOutras.get(i).id) {
                        index = i;
                        break;
                    } else {
                        i++;
                    }
                }
                // The current account is removed from the same list that ContaPickerListener
                // receives, so position n in nomeContas matches position n in that list.
                contasOutras.remove(index);
                String[] nomeContas = new String[contasOutras.size()];
                for (int position = 0; position < contasOutras.size(); position++) {
                    nomeContas[position] = contasOutras.get(position).nome;
                }
                new AlertDialog.Builder(this)
                        .setTitle(VMApp.getResString(R.string.trocar_de_conta))
                        .setSingleChoiceItems(nomeContas, -1, new ContaPickerListener(this, contas))
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
                return true;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        try {
            JSONObject jFiltros = new JSONObject();
            jFiltros.put("TAG_FILTRO", "FILTRO_LUPA");
            jFiltros.put("TEXTO_LUPA", query);
            jFiltros.put("idconta", conta.id);
            jFiltros.put("IDSUSUARIO_COMMATEXT", AppUtils.joinIds(contaManager.getUserIds()));
            AppUtils.putStringPref("LANC_LAST_FILTER_NAME", "FILTRO_LUPA");
            AppUtils.putStringPref("LANC_LAST_FILTER_JSON", jFiltros.toString());
            reloadLoader();
        } catch (JSONException e) {
            Toast.makeText(this, VMApp.getResString(R.string.nao_foi_possivel_filtrar_os_dados), Toast.LENGTH_LONG).show();
        }
        // Returning false lets the SearchView carry out its default submit handling.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Clearing the search box restores the account's closing-date filter and reloads the list.
        if (newText.length() == 0) {
            applyFiltroConta();
        }
        return false;
    }

    @Override
    public Loader<SonhoList> onCreateLoader(int i, Bundle bundle) {
        Profile profile = AppUtils.getActiveProfile();
        String lastFilterJson = AppUtils.getPref(this, "LANC_LAST_FILTER_JSON");
        return new LancamentosLoader(this, profile, lastFilterJson);

    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        onLancamentosLoaded((SonhoList) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }
}
