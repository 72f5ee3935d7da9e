/*
 * Shows one period's income or expense entries, lets the user step between periods, search by
 * description, export the loaded rows as a spreadsheet, and act on one entry from a bottom sheet
 * (move, edit, delete, reverse, view installments or payments, settle). onCreate reads the launch
 * extras, builds the adapter, AccountLoader and MonthPeriod, then calls reloadLancamentos, which
 * hands the period's start and end dates to a ReceitasDespesasUpdater on a new thread. Tapping a
 * row opens a LancamentoSheet whose buttons go to a LancamentoClickListener; most actions finish
 * through an ErrorListener callback that clears the AccountLoader cache and reloads. The static
 * helpers treat pending entries as single rows and other entries through their BillTitle. A
 * receiver registered in onResume and removed in onPause reloads the list when a broadcast named
 * after this class arrives.
 */
package com.lannotro.vendas.drawer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;

import app.common.CommonUtils;
import com.github.mikephil.charting.charts.LineChart;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.dao.Conta;
import com.lannotro.vendas.global.R;

import app.ui2.ReceitaDespesaAdapter;

import app.sales.db.BillTitle;
import app.sales.db.DatabaseHelper;
import app.sales.db.PaymentSettlement;
import app.sales.db.Transaction;

import app.listener.BooleanCallback;
import app.listener.ConfirmCallback;
import app.listener.DreamCallback;
import app.listener.ErrorListener;
import app.listener.ItemSaveCallback;
import app.listener.OrderClickListener;
import app.listener.ReportSource;

import app.report.CloseMenuClickListener;
import app.report.ConfirmActionListener;
import app.report.ContaSelectListener;
import app.report.ReceitasDespesasUpdater;

import app.core.period.AccountLoader;
import app.core.period.BroadcastSender;
import app.core.period.MonthPeriod;

import app.util.AppDate;
import app.util.AppUtils;
import app.util.FileConstants;

import app.dialogs.BaixaTituloDialog;
import app.dialogs.CompanyHistDialog;
import app.dialogs.ConfirmCheckDialog;
import app.dialogs.ContaLancamentoDialog;
import app.dialogs.InstallmentsDialog;
import app.dialogs.PaymentsDialog;
import app.dialogs.ReceivableDialog;
import app.dialogs.RecurrenceTitleDialog;
import app.dialogs.ShareOptionsDialog;

