/*
 * Lists bill titles for a set of accounts and users within one month period, filtered by type and
 * search text, with a signed balance. onCreate reads the intent extras, wires month navigation and
 * does the first load. Every later change goes through reloadItems: previous/next month, search
 * submit and search close. Each of these first changes a filter field on the activity. reloadItems
 * then reads those fields on a worker thread, totals the balance, and swaps list and summary on
 * the UI thread. Tapping a title in the adapter calls onOrderClicked, which opens the company
 * history for that title.
 */
package com.lannotro.vendas.drawer;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.core.period.MonthPeriod;
import app.listener.OrderClickListener;
import app.report.ReloadOpenTitlesListener;
import app.sales.db.BillTitle;
import app.sales.db.DatabaseHelper;
import app.sales.ui.FlexHelper;
import app.dialogs.CompanyHistDialog;
import app.ui2.ContaTituloAdapter;
import app.util.AppUtils;
import app.util.DecimalMath;
import app.util.FinanceQueries;

import java.util.ArrayList;
import java.util.List;

public class FinanTitulosEmAbertoActivity extends AppCompatActivity implements SearchView.OnQueryTextListener, View.OnClickListener, OrderClickListener
{
    /**
     * Parsed from comma-separated extras that default to "0". Both stay null when the intent
     * carries no extras at all.
     */
    public List<Long> contaIds;
    public List<Long> userIds;
    public MonthPeriod periodFilter;
    /**
     * Empty strings are the defaults. statusFilter only picks the wording of the screen title; it
     * is not passed to the query.
     */
    public String typeFilter = "",
            statusFilter = "",
            searchQuery = "";
    public ListView listView;
    public View nextMonthButton, prevMonthButton, emptyView, gradeView;
    public TextView monthText, itemCountText, balanceText;
    public ContaTituloAdapter adapter;
    public PeriodClickListener periodClickListener = new PeriodClickListener();

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.finan_titulos_em_aberto_activity );
        // Without extras, the period is built from 0 millis and nav mode 0.
        long initialMillis = 0;
        int navMode = 0;
        Bundle bundle = this.getIntent().getExtras();
        if ( bundle != null ) {
            this.contaIds = AppUtils.splitToLongList( bundle.getString( "IDCONTA_COMMATEXT", "0" ));
            this.userIds = AppUtils.splitToLongList( bundle.getString( "IDSUSUARIO_COMMATEXT", "0" ));
            String titleGroup = bundle.getString( "grupo", "" );
            initialMillis = bundle.getLong( "timeinmillis", 0 );
            navMode = bundle.getInt( "navmode", 0 );
            this.typeFilter = bundle.getString( "tipo", "" );
            // Only "QT" selects R.string.efetuadas. Any other value, including the "AB" default,
            // selects R.string.pendentes.
            this.statusFilter = bundle.getString( "status", "AB" );
            this.setTitle( String.format( "%s %s %s",
                    getString(R.string.parcelas),
                    getString( this.statusFilter.equals( "QT" ) ? R.string.efetuadas : R.string.pendentes ),
                    titleGroup
            ));
        }
        this.prevMonthButton = findViewById( R.id.img_mes_left );
        this.monthText = findViewById( R.id.txt_mes );
        this.nextMonthButton = findViewById( R.id.img_mes_right );
        // The activity is passed as the adapter's OrderClickListener, which is how row taps reach
        // onOrderClicked.
        this.adapter = new ContaTituloAdapter( this, this );
        this.listView = findViewById( R.id.lvTitulos );
        this.emptyView = findViewById( R.id.llfinan_vazio );
        this.gradeView = findViewById( R.id.llgrade_finan );
        this.itemCountText = findViewById( R.id.txt_nro_itens );
        this.balanceText = findViewById( R.id.txt_vlr_saldo );
        this.listView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
           @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {}
        });
        // The period holds the current month; PeriodClickListener moves it and reloadItems reads
        // its start and end dates.
        this.periodFilter = new MonthPeriod( initialMillis, navMode );
        PeriodClickListener pcl = this.periodClickListener;
        TextView monthLabel = this.monthText;
        View prevButton = this.prevMonthButton;
        View nextButton = this.nextMonthButton;
        // Both arrows share one listener, which tells them apart by comparing the clicked view
        // with prevMonthButton.
        prevButton.setOnClickListener( pcl );
        nextButton.setOnClickListener( pcl );
        monthLabel.setText( this.periodFilter.formatLabel() );
        monthLabel.setOnClickListener( new ReloadOpenTitlesListener( pcl ) );
        reloadItems();
    }

    @Override
    public void onClick( View p1 )
    {}

    @Override
    public void onOrderClicked( Object orderObj )
    {
        // The adapter is expected to hand back BillTitle objects; anything else fails this cast.
        BillTitle bt = (BillTitle)orderObj;
        CompanyHistDialog chd = new CompanyHistDialog( this, bt.companyId, null );
        // The receivable flag of the title sets the dialog's mode.
        chd.withMode( bt.isReceivable() );
        chd.dialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu )
    {
        super.onCreateOptionsMenu( menu );
        getMenuInflater().inflate( R.menu.menu_finan_titulos_em_aberto, menu );
        SearchView searchView = (SearchView)menu.findItem( R.id.search ).getActionView();
        searchView.setQueryHint( VMApp.getResString( R.string.nome_ou_parcela ) );
        searchView.setOnQueryTextListener( this );
        // Closing the search clears the query and reloads. Returning false keeps the SearchView's
        // default close behaviour.
        searchView.setOnCloseListener( new SearchView.OnCloseListener() {
            @Override
            public boolean onClose ()
            {
                FinanTitulosEmAbertoActivity.this.searchQuery = "";
                FinanTitulosEmAbertoActivity.this.reloadItems();
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onQueryTextSubmit( String query )
    {
        // The list reloads only on submit; onQueryTextChange does nothing, so typing alone never
        // filters.
        this.searchQuery = query;
        reloadItems();
        return false;
    }

    @Override
    public boolean onQueryTextChange( String p1 )
    {
        return false;
    }

    /**
     * Reads all filter fields at the time the worker runs, so the last change before the query
     * wins. Several quick reloads can run at once, and each one rewrites the list when it
     * finishes.
     */
    public void reloadItems()
    {
        final FinanTitulosEmAbertoActivity act = this;
        new Thread( new Runnable(){

            @Override
            public void run()
            {
                // The query and the totals run off the main thread; views are only touched inside
                // runOnUiThread.
                DatabaseHelper db = DatabaseHelper.getInstance( VMApp.instance.getApplicationContext() );
                ArrayList<BillTitle> titulos = new ArrayList<>();
                final List<BillTitle> finalTitulos = titulos;
                double total = 0;
                titulos.addAll( FinanceQueries.listTitulosByConta(
                        db,
                        FinanTitulosEmAbertoActivity.this.userIds,
                        FinanTitulosEmAbertoActivity.this.contaIds,
                        FinanTitulosEmAbertoActivity.this.typeFilter,
                        FinanTitulosEmAbertoActivity.this.searchQuery,
                        FinanTitulosEmAbertoActivity.this.periodFilter.getStartDate(),
                        FinanTitulosEmAbertoActivity.this.periodFilter.getEndDate()
                ));
                for( BillTitle item: titulos )
                {
                    // Expenses count negative and everything else positive. For example, a 100.00
                    // receivable plus a 30.00 expense gives 70.00.
                    int mult = item.isExpense() ? -1 : 1;
                    total = DecimalMath.sum( total, item.totalValue * mult );
                }
                // A final copy, so the UI Runnable can capture the total.
                final double totalImutavel = total;
                act.runOnUiThread( new Runnable() {
                        @Override
                        public void run() {
                            // Both panels are hidden first, then exactly one is shown. Any
                            // exception during the update is caught, leaving the screen as the
                            // failure left it.
                            try {
                                FinanTitulosEmAbertoActivity.this.adapter.clear();
                                FinanTitulosEmAbertoActivity.this.emptyView.setVisibility( View.GONE );
                                FinanTitulosEmAbertoActivity.this.gradeView.setVisibility( View.GONE );
                                if ( finalTitulos.size() == 0) {
                                    FinanTitulosEmAbertoActivity.this.emptyView.setVisibility( View.VISIBLE );
                                }
                                else {
                                    FinanTitulosEmAbertoActivity.this.adapter.addAll( finalTitulos );
                                    // The adapter is set again on every non-empty load, after its
                                    // contents are replaced.
                                    FinanTitulosEmAbertoActivity.this.listView.setAdapter( FinanTitulosEmAbertoActivity.this.adapter );
                                    FinanTitulosEmAbertoActivity.this.itemCountText.setText( String.valueOf( finalTitulos.size() ) );
                                    FinanTitulosEmAbertoActivity.this.balanceText.setText( AppUtils.formatCurrency( totalImutavel ) );
                                    FlexHelper.setValueStyle( FinanTitulosEmAbertoActivity.this.balanceText, totalImutavel );
                                    FinanTitulosEmAbertoActivity.this.gradeView.setVisibility( View.VISIBLE );
                                }
                            }catch ( Exception e ){
                                String e2 = e.toString();
                            }
                        }
                    }
                );
            }
        } ).start();
    }

    /**
     * Any clicked view other than prevMonthButton advances the period, so the next arrow moves
     * forward.
     */
    public class PeriodClickListener implements View.OnClickListener
    {
        public final FinanTitulosEmAbertoActivity activity = FinanTitulosEmAbertoActivity.this;
        @Override
        public void onClick( View v )
        {
            if (v == FinanTitulosEmAbertoActivity.this.prevMonthButton) {
                FinanTitulosEmAbertoActivity.this.periodFilter.previous();
            } else {
                FinanTitulosEmAbertoActivity.this.periodFilter.next();
            }
            // The label is updated before the reload, so it shows the new month while the query
            // runs.
            FinanTitulosEmAbertoActivity.this.monthText.setText( FinanTitulosEmAbertoActivity.this.periodFilter.formatLabel() );
            FinanTitulosEmAbertoActivity.this.reloadItems();
        }
    }
}
