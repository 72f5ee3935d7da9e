/*
 * Shows up to five payment settlements of the selected month in a dashboard panel, with a "+N"
 * hint for those left out and an empty-data label. refresh queries the database on a background
 * thread for the period held by appSettings. It loads the company and account of each shown
 * settlement, then refills the PaymentAdapter on the UI thread. Tapping a row opens settlement
 * actions whose error callback notifies observers, which update turns into a refresh. The details
 * button opens the full list for the same group and period.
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
import android.widget.TextView;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.drawer.FinanPagamentosActivity;
import com.lannotro.vendas.global.R;

import app.sales.db.BillTitle;
import app.sales.db.PaymentSettlement;
import app.sales.db.DatabaseHelper;
import app.listener.OrderClickListener;
import app.listener.ErrorListener;
import app.core.period.MonthPeriod;
import app.core.period.BaixaActions;
import app.core.period.AccountLoader;
import app.ui2.PaymentAdapter;
import app.util.AppDate;
import app.util.FinanceQueries;
import app.dialogs.CompanyHistDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class FinanView8Pagamentos extends FinanViewBase implements OrderClickListener {
    public TextView txtHintNumber;
    public View txtSemDados;
    public View btnShowHide;
    public View btnDetails;
    public ListView lvParcelasMes;

    public FinanView8Pagamentos(Context context) {
        super(context);
    }

    public FinanView8Pagamentos(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewId = 8;
        title = context.getString(R.string.pagamentos_do_mes);
        iconRes = R.drawable.painel_pagamentos;
        order = 85;

        // The adapter is created before inflation and receives this panel as its
        // OrderClickListener.
        adapter = new PaymentAdapter(getContext(), this);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.finan_view_8_pagamentos, this, true);
        btnShowHide = findViewById(R.id.btnShowHide);
        btnDetails = findViewById(R.id.btnDetails);
        txtHintNumber = (TextView) findViewById(R.id.txt_hint_number);
        btnShowHide.setOnClickListener(btnShowHideListener);
        btnDetails.setOnClickListener(btnDetailsListener);
        txtHintNumber.setVisibility(View.GONE);

        txtSemDados = findViewById(R.id.txt_sem_dados);
        lvParcelasMes = (ListView) findViewById(R.id.lv_parcelas_mes);
        lvParcelasMes.setAdapter(adapter);
        lvParcelasMes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PaymentSettlement settlement = ((PaymentSettlement) parent.getItemAtPosition(position));
                if (settlement == null)
                    return;
                // The actions dialog uses the account loader of the base class dataSource; its
                // error callback notifies observers with no argument, which update treats as a
                // refresh request.
                BaixaActions options = new BaixaActions(getContext(), dataSource.getAccountLoader(), settlement, new ErrorListener() {
                    @Override
                    public void onError(Object original) {
                        appSettings.notifier.notifyObservers();
                    }
                });
                options.show();
            }
        });
    }

    public PaymentAdapter adapter;

    public View.OnClickListener btnShowHideListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            toggleVisibility();
        }
    };

    public View.OnClickListener btnDetailsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Activity context = (Activity) getContext();
            AccountLoader dataSource = appSettings.dataHost.getAccountLoader();
            MonthPeriod period = appSettings.periodHolder.getPeriod();
            // The extras carry the account group, the period label, its period type and its time
            // in millis; request code 1 identifies the result to the hosting Activity.
            Intent i = new Intent(context, FinanPagamentosActivity.class);
            i.putExtra("grupo", dataSource.grupo);
            i.putExtra("title", period.formatLabel());
            i.putExtra("navmode", period.periodType);
            i.putExtra("timeinmillis", period.getTimeMillis());
            ((Activity) getContext()).startActivityForResult(i, 1);
        }
    };

    /**
     * order must be a BillTitle, or the cast throws ClassCastException.
     */
    @Override
    public void onOrderClicked(Object order) {
        BillTitle baixaCache = (BillTitle) order;
        // Opens the company history dialog for the clicked title's company, with the mode chosen
        // by whether the title is receivable.
        CompanyHistDialog dialog = new CompanyHistDialog((Activity) getContext(), baixaCache.companyId, null);
        dialog.withMode(baixaCache.isReceivable());
        dialog.dialog.show();
    }

    /**
     * Each call starts a new thread, and each thread ends by clearing and refilling the adapter,
     * so when calls overlap the last thread to finish decides what is shown.
     */
    @Override
    public void refresh() {
        super.refresh();

        final Activity activity = (Activity) getContext();

        new Thread(new Runnable() {
            @Override
            public void run() {
                final DatabaseHelper db = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext());
                AccountLoader dataSource = appSettings.dataHost.getAccountLoader();
                MonthPeriod period = appSettings.periodHolder.getPeriod();
                AppDate beginningDate = period.getStartDate();
                AppDate endingDate = period.getEndDate();
                // Lists settlements between the period's start and end dates for the loader's user
                // ids and account ids.
                final List<PaymentSettlement> baixas = FinanceQueries.listBaixas(db, dataSource.getUserIds(), dataSource.getAccountIds(), "", beginningDate, endingDate, "");
                final List<PaymentSettlement> part = new ArrayList<>();
                // Keeps at most the first five in query order: with 12 results, part holds items 0
                // to 4.
                for (int i = 0; i < Math.min(baixas.size(), 5); i++) {
                    part.add(baixas.get(i));
                }
                //Supply related records
                for (PaymentSettlement baixaCache : part) {
                    // Company and account are loaded only for the kept items, still on the worker
                    // thread, so no database call runs on the UI thread.
                    baixaCache.relatedRecord = db.getEmpresa(baixaCache.companyId);
                    baixaCache.account = db.getConta(baixaCache.accountId);
                }
                // With 12 results, hiddenCount is 12 - 5 = 7 and the hint reads "+7"; with 5 or
                // fewer it is 0 and setHintNumber hides the hint.
                final int hiddenCount = baixas.size() - part.size();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setHintNumber(txtHintNumber, hiddenCount);
                        adapter.clear();
                        adapter.addAll(part);
                        adapter.notifyDataSetChanged();
                        // Emptiness is judged from the full result, which matches part being empty
                        // because part takes the first items.
                        txtSemDados.setVisibility(baixas.size() == 0 ? View.VISIBLE : View.INVISIBLE);
                    }
                });
            }
        }).start();
    }

    /**
     * Ignores notifications while hidden or when a payload is present; a null payload, such as the
     * one sent from the settlement error callback, reloads the list.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (!isVisible())
            return;
        if (data != null)
            return;
        refresh();
    }
}
