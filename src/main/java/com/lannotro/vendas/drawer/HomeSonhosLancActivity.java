/*
 * Shows one savings goal, loaded by the id passed in the intent extras, with a progress header
 * above a list of its entries, and lets the user filter, edit, move, duplicate and delete those
 * entries. Every filter builds a JSON object and stores it in preferences under
 * LANC_LAST_FILTER_JSON, then restarts loader 4. The loader's onCreateLoader reads that preference
 * back to build a LancamentosLoader, and onLoadFinished hands the result to the adapter. Header
 * totals are recomputed on a worker thread by TotalsLoader, which posts TotalsUpdater to the UI
 * thread. On start, the account field is filled by loadAccountAsync, which then runs the first
 * filter and totals.
 */
package com.lannotro.vendas.drawer;

import petrov.kristiyan.colorpicker.ColorPicker;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import androidx.core.view.ViewCompat;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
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
import com.daimajia.numberprogressbar.NumberProgressBar;


import app.ui2.ContaLancAdapter;
import app.ui2.DateFilterDialog;
import app.ui2.SelectedItem;
import app.sales.db.DatabaseHelper;
import app.sales.db.Profile;
import app.sales.db.Transaction;
import app.listener.DreamCallback;
import app.listener.ErrorListener;
import app.report.AccountAdjustmentListener;
import app.report.DateFilterListener2;
import app.report.GoalAccountDeleteCallback;
import app.report.LancamentosLoader;
import app.report.MoveLancamentoCallback;
import app.report.SonhoList;
import app.report.SonhosLancClickListener;
import app.core.period.AccountLoader;
import app.util.AppDate;
import app.util.AppUtils;
import app.dialogs.ConfirmCheckDialog;
import app.dialogs.DreamEntryDialog;
import app.ui.AppHelpers;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeSonhosLancActivity extends AppCompatActivity implements
        LoaderManager.LoaderCallbacks,
        SearchView.OnQueryTextListener {
    public static final int DEFAULT_POSITION = 0;

    /**
     * Built from the "grupo" extra in onCreate; it supplies the user ids written into every filter
     * JSON and the account list offered when moving an entry.
     */
    public AccountLoader session;

    public ContaLancAdapter adapter;

    /**
     * Read from the Conta.COL_ID_CONTA extra and left at 0 when that key is absent; the adapter
     * receives this value before the account itself has been loaded.
     */
    public long idconta = 0L;
    /**
     * Assigned on a worker thread by loadAccountAsync and replaced by an empty Conta when the
     * lookup returns null; TotalsLoader also writes its vlrSaldo from another thread.
     */
    public Conta account;
    public ListView listView;
    public TextView txtMotivacao;
    public TextView txtAlcancado;
    public TextView txtMeta;
    public NumberProgressBar progressBar;
    /**
     * The entry sheet currently shown; EntryListener dismisses it through this field, so it is
     * assigned before the sheet is shown.
     */
    public BottomSheetDialogFragment sheetFragment;
    /**
     * The date-filter sheet currently shown; DateFilterListener dismisses it through this field.
     */
    public BottomSheetDialogFragment sheetFragmentPeriodo;

    /**
     * Edits conta in place. Confirm copies the fields into it and rejects a target of zero or less
     * with a message while keeping the dialog open. Otherwise it saves through
     * DatabaseHelper.saveConta and calls listener.onError(null) as the "saved" signal. Cancel only
     * dismisses, but a colour chosen earlier has already been written to conta.idPerfil. The
     * dialog is not cancelable, so the two buttons are the way out.
     */
    public static void showGoalDialog(Activity activity,String titulo, Conta conta,final ErrorListener listener) {
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setCancelable(false)
                .create();
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.activity_dialog_sonhos, null);
        dialog.setView(view);
        dialog.setTitle(titulo);

        final EditText txtNome = view.findViewById(R.id.txt_conta_nome);
        final EditText txtMotivacao = view.findViewById(R.id.txt_conta_moticacao);
        final EditText txtVlrOrcamento = view.findViewById(R.id.txt_vlr_orcamento);
        final Button btnCor = view.findViewById(R.id.btn_cor);

        // A new goal starts with a default color and a random motivation suggestion
        if (conta.id == 0) {
            // idPerfil holds a colour int here; the button background and the picker's preselected
            // colour both read it.
            conta.idPerfil = Conta.CORES_PADRAO[2];
            List<String> lista = Arrays.asList(activity.getResources().getStringArray(R.array.enum_sonhos));
            // nextInt(size) returns an index in [0, size), so a three-item array yields 0, 1 or 2;
            // an empty array would make nextInt throw IllegalArgumentException.
            String txtMotivacaoSugestao = lista.get(new Random().nextInt(lista.size()));
            conta.motivacao = txtMotivacaoSugestao;
        }

        btnCor.setBackgroundColor(conta.idPerfil);
        txtNome.setText(conta.nome);
        txtMotivacao.setText(conta.motivacao);
        // The motivation text can be edited only for a saved goal (id > 0), so a new goal keeps
        // the random suggestion.
        txtMotivacao.setEnabled(conta.id > 0);
        // The cast drops the fraction, so a target of 1500.75 is shown as "1500"; saving it then
        // stores 1500.
        txtVlrOrcamento.setText(String.valueOf((int) conta.vlrOrcamento));

        Button btnConfirmar = view.findViewById(R.id.confirmSubmitButton);
        btnConfirmar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields are copied before the check, so when the target is rejected, the caller's
                // object already holds the typed name and motivation.
                conta.nome = txtNome.getText().toString();
                conta.motivacao = txtMotivacao.getText().toString();
                conta.vlrOrcamento = AppHelpers.readDouble(txtVlrOrcamento);
                if (conta.vlrOrcamento <= 0) {
                    AppUtils.showMessage(activity, VMApp.getResString(R.string.valor_da_meta_invalido));
                    return;
                }
                DatabaseHelper.getInstance(activity).saveConta(conta);
                if (listener != null) {
                    // A null argument here means success; every caller in this screen reacts by
                    // refreshing.
                    listener.onError(null);
                }
                dialog.dismiss();
            }
        });

        Button btnCancelar = view.findViewById(R.id.confirmCancelButton);
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnCor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offers only the CORES_PADRAO colours in five columns with the current colour
                // preselected; a choice updates the button and conta at once, before confirm.
                ColorPicker colorCalendar = new ColorPicker(activity);
                colorCalendar.setTitle(activity.getString(R.string.selecionar));
                colorCalendar.setColors(Conta.CORES_PADRAO);
                ColorPicker.OnChooseColorListener colorPickerListener = new ColorPicker.OnChooseColorListener() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onChooseColor(int position, int color) {
                        btnCor.setBackgroundColor(color);
                        conta.idPerfil = color;
                    }
                };
                colorCalendar.setOnChooseColorListener(colorPickerListener);
                colorCalendar.setDefaultColorButton(conta.idPerfil);
                colorCalendar.setColumns(5);
                colorCalendar.show();
            }
        });


        dialog.show();

    }


    public void reloadLoader() {
        // restartLoader discards loader 4 and calls onCreateLoader again, which rereads the filter
        // preference, so that preference must be written before this call, as each filter method
        // does.
        getLoaderManager().restartLoader(4, null, this);
    }

    /**
     * Reads the account off the UI thread. A null result becomes a new Conta so later account.id
     * reads do not fail. The account filter is then applied back on the UI thread. Exceptions are
     * only printed, leaving account as it was.
     */
    public void loadAccountAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DatabaseHelper db = DatabaseHelper.getInstance(getApplicationContext());
                    account = db.getConta(idconta);
                    if (account == null) {
                        account = new Conta();
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            applyAccountFilter();
                        }
                    });

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Default view: every entry of this account for the session's users. It saves the filter name
     * and JSON as the last filter, then reloads the list and the totals; a JSONException only
     * shows a toast.
     */
    public void applyAccountFilter() {
        try {
            String tagFiltro = "FILTRO_CONTA";
            JSONObject filtro = new JSONObject();
            filtro.put("TAG_FILTRO", tagFiltro);
            filtro.put("idconta", account.id);
            filtro.put("IDSUSUARIO_COMMATEXT", AppUtils.joinIds(session.getUserIds()));
            AppUtils.putStringPref("LANC_LAST_FILTER_NAME", tagFiltro);
            AppUtils.putStringPref("LANC_LAST_FILTER_JSON", filtro.toString());
            reloadLoader();
            refreshTotals();
        } catch (final JSONException ex) {
            Toast.makeText(this, VMApp.getResString(R.string.nao_foi_possivel_filtrar_os_dados), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * dias is an offset from today for the start date, while the end date is always today. If
     * today is day D, -7 gives DT_DESDE = D-7 and DT_ATE = D, and 0 gives D for both.
     */
    public void applyDateFilter(int dias) {
        try {
            String tagFiltro = "FILTRO_DATAS";
            JSONObject filtro = new JSONObject();
            filtro.put("TAG_FILTRO", tagFiltro);
            filtro.put("idconta", account.id);
            filtro.put("IDSUSUARIO_COMMATEXT", AppUtils.joinIds(session.getUserIds()));
            Date dt_desde = new Date();

            Date dt_ate = new Date();
            Calendar c = Calendar.getInstance();
            c.setTime(dt_desde);
            // Calendar.add with a negative amount moves backwards across month and year
            // boundaries, e.g. thirty days before the 10th of a month lands in the previous month.
            c.add(Calendar.DATE, dias);
            dt_desde = c.getTime();
            String dtDesde = "";
            if (dt_desde != null) {
                // If formatting throws, the empty string is still stored as DT_DESDE.
                try {
                    dtDesde = DateFormat.format("yyyy-MM-dd", dt_desde).toString();
                } catch (Exception ex) {
                }
            }
            filtro.put("DT_DESDE", dtDesde);
            String dtAte = "";
            try {
                dtAte = DateFormat.format("yyyy-MM-dd", dt_ate).toString();
            } catch (Exception ex) {
            }
            filtro.put("DT_ATE", dtAte);
            AppUtils.putStringPref("LANC_LAST_FILTER_NAME", tagFiltro);
            AppUtils.putStringPref("LANC_LAST_FILTER_JSON", filtro.toString());
            reloadLoader();
            refreshTotals();
        } catch (final JSONException ex) {
            Toast.makeText(this, VMApp.getResString(R.string.nao_foi_possivel_filtrar_os_dados), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Replaces the list contents with the loader's result and invalidates the list so every row is
     * rebuilt. Exceptions are dropped; because clear runs first, a null result leaves the list
     * empty.
     */
    public void updateEntries(SonhoList resultado) {
        try {
            adapter.clear();
            adapter.replaceItems(resultado.sonhos);
            adapter.notifyDataSetInvalidated();
        } catch (Exception ex) {
            String err = ex.toString();
        }
    }

    public void trackScreen() {
        // Passes this class's simple name to AccountLoader.markDirty; it is called after each
        // change made on this screen.
        AccountLoader.markDirty(this.getClass().getSimpleName());
    }

    public void refreshTotals() {
        // Each call starts its own thread, so two quick calls run at the same time and whichever
        // finishes last sets the header.
        new Thread(new TotalsLoader(this, this)).start();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are bound before loadAccountAsync because the async filter path and TotalsUpdater
        // write to them.
        setContentView(R.layout.home_sonhos_lanc_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Bundle extras = getIntent().getExtras();
        String grupo = "";
        if (extras != null) {
            if (extras.containsKey(Conta.COL_ID_CONTA)) {
                idconta = extras.getLong(Conta.COL_ID_CONTA, 0);
                // grupo is read only when the account id key is present; otherwise session is
                // built with an empty string.
                grupo = extras.getString("grupo", "");
            }
        }

        progressBar = (NumberProgressBar) findViewById(R.id.progressBar);
        listView = (ListView) findViewById(R.id.lvLanctos);
        txtMotivacao = (TextView) findViewById(R.id.txt_motivacao);
        txtAlcancado = (TextView) findViewById(R.id.txt_alcancado);
        txtMeta = (TextView) findViewById(R.id.txt_meta);
        ViewCompat.setNestedScrollingEnabled(listView, true);

        adapter = new ContaLancAdapter(this, idconta);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SelectedItem selecionado = (SelectedItem) parent.getItemAtPosition(position);
                if (selecionado == null) {
                    return;
                }
                // Items with hasValue set open no sheet; only the others get the move, duplicate,
                // edit and delete actions.
                if (selecionado.hasValue) {
                    return;
                }
                EntryListener listener = new EntryListener(selecionado);
                EntrySheet entrySheet = new EntrySheet();
                entrySheet.listener = listener;
                sheetFragment = entrySheet;
                // sheetFragment is set before show so the listener can dismiss it when a button is
                // pressed.
                entrySheet.show(getSupportFragmentManager(), sheetFragment.getTag());

            }
        });
        // session must exist before loadAccountAsync finishes, since applyAccountFilter reads
        // session.getUserIds().
        session = new AccountLoader(grupo);
        final FloatingActionMenu mnuFab = findViewById(R.id.mnuFab);
        
        FloatingActionButton btnIncluirReceita = findViewById(R.id.fab_incluir_receita);
        btnIncluirReceita.setOnClickListener(new SonhosLancClickListener(this, this, mnuFab));

        FloatingActionButton btnIncluirDespesa = findViewById(R.id.fab_incluir_despesa);
        btnIncluirDespesa.setOnClickListener(new NovoLancamentoClickListener(this, this, mnuFab));

        // Runs last so that the adapter, views and session are all in place when the filter and
        // totals run on the UI thread.
        loadAccountAsync();

    }

    @Override
    public Loader<SonhoList> onCreateLoader(int id, Bundle args) {
        // The id and args are ignored; the filter comes solely from the stored preference,
        // combined with the active profile.
        Profile perfilSaldo = AppUtils.getActiveProfile();
        String jsonStrFiltro = AppUtils.getPref(this, "LANC_LAST_FILTER_JSON");
        return new LancamentosLoader(this, perfilSaldo, jsonStrFiltro);
    }


    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_sonhos_lanc, menu);

        MenuItem menuItem = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) menuItem.getActionView();
        searchView.setQueryHint(VMApp.getResString(R.string.descricao));
        // Submitting runs the text filter in onQueryTextSubmit; clearing the field brings back the
        // account filter in onQueryTextChange.
        searchView.setOnQueryTextListener(this);
        return true;
    }

    @Override
    public void onLoadFinished(Loader loader, Object objeto) {
        // The loader is expected to deliver a SonhoList; the raw LoaderCallbacks type requires
        // this cast.
        updateEntries((SonhoList) objeto);
    }

    /**
     * Wires three preset buttons to listener. The listener must be set before the view is created;
     * if it is null, setOnClickListener(null) leaves the buttons without a handler.
     */
    public static class DateFilterSheet extends BottomSheetDialogFragment {
        public DateFilterListener listener;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.activity_sonho_navegacao_sheet, container, false);
            final int[] btns = {
                    R.id.btn_lanc_lancar_hoje,
                    R.id.btn_lanc_lancar_7_dias,
                    R.id.btn_lanc_lancar_30_dias
            };
            for (int i = 0; i < btns.length; i++) {
                v.findViewById(btns[i]).setOnClickListener(listener);
            }
            return v;
        }
    }

    /**
     * Holds the entry actions. Without a listener it dismisses itself at once, since its buttons
     * would have nothing to act on.
     */
    public static class EntrySheet extends BottomSheetDialogFragment {
        public EntryListener listener;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View v = inflater.inflate(R.layout.activity_sonho_lanc_navegacao_sheet, container, false);
            if (listener == null) {
                dismiss();
                return v;
            }
            final int[] btns = {
                    R.id.btn_lanan_mover,
                    R.id.btn_lanan_duplicar,
                    R.id.btn_lanan_alterar,
                    R.id.btn_lanc_excluir
            };
            for (int i = 0; i < btns.length; i++) {
                v.findViewById(btns[i]).setOnClickListener(listener);
            }
            TextView btnLancanDuplicar = v.findViewById(R.id.btn_lanan_duplicar);
            // Duplicating is offered only for pending entries; other entries get the button hidden
            // with GONE.
            int duplicarVisivel = listener.entry.item.isPending() ? View.VISIBLE : View.GONE;
            btnLancanDuplicar.setVisibility(duplicarVisivel);
            return v;
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every branch falls through to return true, including item ids not handled here.
        switch (item.getItemId()) {

            case R.id.action_menu_contas:
                // The listener captures the account as it is when the sheet opens.
                DateFilterListener listener = new DateFilterListener(this.account);
                DateFilterSheet dateFilterSheet = new DateFilterSheet();
                dateFilterSheet.listener = listener;
                sheetFragmentPeriodo = dateFilterSheet;
                dateFilterSheet.show(getSupportFragmentManager(), sheetFragmentPeriodo.getTag());

                break;

            case R.id.action_conta_alterar:
                if (this.account == null) {
                    break;
                }
                // The ErrorListener acts as the save callback; once the goal is saved, the header
                // is recomputed.
                showGoalDialog(this, getString(R.string.objetivo), this.account, new ErrorListener() {
                    @Override
                    public void onError(Object error) {
                        trackScreen();
                        refreshTotals();
                    }
                });
                break;

            case R.id.action_conta_excluir:
                // This local copy shadows the field and is handed to GoalAccountDeleteCallback.
                // Submit starts disabled, and setRequireCheck makes the checkbox a condition for
                // deleting.
                final Conta account = this.account;
                ConfirmCheckDialog confirmCheckDialog = new ConfirmCheckDialog(this);
                confirmCheckDialog.messageView.setText(VMApp.getResString(R.string.deseja_excluir_o_objetivo));
                confirmCheckDialog.checkBox.setText(VMApp.getResString(R.string.excluir_todos_os_lancamentos));
                confirmCheckDialog.setSubmitEnabled(false);
                confirmCheckDialog.submitButton.setText(VMApp.getResString(R.string.excluir));
                confirmCheckDialog.setRequireCheck(true);
                confirmCheckDialog.setCheckVisible(true);
                confirmCheckDialog.submitCallback = new GoalAccountDeleteCallback(this, this, account);

                confirmCheckDialog.dialog.show();
                break;


            case R.id.action_definir_saldo:
                final Conta c = this.account;
                if (c == null) {
                    break;
                }
                // After a balance adjustment, the whole account is reloaded, which reapplies the
                // account filter and recomputes the totals.
                DreamCallback callbackTx = new DreamCallback() {
                    @Override
                    public void onSaved(final Transaction tx) {
                        trackScreen();
                        loadAccountAsync();
                    }
                };
                // The operation dialog is seeded with today's date and the current vlrSaldo;
                // AccountAdjustmentListener receives callbackTx.
                final Operacao operacao = new Operacao(this, new AppDate(), c.vlrSaldo, new AccountAdjustmentListener(this, c, callbackTx));
                String definirSaldo = getString(R.string.definir_saldo);
                operacao.dialog.setTitle(definirSaldo);
                operacao.refresh();
                operacao.show();
                break;
        }
        return true;
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // An empty query restores the account filter; returning false lets SearchView keep its
        // default handling.
        if (newText.length() == 0) {
            applyAccountFilter();
        }
        return false;
    }

    /**
     * Adds TEXTO_LUPA to the account and user filter. Unlike the other filters, it reloads the
     * list but leaves the totals as they are.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        try {
            String tagFiltro = "FILTRO_LUPA";
            JSONObject filtro = new JSONObject();
            filtro.put("TAG_FILTRO", tagFiltro);
            filtro.put("TEXTO_LUPA", query);
            filtro.put("idconta", account.id);
            filtro.put("IDSUSUARIO_COMMATEXT", AppUtils.joinIds(session.getUserIds()));


            AppUtils.putStringPref("LANC_LAST_FILTER_NAME", tagFiltro);
            AppUtils.putStringPref("LANC_LAST_FILTER_JSON", filtro.toString());
            reloadLoader();
        } catch (final JSONException ex) {
            Toast.makeText(this, VMApp.getResString(R.string.nao_foi_possivel_filtrar_os_dados), Toast.LENGTH_LONG).show();
        }
        return false;
    }


    /**
     * Dismisses the period sheet first, then needs an account. The presets map to
     * applyDateFilter(0), (-7) and (-30). The custom case opens a range dialog set to today–today,
     * whose result goes to DateFilterListener2.
     */
    public class DateFilterListener implements View.OnClickListener {
        public Conta account;

        public DateFilterListener(Conta account) {
            this.account = account;
        }

        @Override
        public void onClick(View v) {
            HomeSonhosLancActivity parent = HomeSonhosLancActivity.this;
            parent.sheetFragmentPeriodo.dismiss();
            if (account == null) {
                return;
            }
            switch (v.getId()) {
                case R.id.btn_lanc_lancar_hoje:
                    applyDateFilter(0);
                    break;
                case R.id.btn_lanc_lancar_7_dias:
                    applyDateFilter(-7);
                    break;
                case R.id.btn_lanc_lancar_30_dias:
                    applyDateFilter(-30);
                    break;
                case R.id.btn_lanc_lancar_outro_periodo:
                    Date dtDesde = new Date();
                    Date dtAte = new Date();
                    DateFilterDialog dateFilterDialog = new DateFilterDialog(parent);
                    String filtro = parent.getString(R.string.filtro);
                    dateFilterDialog.dialog.setTitle(filtro);
                    dateFilterDialog.setDateRange(dtDesde, dtAte);
                    dateFilterDialog.dateRangeListener = new DateFilterListener2(parent);
                    dateFilterDialog.dialog.show();
                    break;
            }
        }
    }

    /**
     * Runs one entry action after dismissing the entry sheet. Each action that succeeds updates
     * the adapter locally instead of restarting the loader, then marks the screen and refreshes
     * the totals.
     */
    public class EntryListener implements View.OnClickListener {
        public SelectedItem entry;

        public EntryListener(SelectedItem entry) {
            this.entry = entry;
        }

        @Override
        public void onClick(View v) {
            HomeSonhosLancActivity parent = HomeSonhosLancActivity.this;
            parent.sheetFragment.dismiss();
            if (entry == null) {
                return;
            }
            switch (v.getId()) {
                case R.id.btn_lanan_mover:
                    // account here is the activity's field, because EntryListener has no field of
                    // that name; the picker lists the session's accounts.
                    HomeReceitasDespesasActivity.showContaPicker(parent, parent.session.getContas(), account, new MoveLancamentoCallback(parent, HomeSonhosLancActivity.this, entry));
                    break;

                case R.id.btn_lanan_duplicar:
                    // The copy is stripped of localId and updatedTime and typed "AV" before the
                    // editor opens. The save callback adds this local copy, not the saved
                    // argument, to the adapter.
                    final Transaction transaction = entry.item.copy();
                    transaction.localId = 0;
                    transaction.updatedTime = 0;
                    transaction.codigoTipo = "AV";
                    final DreamCallback callback = new DreamCallback() {
                        @Override
                        public void onSaved(Transaction saved) {
                            adapter.addLancamento(transaction);
                            adapter.notifyDataSetInvalidated();
                            listView.invalidateViews();
                            trackScreen();
                            refreshTotals();
                        }
                    };
                    new DreamEntryDialog(parent, transaction, callback).show();
                    break;
                case R.id.btn_lanan_alterar:
                    // Only pending entries can be edited. The editor works on a copy, so
                    // cancelling leaves the list item untouched, and on save the entry's item is
                    // replaced by the returned transaction.
                    if (entry.item.isPending()) {
                        final Transaction transactionAnterior = entry.item.copy();
                        final DreamCallback callback1 = new DreamCallback() {
                            @Override
                            public void onSaved(Transaction transaction1) {
                                entry.item = transaction1;
                                adapter.notifyDataSetInvalidated();
                                listView.invalidateViews();
                                trackScreen();
                                refreshTotals();
                            }
                        };
                        new DreamEntryDialog(parent, transactionAnterior, callback1).show();
                    }
                    break;
                case R.id.btn_lanc_excluir:
                    // The ErrorListener acts as the completion callback: the entry is removed from
                    // the adapter instead of reloading the list.
                    HomeReceitasDespesasActivity.excluirLancamento(parent, entry.item, new ErrorListener() {
                        @Override
                        public void onError(Object ex) {
                            adapter.removeItem(entry);
                            adapter.notifyDataSetChanged();
                            listView.invalidateViews();
                            trackScreen();
                            refreshTotals();
                        }
                    });
                    break;
            }
        }
    }
}
