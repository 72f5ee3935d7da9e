/*
 * Shows one day's financial entries for the selected accounts, with an entry count, previous
 * balance, income, expenses and resulting balance. onCreate restores the viewed period and account
 * selection from preferences, then calls reloadEntries, which reads the type radios into entryType
 * and starts LoadEntriesTask. In the background the task builds SQL from accountIds, entryType,
 * searchQuery and the period start, loads the entries, attaches accounts, categories and titles,
 * and computes the totals; onPostExecute then fills the adapter and the summary views. Tapping an
 * entry opens EntryActionSheet, whose buttons go to EntryClickListener, while the period arrows go
 * through PeriodNavigationListener, which saves the period and reloads.
 */
package com.lannotro.vendas.drawer;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import android.app.AlertDialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.dao.Conta;
import com.lannotro.vendas.global.R;


import app.common.CommonUtils;
import app.ui2.DiarioAdapter;
import app.ui2.ResumoFormaCobrancaAdapter;
import app.sales.db.BillTitle;
import app.sales.db.BudgetCategory;
import app.sales.db.DatabaseHelper;
import app.sales.db.PaymentMethod;
import app.sales.db.Prefs;
import app.sales.db.SaleSummary;
import app.sales.db.Transaction;
import app.dialogs.CompanyHistDialog;
import app.dialogs.ContaLancamentoDialog;
import app.dialogs.ReceivableDialog;
import app.listener.DreamCallback;
import app.listener.ErrorListener;
import app.listener.OrderClickListener;
import app.core.period.AccountLoader;
import app.core.period.MonthPeriod;
import app.report.CaixaDiarioClickListener;
import app.sales.ui.FlexHelper;
import app.util.AccountPickerDialog;
import app.util.AccountsListener;
import app.util.AppDate;
import app.util.AppUtils;
import app.util.AppUtils2;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HomeCaixaDiarioActivity extends AppCompatActivity implements SearchView.OnQueryTextListener, View.OnClickListener, OrderClickListener {

    public static final int DEFAULT_INDEX = 0;

    /**
     * Callers must pass a BillTitle, since the cast fails for any other object; it opens the
     * company history dialog for the title's company, with the mode chosen by whether the title is
     * receivable.
     */
    @Override
    public void onOrderClicked(Object itemClicked) {
        BillTitle item = (BillTitle) itemClicked;
        CompanyHistDialog dlg = new CompanyHistDialog(this, item.companyId, null);
        dlg.withMode(item.isReceivable());
        dlg.dialog.show();
    }

    /**
     * Created with an empty string in onCreate; its account ids are used only when no account
     * selection was saved.
     */
    public AccountLoader filterState;
    /**
     * Inserted verbatim into the SQL "in (...)" clause and split back into a list for the balance
     * query and the picker, so it must hold a non-empty id list; the picker refuses an empty
     * selection.
     */
    public String accountIds;
    public DiarioAdapter adapter;
    /**
     * Holds the sheet most recently shown from the list, which EntryClickListener dismisses before
     * acting.
     */
    public BottomSheetDialogFragment activeSheet;
    public ListView listView;

    /**
     * When non-empty, the query's single-day clause is replaced by a text match, so search results
     * are not limited to the displayed day.
     */
    public String searchQuery;
    /**
     * An empty string means all entries, "R" credits and "D" debits; it is compared with ite.tipo.
     */
    public String entryType;

    /**
     * Shared by both arrows and, through CaixaDiarioClickListener, by the period label.
     */
    public PeriodNavigationListener periodClickListener = new PeriodNavigationListener();
    public View.OnClickListener filterClickListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            reloadEntries();
        }
    };

    public MonthPeriod monthNavigator;

    public View emptyView;
    public View gridView;
    public TextView itemCountView;
    public TextView previousBalanceView;
    public TextView incomeView;
    public TextView expenseView;
    public TextView balanceView;
    public RadioButton allRadio, incomeRadio, expenseRadio;
    public TextView monthLabel;
    public View monthLeftButton, monthRightButton;

    private Date lastCheck = new Date(), check = new Date();

    /**
     * Starts every filter string empty so the length checks in LoadEntriesTask never meet null
     * before onCreate or the menu sets them.
     */
    public HomeCaixaDiarioActivity() {
        searchQuery = "";
        entryType = "";
        accountIds = "";
    }

    /**
     * Radio precedence is all, then income, and anything else counts as expense; the task reads
     * these fields in the background, so they must be set before it starts.
     */
    public void reloadEntries() {

        String tipo = "";
        if (allRadio.isChecked()) { tipo = ""; }
        else if (incomeRadio.isChecked()) { tipo = "R"; }
        else { tipo = "D"; }

        this.entryType = tipo;
        monthNavigator.getStartDate();
        monthNavigator.getEndDate();
        new LoadEntriesTask().execute();
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.home_caixa_diario_activity);
        monthLeftButton = findViewById(R.id.img_mes_left);
        monthLabel = (TextView) findViewById(R.id.txt_mes);
        monthRightButton = findViewById(R.id.img_mes_right);
        adapter = new DiarioAdapter(this);

        listView = (ListView) findViewById(R.id.lv);
        emptyView = findViewById(R.id.llfinan_vazio);
        gridView = findViewById(R.id.llgrade_finan);
        itemCountView = (TextView) findViewById(R.id.txt_nro_itens);
        previousBalanceView = (TextView) findViewById(R.id.txt_vlr_anterior);
        incomeView = (TextView) findViewById(R.id.txt_vlr_entradas);
        expenseView = (TextView) findViewById(R.id.txt_vlr_saidas);
        balanceView = (TextView) findViewById(R.id.txt_vlr_saldo);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final Transaction entry = (Transaction) parent.getItemAtPosition(position);
                if (entry == null) return;

                EntryClickListener mlistener = new EntryClickListener(entry);
                EntryActionSheet sheet = new EntryActionSheet();
                sheet.clickListener = mlistener;
                activeSheet = sheet;
                sheet.show(getSupportFragmentManager(), activeSheet.getTag());
            }
        });

        allRadio = (RadioButton) findViewById(R.id.rb_todos);
        incomeRadio = (RadioButton) findViewById(R.id.rb_receita);
        expenseRadio = (RadioButton) findViewById(R.id.rb_despesa);

        allRadio.setOnClickListener(filterClickListener);
        incomeRadio.setOnClickListener(filterClickListener);
        expenseRadio.setOnClickListener(filterClickListener);

        this.filterState = new AccountLoader("");

        // Monta periodo inicial exibido
        long monthTime = AppUtils.getLongPref("#TMP_DIA_CAIXA_ATUAL", 0);
        long lastDateTime = AppUtils.getLongPref("#TMP_DIA_CAIXA_WHEN_CHANGED", 0);
        if( lastDateTime != AppDate.startOfToday().getTime() ) {
            monthTime = new Date().getTime();
        }

        monthNavigator = new MonthPeriod(monthTime, Calendar.DAY_OF_MONTH);

        //  Configuração da navegação por meses
        monthLeftButton.setOnClickListener(periodClickListener);
        monthRightButton.setOnClickListener(periodClickListener);
        monthLabel.setText(monthNavigator.formatLabel());

        // The label listener is handed the same navigation listener, so it shares the period state
        // with the arrows.
        monthLabel.setOnClickListener(new CaixaDiarioClickListener(periodClickListener));

        // A saved selection wins; otherwise all account ids from filterState are joined and used.
        this.accountIds = Prefs.getString( "contas_selecionadas_caixa_diario", "" );
        if( "".equals(accountIds) ) accountIds = AppUtils.joinIds(filterState.getAccountIds());

        reloadEntries();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_caixa_diario, menu);

        // Closing the search clears the query and reloads, which restores the single-day clause in
        // the query.
        MenuItem item = menu.findItem(R.id.search);
        SearchView sv = (SearchView) item.getActionView();
        sv.setQueryHint(VMApp.getResString(R.string.nome_ou_parcela));

        sv.setOnQueryTextListener(this);
        sv.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                searchQuery = "";
                reloadEntries();
                return false;
            }
        });

        return(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem t) {
        // Returns true for every item, including ids handled by none of the branches.
        int id = t.getItemId();

        if (id == R.id.action_incluir_lancto) {
            final Transaction transaction = new Transaction();

            // A new entry gets type code "AV", the dialog offers only the currently selected
            // accounts, "D" is preselected, and saving reloads the list.
            transaction.codigoTipo = "AV";
            final ContaLancamentoDialog dlg = new ContaLancamentoDialog(this, transaction, new DreamCallback() {
                @Override public void onSaved(Transaction saved) {
                    reloadEntries();
                }
            });

            dlg.loadContas(this.accountIds);
            dlg.selectTipo("D");
            dlg.show();

        } else if (id == R.id.action_selecionar_contas) {
            AccountPickerDialog picker = new AccountPickerDialog(this, new AccountsListener() {
                @Override
                public void onAccountsLoaded(List<Conta> selectedAccounts) {
                    // An empty selection only shows a toast, leaving both the current ids and the
                    // saved preference unchanged.
                    if (selectedAccounts.size() == 0) {
                        Toast.makeText(
                            HomeCaixaDiarioActivity.this,
                            HomeCaixaDiarioActivity.this.getString(R.string.conta_nao_informada),
                            Toast.LENGTH_SHORT
                        ).show();
                        return;
                    }

                    HomeCaixaDiarioActivity.this.accountIds = AppUtils2.contaIds(selectedAccounts);
                    Prefs.putString( "contas_selecionadas_caixa_diario", HomeCaixaDiarioActivity.this.accountIds );
                    HomeCaixaDiarioActivity.this.reloadEntries();
                }
            });
            // Preselects the accounts currently shown so the picker opens with the existing
            // selection.
            picker.selectedIds = AppUtils.splitToLongList(this.accountIds);
            picker.show();

        } else if (id == R.id.action_resumo) {
            // Groups the entries currently in the adapter by the description of the charge on
            // their settled title; entries without a title fall under the "not defined" label, and
            // a title without a charge uses the description of a fresh PaymentMethod.
            Map<String, SaleSummary> summaries = new HashMap<String, SaleSummary>();

            for( int i = 0 ; i < adapter.getCount(); i++ ){
                Transaction item = adapter.getItem(i);

                String code = VMApp.getResString(R.string.nao_definido);

                if( item.baixaPagamento != null ){
                    PaymentMethod charge = (item.baixaPagamento.charge == null) ? new PaymentMethod() : item.baixaPagamento.charge;
                    code = charge.description;
                }

                if(!summaries.containsKey(code) ){ summaries.put(code, new SaleSummary()); }

                // Each group's code is set to its map key, so the summary adapter can show it.
                summaries.get(code).code = code;

                summaries.get(code).items.add( item );

            }

            double sum = 0D;

            Iterator<SaleSummary> iter = summaries.values().iterator();
            while(iter.hasNext()){
                SaleSummary s = iter.next();
                // Reset for each group, so every total covers only that group's items.
                sum = 0D;
                for ( final Transaction sl : s.items ) {
                    // Credits add and every non-credit subtracts: a group with a 100 credit and a
                    // 30 debit totals 70.
                    sum += ( sl.isCredit() ? 1 : -1) * sl.valor;
                }
                s.total = sum;
            }

            ArrayAdapter<SaleSummary> summaryAdapter = new ResumoFormaCobrancaAdapter(getBaseContext());
            // The groups come from a HashMap, so their order in the dialog is not defined.
            summaryAdapter.addAll(summaries.values());

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            View dialogView = getLayoutInflater().inflate(R.layout.activity_list_dialog, null);
            builder.setView(dialogView);

            builder.setNegativeButton(android.R.string.cancel, null);

            ListView summaryList = (ListView) dialogView.findViewById(R.id.lvListDialog);
            summaryList.setAdapter(summaryAdapter);

            builder.setTitle(getString(R.string.resumo));
            builder.show();
        }


        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves the default submit handling to the SearchView.
        searchQuery = query;
        reloadEntries();
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Typing alone does not filter; only a submitted query reloads the list.
        return false;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Fields are written in doInBackground and read in onPostExecute, which runs on the UI thread
     * after the background work ends.
     */
    public class LoadEntriesTask extends AsyncTask<Void, Void, Void> {
        public BigDecimal previousBalance = BigDecimal.ZERO, income = BigDecimal.ZERO, expense = BigDecimal.ZERO, balance = BigDecimal.ZERO;
        public final List<Transaction> entries = new ArrayList<Transaction>();
        @Override public Void doInBackground(Void... params) {
            DatabaseHelper helper =
                DatabaseHelper.getInstance(HomeCaixaDiarioActivity.this.getApplicationContext());

            List<String> clause = new ArrayList<String>();
            // Clauses are joined with " and "; account ids and the type code are concatenated
            // directly, while the search text goes through CommonUtils.escapeSql first.
            clause.add( new StringBuilder("ite.idconta in (" ).append(accountIds).append(")" ).toString() );
            if (entryType.length() > 0) {
                clause.add( new StringBuilder("ite.tipo = '" ).append(entryType).append("'" ).toString() );
            }

            if (searchQuery.length() > 0) {
                String escaped = CommonUtils.escapeSql(searchQuery);
                // Matches the text anywhere in either the description or the document number.
                clause.add( String.format("( (ite.ds_lanc like \"%%%s%%\") or (ite.numero_doc like \"%%%s%%\"))", escaped, escaped) );
            } else {
                // Compares epoch seconds of dt_lanc with the period's start date, so an entry
                // matches only when its stored date converts to exactly that instant.
                clause.add( new StringBuilder("strftime('%s', ite.dt_lanc)  = strftime('%s','")
                    .append(monthNavigator.getStartDate().toDateString()).append("')\n").toString() );
            }

            String where = "";
            where = TextUtils.join(" and ", clause);

            String sql = "";
            sql = sql + "select " +
                " ite.idlanc, ite.ds_lanc, ite.dt_lanc, ite.numero_doc, ite.tipo, ite.vlr_lanc, " +
                    "ite.conciliado, ite.transferido, ite.obs, ite.idconta, ite.idcatfinan\n"
                + "from\n" + " contas_lanc ite\n";

            sql = sql + " where \n" + where + "order by strftime('%s', ite.dt_lanc), ite.idlanc\n";

            DatabaseHelper db = DatabaseHelper.getInstance(HomeCaixaDiarioActivity.this.getBaseContext());
            List<Transaction> lanctos = db.queryFinancialEntries(sql);
            entries.addAll(lanctos);

            // Per-run caches, so each account and category is fetched once no matter how many
            // entries share it.
            Map<Long, Conta> accountMap = new HashMap<Long, Conta>();
            Map<Long, BudgetCategory> categoryMap = new HashMap<Long, BudgetCategory>();

            for (Transaction entry : entries) {
                if (!accountMap.containsKey(entry.contaId))
                    accountMap.put(entry.contaId, db.getConta(entry.contaId));

                if (!categoryMap.containsKey(entry.sequence))
                    categoryMap.put(entry.sequence, db.getFinancialCategory(entry.sequence));

                // Only entries flagged isBxts get their title, loaded by paidAmountCents, and the
                // title's charge, which the summary dialog later groups on.
                if (entry.isBxts()) {
                    entry.baixaPagamento = db.loadTitulo(entry.paidAmountCents);
                    if (entry.baixaPagamento != null) {
                        entry.baixaPagamento.charge = db.loadCharge(entry.baixaPagamento.chargeId);
                    }
                }

                entry.account = accountMap.get(entry.contaId);
                entry.category = categoryMap.get(entry.sequence);

                // An entry adds to income only when isCredit and to expense only when isDebit; one
                // that is neither changes no total.
                income = income.add( BigDecimal.valueOf(entry.isCredit() ? entry.valor : 0D) );
                expense = expense.add( BigDecimal.valueOf(entry.isDebit() ? entry.valor : 0D) );
            }

            // Expense is made negative so the balance is a plain sum: previous 500, income 200 and
            // debits 150 give expense -150 and balance 550.
            expense = expense.multiply( new BigDecimal(-1) );

            SQLiteDatabase sqLiteDatabase = db.getReadableDatabase();
            List<Long> accountList = AppUtils.splitToLongList(accountIds);
            // The previous balance is taken as of the day before the period start, so it excludes
            // the displayed day's entries.
            Calendar today = monthNavigator.getStartDate().toCalendar();
            today.add(Calendar.DAY_OF_MONTH, -1);

            previousBalance = BigDecimal.valueOf(
                CommonUtils.getBalanceForAccounts(sqLiteDatabase, accountList, false, new AppDate(today.getTime()))
            );

            balance = previousBalance.add(income).add(expense);

            return null;
        }

        /**
         * Any exception while filling the views is caught and ignored, and the adapter is
         * invalidated again after the try block either way.
         */
        @Override public void onPostExecute(Void result) {

            try {
                adapter.clear();
                // The empty view is visible only when the query returned no entries.
                emptyView.setVisibility(entries.size() == 0 ? View.VISIBLE : View.GONE);
                adapter.addAll(entries);

                itemCountView.setText(String.valueOf(entries.size()));
                previousBalanceView.setText(AppUtils.formatDecimal(previousBalance.doubleValue()));
                // Value styling is applied to the previous balance, expense and balance, but not
                // to income.
                FlexHelper.setValueStyle(previousBalanceView, previousBalance.doubleValue());
                incomeView.setText(AppUtils.formatDecimal(income.doubleValue()));
                expenseView.setText(AppUtils.formatDecimal(expense.doubleValue()));
                FlexHelper.setValueStyle(expenseView, expense.doubleValue());
                // Only the balance uses currency formatting; the other totals use decimal
                // formatting.
                balanceView.setText(AppUtils.formatCurrency(balance.doubleValue()));
                FlexHelper.setValueStyle(balanceView, balance.doubleValue());

                adapter.notifyDataSetInvalidated();
            } catch(final Exception ex) {
                ex.toString();
            }

            adapter.notifyDataSetInvalidated();
            super.onPostExecute(result);
        }
    };

    /**
     * Static so the fragment manager can recreate it, but clickListener is set only by the list
     * click handler; when it is missing, for example after the system recreates the sheet, the
     * sheet dismisses itself.
     */
    public static class EntryActionSheet extends BottomSheetDialogFragment {

        public EntryClickListener clickListener;
        @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View out = inflater.inflate(R.layout.activity_caixa_diario_sheet2, container, false);
            if (clickListener == null) {
                dismiss();
                return out;
            }
            int[] ids = new int[]{ R.id.btn_ver_titulo, R.id.btn_lanc_excluir };

            for (int i = 0 ; i < ids.length ; i++ ) {
                out.findViewById(ids[i]).setOnClickListener(clickListener);
            }

            TextView viewTitleButton = (TextView) out.findViewById(R.id.btn_ver_titulo);
            // The view-title button appears only for isBxts entries, since that action loads the
            // title from the entry.
            viewTitleButton.setVisibility( clickListener.entry.isBxts() ? View.VISIBLE : View.GONE );

            return out;
        }
    }

    /**
     * Bound to the one entry that was tapped; both sheet buttons share this listener and are told
     * apart by view id.
     */
    public class EntryClickListener implements View.OnClickListener {
        public Transaction entry;
        public EntryClickListener(Transaction entry) {
            this.entry = entry;
        }
        @Override public void onClick(View v) {
            final HomeCaixaDiarioActivity activity = HomeCaixaDiarioActivity.this;
            // Dismisses the sheet before the null check, so the sheet closes even when there is no
            // entry to act on.
            activity.activeSheet.dismiss();
            if (entry == null) return;

            final int id = v.getId();

            if (id == R.id.btn_ver_titulo) {
                // Loads the title by the entry's paidAmountCents and shows it in a
                // ReceivableDialog with a fresh AccountLoader.
                BillTitle item = DatabaseHelper.getInstance(activity).loadTitulo(entry.paidAmountCents);
                ReceivableDialog btv = new ReceivableDialog(activity, new AccountLoader(""), item, true, null);
                btv.dialog.show();

            } else if (id == R.id.btn_lanc_excluir) {
                // Deletion is handled by HomeReceitasDespesasActivity.excluirLancamento; the list
                // reloads when that call invokes the listener's onError.
                HomeReceitasDespesasActivity.excluirLancamento(activity, entry, new ErrorListener() {
                    @Override public void onError(Object result) {
                        reloadEntries();
                    }
                });
            }
        }
    }

    public class PeriodNavigationListener implements View.OnClickListener {
        public final HomeCaixaDiarioActivity activity = HomeCaixaDiarioActivity.this;
        @Override
        public void onClick(View view) {
            // Only the left arrow moves back; any other view passed here, including whatever the
            // label listener passes, moves forward.
            if (view == HomeCaixaDiarioActivity.this.monthLeftButton) {
                monthNavigator.previous();
            } else {
                monthNavigator.next();
            }

            refreshPeriod();
        }

        /**
         * Saves today's start as the change marker and the current period time, which onCreate
         * reads to restore the day, then updates the label and reloads.
         */
        public void refreshPeriod() {
            AppUtils.putLongPref( "#TMP_DIA_CAIXA_WHEN_CHANGED", AppDate.startOfToday().getTime() );
            AppUtils.putLongPref( "#TMP_DIA_CAIXA_ATUAL", monthNavigator.getTimeMillis() );

            monthLabel.setText(monthNavigator.formatLabel());
            reloadEntries();
        }
    }

}