import app.export.order.AccountEntryReport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HomeReceitasDespesasActivity 
extends AppCompatActivity implements SearchView.OnQueryTextListener, OrderClickListener{

	/**
	 * Current period; the arrows call previous/next on it, and its start and end dates bound every
	 * reload.
	 */
	public MonthPeriod periodo;
	/**
	 * Built from the "grupo" extra; supplies the account lists for the move pickers and its tipo
	 * appears in the export title.
	 */
	public AccountLoader contas;
	/**
	 * Read from the RECEITA_DESPESA extra with "R" as default; exportarExcel maps "R" to the
	 * receitas label, any other non-empty value to despesas, and "" to no label.
	 */
	public String tipo;
	public ReceitaDespesaAdapter adapter;
	public ListView listView;
	public TextView monthText;
	public View monthLeft;
	public View monthRight;
	public static final int NO_POSITION = 0;
	/**
	 * Kept so MenuClickListener can dismiss the sheet before acting.
	 */
	public BottomSheetDialogFragment menuSheet;
	public Map<Long, Conta> contasById = new LinkedHashMap<Long, Conta>(); 
	/**
	 * Set by a submitted search and reset to "" when the search view closes; each change is
	 * followed by a reload.
	 */
	public String query = "";
	/**
	 * One instance serves both arrows; its onClick tells them apart by comparing the clicked view
	 * with monthLeft.
	 */
	public PeriodoNavListener navListener = new PeriodoNavListener();
    /**
     * Set just before the entry sheet is shown, so LancamentoClickListener can dismiss whichever
     * sheet is open.
     */
    public BottomSheetDialogFragment lancamentoSheet;
    public LineChart chart;

    @Override
    public void onCreate( final Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.receitas_despesas_activity );
        
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
        
		// Defaults used when there are no extras or no "navmode" key: empty group, time 0 and mode
		// 0 passed to AccountLoader and MonthPeriod.
		String grupo = "";
		long timeinmillis = 0;
		int navmode = 0;
		
		Bundle extras = getIntent().getExtras();  		
		if (extras != null) { 			
			tipo = extras.getString( "RECEITA_DESPESA", "R" );
			// grupo and timeinmillis are read only when "navmode" is present; otherwise all three
			// keep their defaults.
			if(extras.containsKey("navmode")) {
				grupo = extras.getString( "grupo", "" );
				navmode = extras.getInt("navmode", 0 );
				timeinmillis = extras.getLong("timeinmillis", 0);
			}
		}
		
		listView = (ListView) findViewById( R.id.lvLanctos );
		chart = (LineChart) findViewById( R.id.chart1 );
		monthLeft = findViewById( R.id.img_mes_left );
		monthText = (TextView) findViewById( R.id.txt_mes );
		monthRight = findViewById( R.id.img_mes_right );
		ViewCompat.setNestedScrollingEnabled(listView, true);
		
		adapter = new ReceitaDespesaAdapter( this, null, this );
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks that resolve to no Transaction are ignored, so no sheet opens without an
                // entry.
                Transaction item = (Transaction)parent.getItemAtPosition(position);
                if ( item == null ) return;

                LancamentoSheet sheet = new LancamentoSheet();
                // The listener must be assigned before show(), because
                // LancamentoSheet.onCreateView reads it to bind buttons and set their visibility.
                sheet.listener = new LancamentoClickListener( item );
                HomeReceitasDespesasActivity.this.lancamentoSheet = sheet;
                sheet.show( getSupportFragmentManager(), lancamentoSheet.getTag() );
			}		      
		});
	    
		this.contas = new AccountLoader( grupo );		
		periodo = new MonthPeriod( timeinmillis, navmode );
		
		monthLeft.setOnClickListener( navListener );
		monthRight.setOnClickListener( navListener );
		monthText.setText( periodo.formatLabel() );
		// The month label routes through CloseMenuClickListener wrapping the same navigation
		// listener as the arrows.
		monthText.setOnClickListener(new CloseMenuClickListener( navListener ));
		// First load of the period chosen from the extras.
		reloadLancamentos();
	}	

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	super.onCreateOptionsMenu( menu );
        getMenuInflater().inflate(R.menu.menu_receitas_despesas, menu );
        
    	MenuItem searchItem = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint( VMApp.getResString( R.string.descricao ) );
        searchView.setOnQueryTextListener( this );
        // Closing the search drops the filter text and reloads; returning false keeps the
        // SearchView's default close handling.
        searchView.setOnCloseListener( new SearchView.OnCloseListener () {

            @Override
            public boolean onClose() {
            	query = "";
                reloadLancamentos();
                return false;
            }
        });
        return true;
    }

    @Override
    public void onPause() {
    	// Unregistered here and registered again in onResume, so broadcasts only trigger reloads
    	// while the screen is in the foreground.
    	BroadcastSender.getInstance( this ).unregisterReceiver( periodoReceiver );
        super.onPause();
    }

    @Override
    public void onResume() {
    	super.onResume();
    	// The filter's action is the class's simple name, so only broadcasts sent with that exact
    	// action reach periodoReceiver.
    	BroadcastSender.getInstance( this ).registerReceiver( periodoReceiver,
    			new IntentFilter( HomeReceitasDespesasActivity.class.getSimpleName() ));
    }

    @Override
    public boolean onQueryTextSubmit( final String query ) {
        // Only a submitted search changes the query; onQueryTextChange returns false without
        // filtering, so typing alone reloads nothing.
        this.query = query;
    	reloadLancamentos();
        return false;
    }

    @Override
    public boolean onQueryTextChange( final String newText ) {
        return false;
    }

    public void reloadLancamentos(){
    	// loads the entries of the current period in the background
    	AppDate updateDate = periodo.getStartDate();
    	// Each call starts its own thread, so repeated navigation can leave several loads running
    	// at once.
    	AppDate maxDate = periodo.getEndDate();
    	
        new Thread( new ReceitasDespesasUpdater( this, updateDate, maxDate, this ) ).start();
    }
    
    public final BroadcastReceiver periodoReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d( "profileHelper", intent.getAction() );
			// Broadcasts arriving before the account loader exists are dropped without reloading.
			if ( contas == null ) return;
            BroadcastSender.getInstance( context ).log( intent.getAction() );
			reloadLancamentos();
		}
	};

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        int id = item.getItemId();
        // Only the accounts menu item is handled; the method returns true for every item,
        // consuming it.
        if(id==R.id.action_menu_contas) {
            MenuSheet sheet = new MenuSheet();
            sheet.listener = new MenuClickListener( null );
            menuSheet = sheet;
            sheet.show( getSupportFragmentManager(), menuSheet.getTag() );
        }
        return true;
    }

    public class PeriodoNavListener implements View.OnClickListener{
        public final HomeReceitasDespesasActivity activity = HomeReceitasDespesasActivity.this;

		/**
		 * Saves the period's time and type to preferences, then refreshes the label and reloads;
		 * called after every arrow click.
		 */
		public void updatePeriodo(){
			AppUtils.putLongPref( "timeinmillis", periodo.getTimeMillis() );
			AppUtils.putIntPrefAppContext( "navmode", periodo.periodType );
			monthText.setText( periodo.formatLabel() );
			reloadLancamentos();
		}
		
		@Override
		public void onClick(View v) {
			// Any view other than monthLeft advances the period, monthRight included.
			if( v == monthLeft ){
				periodo.previous();
			}else{
				periodo.next();
			}
			updatePeriodo();
		}
	}
    
    public class MenuClickListener implements View.OnClickListener{

    	public MenuClickListener( Conta conta ) {
    	}

    	@Override
        public void onClick(View v) {
            // The sheet is dismissed first, whichever button was pressed.
            menuSheet.dismiss();
    		int id = v.getId();
    		if( id == R.id.btn_exportar_excel ){
    			// Exports exactly the rows the adapter holds at this moment, copied into a new
    			// list in display order.
    			List<Transaction> all = new ArrayList<Transaction>();
    			for ( int i = 0; i < adapter.getCount(); i++ )
    				all.add( adapter.getItem( i ) );
    			exportarExcel( HomeReceitasDespesasActivity.this, tipo, periodo, contas, all );
    		}
    	}    	
    }
    
    public static class MenuSheet extends BottomSheetDialogFragment{

        public MenuClickListener listener;

        @Override
        public View onCreateView(LayoutInflater inflater,
                                 ViewGroup container, Bundle savedInstanceState) {

            View contentView = inflater.inflate(R.layout.activity_recetas_despesas_sheet, container, false);
            int[] resIds = new int[]{
                    R.id.btn_exportar_excel,
            };
            // Every button id in resIds receives the same listener, which must be set on the sheet
            // before its view is created.
            for ( int i = 0; i < resIds.length; i++ ){
                contentView.findViewById( resIds[i] ).setOnClickListener( listener );
            }
            return contentView;
        }
    }

    public static void exportarExcel( final Context context, final String tipo, final MonthPeriod periodo,
    	final AccountLoader contas, final List<Transaction> lancamentos ){
    	
    	 ShareOptionsDialog dialog = new ShareOptionsDialog( (Activity) context, new ReportSource() {
 			
 			@Override
 			public File getSpreadsheet() {
 				// On any exception the stack trace is printed and the returned file may be null
 				// (creation failed) or a file the report did not finish writing.
 				File file = null;
 				try {
 					file = File.createTempFile( getFileName(), FileConstants.DOT_XLS, AppUtils.getSharedDir() );
 					new AccountEntryReport( lancamentos, file, getTitle() ).writeFile();
 				} catch (Exception e) {
 					e.printStackTrace();
 				}
 				return file;
 			}

 			@Override
 			public String getTitle() {
 				// Joins type label, period short label and loader tipo with spaces, then
 				// uppercases; with tipo "" the result starts with a space, e.g. " <period>
 				// <tipo>".
 				return String.format( "%s %s %s", ( tipo.equals( "" ) ? "" : tipo.equals( "R" ) ? context.getString( R.string.receitas ) : context.getString( R.string.despesas ) ), periodo.shortLabel(), contas.tipo ).toUpperCase();
 			}

 			@Override
 			public String getFileName() {
 				// Used as the temp-file prefix; File.createTempFile appends a generated number and
 				// then the DOT_XLS suffix.
 				return AppUtils.sanitizeFileName( getTitle() ) + "_";
 			}

 			@Override
 			public StringBuilder getText() {
 				// This source yields only a spreadsheet; text and PDF both return null.
 				return null;
 			}

 			@Override
 			public ByteArrayOutputStream getPdf() {
 				return null;
 			}
 		});
    	 // option flags of the share dialog
    	 dialog.options = 96;
    	 dialog.showOptions();
    }

    public class LancamentoClickListener implements View.OnClickListener{
    	
    	public Transaction lancamento;
    	
		public LancamentoClickListener( final Transaction lancamento ) {
			super();
			this.lancamento = lancamento;
		}

		@Override
		public void onClick( View v ) {
			
			final Activity host = HomeReceitasDespesasActivity.this;
            // The sheet closes before the null check, so a tap always dismisses it even when there
            // is no entry.
            lancamentoSheet.dismiss();

            final Transaction item = lancamento;
			if ( item == null ) return;
			
			switch( v.getId() ){
            case R.id.btn_lanan_mover:
				// Shared completion for both move paths: it casts its argument to Conta, so every
				// caller must pass the target account, whose name appears in the toast.
				ErrorListener error = new ErrorListener() {	
					@Override
					public void onError( Object o ) {
						adapter.notifyDataSetInvalidated();
						listView.invalidateViews();
						reloadLancamentos();
						AccountLoader.clearCache();
						Toast.makeText( host, VMApp.getFormattedString( R.string.lancamento_movido_para, ( ( Conta ) o ).nome ), Toast.LENGTH_LONG ).show();
					}
				};
				
				// The picker leaves out the entry's current account; an entry with a settlement
				// title first gets the move-title confirmation, whose sender flag becomes
				// moveTitulo's hasFixed, while others go to moveLancamento.
				showContaChoiceWithOthers( host, contas, item.account, new ErrorListener() {	
					@Override
					public void onError( Object o ) {
						if ( item.hasBaixa() )
							moverTitulo( host, item.baixa, new ConfirmCallback() {
								
								@Override
								public void onConfirm( Boolean sender, Boolean checkBoxVal ) {
									moveTitulo( ( Conta ) o, item.baixa, sender, error );
								}
							});
						else
							moveLancamento( host, ( Conta ) o, lancamento, error );
					}
				});
				break;
            case R.id.btn_lanc_excluir:
				excluirLancamento( host, item, new ErrorListener() {
					@Override
					public void onError( Object o ) {
						// The row is removed from the adapter at once, then the cache is cleared
						// and the list reloaded from storage.
						adapter.remove( item );
						adapter.notifyDataSetChanged();
						AccountLoader.clearCache();
						reloadLancamentos();
					}
				});
				break;
			// Payments, installments and pay all use item.baixa; LancamentoSheet shows these
			// buttons only when the entry has one.
			case R.id.btn_pagamentos:
				new PaymentsDialog( host, item.baixa ).dialog.show();
				break;
			case R.id.btn_parcelas:
				new InstallmentsDialog( host, item.baixa ).dialog.show();
				break;
			case R.id.btn_pagar:
				new BaixaTituloDialog( host, item.baixa.titleRowId, contas, periodo, new ErrorListener() {
					@Override
					public void onError( Object o ) {
						AccountLoader.clearCache();
						reloadLancamentos();
					}
				}).dialog.show();
				break;
            case R.id.btn_lanan_alterar:
				final ErrorListener refresh = new ErrorListener() {
					@Override
					public void onError( Object o ) {
						reloadLancamentos();
						AccountLoader.clearCache();
					}
				};
				
				// A pending entry is edited through a copy from item.copy(), not the row held by
				// the adapter; otherwise the title is reloaded from the database by titleRowId,
				// and both paths reload after saving.
				if ( item.isPending() ){
					final Transaction pending = item.copy();
					new ContaLancamentoDialog( host, pending, new DreamCallback() {					
						@Override
						public void onSaved( Transaction sender) {
							refresh.onError( null );
						}
					}).show();
				} else {
					DatabaseHelper db = DatabaseHelper.getInstance( v.getContext() );
					new ReceivableDialog( host, contas, db.loadTitulo( item.baixa.titleRowId ), false, new ItemSaveCallback() {					
						@Override
						public void onSaved( BillTitle title ) {
							refresh.onError( null );
						}
					}).dialog.show();
				}				
				break;
            case R.id.btn_lanc_lancar_estornar:
				// Reversal only applies to pending entries; for any other entry this button does
				// nothing.
				if( item.isPending() ){
					// A "BXTS" entry comes from a title settlement and must be undone by
					// cancelling that settlement; of the rest, only "AV" entries may be reversed.
					if ( item.codigoTipo.equals( "BXTS" )){
						AppUtils.showMessage( host, VMApp.getResString( R.string.este_lancamento_foi_originado_de_uma_baixa_de_titulo_cancele_a_baixa_do_titulo_que_sera_estornado_automaticamente ) );
						return;
					} else if( !item.codigoTipo.equals( "AV" ) ){
						AppUtils.showMessage( host, VMApp.getResString( R.string.somente_e_possivel_estornar_lancamentos_avulsos_processo_cancelado ) );
						return;
					}
					
					Transaction pending = DatabaseHelper.getInstance( HomeReceitasDespesasActivity.this.getApplicationContext() ).createReversal( item );
					// The reversal returned by createReversal is shown at once, then the list is
					// reloaded from storage.
					adapter.add( pending );
					adapter.notifyDataSetInvalidated();
					listView.invalidateViews();
					AccountLoader.clearCache();
					reloadLancamentos();
				}
				break;	
			}
		}    	
    }

    @Override
    public void onOrderClicked(Object sender) {
        // The sender is cast to BillTitle, so the adapter must pass a title; the history dialog
        // opens in receivable or payable mode to match it.
        BillTitle titulo = (BillTitle) sender;
        CompanyHistDialog dialog = new CompanyHistDialog( this, titulo.companyId, null );
        dialog.withMode( titulo.isReceivable() );
        dialog.dialog.show();
    }

    public static class LancamentoSheet extends BottomSheetDialogFragment{

        public LancamentoClickListener listener;

        @Override
        public View onCreateView( android.view.LayoutInflater inflater, ViewGroup container, android.os.Bundle savedInstanceState ) {
            View lancamentoSheet = inflater.inflate( R.layout.activity_conta_lanc_navegacao_sheet2, container, false );
            // Without a listener no button can be bound, so the sheet dismisses itself and returns
            // the unbound view.
            if( listener == null ){
                dismiss();
                return lancamentoSheet;
            }

            int[] resIds = new int[]{
                    R.id.btn_lanan_mover,
                    R.id.btn_lanan_alterar,
                    R.id.btn_lanc_excluir,
                    R.id.btn_parcelas,
                    R.id.btn_pagamentos,
                    R.id.btn_pagar,
                    R.id.btn_lanc_lancar_estornar,
            };

            for( int i = 0; i < resIds.length; i++ ){
                lancamentoSheet.findViewById( resIds[i] ).setOnClickListener( listener );
            }

            // Installments need both a settlement title and payments on it; pay and payments need
            // only the title.
            lancamentoSheet.findViewById( R.id.btn_parcelas ).setVisibility( listener.lancamento.hasBaixa() && listener.lancamento.baixa.hasPayments() ? View.VISIBLE : View.GONE );
            lancamentoSheet.findViewById( R.id.btn_pagar ).setVisibility( listener.lancamento.hasBaixa() ? View.VISIBLE : View.GONE );
            lancamentoSheet.findViewById( R.id.btn_pagamentos ).setVisibility( listener.lancamento.hasBaixa() ? View.VISIBLE : View.GONE );

            return lancamentoSheet;
        }
    }

	/**
	 * Removes the selected account from the caller's list by id, then lists the rest: id 0 shows
	 * the name alone, others "nome (motivacao)". For ids [3, 5, 0] with 5 selected, the list
	 * becomes [3, 0]. selectedItem must not be null.
	 */
	public static void showContaPicker( final Activity activity, final List<Conta> contas,
                                        final Conta selectedItem, final ErrorListener listener ){
		int index = -1;
		for ( int i = 0; i < contas.size(); i++ ) 
			if ( selectedItem.id == contas.get( i ).id ) {
				index = i;
				break;
			}
		
		if ( index > -1 ) 
			contas.remove( index );
		
		String[] items = new String[contas.size()];
		for ( int i = 0; i < contas.size(); i++ )
			items[i] = ( contas.get( i ).id == 0 ) ? contas.get( i ).nome :
				String.format( "%s (%s)", contas.get( i ).nome, contas.get( i ).motivacao );
		
		new AlertDialog.Builder( activity )
		.setTitle( VMApp.getResString( R.string.selecionar_conta ) )
		.setSingleChoiceItems( items, -1, new ContaSelectListener( contas, listener ))
		.setNegativeButton( android.R.string.cancel, null ).show();	
	}

    public static void showContaChoiceWithOthers( final Activity activity, final AccountLoader contas,
                                                  final Conta selectedItem, final ErrorListener listener ){
        // Appends a "other accounts" entry built with new Conta(); if its id is 0, showContaChoice
        // treats picking it as a request for the second-level list.
        List<Conta> contaList = contas.getAllContas();
        Conta conta = new Conta();
        conta.nome = activity.getString( R.string.outras_contas );
        contaList.add( conta );
        showContaChoice( activity, contas, selectedItem, contaList, listener );
    }

	public static void showContaChoice( final Activity activity, final AccountLoader loader, final Conta selectedItem,
                                        final List<Conta> items, final ErrorListener listener ) {

		// As in showContaPicker, the current account is removed from the given list so it cannot
		// be chosen as the target.
		int index = -1;
		for ( int i = 0; i < items.size(); i++ ) 
			if ( selectedItem.id == items.get( i ).id ) {
				index = i;
				break;
			}
		
		if ( index > -1 ) 
			items.remove( index );
		
		String[] options = new String[items.size()];
		for ( int i = 0; i < items.size(); i++ )
			options[i] = ( items.get( i ).id == 0 ) ? items.get( i ).nome :
				String.format( "%s (%s)", items.get( i ).nome, items.get( i ).motivacao );

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick( DialogInterface dialog, int which ) {

                Conta item = items.get( which );
                // The id-0 entry opens a new chooser listing the loader's accounts of its own
                // tipo, again minus the current one; an empty list shows a toast instead.
                if ( item.id == 0 ) {
                    List<Conta> contas = loader.getContasByTipo( loader.tipo );
                    if ( contas.size() == 0 )
                        Toast.makeText( activity, VMApp.getResString( R.string.deve_existir_no_minimo_duas_contas_cadastradas_para_ser_possivel_realizar_a_operacao_processo_cancelado ), Toast.LENGTH_LONG ).show();
                    else
                        showContaChoice( activity, loader, selectedItem, contas, listener );

                    dialog.dismiss();
                } else if ( listener != null )
                    listener.onError( item );

                dialog.dismiss();
            }
        };

        new AlertDialog.Builder( activity )
        .setTitle( VMApp.getResString( R.string.mover_para ) )
        .setSingleChoiceItems( options, -1, dialogClickListener )
        .setNegativeButton( android.R.string.cancel, null ).show();
    }
	
	
    public static void excluirLancamento( final Activity activity, final Transaction lancamento,
                                          final ErrorListener listener ){
		final DatabaseHelper db = DatabaseHelper.getInstance( activity.getApplicationContext() );
		
		// Pending entries are deleted as single rows (with a settlement path for BXTS); any other
		// entry deletes its whole title via excluirTitulo and removeTitulo.
		if ( lancamento.isPending() ){
			if( lancamento.isBxts() ){
				final BillTitle titulo = db.loadTitulo( lancamento.paidAmountCents );
				// When no title is found the entry is deleted directly and the listener notified,
				// with no confirmation dialog.
				if ( titulo == null ){
					DatabaseHelper.getInstance( VMApp.instance.getApplicationContext() )
					.deleteFinancialEntry( lancamento );
					listener.onError( lancamento );
					return;
				}				
				
				final BooleanCallback resultHandler = new BooleanCallback() {
					
					@Override
					public void onResult( Boolean useRecurrence ) {
						// The entry's updatedTime is the key used to find the settlement; its
						// links are deleted before the settlement itself, and the listener
						// receives the settlement rather than the entry.
						long key = lancamento.updatedTime;
						DatabaseHelper db = DatabaseHelper.getInstance( VMApp.instance.getApplicationContext() );
						PaymentSettlement baixa = db.findBaixa( key );

                        CommonUtils.deleteBaixaLinks( db, key );
                        db.removeBaixa( baixa );
						listener.onError( baixa );
					}
				};

				// If the title has any settlements, submit starts disabled and the confirm check
				// box is shown and required.
				boolean hasPayments = DatabaseHelper.getInstance( activity )
						.getBaixas( titulo.titleRowId ).size() > 0;

				ConfirmCheckDialog dialog = new ConfirmCheckDialog( activity );
				dialog.messageView.setText( VMApp.getResString( R.string.excluir_pagamento ) );
				dialog.checkBox.setText( VMApp.getResString( R.string.confirmar ) );
				dialog.setSubmitEnabled( !hasPayments );
				dialog.submitButton.setText( VMApp.getResString( R.string.excluir ) );
				dialog.setCheckVisible( hasPayments );
				dialog.setRequireCheck( hasPayments );
				dialog.submitCallback = resultHandler;
				dialog.dialog.show();
			}else{				
				final ErrorListener resultHandler = new ErrorListener() {
					
					@Override
					public void onError( Object o ) {
						DatabaseHelper.getInstance( VMApp.instance.getApplicationContext() )
						.deleteFinancialEntry( lancamento );
						listener.onError( lancamento );
					}
				};
				
				// Plain entries get an OK/Cancel dialog; ConfirmActionListener runs resultHandler,
				// which deletes the entry and then notifies the listener.
				new AlertDialog.Builder( activity )
				.setTitle( activity.getString( R.string.excluir_lancamento ) )
				.setMessage( activity.getString( R.string.deseja_excluir_o_lancamento ) ).
				setPositiveButton( activity.getString( android.R.string.ok ), new ConfirmActionListener( resultHandler, lancamento ) )
				.setNegativeButton( android.R.string.cancel, null ).show();
			}			
		}else{			
			BillTitle titulo = lancamento.baixa;
			
			excluirTitulo( activity, titulo, new ConfirmCallback() {
				
				@Override
				public void onConfirm( Boolean sender, Boolean checkBoxVal ) {
					// The dialog's sender flag becomes removeTitulo's hasFixed, choosing between
					// the whole series and this title.
					removeTitulo( lancamento.baixa, sender, listener );
				}
			});
		}
	}
    
    public static void excluirTitulo( final Activity activity, final BillTitle titulo,
    		final ConfirmCallback listener ){
    	
		String mensagemPrincipal = VMApp.getResString( R.string.excluir_o_titulo );
		String mensagemOpcao = VMApp.getResString( R.string.excluir_os_pagamentos );
		String label = VMApp.getResString( R.string.excluir );
		
		// The option is enabled when getBaixas returns at least one settlement for the title.
		int recurrenceNum = DatabaseHelper.getInstance( activity )
				.getBaixas( titulo.titleRowId ).size();
		
		showTituloDialog( activity, titulo, mensagemPrincipal, mensagemOpcao, label,
				recurrenceNum > 0, listener );
    }

	public static void moverTitulo( final Activity activity, final BillTitle titulo,
									final ConfirmCallback listener ){
		// Moving offers no check option: the check text is empty and optionEnabled is false, so OK
		// starts enabled.
		String mensagemPrincipal = VMApp.getResString( R.string.mover_o_titulo );
		String mensagemOpcao = "";
		String label = VMApp.getResString( R.string.mover );

		showTituloDialog( activity, titulo, mensagemPrincipal, mensagemOpcao, label,
				Boolean.FALSE, listener );
	}
	
	public static void showTituloDialog( final Activity activity, final BillTitle titulo,
			String mensagemPrincipal, String mensagemCheck, String ok,
			final Boolean optionEnabled, final ConfirmCallback listener ){

        RecurrenceTitleDialog dialog = new RecurrenceTitleDialog(activity);
        dialog.tvMessage.setText( mensagemPrincipal );
        dialog.vCheckConfirmar.setText( mensagemCheck );
        // With the option enabled, OK starts disabled and the check box is shown; the radio group
        // appears only when the title has payments.
        dialog.vBtnOk.setEnabled( !optionEnabled );
        dialog.vBtnOk.setText( ok );
        dialog.vCheckConfirmar.setVisibility( optionEnabled ? View.VISIBLE : View.GONE );
        dialog.rbgOptions.setVisibility( titulo.hasPayments() ? View.VISIBLE : View.GONE );
        dialog.apenasChecar = optionEnabled;
        dialog.listener = listener;

        dialog.dialog.show();
	}
    
    public static void removeTitulo( final BillTitle titulo, final boolean hasFixed, final ErrorListener listener ){		
		final DatabaseHelper db = DatabaseHelper.getInstance( VMApp.instance.getApplicationContext() );
		
		// With hasFixed, every title returned by listTitulosByFixo for this title's paymentCount
		// is deleted; otherwise only this one. For each, settlements are loaded first so their
		// links can be removed by recordId before the title and its settlements are deleted.
		if ( hasFixed ){
			List<BillTitle> titulos = db.listTitulosByFixo( titulo.paymentCount );
			
			for ( BillTitle t : titulos ){ 
				t.items = db.getBaixas( t.titleRowId );
				for ( PaymentSettlement baixa : t.items ){
					CommonUtils.deleteBaixaLinks( db, baixa.recordId );
				}
				db.deleteTitulo( t.titleRowId );
				db.deleteBaixasByTitulo( t.titleRowId );
			}
		} else{
			titulo.items = db.getBaixas( titulo.titleRowId );
			for ( PaymentSettlement t : titulo.items )
				CommonUtils.deleteBaixaLinks( db, t.recordId );
			
			db.deleteTitulo( titulo.titleRowId );
			db.deleteBaixasByTitulo( titulo.titleRowId );
		}
		// Runs on the caller's thread; the listener receives the original title once all deletions
		// are done.
		listener.onError( titulo );		
	}
    
    public static void moveLancamento( final Activity activity, final Conta target, final Transaction lancamento,
                                       final ErrorListener listener ){
		final DatabaseHelper db = DatabaseHelper.getInstance( activity.getApplicationContext() );

		// The in-memory entry is retargeted before the branch; only the pending path saves it
		// here, while the title path persists through moveTitulo after confirmation.
		lancamento.contaId = target.id;
		lancamento.account = target;
		
		if ( lancamento.isPending() ){
			db.saveLancamento( lancamento );			
			listener.onError( target );
		}else{
			moverTitulo( activity, lancamento.baixa, new ConfirmCallback() {
				
				@Override
				public void onConfirm( Boolean sender, Boolean checkBoxVal ) {
					moveTitulo( target, lancamento.baixa, sender, listener );
				}
			});
		}		
	}
    
    public static void moveTitulo( final Conta target, final BillTitle titulo,
                                   final boolean hasFixed, final ErrorListener listener ){

		final DatabaseHelper db = DatabaseHelper.getInstance( VMApp.instance.getApplicationContext() );

		// Updates the title object in memory, then stores the new account; hasFixed and
		// paymentCount are the same pair removeTitulo uses to pick a series via listTitulosByFixo.
		long accountId = titulo.accountId = target.id;
		titulo.account = target;
		
		db.updateTitleAccount( titulo.titleRowId, accountId, hasFixed, titulo.paymentCount );
		listener.onError( target );
	}

}
