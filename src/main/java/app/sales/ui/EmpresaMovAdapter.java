/*
 * Lists companies as rows with sales and credit totals, next appointment, last order date, GPS
 * state, a bar chart and an avatar, and wires each row's buttons to dialogs, menus and screens of
 * the hosting list activity. The inner filter runs a company search in SQL. For each company found
 * it pulls events, orders, balances and chart data, and packs them into an OrderItem whose fields
 * are reused to hold company values. Publishing the results replaces the adapter's contents. The
 * search text the filter stores is read back by getView to highlight names.
 */
package app.sales.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.lannotro.map.MapsActivity;
import com.lannotro.vendas.CircleImageView;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.drawer.HomeLstMovimClientesActivity.AdapterActivityCallback;
import com.lannotro.vendas.drawer.HomeEmpresaEdicaoActivity;
import com.lannotro.vendas.drawer.HomeLstMovimClientesActivity;
import com.lannotro.vendas.global.R;

import app.listener.AdapterCallback;
import app.report.CalendarEventCallback;
import app.report.ClientesSelectionListener;
import app.report.CreditRepository;
import app.dialogs.EventPickerDialog;
import app.dialogs.InstallmentPaymentDialog;
import app.sales.db.Company2;
import app.sales.db.DatabaseHelper;
import app.sales.db.Order2;
import app.sales.db.OrderItem;
import app.util.AppUtils;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import android.text.TextUtils;
import app.ui.AppHelpers;
import app.sales.db.Customer;
import java.util.ArrayList;

public class EmpresaMovAdapter extends ArrayAdapter<OrderItem> implements Filterable {


	/**
	 * Caches a row's child views so a recycled row skips findViewById; it is stored as the row
	 * view's tag and read back when convertView is reused. Each holder owns one
	 * ChartCheckListener, created once and pointed at the current item's chart data on every bind.
	 */
	public static class EmpresaRowHolder {

		public TextView 		ref;
		public TextView 		nome;
		public TextView 		proxAgend;
		public TextView 		ultimoPedido;
		public TextView 		vlrVendas;
		public TextView 		vlrAberto;
		public TextView 		vlrVencido;
		public TextView 		vlrLimiteCred;
		public TextView 		vlrSaldoLimiteCred;
		public ImageView 		alertaVencidos;
		public ImageView 			editarButton;
		public ImageView 			callButton;
		public ImageView 			agendaButton;
		public ImageView 			historicoButton;
		public ImageView 			opcoesButton;
		public RadioButton         finanRadio;
		public RadioButton 		vendasRadio;
		public BarChart chart;
		public ChartCheckListener chartListener;
		public ImageView   gpsIcon;
		public CircleImageView	badge;


	}

	/**
	 * Switches a row's bar chart between its financial and sales data sets when one of the two
	 * radio buttons becomes checked. getView fills chart, finanData and vendasData before calling
	 * it, so those fields must be set first.
	 */
	public class ChartCheckListener implements RadioButton.OnCheckedChangeListener {

		public BarChart chart;
		public com.github.mikephil.charting.data.BarData finanData;
		public com.github.mikephil.charting.data.BarData vendasData;

		/**
		 * Styles the chart with a bottom X axis without grid lines, a five-label left axis, no
		 * right axis, no legend and an empty description, then attaches the data and calls
		 * invalidate so it is redrawn. The typeface is loaded from assets on every call.
		 */
		public final void setupChart(BarChart chart, com.github.mikephil.charting.data.BarData data) {

			Typeface tf = Typeface.createFromAsset(context.getAssets(), "OpenSans-Regular.ttf");

			chart.setDescription("");

			chart.setNoDataText(VMApp.getResourceString(R.string.sem_dados));

			chart.setDrawGridBackground(false);
			chart.setDrawBarShadow(false);

			com.github.mikephil.charting.components.XAxis xAxis = chart.getXAxis();
			xAxis.setPosition(com.github.mikephil.charting.components.XAxis.XAxisPosition.BOTTOM);
			xAxis.setTypeface(tf);
			xAxis.setDrawGridLines(false);
			xAxis.setDrawAxisLine(true);

			com.github.mikephil.charting.components.YAxis leftAxis = chart.getAxisLeft();
			leftAxis.setTypeface(tf);
			leftAxis.setLabelCount(5, false);

			chart.getAxisRight().setEnabled(false);

			chart.setData(data);

			chart.getLegend().setEnabled(false);

			chart.invalidate();
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			// Only the newly checked button acts, so the uncheck event of the other button is
			// ignored and each switch draws once; any id other than rb_finan falls to the sales
			// data.
			if (isChecked) {
				if (buttonView.getId() == R.id.rb_finan) {
					setupChart(chart, finanData);
				}
				else {
					setupChart(chart, vendasData);
				}
			}
		}
	}


