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

import com.lannotro.vendas.CircleImageView;
import com.lannotro.vendas.global.R;

import app.sales.db.Company2;
import app.ui.AppHelpers;
import app.util.AppUtils;
import app.util.AppUtils.CustomerSearchType;
import f.k.a.Picasso;
import f.k.a.RequestCreator;

import java.io.File;

/**
 * Company list adapter. A filter run replaces its contents, and the field that matches the current
 * search type is highlighted with filterString.
 */
public class EmpresaAdapter3 extends ArrayAdapter<Company2> implements Filterable
{
    public final Context context;
    public String filterString;
    

    public EmpresaAdapter3(Context context, int resource)
    {
        super(context, resource);
        this.context = context;
    }
    
    @Override
    public Filter getFilter()
    {
        // Returns a new filter on every call. Each filter writes filterString back into this
        // adapter.
        return new EmpresaFilter(this);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Company2 company = getItem(position);
        
        if(company == null)
        {
            return convertView;
        }
        
        EmpresaHolder holder;
        
        // Inflates and tags a holder only for new views. Recycled views reuse the tagged holder.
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
        // Builds a one-line address. Example: "Rua A", "10", "Centro", "Sala 2" gives "Rua A, 10-
        // Centro Sala 2". The number is added only when a street is present. address,
        // addressNumber, district and complement must all be non-null.
        String endereco = "".concat(company.address.length() != 0 ? company.address : "");
        String addressNumber = (company.address.length() != 0 && company.addressNumber.length() != 0 ? AppHelpers.newBuilderOf(", ").append(company.addressNumber).toString() : "");
        endereco = endereco.concat(addressNumber);
        String district = (company.district.length() != 0 ? AppHelpers.newBuilderOf("- ").append(company.district).toString() : "");
        endereco = endereco.concat(district);
        String complement = (company.complement.length() != 0 ? AppHelpers.newBuilderOf(" ").append(company.complement).toString() : "");
        endereco = endereco.concat(complement);
        String cidade = company.cityName;
        String uf = company.stateCode;
        // Only the field for AppUtils.customerSearchType is highlighted. The state code never is.
        holder.referenciaView.setText(AppUtils.customerSearchType == CustomerSearchType.REFERENCIA ? AppUtils.highlightText(referencia, filterString) : referencia);
        holder.nomeView.setText(AppUtils.customerSearchType == CustomerSearchType.NOME ? AppUtils.highlightText(nome, filterString) : nome);
        holder.fantasiaView.setText(AppUtils.customerSearchType == CustomerSearchType.FANTASIA ? AppUtils.highlightText(fantasia, filterString) : fantasia);
        holder.enderecoView.setText(AppUtils.customerSearchType == CustomerSearchType.ENDERECO ? AppUtils.highlightText(endereco, filterString) : endereco);
        holder.cidadeView.setText(AppUtils.customerSearchType == CustomerSearchType.CIDADE ? AppUtils.highlightText(cidade, filterString) : cidade);
        holder.ufView.setText(uf);
        // whatsappId must be non-null. An empty value hides the icon.
        holder.whatsappView.setVisibility(company.whatsappId.isEmpty() ? View.GONE : View.VISIBLE);
        File file = Company2.mediaFile(company.companyId);
        // Picasso cancels any earlier request on the same recycled ImageView, so a badge from
        // another row is not left behind.
        RequestCreator request = Picasso.get().load(file);
        // Shown while the badge file loads.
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
}
