/*
 * Shows a panel listing sales targets for the current customer and period, each paired with the
 * order total achieved so far. refresh loads the targets and their totals from the local SQLite
 * tables on a background thread, then hands the list to the adapter on the UI thread. The static
 * showMetaDialog creates or edits one target, resolves the typed brand, category or material names
 * to ids, saves it and signals completion through an ErrorListener, which callers use to refresh.
 * Deleting goes through a confirmation dialog, and the sort dialog writes new positions back
 * before reloading.
 */
package com.lannotro.vendas.finan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.dlg.DateDisplayPicker;
import com.lannotro.vendas.global.R;

import app.core.period.DeleteGoalListener;
import app.core.period.MonthPeriod;
import app.dialogs.AlertBuilder;
import app.dialogs.SortDialog3;
import app.listener.CategoryActions;
import app.listener.ErrorListener;
import app.listener.SortCallback;
import app.report.CreditRepository;
import app.sales.db.Category;
import app.sales.db.DatabaseHelper;
import app.sales.db.Product;
import app.sales.db.SalesTarget;
import app.sales.db.Customer;
import app.sales.ui.MetaVendaAdapter;
import app.ui.AppHelpers;
import app.util.AppDate;
import app.util.AppUtils;
import app.util.AppUtils2;
import app.util.DecimalMath;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Observable;

/**
 * Implements CategoryActions and is handed to the adapter at construction; onDelete asks for
 * confirmation before a target is removed.
 */
public class FinanView46MetasVendas extends FinanViewBase implements CategoryActions {

	public View btnAddAccount;
	public View btnSortAccounts;
	public View btnWalk;
	public View btnShowHide;
	
	public ListView listView;
	/**
	 * Holds the SalesTarget rows; refresh replaces its whole content on the UI thread.
	 */
	public MetaVendaAdapter adapter;
	
	/**
	 * Hint image, shown only when refresh finds no targets.
	 */
	public View imgThisWay;
	
	/**
	 * Only the two-argument constructor inflates the layout and assigns the views and adapter;
	 * this one leaves those fields null.
	 */
	public FinanView46MetasVendas(Context context) {
		super(context);
	}
	
