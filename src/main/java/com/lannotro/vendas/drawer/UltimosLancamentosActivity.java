/*
 * Shows recent account entries, filtered by the string passed as the grupo extra and by a
 * description search, and lets the user move an entry to another account or delete it. reloadList
 * reads the entries on a worker thread through FinanceQueries, using entryFilter and query, then
 * replaces the adapter contents on the UI thread. Tapping a row opens RowActionsSheet, whose
 * buttons are wired to a RowClickListener holding that row's entry. Each action calls a static
 * helper on HomeReceitasDespesasActivity, and its completion callback refreshes AccountLoader and
 * reloads the list.
 */
package com.lannotro.vendas.drawer;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import androidx.core.view.ViewCompat;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.dao.Conta;
import com.lannotro.vendas.global.R;


import app.sales.db.DatabaseHelper;
import app.sales.db.Transaction;
import app.listener.ErrorListener;
import app.core.period.AccountLoader;
import app.ui2.RecentEntriesAdapter;
import app.util.FinanceQueries;

import java.util.List;

public class UltimosLancamentosActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {
    public ListView listView;
    public RecentEntriesAdapter adapter;
    /**
     * Current search text, where empty means no description filter; it is set only on submit and
     * cleared when the search view closes.
     */
    public String query = "";
    public AccountLoader entryFilter;
    /**
     * The sheet currently shown; RowClickListener dismisses it before acting.
     */
    public BottomSheetDialogFragment bottomSheet;

    /**
     * Modos de filtro de lista
     */
    public static final int DEFAULT_MODE = 0;

    /**
     * Created for each tapped row and handed to the sheet, so both sheet buttons act on the entry
     * captured here.
     */
    public class RowClickListener implements View.OnClickListener {
        public Transaction entry;

        public RowClickListener(final Transaction lancamento) {
            entry = lancamento;
        }

        @Override
        public void onClick(View view) {
            final Activity context = UltimosLancamentosActivity.this;

            // Dismissed first, so the sheet closes even when the entry is null or the view id
            // matches no case.
            bottomSheet.dismiss();

            if (entry == null) {
                return;
            }

            switch (view.getId()) {
                case R.id.btn_lanan_mover: {
                    // Works in two steps: the account chooser passes the chosen Conta to onError,
                    // which then moves the entry. On completion the list is reloaded, account data
                    // is refreshed, and a toast names the target account.
                    HomeReceitasDespesasActivity.showContaChoiceWithOthers(
                            context, entryFilter, entry.account,
                            new ErrorListener() {
                                @Override
                                public void onError(Object chosenAccount) {
                                    HomeReceitasDespesasActivity.moveLancamento(context, (Conta) chosenAccount, entry, new ErrorListener() {
                                        @Override
                                        public void onError(Object result) {
                                            reloadList();
                                            AccountLoader.refresh();
                                            Toast.makeText(context, VMApp.getFormattedString(R.string.lancamento_movido_para, ((Conta) chosenAccount).nome), Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                            });
                }
                break;
                case R.id.btn_lanc_excluir: {
                    // After deletion the entry is dropped from the adapter at once, and the list
                    // is also reloaded in the background, so the row disappears before the reload
                    // finishes.
                    HomeReceitasDespesasActivity.excluirLancamento(context, entry, new ErrorListener() {
                        @Override
                        public void onError(Object result) {
                            adapter.remove(entry);
                            adapter.notifyDataSetChanged();
                            AccountLoader.refresh();
                            reloadList();
                        }
                    });
                }
                break;
            }
        }
    }

    /**
     * rowListener must be set before the sheet is shown, because onCreateView reads it once to
     * wire both buttons; if it is still null, the buttons get no click handler.
     */
    public static class RowActionsSheet extends BottomSheetDialogFragment {
        public RowClickListener rowListener = null;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(
                    R.layout.activity_ultimos_lancamentos_row_sheet,
                    container, false);

            final int[] ids = new int[]{
                    R.id.btn_lanan_mover,
                    R.id.btn_lanc_excluir
            };

            for (int idbtn : ids) {
                View btn = view.findViewById(idbtn);
                btn.setOnClickListener(rowListener);
            }

            return view;

        }
    }

    /**
     * Recarrega lista
     */
    public void reloadList() {
        // ler banco, obter dados
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DatabaseHelper db = DatabaseHelper.getInstance(getApplicationContext());
                    final List entries = FinanceQueries.listRecentMovements(db, entryFilter, query);
                    // The adapter is changed on the UI thread, since views may be touched only
                    // there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.clear();
                            adapter.addAll(entries);
                            adapter.notifyDataSetInvalidated();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        t.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ultimos_lancamentos_activity);

        // configura toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // muda filtro de conta
        String filtroConta = "";
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The filter comes from the grupo extra, but only when navmode is also present;
            // otherwise it stays empty.
            if (extras.containsKey("navmode")) {
                filtroConta = extras.getString("grupo", "");
            }
        }

        // inicializa o list view
        listView = (ListView) findViewById(R.id.lv);
        ViewCompat.setNestedScrollingEnabled(listView, true);

        // The adapter starts with null data; rows arrive through reloadList.
        adapter = new RecentEntriesAdapter(UltimosLancamentosActivity.this, null);
        listView.setAdapter(adapter);

        // passa callback ao clicar em uma linha
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                final Transaction lancamento = (Transaction) adapterView.getItemAtPosition(i);
                if (lancamento == null) {
                    return;
                }

                final RowClickListener listener = new RowClickListener(lancamento);

                // mostra bottom sheet de operações sobre a linha
                bottomSheet = new RowActionsSheet();
                ((RowActionsSheet) bottomSheet).rowListener = listener;
                bottomSheet.show(UltimosLancamentosActivity.this.getSupportFragmentManager(),
                        bottomSheet.getTag());
            }
        });

        // carrega lista
        this.entryFilter = new AccountLoader(filtroConta);
        reloadList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_ultimos_lancamentos, menu);

        MenuItem itemSearch = menu.findItem(R.id.search);
        SearchView sv = (SearchView) itemSearch.getActionView();
        sv.setQueryHint(VMApp.getResourceString(R.string.descricao));
        sv.setOnQueryTextListener(this);
        // Closing the search clears the text filter and reloads; returning false keeps the
        // SearchView's default close behaviour.
        sv.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                query = "";
                reloadList();
                return false;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        this.query = query;
        reloadList();
        // Returning false lets the SearchView also perform its default submit action after the
        // reload has been started with the submitted text.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Typing does not filter; the list changes only on submit or close.
        return false;
    }
}
