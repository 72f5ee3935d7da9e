package app.sales.ui;

import android.text.TextUtils;
import android.widget.Filter;

import app.ui.AppHelpers;
import app.report.CreditRepository;
import app.sales.db.Company2;
import app.sales.db.Customer;
import app.sales.db.DatabaseHelper;
import app.sales.db.Order2;
import app.sales.db.OrderItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the company list on the Filter worker thread, with one OrderItem per company holding
 * balances, dates and chart data.
 */
public class EmpresaFilter extends Filter
{

	public final EmpresaMovAdapter adapter;
	
	
    public EmpresaFilter(EmpresaMovAdapter adapter) {
    	
    	super();
    	this.adapter = adapter;
    
    }

    
    @Override
    public CharSequence convertResultToString(Object resultValue) {
    	
    	OrderItem item = (OrderItem)resultValue;
    	// Suggestion text is the company display name.
    	return item.unit;
    	
    }
  
    
    @Override
    public FilterResults performFiltering(CharSequence constraint) {
    	
    	
    	FilterResults results = new FilterResults();
        
    	// A null constraint yields null values, so publishResults leaves the adapter empty.
    	if (constraint == null) {
    		return results;
    	}
    	
    	
    	String limit = "";
    	
    	
    	
    	
    	if (constraint.length() == 0) {
    		
    		// sem texto informado: a busca é feita assim mesmo, limitada a 20 registros
    		
    		limit = " limit 20 ";
    		
    	}
    	

    	// Stored even for empty text, so highlighting is cleared.
    	this.adapter.searchText = constraint.toString();
    	
    	
    	
    	
    	
    	// aspas simples escapadas para não quebrar o literal SQL
    	String textoFormatadoNomeBusca = constraint.toString().replace("'", "''").replace(" ", "%");
    	
    	List<String> filters = AppHelpers.singletonList(" idperfil = ? ");
    	
    	filters.add(String.format(" (nome_busca like '%%%s%%' or nome_fantasia like '%%%s%%') ", 
    			                   textoFormatadoNomeBusca, textoFormatadoNomeBusca));
    	
    	// A null ativo counts as active; only 'N' is excluded.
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

    	// Each company costs several extra queries, so time grows with the number of matches.
    	for (Company2 e:entities) {
    		
    		OrderItem item = new OrderItem();
    		item.code = e.companyId;
    		item.description = e.reference;
    		item.unit = e.tradeDisplayName();

			ArrayList<OrderState> events =
					(ArrayList<OrderState>) eventStore.getEventsByCompany(e.companyId);
			// The first event returned is shown as the next appointment.
			if (events.size() > 0)
				item.group = String.format(
					"%s - %s",
					events.get(0).timeRange.toDisplayString(),
					events.get(0).startTime
				);

			ArrayList<Order2> orders =
					(ArrayList<Order2>) repo.findRecentOrders(e.companyId, 1);
			if (orders.size() > 0)
				item.brand = orders.get(0).orderDate.toDisplayString();

			item.commissionPercent	= repo.getOrderTotal(e.companyId);
			item.unitPrice			= repo.getOpenBalance(e.companyId);
			item.costPrice			= repo.getOverdueBalance(e.companyId);
			item.discountPercent	= repo.getCreditLimit(e.companyId);
			item.markupPercent		= repo.getAvailableCredit(e.companyId);
			// A coordinate of 0 is treated as missing by the adapter.
			item.minPrice			= e.gpsLat;
			item.maxPrice			= e.gpsLng;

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
    	
    	// Clearing first means a null result leaves an empty list, not stale rows.
    	adapter.clear();
        @SuppressWarnings("unchecked")
		List<OrderItem> items = (List<OrderItem>) results.values;
        if(items != null) {
            
        	adapter.addAll(items);
        }
        
    }
   
          

}
