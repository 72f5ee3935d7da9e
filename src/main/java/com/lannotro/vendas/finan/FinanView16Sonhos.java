/*
 * Dashboard panel with id 16 that lists the current group's goal accounts, each with its all-time
 * balance. refresh loads them on a background thread and fills the adapter on the UI thread,
 * showing a hint image when the list is empty. The add button opens a goal dialog for a new "SN"
 * account. The sort button opens a reorder dialog whose result is stored as each account's ordem.
 * Both reload the shared account loader before refreshing, and tapping a row opens that goal's
 * entries unless isFree is true.
 */
package com.lannotro.vendas.finan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.dao.Conta;
import com.lannotro.vendas.drawer.HomeSonhosLancActivity;
import com.lannotro.vendas.global.R;

import app.sales.db.DatabaseHelper;
import app.dialogs.AlertBuilder;
import app.dialogs.SortOrderDialog;
import app.listener.ErrorListener;
import app.listener.SaveCallback;
import app.listener.SortCallback;
import app.core.period.AccountLoader;
import app.core.period.MonthPeriod;
import app.sales.ui.ContaAdapter2;
import app.util.FinanceQueries;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class FinanView16Sonhos extends FinanViewBase
{
    public View showHideButton;
    public OnClickListener showHideListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            toggleVisibility();
        }
    };

    public View addButton;
    public OnClickListener addListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {

            final Conta conta = new Conta();
            // The new account is typed "SN" and tied to the loader's current group through
            // motivacao.
            conta.tipoConta = "SN";
            conta.motivacao = appSettings.dataHost.getAccountLoader().grupo;

            HomeSonhosLancActivity.showGoalDialog((Activity) getContext(), getContext().getString(R.string.objetivo), conta, new ErrorListener()
            {
                @Override
                public void onError(Object arg)
                {
                    // The dialog's result comes through onError. The loader is reloaded before the
                    // list is rebuilt.
                    appSettings.dataHost.getAccountLoader().reload();
                    refresh();
                }
            });
        }
    };

    public View sortButton;
    public OnClickListener sortListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            //Verifica se a lista possui elementos
            if (adapter.getCount() == 0)
            {
                Toast.makeText(getContext(), VMApp.resString(R.string.nao_existem_itens_para_ordenar), Toast.LENGTH_LONG).show();
                return;
            }

            //Cria lista com as contas para ordenação
            final List<Conta> ordered = new ArrayList<>();

            //Copia do adaptador para a lista
            for (int x = 0; x < adapter.getCount(); x++)
            {
                // Copies the adapter's rows in display order. The dialog reorders this list in
                // place, and onSort then reads it.
                ordered.add( adapter.getItem(x));
            }

            final SortOrderDialog menu = new SortOrderDialog((Activity) getContext(), ordered, new SortCallback()
            {
                @Override
                public void onSort()
                {
                    //salva ordem no banco
                    final DatabaseHelper db = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext());

                    // Positions are saved starting at 1. Example: three goals in new order A, B, C
                    // get ordem 1, 2, 3. The loop is bounded by the adapter count, which matched
                    // ordered's size when it was copied.
                    for (int i = 0; i < adapter.getCount(); i++)
                    {
                        final Conta conta = ordered.get(i);
                        conta.ordem = i + 1;
                        db.saveConta(conta);
                    }

                    //Aplica update da lista
                    appSettings.dataHost.getAccountLoader().reload();
                    refresh();
                }
            });
            menu.builder.show();
        }
    };

    public ContaAdapter2 adapter;
    public ListView listView;
    public View thisWayImage;

    public FinanView16Sonhos(Context context)
    {
        super(context);
    }

    public FinanView16Sonhos(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        viewId = 16;
        title = context.getString(R.string.objetivos);
        iconRes = R.drawable.painel_sonhos;
        order = 135;

        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.finan_view_16_sonhos, this, true);

        adapter = new ContaAdapter2(context, new SaveCallback()
        {
            @Override
            public void onSaved()
            {
            }
        });

        addButton = findViewById(R.id.btnAddConta);
        sortButton = findViewById(R.id.btnOrdenarContas);
        showHideButton = findViewById(R.id.btnShowHide);
        thisWayImage = findViewById(R.id.img_thisway);
        // Hidden until a refresh finds no goals.
        thisWayImage.setVisibility(View.GONE);

        addButton.setOnClickListener(addListener);
        sortButton.setOnClickListener(sortListener);
        showHideButton.setOnClickListener(showHideListener);

        listView = findViewById(R.id.lvContas);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
                // When isFree is true, tapping shows the AlertBuilder dialog and never opens the
                // goal.
                if (isFree())
                {
                    AlertBuilder builder = new AlertBuilder((Activity) getContext());
                    builder.dialog.show();
                    return;
                }

                Conta contaLanc = adapter.getItem(position);
                if (contaLanc == null)
                {
                    return;
                }

                // The activity receives the goal's id, the group and the period's type and time.
                // It is started for result with request code 99.
                Intent i = new Intent(getContext().getApplicationContext(), HomeSonhosLancActivity.class);
                i.putExtra(Conta.COL_ID_CONTA, contaLanc.id);
                i.putExtra("grupo", dataSource.getAccountLoader().grupo);
                i.putExtra("navmode", viewModel.getPeriod().periodType);
                i.putExtra("timeinmillis", viewModel.getPeriod().getTimeMillis());

                ((Activity) getContext()).startActivityForResult(i, 99);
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

                AccountLoader loader = appSettings.dataHost.getAccountLoader();
                MonthPeriod period = appSettings.periodHolder.getPeriod();

                // Loads only accounts of KIND_DREAMS for the loader's group.
                final List<Conta> accounts = AccountLoader.loadAccounts(loader.grupo, AccountLoader.KIND_DREAMS);

                //calcula o saldo de cada conta
                for (Conta conta : accounts)
                {
                    // Each sum gets a one-id list. Example: an account with id 7 sums over [7]
                    // across all time, not just the current period.
                    final ArrayList<Long> accountIds = new ArrayList<Long>();
                    accountIds.add(conta.id);
                    conta.vlrSaldo = FinanceQueries.sumAllTimeLancamentos(db, accountIds);
                }

                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The hint image appears only when the group has no goals.
                        thisWayImage.setVisibility(accounts.size() == 0 ? View.VISIBLE : View.GONE);

                        adapter.clear();
                        adapter.addAll(accounts);
                        adapter.notifyDataSetChanged();

                        setBlur(listView);
                    }
                });
            }
        }).start();
    }

    @Override
    public void update(Observable observable, Object data)
    {
        // The panel reloads only while visible and for a null payload.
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
