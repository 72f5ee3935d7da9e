/*
 * Lists the birthdays that fall in the selected month period, showing at most six in the panel and
 * the number of the rest in a hint. refresh calls FinanceQueries.findBirthdaysBetween on a worker
 * thread with the period's start and end dates and trims the result. It then posts the hint
 * number, the adapter contents and the empty-state view to the UI thread. The details button opens
 * the full birthday list for the same period. update reloads only while the panel is visible and
 * only for notifications that carry no data.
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
import com.lannotro.vendas.drawer.HomeLstAniversariosActivity;
import com.lannotro.vendas.global.R;

import app.sales.ui.BirthdayAdapter;
import app.sales.db.DatabaseHelper;
import app.core.period.MonthPeriod;
import app.util.AppDate;
import app.util.BirthdayDate;
import app.util.FinanceQueries;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class FinanView35Aniversarios extends FinanViewBase
{
    public View addButton;
    public TextView hintNumberText;
    public View showHideButton;
    public View detailsButton;
    /**
     * Created in the constructor before it is attached to listView; refresh replaces its whole
     * contents each time.
     */
    public BirthdayAdapter adapter;
    public ListView listView;
    public View emptyDataView;
    
    public FinanView35Aniversarios(Context context)
    {
        super(context);
    }

    public View.OnClickListener addListener = new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
        }
    };

    public View.OnClickListener showHideListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            FinanView35Aniversarios.this.toggleVisibility();
        }
    };
    
    /**
     * Sends the period as epoch milliseconds under the extra timeinmillis and starts the screen
     * with request code 1, so the result returns to the hosting Activity's onActivityResult. The
     * view's context must be an Activity.
     */
    public View.OnClickListener detailsListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            Activity activity = (Activity) FinanView35Aniversarios.this.getContext();
            MonthPeriod period = FinanView35Aniversarios.this.appSettings.periodHolder.getPeriod();
            
            Intent intent = new Intent(activity, HomeLstAniversariosActivity.class);
            intent.putExtra("timeinmillis", period.getTimeMillis());
            
            ((Activity)FinanView35Aniversarios.this.getContext()).startActivityForResult(intent, 1);
        }
    };


    @Override
    public void refresh()
    {
        super.refresh();
        
        // Captured so the worker thread can post back with runOnUiThread; the panel must live
        // inside an Activity.
        final Activity activity = (Activity) getContext();

        new Thread(new Runnable() {
            @Override
            public void run()
            {
                DatabaseHelper helper = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext());
                FinanView35Aniversarios.this.appSettings.dataHost.getAccountLoader();
                
                MonthPeriod period = FinanView35Aniversarios.this.appSettings.periodHolder.getPeriod();
                
                AppDate startDate = period.getStartDate();
                AppDate endDate = period.getEndDate();
                
                // The query runs on this worker thread, not on the UI thread.
                final List<BirthdayDate> datas = FinanceQueries.findBirthdaysBetween(helper, startDate, endDate);
                
                // PRIMEIROS 6 ITENS
                final ArrayList<BirthdayDate> datas_primeiros_5 = new ArrayList<BirthdayDate>();
                // The loop breaks only once n exceeds 5, so six items (n from 0 to 5) are copied.
                // With 9 birthdays, 6 are shown and count_extra is 3; with 4 birthdays, all are
                // shown and count_extra is 0.
                int n = 0;
                for (BirthdayDate data : datas) {
                    if (n > 5) {
                        break;
                    }
                    datas_primeiros_5.add(data);
                    n++;
                }
                
                final int count_extra = datas.size() - datas_primeiros_5.size();
                
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        // Passes the number of birthdays beyond the shown ones to setHintNumber
                        // from FinanViewBase.
                        FinanView35Aniversarios.this.setHintNumber(FinanView35Aniversarios.this.hintNumberText, count_extra);
                        
                        // The old items are cleared before the new ones are added, so rows from an
                        // earlier period do not remain.
                        FinanView35Aniversarios.this.adapter.clear();
                        FinanView35Aniversarios.this.adapter.addAll(datas_primeiros_5);
                        FinanView35Aniversarios.this.adapter.notifyDataSetChanged();

                        // The empty-state view shows only when the query found no birthday in the
                        // period.
                        FinanView35Aniversarios.this.emptyDataView.setVisibility(datas_primeiros_5.size() == 0 ? View.VISIBLE : View.GONE);
                    }
                });
            }
        }).start();
    }

    /**
     * Ignores notifications while the panel is hidden and any notification that carries a data
     * object; only a notification with no data reloads the list.
     */
    @Override
    public void update(Observable observable, Object data)
    {
        if (!this.isVisible()) {
            return;
        }
        
        if (data != null) {
            return;
        }
        
        this.refresh();
    }

    /**
     * Inflation constructor: sets the viewId, title, iconRes and order fields from FinanViewBase,
     * inflates the layout into this view, then finds and wires the views. The hint and the
     * empty-state view start hidden until the first refresh sets them.
     */
    public FinanView35Aniversarios(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        viewId = 35;
        title = context.getString(R.string.aniversarios);
        iconRes = R.drawable.painel_aniversarios;
        order = 80;
        
        LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        inflater.inflate(R.layout.finan_view_35_aniversarios, this, true);
        
        adapter = new BirthdayAdapter(getContext());
        
        this.addButton = findViewById(R.id.btnAdd);
        this.showHideButton = findViewById(R.id.btnShowHide);
        this.detailsButton = findViewById(R.id.btnDetails); 
        this.hintNumberText = (TextView) findViewById(R.id.txt_hint_number);
        this.hintNumberText.setVisibility(View.GONE);

        this.addButton.setOnClickListener(addListener);
        this.showHideButton.setOnClickListener(showHideListener);
        this.detailsButton.setOnClickListener(detailsListener);
        
        this.emptyDataView = findViewById(R.id.txt_sem_dados);
        this.emptyDataView.setVisibility(View.GONE);
        
        this.listView = (ListView) findViewById(R.id.lv);
        this.listView.setAdapter(adapter);

        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
            }
        });
    }
}
