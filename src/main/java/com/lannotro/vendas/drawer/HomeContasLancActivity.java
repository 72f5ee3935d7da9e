/*
 * Shows the entries of one account and lets the user filter, add, edit and export them. onCreate
 * stores any account id from the intent as LAST_CONTA, and loadConta reads it back on a worker
 * thread. applyContaFilter and the other filter methods write a JSON filter to the
 * LANC_LAST_FILTER_* prefs and then restart the loader; onCreateLoader builds a TransactionLoader
 * from that saved JSON, and onLoadFinished hands the result to the adapter. Balances are computed
 * on a worker thread in updateTotais and posted back to the UI thread. Account and entry actions
 * come from two bottom sheets, and a quick entry bar combines a type toggle, a calculator and a
 * category picker. Because the loader reads only the prefs, each filter must be saved before
 * reloadLancamentos is called, and nearly every action relies on conta having been loaded.
 */
package com.lannotro.vendas.drawer;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.dao.Conta;
import com.lannotro.vendas.global.R;

import app.common.CommonUtils;
import app.ui.AppHelpers;
import app.ui2.ContaLancAdapter;
import app.ui2.DateFilterDialog;
import app.ui2.SelectedItem;
import app.sales.db.Adjustment;
import app.sales.db.BudgetCategory;
import app.sales.db.DatabaseHelper;
import app.sales.db.Profile;
import app.sales.db.Transaction;
import app.dialogs.CalculatorDialog;
import app.dialogs.CategoryPickerDialog;
import app.dialogs.TransactionDialog;
import app.listener.DreamCallback;
import app.listener.ErrorListener;
import app.listener.ValueCallback;
import app.report.AccountChoiceListener;
import app.report.AccountStatementWriter;
import app.report.AccountTransferListener;
import app.report.ContaMoveListener;
import app.report.ContasFilterListener;
import app.report.DeleteEntryListener;
import app.report.SonhoList;
import app.report.TransactionLoader;
import app.util.AppDate;
import app.util.AppUtils;
import app.util.AppUtils2;
import app.util.FileConstants;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own SearchView query listener and as the LoaderCallbacks for loader 4, the only
 * loader it starts.
 */
public class HomeContasLancActivity extends AppCompatActivity implements SearchView.OnQueryTextListener, LoaderManager.LoaderCallbacks {

    public static final int DEFAULT_INDEX = 0;

    public View totalLayout;
    public View conciliarLayout;
    public ImageView tipoIcon;
    public EditText descricaoEdit;
    public ImageView calcButton;
    public ImageView categoriasButton;
    public TextView saldoView;
    public TextView saldoConciliadoView;
    public TextView diferencaView;
    public TextView saldoBancoView;
    public ListView lancamentosList;
    public ContaLancAdapter lancamentosAdapter;
    /**
     * Shared with calcClickListener, which reads tipoToggle.receita to choose type R or D when a
     * quick entry is saved; its icon and descricao views are filled in onCreate.
     */
    public TipoToggleListener tipoToggle = new TipoToggleListener();
    /**
     * Its activity and both panel views are assigned in onCreate before the panels get it as their
     * click listener.
     */
    public ViewToggleListener conciliarToggle = new ViewToggleListener();

    /**
     * Account being shown. loadConta sets it on a worker thread, and the filters, totals, menus
     * and entry creation all read it as conta.id, so they expect loadConta to have found an
     * account.
     */
    public Conta conta;
    /**
     * Kept so ContaMenuListener and LancamentoMenuListener can dismiss the sheet that delivered
     * the click.
     */
    public BottomSheetDialogFragment contaSheet;
    public BottomSheetDialogFragment lancamentoSheet;

    /**
     * Restarts the loader so onCreateLoader runs again and reads whatever filter JSON was saved
     * last; callers save the filter before calling this.
     */
    public void reloadLancamentos() {
        getLoaderManager().restartLoader(4, null, this);
    }