	/**
	 * Written by the filter from the last constraint and used by getView to highlight matches in
	 * the company name.
	 */
	public String               				searchText;

	public final Context 		context;
	/**
	 * When non-null it must be an AdapterActivityCallback, since every row handler casts it; when
	 * null the row buttons do nothing.
	 */
	public final AdapterCallback               listener;


	public EmpresaMovAdapter(Context context, AdapterCallback listener) {

		super(context, 0);

		this.listener = listener;
		this.context = context;


	}


	@Override
	public Filter getFilter() {
		// A new filter on each call, bound to this adapter so its results are published back into
		// this list.
		return new EmpresaFilter(this);
	}


	@SuppressLint("DefaultLocale")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		EmpresaRowHolder holder = null;

		final OrderItem item  = getItem(position);

		// A null item returns the incoming view unchanged, which is null when no row is being
		// recycled.
		if (item == null) {
			return convertView;
		}

		if (convertView == null) {

			LayoutInflater inflater = LayoutInflater.from(context);

			convertView = inflater.inflate(R.layout.row_empresa_mov, parent, false);

			holder = new EmpresaRowHolder();

			holder.ref = 			(TextView) convertView.findViewById(R.id.txt_row_empresa_mov_ref);
			holder.nome = 		    (TextView) convertView.findViewById(R.id.txt_row_empresa_mov_nome);
			holder.proxAgend = 		(TextView) convertView.findViewById(R.id.txt_row_empresa_mov_prox_agend);
			holder.ultimoPedido = 	(TextView) convertView.findViewById(R.id.txt_row_empresa_mov_ultimo_pedido);
			holder.vlrVendas = 		(TextView) convertView.findViewById(R.id.txt_row_empresa_mov_vlr_vendas);
			holder.vlrAberto = 		(TextView) convertView.findViewById(R.id.txt_row_empresa_mov_vlr_aberto);
			holder.vlrVencido = 	(TextView) convertView.findViewById(R.id.txt_row_empresa_mov_vlr_vencido);
			holder.vlrLimiteCred = 	(TextView) convertView.findViewById(R.id.txt_row_empresa_mov_vlr_limite_cred);
			holder.vlrSaldoLimiteCred = (TextView) convertView.findViewById(R.id.txt_row_empresa_mov_vlr_saldo_limite_cred);

			holder.editarButton = (ImageView)convertView.findViewById(R.id.btn_row_empresa_mov_editar);
			holder.callButton = (ImageView)convertView.findViewById(R.id.btn_row_empresa_mov_call);
			holder.agendaButton = (ImageView)convertView.findViewById(R.id.btn_row_empresa_mov_agenda);
			holder.historicoButton = (ImageView)convertView.findViewById(R.id.btn_row_empresa_mov_historico);
			holder.opcoesButton = (ImageView)convertView.findViewById(R.id.btn_row_empresa_mov_opcoes);
			holder.alertaVencidos = (ImageView)convertView.findViewById(R.id.img_row_empresa_mov_alerta_vencidos);
			holder.gpsIcon          = convertView.findViewById(R.id.img_gps);
			holder.badge 			= convertView.findViewById(R.id.txt_row_empresa_badge);

			holder.finanRadio = (RadioButton)convertView.findViewById(R.id.rb_finan);
			holder.vendasRadio = (RadioButton)convertView.findViewById(R.id.rb_vendas);
			// Attached to both radios once at inflation; later binds only change its chart and
			// data fields.
			holder.chartListener = new ChartCheckListener();
			holder.finanRadio.setOnCheckedChangeListener(holder.chartListener);
			holder.vendasRadio.setOnCheckedChangeListener(holder.chartListener);

			holder.chart = (BarChart)convertView.findViewById(R.id.chart_row_empresa_mov_vendas);

			convertView.setTag(holder);


		} else {

			holder = (EmpresaRowHolder)convertView.getTag();

		}


