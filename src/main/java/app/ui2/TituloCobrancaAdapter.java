/*
 * Shows collection entries, held as Discount objects, in row_titulo_cobranca rows using a cached
 * ViewHolder. Each row shows the entry's startDate in the id field, the linked order's name,
 * phones, address and district, city and state, and the percent value formatted as currency in the
 * balance field. When no order is linked, the name reads the sem_empresa string and the contact
 * fields are blanked.
 */
package app.ui2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lannotro.vendas.global.R;

import app.sales.db.Discount;
import app.util.AppUtils;

public class TituloCobrancaAdapter extends ArrayAdapter<Discount> {
    public final Context context;    
    
    public TituloCobrancaAdapter(Context context) {
        // Resource 0 is passed because getView inflates row_titulo_cobranca itself.
        super(context, 0);
        this.context = context;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Discount title = getItem(position);
        // A null entry returns the recycled view untouched, which is null when no row is being
        // recycled.
        if (title == null) {
        	return view;
        }

        ViewHolder holder;
        // Child views are looked up once per inflated row and cached in a ViewHolder stored as the
        // tag.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.row_titulo_cobranca, parent, false);
            
            holder = new ViewHolder();
            holder.idUserText = (TextView) view.findViewById(R.id.txt_titulo_cob_idusu);
            holder.nameText = (TextView) view.findViewById(R.id.txt_titulo_cob_nome);
            holder.phonesText = (TextView) view.findViewById(R.id.txt_titulo_cob_fones);
            holder.addressText = (TextView) view.findViewById(R.id.txt_titulo_cob_endereco);
            holder.cityText = (TextView) view.findViewById(R.id.txt_titulo_cob_bairro_cid_uf);
            holder.balanceText = (TextView) view.findViewById(R.id.txt_titulo_cob_vlr_saldo);
            view.setTag(holder);
        }
        else {
            holder = (ViewHolder) view.getTag();
        }
        
        holder.idUserText.setText(String.valueOf(title.startDate));
        // The contact fields are blanked explicitly so a recycled row doesn't keep the previous
        // entry's phones and address.
        if (title.order == null) {
        	holder.nameText.setText(this.context.getString(R.string.sem_empresa));
        	holder.phonesText.setText("");
        	holder.addressText.setText("");
        	holder.cityText.setText("");
        }
        else {
        	holder.nameText.setText(title.order.displayNameSimple());
            // Each line joins fields with fixed separators: phones "1234" and "5678" give
            // "1234/5678", address "Rua A" and "10" give "Rua A,10", and "Centro", "Lima", "SP"
            // give "Centro Lima - SP".
            holder.phonesText.setText(String.format("%s/%s", title.order.phone, title.order.phone2));
            holder.addressText.setText(String.format("%s,%s", title.order.address, title.order.addressNumber));
            holder.cityText.setText(String.format("%s %s - %s", title.order.district, title.order.cityName, title.order.stateCode));
        }
        // percent is read through doubleValue before currency formatting, so the entry's percent
        // number is what the balance field shows.
        holder.balanceText.setText(AppUtils.formatCurrency(title.percent.doubleValue()));
        
        return view;
    }

    public static class ViewHolder {
        public TextView idUserText;
        public TextView nameText;
        public TextView phonesText;
        public TextView addressText;
        public TextView cityText;
        public TextView balanceText;
    }
}