    // resgata a conta para exibir
    public void loadConta() {

        // carrega o id da ultima conta usada
        final long contaId = Long.parseLong(AppUtils.getAppPrefWithDefault("LAST_CONTA", "0"));

        // carrega em segundo plano
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // A LAST_CONTA of 0, which is also the default when the pref is absent, selects
                // the first account in the list. Any exception is printed by the catch below, and
                // then no title is set and no filter is applied.
                try {
                    // Get Database
                    DatabaseHelper db = DatabaseHelper.getInstance(getApplicationContext());

                    // if conta id
                    if (contaId == 0) {
                        // load first conta
                        conta = db.getContas().get(0);
                    } else {
                        // load conta by id
                        conta = db.getConta(contaId);
                    }

                    // Views may only be touched on the UI thread, so the title and the first
                    // filter are applied there.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // apply title
                            if (conta == null) {
                                return;
                            }
                            setTitle(conta.nome);

                            // Saving the account filter and restarting the loader here is what
                            // fills the list the first time the screen opens.
                            applyContaFilter();
                        }
                    });

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        // start thread
        t.start();
    }

    /**
     * Resets the list to all entries of the current account with a FILTRO_CONTA filter holding
     * idconta. Both prefs are written before reloadLancamentos because onCreateLoader reads
     * LANC_LAST_FILTER_JSON.
     */
    public void applyContaFilter() {
        try {
            // init filter
            JSONObject filter = new JSONObject();
            filter.put("TAG_FILTRO", "FILTRO_CONTA");
            filter.put("idconta", conta.id);

            // save it
            AppUtils.putStringPref("LANC_LAST_FILTER_NAME", "FILTRO_CONTA");
            AppUtils.putStringPref("LANC_LAST_FILTER_JSON", filter.toString());

            // reload lancamentos
            reloadLancamentos();
            // Balances depend only on the account, so they are recomputed together with the new
            // list.
            updateTotais();
        } catch (JSONException ex) {
            // A JSONException from put happens before the prefs are written, so the previous
            // filter stays saved and the user only sees a message.
            Toast.makeText(this, VMApp.getResourceString(R.string.nao_foi_possivel_filtrar_os_dados), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Filters the account's entries to a window that ends today; addDays is the offset of the
     * start date. For example, -7 gives a DT_DESDE seven days before today and a DT_ATE of today,
     * while 0 leaves both dates on today; both are stored as yyyy-MM-dd.
     */
    public void applyDateFilter(int addDays) {
        try {
            // init filter
            JSONObject filter = new JSONObject();
            filter.put("TAG_FILTRO", "FILTRO_DATAS");
            filter.put("idconta", conta.id);

            // prepare dates
            Date dateSince = new Date();
            Date dateUntil = new Date();

            // calc dates
            if (addDays != 0) {
                // add given delta
                Calendar c1 = Calendar.getInstance();
                // The start date is derived from the end date, so both refer to the same current
                // moment.
                c1.setTime(dateUntil);
                c1.add(Calendar.DATE, addDays);
                dateSince = c1.getTime();
            }

            // apply dates as string
            String sInicio = "";
            if (dateSince != null) {
                try {
                    sInicio = android.text.format.DateFormat.format("yyyy-MM-dd", dateSince).toString();
                } catch (Exception e1) {
                    e1.toString();
                }
            }
            // If formatting throws, an empty string is stored for that bound.
            filter.put("DT_DESDE", sInicio);

            String sFim = "";
            if (dateUntil != null) {
                try {
                    sFim = android.text.format.DateFormat.format("yyyy-MM-dd", dateUntil).toString();
                } catch (Exception e1) {
                    e1.toString();
                }
            }
            filter.put("DT_ATE", sFim);

            // save it
            AppUtils.putStringPref("LANC_LAST_FILTER_NAME", "FILTRO_DATAS");
            AppUtils.putStringPref("LANC_LAST_FILTER_JSON", filter.toString());

            // reload lancamentos
            reloadLancamentos();
            updateTotais();
        } catch (JSONException ex) {
            Toast.makeText(this, VMApp.getResourceString(R.string.nao_foi_possivel_filtrar_os_dados), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens TransactionDialog on a fresh entry for the current account: credit selects type R and
     * otherwise D, the code is AV, and confirmado is N, so the entry starts unconfirmed.
     */
    public void launchLancamento(boolean credit) {
        Transaction transaction = new Transaction();
        transaction.contaId = conta.id;
        transaction.tipo = credit ? "R" : "D";
        transaction.codigoTipo = "AV";
        transaction.confirmado = "N";

        // run dialog
        TransactionDialog dialog = new TransactionDialog(this, transaction, false, new DreamCallback() {
            // Receives the saved entry and appends it to the adapter instead of reloading through
            // the loader, so the active filter is not run again.
            @Override
            public void onSaved(Transaction transaction) {
                // add to list
                lancamentosAdapter.addLancamento(transaction);

                // reset list & update ui
                lancamentosAdapter.notifyDataSetInvalidated();

                // updateTotais
                updateTotais();
            }
        });

        dialog.show();
    }

    /**
     * Receives the loader's result from onLoadFinished and swaps the adapter content for
     * sonhoList.sonhos; notifyDataSetInvalidated makes the ListView rebuild its rows.
     */
    public void updateLancamentos(SonhoList sonhoList) {
        try {
            // reset data
            lancamentosAdapter.clear();

            // update them
            lancamentosAdapter.replaceItems(sonhoList.sonhos);

            // reset list & update ui
            lancamentosAdapter.notifyDataSetInvalidated();
        } catch (Exception ex) {
            ex.toString();
        }
    }

    /**
     * Computes the balances on a worker thread because they query the database, then posts them to
     * the UI thread.
     */
    public void updateTotais() {
        // run another thread
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Run code
                    SQLiteDatabase db = DatabaseHelper.getInstance(getApplicationContext()).getReadableDatabase();
                    // The balance is computed once with flag false (saldo) and once with true
                    // (saldoConciliado), and the difference is saldo minus saldoConciliado. For
                    // example, 150.00 and 100.00 give 50.00 in black, while 80.00 and 100.00 give
                    // -20.00 in red.
                    BigDecimal saldo = BigDecimal.valueOf(CommonUtils.getAccountBalance(db, conta.id, false));
                    BigDecimal saldoConciliado = BigDecimal.valueOf(CommonUtils.getAccountBalance(db, conta.id, true));

                    final BigDecimal saldoFinal = saldo;
                    final BigDecimal saldoConciliadoFinal = saldoConciliado;
                    final BigDecimal diferencaFinal = saldo.subtract(saldoConciliado);

                    // back to ui
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // update labels
                            AppHelpers.setFormattedDecimal(saldoFinal, saldoView);
                            // Each label turns red when its value is negative and black otherwise.
                            saldoView.setTextColor(saldoFinal.doubleValue() < 0 ? Color.RED : Color.BLACK);

                            saldoConciliadoView.setText(AppUtils.formatDecimal(saldoFinal.doubleValue()));
                            saldoConciliadoView.setTextColor(saldoFinal.doubleValue() < 0 ? Color.RED : Color.BLACK);

                            diferencaView.setText(AppUtils.formatDecimal(diferencaFinal.doubleValue()));
                            diferencaView.setTextColor(diferencaFinal.doubleValue() < 0 ? Color.RED : Color.BLACK);

                            // saldoBancoView shows the value computed with the true flag.
                            saldoBancoView.setText(AppUtils.formatDecimal(saldoConciliadoFinal.doubleValue()));
                            saldoBancoView.setTextColor(saldoConciliadoFinal.doubleValue() < 0 ? Color.RED : Color.BLACK);
                        }
                    });

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        // start thread
        t.start();
    }

    /**
     * Finds the views, wires the listeners, and calls loadConta last, after every view that the
     * load path touches exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // set up
        super.onCreate(savedInstanceState);

        setContentView(R.layout.home_contas_lanc_activity);

        // recupera a conta das intents
        Intent intent = getIntent();
        // An account id in the extras is stored as LAST_CONTA so loadConta opens that account;
        // without the key, the previously stored LAST_CONTA is reused.
        Bundle extras = intent.getExtras();
        if (extras != null) {
            if (extras.containsKey(Conta.COL_ID_CONTA)) {
                AppUtils.putStringPref("LAST_CONTA", String.valueOf(extras.getLong(Conta.COL_ID_CONTA, 0)));
            }
        }

        totalLayout = findViewById(R.id.ll_view_total);
        conciliarLayout = findViewById(R.id.ll_view_conciliar);
        saldoView = (TextView) findViewById(R.id.txt_vlr_conta);
        saldoConciliadoView = (TextView) findViewById(R.id.txt_vlr_conta_modo_conciliado);
        diferencaView = (TextView) findViewById(R.id.txt_vlr_diff);
        saldoBancoView = (TextView) findViewById(R.id.txt_vlr_banco);

        tipoIcon = (ImageView) findViewById(R.id.txt_lanc_tipo);
        descricaoEdit = (EditText) findViewById(R.id.edt_lanc_desc);
        calcButton = (ImageView) findViewById(R.id.btn_calc);
        categoriasButton = (ImageView) findViewById(R.id.btn_list_categorias);

        lancamentosList = (ListView) findViewById(R.id.lvLanctos);
        // Rows are filled by updateLancamentos once the loader finishes.
        lancamentosAdapter = new ContaLancAdapter(this, 0L);
        lancamentosList.setAdapter(lancamentosAdapter);
        lancamentosList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // recover selected
                SelectedItem item = (SelectedItem) adapterView.getItemAtPosition(i);
                if (item == null) {
                    return;
                }

                // value rows don't respond to events
                if (item.hasValue) {
                    return;
                }

                // run menu
                LancamentoMenuListener menuListener = new LancamentoMenuListener(item);
                LancamentoMenuSheet sheet = new LancamentoMenuSheet();
                // LancamentoMenuSheet.onCreateView reads listener.lancamento when it builds its
                // view, so the listener must be set before show is called.
                sheet.listener = menuListener;
                lancamentoSheet = sheet;
                sheet.show(getSupportFragmentManager(), lancamentoSheet.getTag());
            }

        });

        // Both views must be assigned before the first click, since onClick uses them directly.
        tipoToggle.icon = tipoIcon;
        tipoToggle.descricao = descricaoEdit;
        tipoIcon.setOnClickListener(tipoToggle);
        calcButton.setOnClickListener(calcClickListener);
        categoriasButton.setOnClickListener(categoriasClickListener);
        // The activity serves as the context for the fade animation. Both panels share one
        // listener, so a tap on whichever panel is visible switches to the other.
        conciliarToggle.activity = this;
        conciliarToggle.totalView = totalLayout;
        conciliarToggle.conciliarView = conciliarLayout;

        totalLayout.setOnClickListener(conciliarToggle);
        conciliarLayout.setOnClickListener(conciliarToggle);

        // load conta from last state
        loadConta();
    }

    /**
     * Handles the entry sheet's buttons for one selected row. Each action either updates the
     * adapter directly and calls updateTotais, or hands over to a dialog or listener that finishes
     * the job.
     */
    public class LancamentoMenuListener implements View.OnClickListener {
        public SelectedItem lancamento;

        public LancamentoMenuListener(SelectedItem lancamento) {
            this.lancamento = lancamento;
        }

        @Override
        public void onClick(View view) {
            // dismiss dialog
            lancamentoSheet.dismiss();

            // lancamento exists?
            if (lancamento == null) {
                return;
            }

            // select action
            switch (view.getId()) {
                // Builds the list of every other account: the current account is found by id and
                // removed, and ContaMoveListener receives that shortened list so a choice index
                // maps to the same account.
                case R.id.btn_lanan_mover: {
                    final long currentContaId = conta.id;
                    final SelectedItem transactionItem = lancamento;
                    final Context ctx = HomeContasLancActivity.this;
                    final DatabaseHelper db = DatabaseHelper.getInstance(ctx);
                    final List<Conta> accounts = db.getContas();

                    // pick choices
                    if (accounts.size() == 1) {
                        // With a single account there is nowhere to move the entry.
                        Toast.makeText(ctx, VMApp.getResourceString(R.string.deve_existir_no_minimo_duas_contas_cadastradas_para_ser_possivel_realizar_a_operacao_processo_cancelado), Toast.LENGTH_LONG).show();
                        break;
                    }
                    // lookup current index
                    int currentIndex = -1;
                    for (int i = 0; i < accounts.size(); i++) {
                        if (currentContaId == accounts.get(i).id) {
                            currentIndex = i;
                            break;
                        }
                    }

                    // remove it
                    accounts.remove(currentIndex);

                    // load accounts' list
                    final String[] choices = new String[accounts.size()];
                    for (int i = 0; i < accounts.size(); i++) {
                        // Each label is the account name followed by the motivacao in parentheses
                        // when that is not empty, e.g. Wallet (savings); an empty motivacao leaves
                        // the name with a trailing space.
                        choices[i] = accounts.get(i).nome + " " + (accounts.get(i).motivacao.length() > 0 ? String.format("(%s)", accounts.get(i).motivacao) : "");
                    }

                    // ask choice
                    new AlertDialog.Builder(ctx).setTitle(VMApp.getResourceString(R.string.mover_para)).setSingleChoiceItems(choices, -1, new ContaMoveListener(HomeContasLancActivity.this, accounts, transactionItem)).setNegativeButton(android.R.string.cancel, null).show();
                }
                break;

                // The dialog edits a copy, so the listed item keeps its values if the dialog
                // closes without saving.
                case R.id.btn_lanan_alterar: {
                    // make a copy
                    final Transaction transaction = lancamento.item.copy();

                    // call dialog to change
                    TransactionDialog dialog = new TransactionDialog(HomeContasLancActivity.this, transaction, false, new DreamCallback() {
                        @Override
                        public void onSaved(Transaction t) {
                            // update item in list
                            SelectedItem oldItem = lancamento;
                            // The old row is removed and the saved entry is added in its place,
                            // and invalidateViews redraws the rows already on screen.
                            lancamentosAdapter.removeItem(oldItem);
                            lancamentosAdapter.addLancamento(t);

                            // reset list & update ui
                            lancamentosAdapter.notifyDataSetInvalidated();
                            lancamentosList.invalidateViews();

                            // updateTotais
                            updateTotais();
                        }
                    });

                    dialog.show();
                }
                break;
                // Before the copy is opened for editing, its localId and updatedTime are cleared
                // and its code is set to AV, the same code that new entries get in
                // launchLancamento.
                case R.id.btn_lanan_duplicar: {
                    // make a copy
                    final Transaction transaction = lancamento.item.copy();
                    transaction.localId = 0;
                    transaction.updatedTime = 0;
                    transaction.codigoTipo = "AV";

                    // call dialog to change
                    TransactionDialog dialog = new TransactionDialog(HomeContasLancActivity.this, transaction, false, new DreamCallback() {
                        @Override
                        public void onSaved(Transaction v) {
                            // add duplicate item
                            lancamentosAdapter.addLancamento(transaction);

                            // reset list & update ui
                            lancamentosAdapter.notifyDataSetInvalidated();
                            lancamentosList.invalidateViews();

                            // updateTotais
                            updateTotais();
                        }
                    });

                    dialog.show();
                }
                break;
                // Nothing is removed until the user confirms; DeleteEntryListener receives the
                // activity and the row for the positive button.
                case R.id.btn_lanc_excluir: {
                    // yes/no?
                    final SelectedItem selected = lancamento;
                    final Context context = HomeContasLancActivity.this;
                    new AlertDialog.Builder(context).setTitle(VMApp.getResourceString(R.string.excluir_lancamento)).setMessage(VMApp.getResourceString(R.string.deseja_excluir_o_lancamento)).setPositiveButton(getString(android.R.string.ok), new DeleteEntryListener(HomeContasLancActivity.this, selected)).setNegativeButton(android.R.string.cancel, null).show();
                }
                break;
                // Flips confirmado between S and N and saves at once, so a confirmed entry becomes
                // N. The set of rows does not change, so redrawing the visible rows with
                // invalidateViews is enough, and updateTotais refreshes both balances.
                case R.id.btn_lanc_lancar_conciliar: {
                    // toggle flag
                    lancamento.item.confirmado = lancamento.item.isConfirmed() ? "N" : "S";

                    // update in db
                    DatabaseHelper.getInstance(getApplicationContext()).saveLancamento(lancamento.item);

                    // reset list & update ui
                    lancamentosList.invalidateViews();

                    // updateTotais
                    updateTotais();
                }
                break;
                // Reversal is allowed only for AV entries, and BXTS entries get their own message.
                // The return ends onClick after the sheet has already been dismissed.
                case R.id.btn_lanc_lancar_estornar: {
                    // originated from title?
                    if (lancamento.item.codigoTipo.equals("BXTS")) {
                        AppUtils.showMessage(HomeContasLancActivity.this, VMApp.getResourceString(R.string.este_lancamento_foi_originado_de_uma_baixa_de_titulo_cancele_a_baixa_do_titulo_que_sera_estornado_automaticamente));
                        return;
                    }

                    // only standalone entries
                    if (!lancamento.item.codigoTipo.equals("AV")) {
                        AppUtils.showMessage(HomeContasLancActivity.this, VMApp.getResourceString(R.string.somente_e_possivel_estornar_lancamentos_avulsos_processo_cancelado));
                        return;
                    }

                    // update in db, inverting values
                    Transaction copy = DatabaseHelper.getInstance(getApplicationContext()).createReversal(lancamento.item);

                    // add to list
                    lancamentosAdapter.addLancamento(copy);

                    // reset list & update ui
                    lancamentosAdapter.notifyDataSetInvalidated();
                    // The entry returned by createReversal is added as a new row, and the original
                    // stays in the list.
                    lancamentosList.invalidateViews();

                    // updateTotais
                    updateTotais();
                }
                break;
            }
        }
    }

    /**
     * The id and bundle are ignored: every loader is built from the active profile and the JSON
     * last written to LANC_LAST_FILTER_JSON. That is why each filter method saves the pref before
     * reloading.
     */
    @Override
    public Loader<SonhoList> onCreateLoader(int id, Bundle b) {
        Profile activeProfile = AppUtils.getActiveProfile();
        // load filter
        final String json = AppUtils.getPref(this, "LANC_LAST_FILTER_JSON");
        return new TransactionLoader(this, activeProfile, json);
    }

    /**
     * The search action's SearchView reports to this activity's onQueryTextChange and
     * onQueryTextSubmit, with the description string as its hint.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_contas_lanc, menu);
        MenuItem searchItem = (MenuItem) menu.findItem(R.id.search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint(VMApp.getResourceString(R.string.descricao));
        searchView.setOnQueryTextListener(this);
        return true;
    }

    /**
     * Delivers the TransactionLoader result; the cast expects a SonhoList.
     */
    @Override
    public void onLoadFinished(Loader loader, Object o) {
        // update ui
        updateLancamentos((SonhoList) o);
    }

    /**
     * Each case uses conta, so these actions expect loadConta to have finished.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            // The shortcut id is contas.pinned followed by the account id, e.g. contas.pinned12
            // for id 12. It is given Conta.COL_ID_CONTA, the same key onCreate looks for in its
            // extras, together with the account id.
            case R.id.action_add_homescreen: {
                Context c = getApplicationContext();
                String ID="contas.pinned"+conta.id;
                String filterName=Conta.COL_ID_CONTA;
                String shortcutLabel = conta.nome;
                AppUtils2.addShortcutWithLong(
                        c,
                        HomeContasLancActivity.this,
                        R.drawable.shortcut_contas,
                        ID,
                        shortcutLabel,
                        filterName,
                        (long)conta.id);
            }
            break;
            case R.id.action_menu_contas:
                // create fragment
                ContaMenuListener menuListener = new ContaMenuListener(conta);
                // The listener is set before show because ContaMenuSheet attaches it to its
                // buttons in onCreateView.
                ContaMenuSheet sheet = new ContaMenuSheet();
                sheet.listener = menuListener;
                contaSheet = sheet;
                sheet.show(getSupportFragmentManager(), contaSheet.getTag());
                break;

            // Uses the same exclusion of the current account as moving an entry, but the labels
            // show only the name; AccountChoiceListener maps the chosen index into the shortened
            // list.
            case R.id.action_menu_contas_trocar:
                final Context ctx = HomeContasLancActivity.this;
               final DatabaseHelper db = DatabaseHelper.getInstance(ctx);
                final List<Conta> accounts = db.getContas();

                // pick choices
                if (accounts.size() == 1) {
                    Toast.makeText(ctx, VMApp.getResourceString(R.string.deve_existir_no_minimo_duas_contas_cadastradas_para_ser_possivel_realizar_a_operacao_processo_cancelado), Toast.LENGTH_LONG).show();
                    break;
                }

                // lookup current index
                int currentIndex = -1;
                for (int i = 0; i < accounts.size(); i++) {
                    if (conta.id == accounts.get(i).id) {
                        currentIndex = i;
                        break;
                    }
                }

                // remove it
                accounts.remove(currentIndex);

                // load accounts' list
                final String[] choices = new String[accounts.size()];
                for (int i = 0; i < accounts.size(); i++) {
                    choices[i] = accounts.get(i).nome;
                }

                // ask choice
                new AlertDialog.Builder(ctx).setTitle(VMApp.getResourceString(R.string.trocar_de_conta)).setSingleChoiceItems(choices, -1, new AccountChoiceListener(HomeContasLancActivity.this, accounts)).setNegativeButton(android.R.string.cancel, null).show();
                break;
        }
        // Every item, whether handled or not, is reported as consumed.
        return true;
    }

    /**
     * Clearing the search box restores the account filter, while partial text does nothing until
     * it is submitted. Returning false leaves the SearchView's default handling in place.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        // is changing...
        if (newText.length() == 0) {
            // back to default filter
            applyContaFilter();
        }

        // no submit
        return false;
    }

    /**
     * Saves a FILTRO_LUPA filter with the typed text and the account id, then reloads the list.
     * Totals are left as they are, since updateTotais depends only on conta.id.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        try {
            JSONObject filter = new JSONObject();
            filter.put("TAG_FILTRO", "FILTRO_LUPA");
            filter.put("TEXTO_LUPA", query);
            filter.put("idconta", conta.id);

            // save filter
            AppUtils.putStringPref("LANC_LAST_FILTER_NAME", "FILTRO_LUPA");
            AppUtils.putStringPref("LANC_LAST_FILTER_JSON", filter.toString());

            // reload
            reloadLancamentos();
        } catch (JSONException ex) {
            Toast.makeText(this, VMApp.getResourceString(R.string.nao_foi_possivel_filtrar_os_dados), Toast.LENGTH_LONG).show();
        }

        // default result
        return false;
    }

    /**
     * Nothing is done on reset, so the adapter keeps its last rows.
     */
    @Override
    public void onLoaderReset(Loader loader) {
    }

    /**
     * Bottom sheet with the account actions. The activity sets listener before showing it, and
     * onCreateView attaches it to all eight buttons so ContaMenuListener can tell them apart by
     * view id.
     */
    public static class ContaMenuSheet extends BottomSheetDialogFragment {
        public ContaMenuListener listener;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.activity_conta_navegacao_sheet, container, false);

            // assign buttons
            int[] buttonIds = {R.id.btn_lanc_lancar_receita, R.id.btn_lanc_lancar_transferir, R.id.btn_lanc_lancar_despesa, R.id.btn_lanc_lancar_hoje, R.id.btn_lanc_lancar_7_dias, R.id.btn_lanc_lancar_30_dias, R.id.btn_lanc_lancar_outro_periodo, R.id.btn_conta_extrato};
            for (int i = 0; i < buttonIds.length; i++) {
                // init button
                View btn = view.findViewById(buttonIds[i]);
                btn.setOnClickListener(listener);
            }

            return view;
        }
    }

    /**
     * Bottom sheet with the entry actions. Its listener carries the selected row, which is used
     * both by the six buttons and for the label of the conciliar button.
     */
    public static class LancamentoMenuSheet extends BottomSheetDialogFragment {
        public LancamentoMenuListener listener;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.activity_conta_lanc_navegacao_sheet, container, false);
            // Without a listener there is no row to act on, so the sheet closes itself.
            if (listener == null) {
                dismiss();
                return view;
            }

            // assign buttons
            int[] buttonIds = {R.id.btn_lanc_lancar_conciliar, R.id.btn_lanc_lancar_estornar, R.id.btn_lanan_mover, R.id.btn_lanan_duplicar, R.id.btn_lanan_alterar, R.id.btn_lanc_excluir};
            for (int i = 0; i < buttonIds.length; i++) {
                // init button
                View btn = view.findViewById(buttonIds[i]);
                btn.setOnClickListener(listener);
            }

            // get view
            TextView conciliarView = view.findViewById(R.id.btn_lanc_lancar_conciliar);
            // The label reads desconciliar for a confirmed entry and conciliar otherwise, matching
            // the flip done in LancamentoMenuListener.
            conciliarView.setText(VMApp.getResourceString(listener.lancamento.item.isConfirmed() ? R.string.desconciliar : R.string.conciliar));

            return view;
        }
    }

    /**
     * Handles the account sheet: new R or D entries, transfers, period filters and the PDF
     * statement, all for the account passed in at creation.
     */
    public class ContaMenuListener implements View.OnClickListener {
        public Conta conta;

        public ContaMenuListener(Conta account) {
            this.conta = account;
        }

        @Override
        public void onClick(View view) {
            // dismiss it
            contaSheet.dismiss();

            // conta exists?
            if (this.conta == null) {
                return;
            }

            // select action
            DatabaseHelper db;
            List<Conta> accounts ;
            switch (view.getId()) {
                case R.id.btn_lanc_lancar_receita:
                    // call
                    launchLancamento(true);
                    break;
                case R.id.btn_lanc_lancar_despesa:
                    // call
                    launchLancamento(false);
                    break;
                // A transfer starts as type D with code AV. The dialog is opened with its flag set
                // to true and given the list of other accounts, and it saves through
                // AccountTransferListener, built with this account and the database helper,
                // instead of through a DreamCallback.
                case R.id.btn_lanc_lancar_transferir:
                    // getList of accounts
                    db = DatabaseHelper.getInstance(HomeContasLancActivity.this);
                    accounts = db.getContas();

                    // pick choices
                    if (accounts.size() == 1) {
                        Toast.makeText(HomeContasLancActivity.this, VMApp.getResourceString(R.string.deve_existir_no_minimo_duas_contas_cadastradas_para_ser_possivel_realizar_a_operacao_processo_cancelado), Toast.LENGTH_LONG).show();
                        break;
                    }

                    // lookup current index
                    int currentIndex = -1;
                    for (int i = 0; i < accounts.size(); i++) {
                        if (this.conta.id == accounts.get(i).id) {
                            currentIndex = i;
                            break;
                        }
                    }

                    // remove it
                    accounts.remove(currentIndex);

                    // create a transaction dialog and change defaults here
                    Transaction transaction = new Transaction();
                    transaction.tipo = "D";
                    transaction.codigoTipo = "AV";

                    // run dialog
                    TransactionDialog dialog = new TransactionDialog(HomeContasLancActivity.this, transaction, true, null);
                    dialog.accounts = accounts;
                    dialog.saveCallback = new AccountTransferListener(HomeContasLancActivity.this, conta, db);
                    dialog.show();
                    break;

                // Each period button calls applyDateFilter with the start offset in days: 0 for
                // today, -7 and -30 for the last seven and thirty days, all ending today.
                case R.id.btn_lanc_lancar_hoje:
                    // update conta filters
                    applyDateFilter(0);
                    break;
                case R.id.btn_lanc_lancar_7_dias:
                    // update conta filters
                    applyDateFilter(-7);
                    break;
                case R.id.btn_lanc_lancar_30_dias:
                    // update conta filters
                    applyDateFilter(-30);
                    break;
                // The custom range dialog opens with today as both start and end, and
                // ContasFilterListener receives the chosen range.
                case R.id.btn_lanc_lancar_outro_periodo:
                    DateFilterDialog d = new DateFilterDialog(HomeContasLancActivity.this);
                    Date dateSince = new Date();
                    Date dateUntil = new Date();
                    String dialogTitle = getString(R.string.filtro);

                    d.dialog.setTitle(dialogTitle);
                    d.setDateRange(dateSince, dateUntil);
                    d.dateRangeListener = new ContasFilterListener(HomeContasLancActivity.this);
                    d.dialog.show();
                    break;
                // The statement uses exactly the rows now listed, in adapter order, so it follows
                // the active filter.
                case R.id.btn_conta_extrato:
                    // collect the listed entries, skipping value rows
                    List<Transaction> data = new ArrayList<>();
                    for (int i = 0; i < lancamentosAdapter.getCount(); i++) {
                        if (lancamentosAdapter.getItemAt(i).hasValue) {
                            // skip it
                            continue;
                        }

                        // add it
                        data.add(lancamentosAdapter.getItemAt(i).item);
                    }

                    // run report
                    new ExtratoExportTask(HomeContasLancActivity.this, data).execute();
                    break;
            }
        }

    }

    /**
     * Writes the statement PDF off the UI thread: onPreExecute shows a progress dialog,
     * doInBackground maps the entries and computes a balance, and onPostExecute closes the dialog
     * and opens the file when one was written.
     */
    public class ExtratoExportTask extends AsyncTask<Void, Integer, Object> {
        public Context context;
        public List<Transaction> lancamentos;
        public ProgressDialog progressDialog;

        public ExtratoExportTask(Context context, List<Transaction> lancamentos) {
            this.context = context;
            this.lancamentos = lancamentos;
        }

        @Override
        public Object doInBackground(Void... params) {
            File f = null;
            try {
                // get db
                DatabaseHelper db = DatabaseHelper.getInstance(context);

                // create list
                ArrayList<Adjustment> adjustments = new ArrayList<>();
                // Each entry becomes an Adjustment: amount takes the due date, ratio takes the
                // value, description takes documento, note takes observacao, enabled records
                // whether it is a credit, and code is empty.
                for (Transaction transaction : this.lancamentos) {
                    Adjustment a = new Adjustment();
                    a.amount = transaction.dataVencimento;
                    a.note = transaction.observacao;
                    a.ratio = transaction.valor;
                    a.code = "";
                    a.description = transaction.documento;
                    a.enabled = transaction.isCredit();
                    adjustments.add(a);
                }

                // calc balance if transactions exist
                double balance = 0.0f;
                // With no entries the balance stays 0.
                if (adjustments.size() > 0) {
                    // the last record defines the period start
                    Adjustment firstItem = adjustments.get(adjustments.size() - 1);
                    AppDate dt = firstItem.amount;

                    // i need to pick ids
                    ArrayList<Long> ids = new ArrayList<Long>();
                    // Only the current account's id is passed, so the balance covers this account
                    // alone.
                    ids.add(Long.valueOf(conta.id));

                    // balance up to the previous day, on a copy: dt is the listed entry's own date
                    dt = dt.plusDays(-1);
                    balance = CommonUtils.getBalanceForAccounts(db.getReadableDatabase(), ids, false, dt);
                }

                // write pdf report
                f = File.createTempFile(FileConstants.TMP, FileConstants.DOT_PDF, AppUtils.getSharedDir());
                // The PDF is a temporary file in the shared directory. On any exception f becomes
                // null and no file is opened.
                new AccountStatementWriter().writeStatement(context, f, adjustments, db, balance, conta);
            } catch (Exception ex) {
                ex.printStackTrace();
                f = null;
            }
            return f;
        }

        /**
         * Runs on the UI thread after doInBackground, and the progress dialog is dismissed whether
         * or not a file was produced.
         */
        @Override
        public void onPostExecute(Object object) {
            // recover file
            File f = (File) object;

            // is context alive?
            if (this.context != null) {
                // close dialog
                progressDialog.dismiss();

                // was created? open file
                if (f != null) {
                    AppUtils.openPdfFile(this.context, f);
                }
            }
        }

        /**
         * Runs before doInBackground, so progressDialog is already set when onPostExecute
         * dismisses it.
         */
        @Override
        public void onPreExecute() {
            // show progress dialog
            progressDialog = ProgressDialog.show(this.context, "", HomeContasLancActivity.this.getString(R.string.favor_aguarde));
        }
    }

    /**
     * Switches the quick entry bar between receita false, the starting state, and receita true.
     * Each click flips the flag and swaps the description hint and the icon.
     */
    public class TipoToggleListener implements View.OnClickListener {
        public boolean receita = false;
        public ImageView icon;
        public EditText descricao;

        @Override
        public void onClick(View view) {
            // toggle
            receita = !receita;

            // apply hints
            descricao.setHint(VMApp.getResourceString(receita ? R.string.texto_da_receita : R.string.texto_da_despesa));

            // apply icon
            icon.setImageResource(receita ? R.drawable.img_receber : R.drawable.img_pagar);
        }
    }

    /**
     * When conciliar is false, totalView is shown and conciliarView is hidden; when it is true,
     * the reverse. The view that becomes visible fades in.
     */
    public class ViewToggleListener implements View.OnClickListener {
        public boolean conciliar = false;
        public View conciliarView;
        public View totalView;
        public Activity activity;

        @Override
        public void onClick(View view) {
            // flip value
            conciliar = !conciliar;

            // show/hide as state
            conciliarView.setVisibility(conciliar ? View.VISIBLE : View.GONE);
            totalView.setVisibility(conciliar ? View.GONE : View.VISIBLE);

            // animate visible view
            View choice = conciliar ? conciliarView : totalView;
            Animation animation = AnimationUtils.loadAnimation(activity, android.R.anim.fade_in);
            choice.startAnimation(animation);
        }
    }

    /**
     * Handles a quick entry: it requires a non-blank description, asks for the amount through
     * CalculatorDialog, then builds, saves and lists the entry without opening TransactionDialog.
     */
    public View.OnClickListener calcClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // check if text is filled
            if (descricaoEdit.getText().toString().trim().length() == 0) {
                // warn it
                Toast.makeText(HomeContasLancActivity.this, VMApp.getResourceString(R.string.sem_descricao_para_o_lancamento), Toast.LENGTH_SHORT).show();
                return;
            }

            // run dialog calculator
            CalculatorDialog dialog = new CalculatorDialog(HomeContasLancActivity.this, new ValueCallback() {
                @Override
                public void onValue(double result) {
                    // negative values are not allowed
                    if (result < 0) {
                        // Zero passes this check; only values below zero are refused.
                        Toast.makeText(HomeContasLancActivity.this, VMApp.getResourceString(R.string.valor_negativo_invalido), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // define codes and values
                    Transaction transaction = new Transaction();
                    // For example, with receita set, a description of Salary and a result of 1200
                    // produce a type R entry with valor 1200, code AV and confirmado N.
                    transaction.contaId = conta.id;
                    transaction.tipo = tipoToggle.receita ? "R" : "D";
                    transaction.codigoTipo = "AV";
                    transaction.confirmado = "N";

                    // pick db
                    DatabaseHelper db = DatabaseHelper.getInstance(HomeContasLancActivity.this);

                    // recover tag
                    BudgetCategory category = (BudgetCategory) descricaoEdit.getTag();

                    // selected category?
                    if (category == null) {
                        // use default category
                        category = BudgetCategory.selectOther(db, transaction.isCredit());
                        // Both branches copy the category's iconIndex into parcela and its
                        // recordId into sequence. When no category was picked, selectOther
                        // supplies one that matches the entry's credit flag.
                        transaction.parcela = category.iconIndex;
                        transaction.sequence = category.recordId;
                    } else {
                        // pick data from category
                        transaction.sequence = category.recordId;
                        transaction.parcela = category.iconIndex;
                    }

                    // dados do lancamento
                    transaction.documento = descricaoEdit.getText().toString();
                    transaction.valor = result;

                    // update it
                    db.saveLancamento(transaction);

                    // add to list
                    lancamentosAdapter.addLancamento(transaction);

                    // reset list & update ui
                    lancamentosAdapter.notifyDataSetInvalidated();

                    // updateTotais
                    updateTotais();

                    // back to default
                    descricaoEdit.setTag(null);
                    // Clearing the tag as well as the text keeps the next quick entry from reusing
                    // this category.
                    descricaoEdit.setText("");
                    descricaoEdit.requestFocus();
                }
            });

            // show It!
            dialog.dialog.show();
        }
    };

    // click listen
    public View.OnClickListener categoriasClickListener = new View.OnClickListener() {
        // The picker reports its choice through ErrorListener.onError, passing null on cancel. The
        // chosen category is kept as the description field's tag for calcClickListener, and its
        // label fills the text, which also satisfies the non-blank check there.
        @Override
        public void onClick(View view) {
            // pick a category
            CategoryPickerDialog dialog = new CategoryPickerDialog(HomeContasLancActivity.this, "", new ErrorListener() {
                @Override
                public void onError(Object o) {
                    // recover item
                    BudgetCategory category = (BudgetCategory) o;
                    if (category == null) {
                        // cancelado
                        return;
                    }

                    // set category
                    descricaoEdit.setTag(category);
                    descricaoEdit.setText(category.label);
                }
            });

            // load and show categories
            dialog.show();
        }
    };
}
