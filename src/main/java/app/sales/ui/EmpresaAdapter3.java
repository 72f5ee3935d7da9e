/*
 * Lists companies from the local database and filters them by the search field chosen in the
 * global AppUtils.customerSearchType. CompanyFilter builds a where-clause for that field and adds
 * profile and active conditions. It then runs a query capped at 500 rows ordered by the same
 * field, and publishResults replaces the adapter's contents. The filter also stores the typed text
 * in filterString, which getView uses to highlight the match in the searched field. Each row shows
 * a composed address, a WhatsApp icon when the company has an id for it, and a badge image loaded
 * from the company's media file.
 */
package app.sales.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import app.common.CommonUtils;
import com.lannotro.vendas.CircleImageView;
import com.lannotro.vendas.global.R;

import app.sales.db.Company2;
import app.ui.AppHelpers;
import app.util.AppUtils;
import app.util.AppUtils.CustomerSearchType;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import android.text.TextUtils;
import app.sales.db.DatabaseHelper;
import java.util.ArrayList;
import java.util.List;

public class EmpresaAdapter3 extends ArrayAdapter<Company2> implements Filterable
{
    public final Context context;
    /**
     * Written by performFiltering on the filter's worker thread and read by getView; it holds the
     * text after CommonUtils.escapeSql and stays null until a non-null search runs.
     */
    public String filterString;
    

    public EmpresaAdapter3(Context context, int resource)
    {
        super(context, resource);
        this.context = context;
    }
    
    @Override
    public Filter getFilter()
    {
        // Each call returns a new filter bound to this adapter.
        return new CompanyFilter(this);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Company2 company = getItem(position);
        
        // When there is no company at this position, convertView is returned as it came, possibly
        // null.
        if(company == null)
        {
            return convertView;
        }
        
        EmpresaHolder holder;
        
        if(convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.row_empresa, parent, false);
            holder = new EmpresaHolder();
            holder.referenciaView = (TextView) convertView.findViewById(R.id.txt_empresa_referencia);
            holder.nomeView = (TextView) convertView.findViewById(R.id.txt_empresa_nome);
            holder.fantasiaView = (TextView) convertView.findViewById(R.id.txt_empresa_fantasia);
            holder.enderecoView = (TextView) convertView.findViewById(R.id.txt_empresa_endereco);
            holder.cidadeView = (TextView) convertView.findViewById(R.id.txt_empresa_ds_cidade);
            holder.ufView = (TextView) convertView.findViewById(R.id.txt_empresa_iduf);
            holder.whatsappView = (ImageView) convertView.findViewById(R.id.img_empresa_logo_whatsapp);
            holder.badgeView = (CircleImageView) convertView.findViewById(R.id.img_empresa_badge);
            convertView.setTag(holder);
        }
        else
        {
            holder = (EmpresaHolder) convertView.getTag();
        }
        
        String referencia = company.reference;
        String nome = company.name;
        String fantasia = company.tradeName;
        // Address, number, district and complement must be non-null, since length() is called on
        // each. Example: "Rua A", "10", "Centro", "Sala 2" becomes "Rua A, 10- Centro Sala 2"; the
        // number is dropped when the address is empty.
        String endereco = "".concat(company.address.length() != 0 ? company.address : "");
        String addressNumber = (company.address.length() != 0 && company.addressNumber.length() != 0 ? AppHelpers.newBuilderOf(", ").append(company.addressNumber).toString() : "");
        endereco = endereco.concat(addressNumber);
        String district = (company.district.length() != 0 ? AppHelpers.newBuilderOf("- ").append(company.district).toString() : "");
        endereco = endereco.concat(district);
        String complement = (company.complement.length() != 0 ? AppHelpers.newBuilderOf(" ").append(company.complement).toString() : "");
        endereco = endereco.concat(complement);
        String cidade = company.cityName;
        String uf = company.stateCode;
        // Only the field matching the current search type is highlighted; the state code never is,
        // and a phone search highlights none of these views.
        holder.referenciaView.setText(AppUtils.customerSearchType == CustomerSearchType.REFERENCIA ? AppUtils.highlightText(referencia, filterString) : referencia);
        holder.nomeView.setText(AppUtils.customerSearchType == CustomerSearchType.NOME ? AppUtils.highlightText(nome, filterString) : nome);
        holder.fantasiaView.setText(AppUtils.customerSearchType == CustomerSearchType.FANTASIA ? AppUtils.highlightText(fantasia, filterString) : fantasia);
        holder.enderecoView.setText(AppUtils.customerSearchType == CustomerSearchType.ENDERECO ? AppUtils.highlightText(endereco, filterString) : endereco);
        holder.cidadeView.setText(AppUtils.customerSearchType == CustomerSearchType.CIDADE ? AppUtils.highlightText(cidade, filterString) : cidade);
        holder.ufView.setText(uf);
        // The icon is hidden with GONE when whatsappId is empty, so it takes no space in the row.
        holder.whatsappView.setVisibility(company.whatsappId.isEmpty() ? View.GONE : View.VISIBLE);
        File file = Company2.mediaFile(company.companyId);
        // Picasso shows the placeholder until the file loads, and the placeholder stays when the
        // file cannot be loaded; no callback is attached.
        RequestCreator request = Picasso.get().load(file);
        request.placeholder(R.drawable.img_avatar_vazio);
        request.into(holder.badgeView, null);
        return convertView;
    }
    
    public static class EmpresaHolder
    {
        public CircleImageView badgeView;
        public TextView referenciaView;
        public TextView nomeView;
        public TextView fantasiaView;
        public TextView enderecoView;
        public TextView cidadeView;
        public TextView ufView;
        public ImageView whatsappView;
    }

