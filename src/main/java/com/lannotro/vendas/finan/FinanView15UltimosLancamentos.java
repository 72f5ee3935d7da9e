/*
 * Dashboard panel with id 15 that shows the five most recent entries, with a hint for how many
 * more exist. refresh loads the movements on a background thread, attaches each shown entry's
 * account, then fills the adapter and toggles the empty view on the UI thread. Tapping an entry
 * opens a move-or-delete choice whose callbacks get this panel and the dialog. The details button
 * opens the full list for the current group and period, and update refreshes only when visible and
 * given null data.
 */
package com.lannotro.vendas.finan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.drawer.HomeReceitasDespesasActivity;
import com.lannotro.vendas.drawer.UltimosLancamentosActivity;
import com.lannotro.vendas.global.R;

import app.ui2.RecentEntriesAdapter;
import app.sales.db.DatabaseHelper;
import app.sales.db.Transaction;
import app.core.period.AccountLoader;
import app.core.period.DismissCallback;
import app.core.period.MonthPeriod;
import app.core.period.MoveEntryCallbackImpl;
import app.util.FinanceQueries;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class FinanView15UltimosLancamentos extends FinanViewBase
{
    public View showHideButton;
    public TextView hintNumber;
    public OnClickListener showHideListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            toggleVisibility();
        }
    };

    public View detailsButton;
    public OnClickListener detailsListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            final Activity activity = (Activity) getContext();

            // The list activity receives the loader's group and the current period's label, type
            // and time, so it opens on the same period.
            AccountLoader loader = appSettings.dataHost.getAccountLoader();
            MonthPeriod period = appSettings.periodHolder.getPeriod();

            Intent i = new Intent(activity, UltimosLancamentosActivity.class);
            i.putExtra("grupo", loader.groupId);
            i.putExtra("title", period.formatLabel());
            i.putExtra("navmode", period.periodType);
            i.putExtra("timeinmillis", period.getTimeMillis());

            ((Activity) getContext()).startActivityForResult(i, 1);
        }
    };

    public RecentEntriesAdapter adapter;
    public ListView listView;
    public View emptyView;

    public FinanView15UltimosLancamentos(Context context)
    {
        super(context);
    }

    public FinanView15UltimosLancamentos(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        viewId = 15;
        title = context.getString(R.string.ultimos_lancamentos);
        iconRes = R.drawable.painel_ultimos_lanc;
        order = 130;

        // The adapter exists before the layout is inflated and starts with no items.
        adapter = new RecentEntriesAdapter(getContext(), null);

        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.finan_view_15_ultimos_lancamentos, this, true);

        showHideButton = findViewById(R.id.btnShowHide);
        detailsButton = findViewById(R.id.btnDetails);
        hintNumber = findViewById(R.id.txt_hint_number);

        showHideButton.setOnClickListener(showHideListener);
        detailsButton.setOnClickListener(detailsListener);

        // Hidden at first. refresh passes the leftover count to setHintNumber once data arrives.
        hintNumber.setVisibility(View.GONE);

        emptyView = findViewById(R.id.txt_sem_dados);
        listView = findViewById(R.id.lv_parcelas_mes);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
                // A null row is ignored, so no dialog opens.
                final Transaction transaction = adapter.getItem(position);
                if (transaction == null)
                {
                    return;
                }

                // The order of these labels fixes the switch indices: 0 moves the entry, 1 deletes
                // it.
                final String[] operations = {VMApp.resString(R.string.mover_conta_text), VMApp.resString(R.string.excluir)};

                // -1 leaves no choice preselected. Picking an option acts at once, and the dialog
                // is passed to the callback.
                new AlertDialog.Builder(v.getContext()).setTitle(VMApp.resString(R.string.opcoes)).setSingleChoiceItems(operations, -1, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        final Activity activity = (Activity) getContext();

                        switch (which)
                        {
                            case 0://mover
                                // The account picker starts from the entry's current account,
                                // which refresh loaded. The callback gets this panel, the entry
                                // and the dialog.
                                HomeReceitasDespesasActivity.showContaChoiceWithOthers(activity, appSettings.dataHost.getAccountLoader(), transaction.account, new MoveEntryCallbackImpl(FinanView15UltimosLancamentos.this, activity, transaction, dialog));
                                break;

                            case 1: //excluir
                                // Deleting is left to the activity's shared routine. The callback
                                // gets this panel and the dialog.
                                HomeReceitasDespesasActivity.excluirLancamento(activity, transaction, new DismissCallback(FinanView15UltimosLancamentos.this, dialog));
                                break;
                        }
                    }
                }).setNegativeButton(android.R.string.cancel, null).show();
            }
        });
    }

    @Override
    public void updateTitle()
    {
    }

    @Override
    public void refresh()
    {
        super.refresh();

        final Activity activity = (Activity) getContext();

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                DatabaseHelper db = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext());

                List<Transaction> movements = FinanceQueries.listRecentMovements(db, appSettings.dataHost.getAccountLoader(), "");
                final List<Transaction> entries = new ArrayList<Transaction>();

                // Keeps at most the first five movements in the order the query returns them.
                // Example: 12 movements show 5.
                for (int i = 0; i < Math.min(movements.size(), 5); i++)
                {
                    entries.add(movements.get(i));
                }

                // Count of entries left out. In the 12-movement example it is 7, and it is 0
                // whenever there are five or fewer.
                final int remaining = movements.size() - entries.size();

                //Obtem dados de conta para exibição correta
                for (Transaction transaction : entries)
                {
                    // Accounts are looked up only for the shown entries, so the adapter and the
                    // move dialog can read transaction.account.
                    transaction.account = db.getConta(transaction.contaId);
                }

                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        setHintNumber(hintNumber, remaining);
                        adapter.clear();
                        adapter.addAll(entries);
                        adapter.notifyDataSetChanged();
                        // The empty message appears only when no entries are shown.
                        emptyView.setVisibility(entries.size() == 0 ? View.VISIBLE : View.INVISIBLE);
                    }
                });
            }
        }).start();
    }

    @Override
    public void update(Observable observable, Object data)
    {
        // Hidden panels and non-null payloads skip the reload.
        if (!isVisible())
        {
            return;
        }

        if (data != null)
        {
            return;
        }

        refresh();
    }
}