		// Click handlers are reattached on every bind because a recycled row may now show a
		// different item; each captures the final item of this position.
		holder.editarButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (listener != null) {
					AdapterActivityCallback callback = (AdapterActivityCallback) listener;
					// item.code holds the company id set by the filter; the company is looked up
					// with it and its id is passed to the edit screen under the key idempresa.
					Company2 company = DatabaseHelper.getInstance(callback.activity).getEmpresa(item.code);

					Intent intent = new Intent(callback.activity.getApplicationContext(), HomeEmpresaEdicaoActivity.class);
					intent.putExtra("idempresa", company.companyId);
					callback.activity.startActivity(intent);
                }


			}
		});


		holder.callButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
                if (listener != null) {
					AdapterActivityCallback callback = (AdapterActivityCallback) listener;
					// Opens the installment dialog for this company's id and display name; the
					// chosen result goes to a ClientesSelectionListener wrapping the same
					// callback.
					InstallmentPaymentDialog paymentDialog =
							new InstallmentPaymentDialog(callback.activity, item.code, 0L, item.unit);
					String title = VMApp.getResourceString(R.string.parcelas);
					paymentDialog.dialog.setTitle(title);
					paymentDialog.paymentListener = new ClientesSelectionListener(callback);
					paymentDialog.dialog.show();
                }

			}
		});


		holder.agendaButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
                if (listener != null) {
					AdapterActivityCallback callback = (AdapterActivityCallback) listener;
					HomeLstMovimClientesActivity activity = callback.activity;
					// Loads this company's events and opens the picker at the current date with
					// the company id, so the picker works within this company's agenda.
					List<OrderState> events = new EventStore(activity).getEventsByCompany(item.code);

					EventPickerDialog picker = new EventPickerDialog(activity, events,
							new CalendarEventCallback(callback), null, Calendar.getInstance(), item.code);
					String title = VMApp.getResourceString(R.string.agenda);
					picker.dialog.setTitle(title);
					picker.dialog.show();
                }

			}
		});

		holder.historicoButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
                if (listener != null) {
					HomeLstMovimClientesActivity activity = ((AdapterActivityCallback) listener).activity;

					PopupMenu menu = new PopupMenu(activity, view);
					menu.setOnMenuItemClickListener(activity);

					// últimos 4 pedidos da empresa
					List<Order2> orders = new CreditRepository(activity).findRecentOrders(item.code, 4);
					for (int i = 0; i < orders.size(); i++) {
						Order2 order = orders.get(i);
						// Each recent order becomes an item in menu group 100 whose id is the
						// order id and whose order is its list position, so the activity's menu
						// handler receives the order id on click. The id passes through parseInt,
						// so an order id outside int range throws NumberFormatException.
						menu.getMenu().add(100, Integer.parseInt(String.valueOf(order.orderId)), i,
								String.format(VMApp.getResourceString(R.string.nº_s_s), order.orderNumber,
										order.orderDate.toDisplayString()));
					}
					menu.show();
                }

			}
		});


		holder.opcoesButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
                if (listener != null) {
					HomeLstMovimClientesActivity activity = ((AdapterActivityCallback) listener).activity;
					// Stored before the menu opens so the activity's menu handler knows which
					// company the chosen option applies to; options are told apart by ids 0 to 6
					// in group 200.
					activity.selectedItem = item;

					PopupMenu menu = new PopupMenu(activity, view);
					menu.setOnMenuItemClickListener(activity);
					menu.getMenu().add(200, 0, 0, VMApp.getResourceString(R.string.relatorio_de_vendas));
					menu.getMenu().add(200, 1, 0, VMApp.getResourceString(R.string.relatorio_de_titulos));
					menu.getMenu().add(200, 2, 0, VMApp.getResourceString(R.string.relatorio_de_pagamentos));
					menu.getMenu().add(200, 3, 0, VMApp.getResourceString(R.string.relatorio_resumo_vendas));
					menu.getMenu().add(200, 4, 0, VMApp.getResourceString(R.string.relatorio_resumo_parcelas));
					menu.getMenu().add(200, 5, 0, VMApp.getResourceString(R.string.nova_venda));
					menu.getMenu().add(200, 6, 0, VMApp.getResourceString(R.string.novo_orcamento));
					menu.show();
                }

			}
		});

		holder.gpsIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					AdapterActivityCallback callback = (AdapterActivityCallback) listener;
					long companyId = item.code;
					String nome = item.unit;
					double lat = item.minPrice;
					double lng = item.maxPrice;
					HomeLstMovimClientesActivity activity = callback.activity;

					// The navigation sheet needs both coordinates non-zero. Otherwise the map
					// screen is started for a result with request code 5005, carrying the
					// coordinates, company id, name and row position.
					if (lat != 0.0 && lng != 0.0) {
						// empresa com coordenadas: abre o diálogo de GPS
						View.OnClickListener clickListener = activity.navigationClickListener;
						HomeLstMovimClientesActivity.NavigationSheet fragment =
								new HomeLstMovimClientesActivity.NavigationSheet();
						Bundle args = new Bundle();
						args.putDouble("gps_lat", lat);
						args.putDouble("gps_lng", lng);
						args.putLong("idempresa", companyId);
						args.putString("nome", nome);
						args.putInt("POS", position);
						fragment.setArguments(args);
						fragment.clickListener = clickListener;
						activity.navigationSheet = fragment;
						fragment.show(activity.getSupportFragmentManager(), activity.navigationSheet.getTag());
					} else {
						Intent intent = new Intent(activity.getApplicationContext(), MapsActivity.class);
						intent.putExtra("GPS_LAT", lat);
						intent.putExtra("GPS_LNG", lng);
						intent.putExtra("ID", companyId);
						intent.putExtra("TITULO", nome);
						intent.putExtra("POS", position);
						activity.startActivityForResult(intent, 5005);
					}
				}
			}
		});

		// The OrderItem fields carry company values set by the filter: description is the
		// reference, unit the display name, group the next appointment text and brand the last
		// order date.
		holder.ref.setText(item.description);
		holder.nome.setText(AppUtils.highlightText(item.unit, searchText));

		holder.proxAgend.setText(item.group);
		holder.ultimoPedido.setText(item.brand); // data do último pedido

		// The five amounts are, in order, order total, open balance, overdue balance, credit limit
		// and available credit, as assigned in performFiltering.
		holder.vlrVendas.setText(AppUtils.formatCurrency(item.commissionPercent));
		holder.vlrAberto.setText(AppUtils.formatCurrency(item.unitPrice));
		holder.vlrVencido.setText(AppUtils.formatCurrency(item.costPrice));
		holder.vlrLimiteCred.setText(AppUtils.formatCurrency(item.discountPercent));
		holder.vlrSaldoLimiteCred.setText(AppUtils.formatCurrency(item.markupPercent));

		// The overdue warning shows for any non-zero overdue amount, negative values included.
		holder.alertaVencidos.setVisibility(item.costPrice == 0 ? View.GONE : View.VISIBLE);

		// Ícone GPS: cheio se a empresa tem coordenadas, vazio caso contrário
		boolean gpsMarked = item.minPrice != 0 || item.maxPrice != 0;
		// The icon counts a company as marked when either coordinate is non-zero, while the click
		// handler requires both. For lat 0 and lng -46.6 the icon is full, yet a click opens the
		// map screen.
		holder.gpsIcon.setImageResource(gpsMarked ? R.drawable.gps_cheio : R.drawable.gps_vazio);

		// The listener is pointed at this item's data and then invoked as if the financial radio
		// had just been checked. Every bind therefore draws the financial chart first, whichever
		// radio is currently checked.
		holder.chartListener.chart = holder.chart;
		holder.chartListener.finanData = item.totalPriceType;
		holder.chartListener.vendasData = item.unitPriceType;
		holder.chartListener.onCheckedChanged(holder.finanRadio, true);

		File file = Company2.mediaFile(item.code);

		// Picasso loads the company's media file asynchronously into the badge, showing the empty
		// avatar until the load finishes; no completion callback is passed.
		com.squareup.picasso.RequestCreator req = com.squareup.picasso.Picasso.get().load(file);
		req.placeholder(R.drawable.img_avatar_vazio);
		req.into(holder.badge, null);

		return convertView;




	}