/**
 * An inner class, so the no-arg constructor can bind to the enclosing adapter.
 */
public class CompanyFilter extends Filter
{

    public CompanyFilter() {
        this(EmpresaAdapter3.this);
    }

    private final EmpresaAdapter3 adapter;
    
    public CompanyFilter(EmpresaAdapter3 adapter)
    {
        this.adapter = adapter;
    }
    
    @Override
    public CharSequence convertResultToString(Object value)
    {
        // Widgets that complete text from a filter use this to turn a chosen company into its
        // name.
        Company2 company = (Company2) value;
        return company.name;
    }
    
    @Override 
    public FilterResults performFiltering(CharSequence filter)
    {
        FilterResults results = new FilterResults();
        
        // A null filter returns empty results with null values, so publishResults only clears the
        // list.
        if(filter == null)
        {
            return results;
        }
                
        adapter.filterString = filter.toString();
        adapter.filterString = CommonUtils.escapeSql(adapter.filterString);
        String searchText = filter.toString();
        // doubled quotes keep the search text inside the SQL string literal
        searchText = searchText.replace("'", "''").replace(" ", "%");
        List<String> conditions = new ArrayList<String>();
        conditions.add("idperfil = ?");
        // ifnull counts rows with a null ativo as active.
        conditions.add("ifnull(ativo, 'S') = 'S'");
        
        if(AppUtils.customerSearchType == CustomerSearchType.NOME)
        {
            // The second alternative matches nome_busca against the accent-stripped, escaped
            // filterString, where spaces are not turned into wildcards.
            String nomeBusca = String.valueOf(CommonUtils.removeAccents(adapter.filterString, false));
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
            // A phone search matches either of the two phone columns.
            conditions.add(String.format("( (%s like '%%%s%%') or (%s like '%%%s%%') )", "fone", searchText, "fone2", searchText));
        }
        else if(AppUtils.customerSearchType == CustomerSearchType.REFERENCIA)
        {
            conditions.add(String.format("%s like '%%%s%%'", "referencia", searchText));
        }
        
        // When the search type matches none of the branches above, only the profile and active
        // conditions remain, returning every active company of the profile up to the limit.
        String where = TextUtils.join(" and ", conditions);
        // referencia is the default, which also covers a REFERENCIA search.
        String orderBy = "referencia";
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
        // At most 500 companies come back per search.
        query = AppHelpers.concatFour(query, "order by ", orderBy, " limit 500");
        ArrayList<Company2> companies = DatabaseHelper.getInstance(adapter.context).queryEmpresas(query);
        results.values = companies;
        results.count = companies.size();
        return results;
    }
    
    @Override
    public void publishResults(CharSequence filter, FilterResults results)
    {
        // Clearing first means a search with no matches leaves the list empty rather than showing
        // earlier results.
        adapter.clear();
        
        if(results.values != null)
        {
            adapter.addAll((List) results.values);
        }
    }
}
}
