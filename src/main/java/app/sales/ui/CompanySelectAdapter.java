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
import app.sales.db.Company2;
import app.util.AppUtils;
import app.util.AppUtils.CustomerSearchType;

import java.io.File;
import java.util.Map;

/**
 * Lists companies for selection. Rows whose id is a key in the shared map show a check mark. The
 * map is held by reference, so changes the caller makes to it show on the next bind.
 */
public class CompanySelectAdapter extends ArrayAdapter<Company2> implements Filterable {

	public final Context context;
	public LayoutInflater inflater;
	public final Map<Long, Company2> companies;

	public CompanySelectAdapter(
			Context context,
			int layout, 
			Map<Long, Company2> companies)
	{
		super(context, layout);
		
		this.context = context;
		this.companies = companies;
		this.inflater = LayoutInflater.from(context);
	}
	
	@Override
	public Filter getFilter()
	{
		return new CompanyFilter(this);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A null item returns the recycled view unchanged, which may itself be null.
		Company2 c = getItem(position);
		if (c == null) {
			return convertView;
		}
        View row = convertView;
        CompanyRowHolder holder;
        // Child views are looked up once per inflated row and kept in its tag; recycled rows reuse
        // that holder.
        if (row == null) {
        	row = inflater.inflate(R.layout.row_selecionar_empresa_dialog, parent, false);
        	holder = new CompanyRowHolder();
        	holder.nameView = (TextView) row.findViewById(R.id.txt_row_select_empresa_dialog_nome);
        	holder.addressView = (TextView) row.findViewById(R.id.txt_row_select_empresa_dialog_endereco);
        	holder.cityView = (TextView) row.findViewById(R.id.txt_row_select_empresa_dialog_ds_cidade);
        	holder.ufView = (TextView) row.findViewById(R.id.txt_row_select_empresa_dialog_iduf);
        	holder.checkIcon = (ImageView) row.findViewById(R.id.img_select_ok);
        	holder.badgeImage = (CircleImageView) row.findViewById(R.id.img_row_select_empresa_dialog_badge);
        	row.setTag(holder);
        } else {
        	holder = (CompanyRowHolder) row.getTag();
        }
    	// Only the FANTASIA search type shows the trade name. Every other type, NOME included,
    	// shows the legal name, highlighted with the latest filter text.
    	holder.nameView.setText(AppUtils.highlightText(
    			(AppUtils.customerSearchType == CustomerSearchType.NOME || (AppUtils.customerSearchType != CustomerSearchType.FANTASIA) ? c.name : c.tradeName)
    			, filterText));
    	holder.addressView.setText(context.getString(R.string.endereco_nro_bairro, c.street, c.addressNumber, c.district));
    	holder.cityView.setText(c.cityName);
    	holder.ufView.setText(c.stateCode);

    	// Selection is recomputed from the map on every bind and overwrites the item's own flag,
    	// so the map decides what is checked.
    	c.selected = companies.containsKey(c.companyId);
		holder.checkIcon.setVisibility(!c.selected ? View.GONE : View.VISIBLE);
		
		CircleImageView badge = holder.badgeImage;
		File mediaFile = Company2.mediaFile(c.companyId);
		com.squareup.picasso.RequestCreator req = com.squareup.picasso.Picasso.get().load(mediaFile);
		req.placeholder(R.drawable.img_avatar_vazio);
		req.into(badge, null);
        return row;
	}
	
	public static class CompanyRowHolder {
		public TextView nameView;
		public TextView addressView;
		public TextView cityView;
		public TextView ufView;
		public ImageView checkIcon;
		public CircleImageView badgeImage;
	}

	/**
	 * Set by CompanyFilter on the filter's worker thread before each query. Null until the first
	 * non-null constraint.
	 */
	public String filterText;
}