	public FinanView46MetasVendas(Context context, AttributeSet attribs) {
		super(context, attribs);
		
		// Panel id, title, icon and order are inherited fields set here from constants.
		this.viewId = 46;
		
		this.title = context.getString(R.string.meta_de_vendas);
		this.iconRes = R.drawable.painel_meta_vendas;
		this.order = 136;
		
		LayoutInflater layoutInflater 
	      = (LayoutInflater)context.getSystemService(
	        Context.LAYOUT_INFLATER_SERVICE);
		
		// attachToRoot is true, which makes this view the parent, so the findViewById calls below
		// search the inflated layout.
		layoutInflater.inflate(R.layout.finan_view_46_metas_vendas, this, true);
		  
		 // The adapter starts with no list and receives this view as its CategoryActions.
		 adapter = new MetaVendaAdapter(context, null, this);
		 imgThisWay = (View) this.findViewById( R.id.img_thisway );
		 imgThisWay.setVisibility( View.GONE );
		 
		 btnAddAccount = (View) this.findViewById(R.id.btnAddConta);
		 btnSortAccounts = (View) this.findViewById(R.id.btnOrdenarContas);
		 btnWalk = (View) this.findViewById(R.id.btnWalk);
		 btnShowHide = (View) this.findViewById(R.id.btnShowHide);
		 
		 btnAddAccount.setOnClickListener(addListener);
		 btnSortAccounts.setOnClickListener(sortListener);
		 btnWalk.setOnClickListener(walkListener);
		 btnShowHide.setOnClickListener(toggleListener);
		 
		 // The walk button keeps its listener but starts hidden.
		 btnWalk.setVisibility( View.GONE );
		 
		 listView = (ListView) this.findViewById(R.id.lvContas);
		 	
		 listView.setAdapter(adapter);	  
		 listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		   @Override
		   public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
	
 			  // When isFree() is true, a row tap only shows the AlertBuilder dialog and editing is
 			  // not offered.
 			  if ( isFree() ) {
				   
				  AlertBuilder alert = new AlertBuilder( ( Activity ) getContext() );
				  alert.dialog.show();
				  return;
			  }
	
		     final SalesTarget item = adapter.getItem(position);
		     // A null item from the adapter ends the tap without opening the dialog.
		     if ( item == null ) return;
	
		     // The ErrorListener is the save callback here: showMetaDialog calls onError(null)
		     // after a successful save, and the list reloads.
		     showMetaDialog( (Activity) getContext(), item, new ErrorListener() {
		   	  
		   	  @Override
		   	  public void onError(Object error) {
		   		  
		   		  refresh();
		 
		   	  }
		     } );
	
		   }
		 });
	
			
        
    }
	
	 

	/**
	 * Static so it serves both new targets from addListener and existing ones from row taps; it
	 * edits the given target in place and writes to the database only when Confirm passes
	 * validation.
	 */
	public static void showMetaDialog( Activity activity, final SalesTarget target, final ErrorListener listener ) {

		// The dialog is not cancelable, so back presses and outside touches don't close it; only
		// Confirm after a save, or Cancel, dismisses it.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setCancelable(false);
			builder.setTitle(activity.getString(R.string.meta_de_vendas));
			
			final Activity act = activity;
			
			final AlertDialog dialog = builder.create();
			
		    LayoutInflater inflater = activity.getLayoutInflater();
		    
		    View v = inflater.inflate(R.layout.activity_dialog_meta_venda, null);
		    dialog.setView(v);

		    final EditText t_nome = (EditText) v.findViewById(R.id.txt_nome);
		    
		    final DateDisplayPicker t_dt_inicio = (DateDisplayPicker) v.findViewById( R.id.txt_dt_inicio );
		    final DateDisplayPicker t_dt_fim = (DateDisplayPicker) v.findViewById( R.id.txt_dt_fim );

		    final RadioButton rb_vendas = (RadioButton) v.findViewById( R.id.rb_vendas );
		    final RadioButton rb_marcas = (RadioButton) v.findViewById( R.id.rb_marcas );
		    final RadioButton rb_categorias = (RadioButton) v.findViewById( R.id.rb_categorias );
		    
		    final View ll_marcas = (View) v.findViewById( R.id.ll_marcas );
		    final View ll_categorias = (View) v.findViewById( R.id.ll_categorias );
		    
		    final EditText t_vlr_meta = (EditText) v.findViewById(R.id.txt_vlr_meta);
		    final EditText t_marcas = (EditText) v.findViewById(R.id.txt_marcas);
		    final EditText t_categorias = (EditText) v.findViewById(R.id.txt_categorias);
		    
		    final View btn_add_marcas = (View) v.findViewById( R.id.btn_add_marcas);
		    final View btn_add_categorias = (View) v.findViewById( R.id.btn_add_categorias);
		    
		    Button btnConfirm = (Button)v.findViewById(R.id.confirmSubmitButton);
		    Button btnCancel = (Button)v.findViewById(R.id.confirmCancelButton);
		    
		    // One listener serves both add buttons; it chooses the brand or category picker from
		    // the radio state, not from which button was tapped.
		    PickClickListener listenerPickOfList = new PickClickListener(rb_categorias, act, target, t_categorias, rb_marcas, t_marcas);
		    
		    btn_add_marcas.setOnClickListener( listenerPickOfList );
		    btn_add_categorias.setOnClickListener( listenerPickOfList );

		    // Both sections start invisible; the checked-change listener below then makes the
		    // chosen one visible and sets the other to GONE.
		    ll_marcas.setVisibility(View.INVISIBLE);
		    ll_categorias.setVisibility(View.INVISIBLE);
		    
		    CompoundButton.OnCheckedChangeListener cl = new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					
					// Unchecking events are ignored so that only the newly checked button decides
					// which section shows; checking rb_vendas hides both.
					if ( isChecked == false ) {
						
						return;
					}
					
					ll_marcas.setVisibility( buttonView == rb_marcas ? View.VISIBLE : View.GONE );
					ll_categorias.setVisibility( buttonView == rb_categorias ? View.VISIBLE : View.GONE );
				}
			};
		    
		    // The listeners are attached before the setChecked calls below, so the target's stored
		    // kind also sets the initial section visibility.
		    rb_vendas.setOnCheckedChangeListener( cl );
		    rb_marcas.setOnCheckedChangeListener( cl );
		    rb_categorias.setOnCheckedChangeListener( cl );
		    
		    t_nome.setText( target.label );
		    
		    // refresh stores the row id in goal, so 0 marks a target not loaded from the table.
		    // Such a target gets dates from AppUtils2's month helpers; an existing one gets its
		    // saved period.
		    if ( target.goal == 0 ) {
		    	
		    	t_dt_inicio.showDate( AppUtils2.firstDayOfMonth().date, activity );
		    	t_dt_fim.showDate( AppUtils2.endOfMonth(java.util.Calendar.getInstance()).date, activity );
		    	
		    } else {
		    	t_dt_inicio.showDate( target.startPeriod.date, activity );
		    	t_dt_fim.showDate( target.endPeriod.date, activity );
		    	
		    }
		    
		    // String.valueOf renders the double as is, so a goal of 1500 appears as "1500.0".
		    t_vlr_meta.setText( String.valueOf( target.goalValue ) );
		    
		    // kind: 0 = all sales, 1 = brands, 2 = categories, 3 = materials
		    t_marcas.setText( target.kind == 1 ? target.owner : "" );
		    // owner holds the typed names, so it fills only the field that matches the stored
		    // kind, and the other field is cleared.
		    t_categorias.setText( target.kind == 2 ? target.owner : "" );
		    
		    // Exactly one button is checked for kinds 0 to 2; any other kind leaves all three
		    // unchecked.
		    rb_vendas.setChecked( target.kind == 0 );
		    rb_marcas.setChecked( target.kind == 1 );
		    rb_categorias.setChecked( target.kind == 2 );
		    
		    
		    btnConfirm.setOnClickListener(
		    		
		    	new View.OnClickListener() {
		    		
		    	public void  onClick( View v ) {

		    		// Fields are copied into target before validation, so a rejected attempt still
		    		// leaves the edited name, dates and value on the object, though nothing is
		    		// saved.
		    		target.label = AppHelpers.readTrimmedText( t_nome);
		    		target.startPeriod.setMillis( t_dt_inicio.selectedDate.getTime() );
		    		target.endPeriod.setMillis( t_dt_fim.selectedDate.getTime() );
		    		
		    		target.goalValue = AppHelpers.readDouble( t_vlr_meta );
		    		
		    		// Zero or negative values are rejected with a message, and the dialog stays
		    		// open.
		    		if ( target.goalValue <= 0d ) {
		    			
		    			AppUtils.showMessage( act, VMApp.resString(R.string.valor_da_meta_invalido) );
		    			
		    			return; 
		    		}
		    		
		    		if ( target.goalValue > java.lang.Double.MAX_VALUE ) {
		    			
		    			AppHelpers.toastString( act, R.string.o_valor_e_invalido, act, Toast.LENGTH_LONG);	
		    			
		    			return; 
		    		}
		    		
		    		// Names longer than 30 characters are rejected with a toast.
		    		if ( target.label.length() > 30 ) {
		    			
		    			AppHelpers.toastString( act, R.string.nome_invalido, act, Toast.LENGTH_LONG);
		    			
		    			return; 
		    		}
		    		
		    		// The value falls through to 2 whenever neither vendas nor marcas is checked,
		    		// so checking categories gives 2. idsStr takes its text from the same radio
		    		// state.
		    		int kind = rb_vendas.isChecked() ? 
		    				0 : 
		    					rb_marcas.isChecked() 
		    						? 1 
		    							: 2;

		    			String idsStr = rb_vendas.isChecked() 
		    					? "" 
		    						: ( rb_marcas.isChecked() 
		    								? t_marcas.getText().toString()
		    								:  t_categorias.getText().toString()
		    							);
		    			
		    			
		    			// A brand or category target with blank text is refused. The message is
		    			// chosen by kind: 2 gives the category message and 1 the brand one.
		    			if ( kind != 0 && idsStr.trim().length() == 0 ) {
		    				
		    				int stringID = kind == 2 ? R.string.categoria_invalida : R.string.marca_invalida;
		    				AppHelpers.toastString( act, stringID, act, Toast.LENGTH_LONG);	
		    				return;
		    			}
		    			
		    			// ids collects only the names that resolve; unknown ones are dropped
		    			// silently, so the saved id list can be shorter than the typed list.
		    			ArrayList<Long> ids = new ArrayList<Long>();
		    			
		    			DatabaseHelper helper = DatabaseHelper.getInstance( VMApp.instance.getApplicationContext() );
		    			
		    			// brands
		    			if ( kind == 1 ) {
		    				
		    				// The text is split on commas without trimming, so "A, B" looks up "A"
		    				// and " B" with its leading space.
		    				String[] brandsNames = idsStr.split(",");
		    				
		    				for ( String brandName : brandsNames ) {
		    					
		    					long brandId = helper.findBrandId(brandName);
		    					
		    					// An id of 0 is treated as no match and skipped.
		    					if ( brandId != 0 ) {
		    						
		    						ids.add( brandId );
		    					}
		    				}
		    			};
		    			
		    			// categories
		    			if ( kind == 2 ) {
		    				
		    				String[] categoryNames = idsStr.split(",");
		    				
		    				for ( String categoryName : categoryNames ) {
		    					
		    					SQLiteDatabase db = helper.getReadableDatabase();
		    					// Matches referencia case-insensitively within the current
		    					// helper.userId. The name is passed as a bound parameter, while
		    					// the user id is appended as text.
		    					StringBuilder sqlQuery = AppHelpers.buildFiveStrings("SELECT  ", 
		    							"idcategoria", " FROM ", "categorias", " where " );
		    					AppHelpers.appendFourStrings(sqlQuery, "referencia", " = ", "?", " COLLATE NOCASE and ");
		    					sqlQuery.append( "idusuario" ).append( " = ").append( String.valueOf( helper.userId ) ); 
		    							
		    							
		    					Cursor cursor = db.rawQuery( sqlQuery.toString(), new String[] { categoryName } );
		    					Category category = null;
		    					
		    					if ( cursor != null ) {
		    						
			    					if ( cursor.moveToFirst() ) {
			    						// Only the first matching row is used; its id is loaded
			    						// through getCategory, and a null result adds nothing.
			    						category = helper.getCategory( cursor.getLong(0));
			    					}
			    						
			    					cursor.close();
		    					}
			    					
	    						if ( category != null ) ids.add( category.id );
		    				}
		    			};
		    			// materials
		    			if ( kind == 3 ) {
		    				
		    				// Kind 3 resolves each code through getProductByReference and keeps
		    				// the product ids it finds.
		    				String[] materialsCodes = idsStr.split(",");
		    				
		    				for ( String materialCode : materialsCodes ) {
		    					
		    					Product product = helper.getProductByReference(materialCode);
		    					
		    					if ( product != null ) {
		    						
		    						ids.add( product.id );
		    					}
		    				}
		    			};
		    			
		    			
		    			target.kind = kind;
		    			
		    			// All-sales targets keep no names or ids. Otherwise owner stores the typed
		    			// text and notes stores the resolved ids joined by AppUtils.joinIds, which
		    			// refresh splices into its IN filter.
		    			if ( kind == 0 ) {
		    				
		    				target.owner = "";
		    				target.notes = "";
		    			}
		    			else {

		    				target.owner = idsStr;
		    				target.notes = AppUtils.joinIds(ids);
		    			};
		    			
		    			
		    			
		    			// saveMeta runs on the UI thread, and the listener is told before the
		    			// dialog closes.
		    			DatabaseHelper.getInstance( act ).saveMeta( target );

		    			if ( listener != null ) {
		    				
		    				// onError(null) serves as the success signal; both callers in this
		    				// class refresh the list from it.
		    				listener.onError(null);
		    			}
		    			 
		    			dialog.dismiss();
		    			
		    	} } );
		    
		    
		    btnCancel.setOnClickListener(
		    		
		      new View.OnClickListener() {
		    	  
		    	public void  onClick( View v ) {
		    			
		    			// Cancel closes without saving.
		    			dialog.dismiss();
		    	}
		    });
		    
		    dialog.show();
		    
		
			 
	}

	/**
	 * Asks for confirmation first. DeleteGoalListener receives this view, the activity and the
	 * target and handles the OK choice, while cancel just closes the dialog.
	 */
	@Override
	public void onDelete(Object item) {
		
		SalesTarget target = (SalesTarget) item;
		
		Activity activity = (Activity) getContext();
		
		new AlertDialog.Builder(activity)
			.setTitle(VMApp.resString(R.string.excluir_meta_venda))
			.setMessage(VMApp.resString(R.string.deseja_excluir_a_meta_venda))
			.setPositiveButton(android.R.string.ok, new DeleteGoalListener(this, activity, target))
			.setNegativeButton(android.R.string.cancel, null)
			.show();
	}

	/**
	 * Each call starts its own thread for the queries and posts the finished list back to the UI
	 * thread.
	 */
	@Override
	public void refresh() {
		
		super.refresh();
		
		final Activity activity = (Activity) getContext();
		
		new Thread( new Runnable() {
			
			public void run() {

				Context context = VMApp.instance.getApplicationContext();
				
				SQLiteOpenHelper openHelper = DatabaseHelper.getInstance( context );
				
				// Period and customer are read on the background thread when it runs, not when
				// refresh is called.
				MonthPeriod period = appSettings.periodHolder.getPeriod();
				
				long customerId = Customer.getInstance().customerId;
				
				AppDate startDate = period.getStartDate();
				AppDate endDate   = period.getEndDate();
				
				SQLiteDatabase db;
				String stringSQL;
		        Cursor cursor;
		        
		        db = openHelper.getReadableDatabase();
		        
		        String clienteIDMetas = "m.idusuario";
				
				String dt_inicio = startDate.toDateString();
				String dt_fim    = endDate.toDateString();
				
				ArrayList<String> conds;
				
				conds = new ArrayList<String>();
				
				// Targets are filtered by owning user and by dt_inicio falling inside the period.
				// dt_fim is not checked, so a target that starts before the period is left out
				// even if it overlaps it.
				conds.add( ( clienteIDMetas ) + " in (" + customerId + ")" );
				conds.add(
					 
					 "(strftime('%s', m.dt_inicio)" +
					 " " +
					 " between " +
					 " strftime('%s','"+ dt_inicio +"') " +
					 " and strftime('%s', '"+ dt_fim  +"'))"
				);

				// The conditions are joined with " and ", giving for example "m.idusuario in (7)
				// and (strftime(...) between ...)".
				String condsString = TextUtils.join(" and ", conds );
			
				stringSQL = "" +
						"select\n" +
						"m.idmetavenda\n" +
						"from metas_vendas m\n" +
						"where\n" +
						condsString +
						" order by ordem";
				
				// The first query fetches only ids, in ordem order; each id is then read in full
				// below, so the list keeps that order.
				cursor = db.rawQuery( stringSQL, null);
				
				List<SalesTarget> targets = new ArrayList<SalesTarget>();
				 
				SalesTarget target = null;
				
				if ( cursor != null ) {
					
					if ( cursor.moveToFirst() ) {
						
						do {
							
							long id = cursor.getLong(
								cursor.getColumnIndex("idmetavenda"));
							
							Cursor targetCursor = openHelper.getReadableDatabase().query(
									
									"metas_vendas"
									,
									new String[] {
											"idmetavenda"
											,
											"idperfil"
											,
											"idusuario"
											,
											"nome"
											,
											"vlr_meta"
											,
											"dt_inicio"
											,
											"dt_fim"
											,
											"tipo"
											,
											"commaText"
											,
											"commaTextIDs"
											,
											"ordem"
										}
									,
									"idmetavenda=?",
									new String[] {String.valueOf( id )},
									null, null, null, null
								);
							
							if ( targetCursor != null ) {
								
								if ( targetCursor.moveToFirst() ) {
									
									do {
										
										target = new SalesTarget();
								
										// Column mapping: idmetavenda goes to goal, idperfil to
										// startTime, idusuario to endTime, and ordem to
										// targetType, which the sort dialog writes back.
										target.goal				= targetCursor.getInt(targetCursor.getColumnIndex("idmetavenda"));
										target.startTime		= targetCursor.getInt(targetCursor.getColumnIndex("idperfil"));
										target.endTime	= targetCursor.getInt(targetCursor.getColumnIndex("idusuario"));
										
										target.label	= targetCursor.getString( targetCursor.getColumnIndex( "nome" ) );
										
										if ( target.label == null) target.label = "";
										
										target.goalValue			= targetCursor.getDouble(targetCursor.getColumnIndex("vlr_meta"));
										
										String startText = targetCursor.getString(targetCursor.getColumnIndex("dt_inicio"));
										if ( startText == null ) startText = "";
										target.startPeriod.setFromIsoDate( startText );
										
										String endText = targetCursor.getString(targetCursor.getColumnIndex("dt_fim"));
										if ( endText == null ) endText = "";
										target.endPeriod.setFromIsoDate( endText );
										
										target.kind = targetCursor.getInt(targetCursor.getColumnIndex("tipo"));
										
										// owner and notes default to empty, which keeps the
										// idsText.trim() call in the totals loop from failing on a
										// null column.
										target.owner = targetCursor.getString( targetCursor.getColumnIndex( "commaText" ) );
										
										if ( target.owner == null ) target.owner = "";
										
										target.notes = targetCursor.getString( targetCursor.getColumnIndex( "commaTextIDs" ) );
										
										if ( target.notes == null ) target.notes = "";
										
										target.targetType = targetCursor.getInt( targetCursor.getColumnIndex( "ordem" ) );
										
									} while ( targetCursor.moveToNext() );
									
								} else {
									
									// target carries over between ids, so it is reset to null when
									// a row is missing; otherwise the previous target would be
									// added twice.
									target = null;
								}
								
								targetCursor.close();
							} else {
								
								target = null;
							}
							
							if ( target != null ) targets.add( target );
							
						} while ( cursor.moveToNext() );
					}
					
					cursor.close();
				}
				
				new CreditRepository( context );
				
				AppDate start;
				AppDate end;
				
				Cursor cursor2;
				double result;
				
				// Each target's achieved total is computed over the selected period, not over the
				// target's own start and end dates.
				for ( SalesTarget t : targets ) {
					  
					  start = period.getStartDate();
					  end = period.getEndDate();
					  
					  CreditRepository repository = new CreditRepository( VMApp.instance.getApplicationContext() );
					  
					  int kind = t.kind;
					  
					  // Reset for each target so that a query with no row leaves 0 instead of the
					  // previous target's total.
					  result = 0d;
					  
					  if ( kind == 0 ) {
						  
						  ArrayList<String> salesConds = new ArrayList<String>();
						  salesConds.add( "p.idusuario in (" + customerId + ")" );
						  // Orders with a null tipo_ped count as 'P', cancelled orders ('CA') are
						  // excluded, and dates are compared by day only.
						  salesConds.add( "ifnull(p.tipo_ped, 'P') = 'P'" );
						  salesConds.add( "p.status_ped <> 'CA'" );
						  salesConds.add( "strftime('%Y-%m-%d', p.dt_pedido)  between  strftime('%Y-%m-%d','" + start.toDateString()
								  + "')  and strftime('%Y-%m-%d', '" + end.toDateString() + "')" );
						  
						  String salesCondsString = TextUtils.join( " and ", salesConds );
						  
						  String salesSQL = " select\n" +
								  "\tsum(p.vlr_total) vlr_total\n" +
								  " from\n" +
								  "\tpedidos p\n" +
								  " where\n" +
								  salesCondsString;
						  
						  cursor2 = repository.db.getReadableDatabase().rawQuery( salesSQL, null );
						  
						  if ( cursor2 != null ) {
							  
							  if ( cursor2.moveToFirst() ) {
								  result = cursor2.getDouble( cursor2.getColumnIndex( "vlr_total" ) );
							  }
							  
							  cursor2.close();
						  }
						  
					  } else {
						  
						  // Item-level totals need a non-blank notes list; with an empty one the
						  // total stays 0.
						  String idsText = t.notes;
						  
						  if ( kind != 0 && idsText.trim().length() != 0 ) {
							  
							  ArrayList<String> itemConds = new ArrayList<String>();
							  itemConds.add( "p.idusuario in (" + customerId + ")" );
							  itemConds.add( "ifnull(p.tipo_ped, 'P') = 'P'" );
							  itemConds.add( "p.status_ped <> 'CA'" );
							  itemConds.add( "strftime('%Y-%m-%d', p.dt_pedido)  between  strftime('%Y-%m-%d','" + start.toDateString()
									  + "')  and strftime('%Y-%m-%d', '" + end.toDateString() + "')" );
							  
							  // One filter is added per kind, with notes as the IN list: 1 filters
							  // by brand, 2 by category and 3 by material. For example, notes
							  // "4,9" under kind 1 gives "m.idmarca in (4,9)".
							  if ( kind == 1 ) {
								  itemConds.add( "m.idmarca in (" + idsText + ")" );
							  }
							  
							  if ( kind == 2 ) {
								  itemConds.add( "c.idcategoria in (" + idsText + ")" );
							  }
							  
							  if ( kind == 3 ) {
								  itemConds.add( "ite.idmaterial in (" + idsText + ")" );
							  }
							  
							  String itemCondsString = TextUtils.join( " and ", itemConds );
							  
							  // The left joins keep items whose product has no category or brand,
							  // though the brand or category filter then excludes them.
							  String itemsSQL = " select\n" +
									  "\tsum(ite.vlr_total) vlr_total\n" +
									  " from\n" +
									  "\tpedidos_itens ite\n" +
									  "\tjoin produtos prod on prod.idmaterial = ite.idmaterial\n" +
									  "\tjoin pedidos p on p.idpedido = ite.idpedido\n" +
									  "\tleft join categorias c on c.idcategoria = prod.idcategoria\n" +
									  "   left join marcas m on m.idmarca = prod.idmarca \n" +
									  " where\n" +
									  itemCondsString;
							  
							  cursor2 = repository.db.getReadableDatabase().rawQuery( itemsSQL, null );
							  
							  if ( cursor2 != null ) {
								  
								  if ( cursor2.moveToFirst() ) {
									  result = cursor2.getDouble( cursor2.getColumnIndex( "vlr_total" ) );
								  }
								  
								  cursor2.close();
							  }
						  }
					  }
					  
					  // minValue holds the achieved total, and maxValue holds DecimalMath.subtract
					  // applied to that total and goalValue.
					  t.minValue = result;
					  t.maxValue = DecimalMath.subtract( result, t.goalValue );
				}
				
				final List<SalesTarget> finalTargets = targets;
				
				// Android views may only be changed on the UI thread, so the adapter update and
				// the hint visibility are posted there.
				activity.runOnUiThread(new Runnable() {

					public void run() {
						
						imgThisWay.setVisibility( finalTargets.size() == 0 ? View.VISIBLE : View.GONE );
						
						// clear followed by addAll replaces the list wholesale, dropping the rows
						// from the previous refresh.
						adapter.clear();
						adapter.addAll(finalTargets);

						adapter.notifyDataSetChanged();

					}

				});
				
				

				
			}
			
		}).start();
		
		
	}
	

	/**
	 * Observer callback: it does nothing while the view is hidden, and only a null payload
	 * triggers a reload.
	 */
	@Override
	public void update(Observable observable, Object data) {
		
		if ( isVisible() == false ) return;
		
		if ( data == null ) {
			 
			refresh();
		};
		
	}
	
    @Override
    public void onEdit(Object event) {
    	
    }
    
    public OnClickListener toggleListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			toggleVisibility();
					
		}
	};
	
	
	
	public OnClickListener addListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// A fresh SalesTarget goes through the same dialog, and the list reloads after a save.
			final SalesTarget target = new SalesTarget();
			
			showMetaDialog( (Activity)getContext(), target, new ErrorListener() {
				
				@Override
				public void onError(Object object) {
						
					refresh();
					
				}
			} );
			
			 
			
		}
	};
	
	
	public OnClickListener sortListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {

			 // The dialog gets a separate list holding the adapter's items, and onSort reads the
			 // new positions from that list.
			 ArrayList<SalesTarget> snapshot = new ArrayList<SalesTarget>();

			 for ( int i =0; i < adapter.getCount(); i++)
				snapshot.add( adapter.getItem(i) );
			    
		     final List<SalesTarget> items = snapshot;
		     
		     new SortDialog3( (Activity) getContext()
		    		  
		    		  ,
		    		  items
		    		  ,
		    		  new SortCallback() {
						
						@Override
						public void onSort() {
							
							DatabaseHelper helper = DatabaseHelper.getInstance( VMApp.instance.getApplicationContext() );
							
							// Each item is saved with its position in the sorted list, and refresh
							// reads that back from ordem and sorts by it.
							for ( int i =0; i < adapter.getCount(); i++ ) {
							    	
							  SalesTarget t = items.get(i);
							
							  // positions are stored starting at 1
							  t.targetType = i+1;
							
							  helper.saveMeta(t);
							}
							
							refresh();
						}
					})
					.builder
						.show();
	}
	};
	
	public OnClickListener walkListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
				
			// Moves each target's createdAt forward by one calendar day in place. Calendar rolls
			// over months, so 31 January becomes 1 February.
			for ( int i =0; i < adapter.getCount(); i++) {
				
				SalesTarget t = adapter.getItem(i);
				
				Date date = t.createdAt;
		
				Calendar nextDay = Calendar.getInstance();
				nextDay.setTimeInMillis(date.getTime());
				nextDay.add(Calendar.DATE, 1);
				date.setTime(nextDay.getTimeInMillis());
			}
			
			// Both notifications are sent so the rows redraw with the shifted dates.
			adapter.notifyDataSetChanged();
			adapter.notifyDataSetInvalidated();
			
		};
	};


}
