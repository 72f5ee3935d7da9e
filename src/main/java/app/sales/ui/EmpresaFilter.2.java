package app.sales.ui;

import android.text.TextUtils;
import android.widget.Filter;

import app.sales.db.Company2;
import app.sales.db.DatabaseHelper;
import app.ui.AppHelpers;
import app.util.AppUtils;
import app.util.AppUtils.CustomerSearchType;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the company search SQL from the typed text and the global search type. Filtering runs on
 * Filter's worker thread, and results are applied on the main thread.
 */
public class EmpresaFilter extends Filter
{
    private final EmpresaAdapter3 adapter;
    
    public EmpresaFilter(EmpresaAdapter3 adapter)
    {
        this.adapter = adapter;
    }
    
    @Override
    public CharSequence convertResultToString(Object value)
    {
        Company2 company = (Company2) value;
        return company.name;
    }
    
    @Override 
    public FilterResults performFiltering(CharSequence filter)
    {
        FilterResults results = new FilterResults();
        
        // A null filter returns results with null values, so publishResults only clears the
        // adapter.
        if(filter == null)
        {
            return results;
        }
                
        // Stored before the query so that getView highlights using the latest filter text.
        adapter.filterString = filter.toString();
        adapter.filterString = f.e.b.b.j.b.B1(adapter.filterString);
        String searchText = filter.toString();
        // doubled quotes keep the search text inside the SQL string literal
        searchText = searchText.replace("'", "''").replace(" ", "%");
        // Spaces became % wildcards above, so "ana souza" also matches "ana de souza".
        List<String> conditions = new ArrayList<String>();
        conditions.add("idperfil = ?");
        // Excludes inactive companies. A null ativo counts as active.
        conditions.add("ifnull(ativo, 'S') = 'S'");
        
        if(AppUtils.customerSearchType == CustomerSearchType.NOME)
        {
            String nomeBusca = String.valueOf(f.e.b.b.j.b.A0(adapter.filterString, false)).replace("'", "''");
            // In String.format, %% yields a literal %, so each term reads like '%text%'. A name
            // search also matches nome_busca against a second form of the filter string.
            conditions.add(String.format("( (%s like '%%%s%%') or (nome_busca like '%%%s%%')  )", "nome", searchText, nomeBusca));
        } 
        else if(AppUtils.customerSearchType == CustomerSearchType.FANTASIA)
        {
            conditions.add(String.format("%s like '%%%s%%'", "nome_fantasia", searchText));
        }
        else if(AppUtils.customerSearchType == CustomerSearchType.ENDERECO)
        {
            conditions.add(String.format("%s like '%%%s%%'", "endereco", searchText));
        }
        else if(AppUtils.customerSearchType == CustomerSearchType.CIDADE)
        {
            conditions.add(String.format("%s like '%%%s%%'", "ds_cidade", searchText));
        }
        else if(AppUtils.customerSearchType == CustomerSearchType.FONE)
        {
            conditions.add(String.format("( (%s like '%%%s%%') or (%s like '%%%s%%') )", "fone", searchText, "fone2", searchText));
        }
        else if(AppUtils.customerSearchType == CustomerSearchType.REFERENCIA)
        {
            conditions.add(String.format("%s like '%%%s%%'", "referencia", searchText));
        }
        
        String where = TextUtils.join(" and ", conditions);
        String orderBy = "referencia";
        // The sort follows the searched column. REFERENCIA and any other type keep referencia.
        if(AppUtils.customerSearchType == CustomerSearchType.NOME)
        {
            orderBy = "nome";
        }
        else if(AppUtils.customerSearchType == CustomerSearchType.FANTASIA)
        {
            orderBy = "nome_fantasia";
        }
        else if(AppUtils.customerSearchType == CustomerSearchType.ENDERECO)
        {
            orderBy = "endereco";
        }
        else if(AppUtils.customerSearchType == CustomerSearchType.CIDADE)
        {
            orderBy = "ds_cidade";
        }
        else if(AppUtils.customerSearchType == CustomerSearchType.FONE)
        {
            orderBy = "fone";
        }
        String query = "";
        query = AppHelpers.concatFive(query, "select idempresa ", "from empresas ", "where ", where);
        // Results are capped at 500 rows.
        query = AppHelpers.concatFour(query, "order by ", orderBy, " limit 500");
        ArrayList<Company2> companies = DatabaseHelper.getInstance(adapter.context).queryEmpresas(query);
        results.values = companies;
        results.count = companies.size();
        return results;
    }
    
    @Override
    public void publishResults(CharSequence filter, FilterResults results)
    {
        adapter.clear();
        
        if(results.values != null)
        {
            adapter.addAll((List) results.values);
        }
    }
}