/**
 * performFiltering runs on the filter's worker thread, searching active companies by name and
 * building one OrderItem per company. publishResults then swaps those items into the adapter on
 * the UI thread.
 */
public class EmpresaFilter extends Filter
{

    public EmpresaFilter() {
        // Binds the filter to the enclosing adapter instance.
        this(EmpresaMovAdapter.this);
    }


	public final EmpresaMovAdapter adapter;
	
	
    public EmpresaFilter(EmpresaMovAdapter adapter) {
    	
    	super();
    	this.adapter = adapter;
    
    }

    
    @Override
    public CharSequence convertResultToString(Object resultValue) {
    	
    	// Gives the company display name as the text for a chosen result.
    	OrderItem item = (OrderItem)resultValue;
    	return item.unit;
    	
    }
  
    
    @Override
    public FilterResults performFiltering(CharSequence constraint) {
    	
    	
    	FilterResults results = new FilterResults();
        
    	if (constraint == null) {
    		// A null constraint returns empty results with null values, so publishResults only
    		// clears the list.
    		return results;
    	}
    	
    	
    	String limit = "";
    	
    	
    	
    	
    	// For an empty constraint the name pattern becomes '%%', which matches every row, so the
    	// limit is the only cap; non-empty searches return all matches.
    	if (constraint.length() == 0) {
    		
    		// sem texto informado: a busca é feita assim mesmo, limitada a 20 registros
    		
    		limit = " limit 20 ";
    		
    	}
    	

    	// Saved before the query so rows built from these results highlight the same text.
    	this.adapter.searchText = constraint.toString();
    	
    	
    	
    	
    	
    	// aspas simples escapadas para não quebrar o literal SQL
    	String textoFormatadoNomeBusca = constraint.toString().replace("'", "''").replace(" ", "%");
    	
    	// Conditions are joined with and. They cover the profile, a match on either name column,
    	// and an active flag where null counts as S, so only rows flagged N are excluded.
    	List<String> filters = AppHelpers.newListWith(" idperfil = ? ");
    	
    	// With spaces turned into %, a search for joao silva becomes like '%joao%silva%', matching
    	// both words in that order with anything between them; a quote in d'oro becomes d''oro
    	// inside the literal.
    	filters.add(String.format(" (nome_busca like '%%%s%%' or nome_fantasia like '%%%s%%') ", 
    			                   textoFormatadoNomeBusca, textoFormatadoNomeBusca));
    	
    	filters.add(" ifnull(ativo, 'S') <> 'N' ");
    	

    	
    	// montar a query de busca
    	
    	String query = AppHelpers
    			
    			            .concatFive("", 
    			            		   " select *", 
    			            		   " from empresas", 
    			            		   " where", 
    			            		   TextUtils.join(" and ", filters) + "\n")
    			            		      
    			            .concat(" order by nome_busca ").concat(limit);
    			            
    	
    	    	
    	ArrayList<OrderItem> itens = new ArrayList<OrderItem>();

		CreditRepository repo = new CreditRepository(adapter.context);

		DatabaseHelper helper = DatabaseHelper.getInstance(adapter.context);

    	ArrayList<Company2> entities = helper.queryEmpresas(query);

    	Customer customer = Customer.getInstance();

		EventStore eventStore = new EventStore(adapter.context);

    	// The repository, event store and chart builders are queried separately for each company,
    	// so the work grows with the number of matches.
    	for (Company2 e:entities) {
    		
    		OrderItem item = new OrderItem();
    		item.code = e.companyId;
    		item.description = e.reference;
    		item.unit = e.tradeDisplayName();

			ArrayList<OrderState> events =
					(ArrayList<OrderState>) eventStore.getEventsByCompany(e.companyId);
			// Only the first event returned is used, shown as time range, then a dash, then start
			// time; with no events the group stays unset and the row shows no appointment.
			if (events.size() > 0)
				item.group = String.format(
					"%s - %s",
					events.get(0).timeRange.toDisplayString(),
					events.get(0).startTime
				);

			// A limit of 1 gives only the latest order, whose date becomes the last order text.
			ArrayList<Order2> orders =
					(ArrayList<Order2>) repo.findRecentOrders(e.companyId, 1);
			if (orders.size() > 0)
				item.brand = orders.get(0).orderDate.toDisplayString();

			// A coordinate of 0 stored here counts as missing in getView's icon and click checks.
			item.commissionPercent	= repo.getOrderTotal(e.companyId);
			item.unitPrice			= repo.getOpenBalance(e.companyId);
			item.costPrice			= repo.getOverdueBalance(e.companyId);
			item.discountPercent	= repo.getCreditLimit(e.companyId);
			item.markupPercent		= repo.getAvailableCredit(e.companyId);
			item.minPrice			= e.gpsLat;
			item.maxPrice			= e.gpsLng;

			// The sales chart goes to unitPriceType and the payment chart to totalPriceType, which
			// getView reads as vendasData and finanData; both are built for the current customer's
			// id.
			item.unitPriceType  =
					MonthlyChartEntry.buildSalesChartData(helper, item.code, customer.customerId);
			item.totalPriceType =
					MonthlyChartEntry.buildPaymentChartData(helper, item.code, customer.customerId, "");

			itens.add(item);
    	}
    
    	
    	
    	results.values = itens;
    	results.count = itens.size();
    	
    	
        return results;
    	
        
    }



    @Override
    public void publishResults(CharSequence constraint, FilterResults results) {
    	
    	// The list is cleared first, so a null result leaves it empty; the ArrayAdapter's clear
    	// and addAll notify the attached view.
    	adapter.clear();
        @SuppressWarnings("unchecked")
		List<OrderItem> items = (List<OrderItem>) results.values;
        if(items != null) {
            
        	adapter.addAll(items);
        }
        
    }
   
          

}
}
