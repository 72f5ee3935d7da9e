/*
 * Lists companies for a selection dialog and searches them in the local database as the user
 * types. The filter builds a LIKE query from the typed text and the global customer search type,
 * fills Company2 objects from the rows, and on publish replaces the adapter contents. The typed
 * text is kept in filterText so getView can highlight it in the shown name. Each row shows a check
 * mark when its company id is a key of the companies map.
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
import app.sales.db.Company2;
import app.util.AppUtils;
import app.util.AppUtils.CustomerSearchType;

import java.io.File;
import java.util.Map;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import app.sales.db.DatabaseHelper;
import java.util.ArrayList;
import java.util.List;

public class CompanySelectAdapter extends ArrayAdapter<Company2> implements Filterable {

	public final Context context;
	public LayoutInflater inflater;
	/**
	 * Selected companies keyed by company id. getView reads only its keys, to set each item's
	 * selected flag.
	 */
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
		// Each call returns a new filter bound to this adapter.
		return new CompanyFilter(this);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Company2 c = getItem(position);
		if (c == null) {
			return convertView;
		}
        View row = convertView;
        CompanyRowHolder holder;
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
    	// The trade name is shown only when the search type is FANTASIA. For NOME or any other
    	// type the legal name is shown, and either one has filterText highlighted.
    	holder.nameView.setText(AppUtils.highlightText(
    			(AppUtils.customerSearchType == CustomerSearchType.NOME || (AppUtils.customerSearchType != CustomerSearchType.FANTASIA) ? c.name : c.tradeName)
    			, filterText));
    	holder.addressView.setText(context.getString(R.string.endereco_nro_bairro, c.street, c.addressNumber, c.district));
    	holder.cityView.setText(c.cityName);
    	holder.ufView.setText(c.stateCode);

    	// The selected flag is recomputed on every bind, so it follows the map even after rows are
    	// recycled.
    	c.selected = companies.containsKey(c.companyId);
		holder.checkIcon.setVisibility(!c.selected ? View.GONE : View.VISIBLE);
		
		CircleImageView badge = holder.badgeImage;
		File mediaFile = Company2.mediaFile(c.companyId);
		// Picasso loads the company's media file into the round badge and shows the empty avatar
		// placeholder until the image arrives.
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
	 * Holds the text of the last filter pass. performFiltering writes it and getView reads it for
	 * highlighting; it stays null until a filter runs with a non-null constraint.
	 */
	public String filterText;

public class CompanyFilter extends Filter {

    public CompanyFilter() {
        this(CompanySelectAdapter.this);
    }


	public final CompanySelectAdapter adapter;

	public CompanyFilter(CompanySelectAdapter adapter)
	{
		this.adapter = adapter;
	}

	@Override
	public CharSequence convertResultToString(Object value)
	{
		return ((Company2) value).name;
	}

	@Override
	public FilterResults performFiltering(CharSequence constraint)
	{
		FilterResults results = new FilterResults();
		if (constraint == null) {
			return results;
		}
		adapter.filterText = constraint.toString();
		adapter.filterText = CommonUtils.escapeSql(adapter.filterText);
		// Spaces become SQL wildcards. For example, "ana maria" becomes %ana%maria%, which matches
		// both words in that order with anything between them.
		constraint = constraint.toString().replace(" ", "%");
		String pattern = "%" + constraint + "%";
		List<String> args = new ArrayList<String>();
		// Every query is limited to the active profile and to companies whose ativo flag is S or
		// null.
		args.add(String.valueOf(AppUtils.getActiveProfileId()));
		List<String> wheres = new ArrayList<String>();
		wheres.add("idperfil = ?");
		wheres.add("ifnull(ativo, 'S') = 'S'");
		// The search type picks the column matched against the pattern. NOME also matches
		// nome_busca against the text with accents removed, and FONE checks both phone columns;
		// arguments are added in placeholder order. Any other type adds no text condition.
		if (AppUtils.customerSearchType == CustomerSearchType.NOME) {
			wheres.add(String.format("( (%s like ?) or (nome_busca like ?)  )", "nome"));
			args.add(pattern);
			args.add("%" + CommonUtils.removeAccents(adapter.filterText, false) + "%");
		} else if (AppUtils.customerSearchType == CustomerSearchType.FANTASIA) {
			wheres.add(String.format("%s like ?", "nome_fantasia"));
			args.add(pattern);
		} else if (AppUtils.customerSearchType == CustomerSearchType.ENDERECO) {
			wheres.add(String.format("%s like ?", "endereco"));
			args.add(pattern);
		} else if (AppUtils.customerSearchType == CustomerSearchType.CIDADE) {
			wheres.add(String.format("%s like ?", "ds_cidade"));
			args.add(pattern);
		} else if (AppUtils.customerSearchType == CustomerSearchType.FONE) {
			wheres.add(String.format("( (%s like ?) or (%s like ?) )", "fone", "fone2"));
			args.add(pattern);
			args.add(pattern);
		} else if (AppUtils.customerSearchType == CustomerSearchType.REFERENCIA) {
			wheres.add(String.format("%s like ?", "referencia"));
			args.add(pattern);
		}
		String concatenatedWheres = TextUtils.join(" and ", wheres);
		// Rows are ordered by the searched column, and by referencia for REFERENCIA or any
		// unlisted type.
		String ordem =
				(AppUtils.customerSearchType == CustomerSearchType.NOME ? "nome" :
					(AppUtils.customerSearchType == CustomerSearchType.FANTASIA ? "nome_fantasia" :
						(AppUtils.customerSearchType == CustomerSearchType.ENDERECO ? "endereco" :
							(AppUtils.customerSearchType == CustomerSearchType.CIDADE ? "ds_cidade" :
								(AppUtils.customerSearchType == CustomerSearchType.FONE ? "fone" : "referencia")))));
		
		String sql = "" +
				"select\n" +
					"\te.idempresa, e.referencia, e.nome, e.nome_fantasia, e.endereco, e.nro_endereco, e.bairro, e.ds_cidade, e.iduf\n" +
				"from\n" +
					"\tempresas e\n";
		
		sql = sql + 
				"where\n" + concatenatedWheres + "order by " + ordem; 
		// A search returns at most 500 companies.
		sql = sql.concat(" limit 500");
		SQLiteDatabase db = DatabaseHelper.getInstance(adapter.context).getReadableDatabase();
		Cursor c = db.rawQuery(sql, args.toArray(new String[args.size()]));
		
		List<Company2> items = new ArrayList<Company2>();
		if (c.moveToFirst()) {
			do {
				Company2 item = new Company2();
				
				item.companyId = c.getLong(c.getColumnIndex("idempresa"));
				c.getString(c.getColumnIndex("referencia"));
				item.name = c.getString(c.getColumnIndex("nome"));
				// Null text columns become empty strings, so the bound row fields are never null.
				item.name = (item.name == null ? "" : item.name);
				item.tradeName = c.getString(c.getColumnIndex("nome_fantasia"));
				item.tradeName = item.tradeName == null ? "" : item.tradeName;
				item.street = c.getString(c.getColumnIndex("endereco"));
				item.street = (item.street == null ? "" : item.street);
				item.addressNumber = c.getString(c.getColumnIndex("nro_endereco"));
				item.addressNumber = (item.addressNumber == null ? "" : item.addressNumber);
				item.district = c.getString(c.getColumnIndex("bairro"));
				item.district = (item.district == null ? "" : item.district);
				item.cityName = c.getString(c.getColumnIndex("ds_cidade"));
				item.cityName = (item.cityName == null ? "" : item.cityName);
				item.stateCode = c.getString(c.getColumnIndex("iduf"));
				item.stateCode = (item.stateCode == null ? "" : item.stateCode);
				items.add(item);
			} while (c.moveToNext());
		}
		c.close();
		
		results.values = items;
		results.count = items.size();
		
		return results;
	}

	@Override
	public void publishResults(CharSequence constraint, FilterResults results)
	{
		// Runs on the UI thread. The adapter is cleared first, so an empty or null result leaves
		// the list empty.
		adapter.clear();
		
		if (results.values != null) {
			adapter.addAll((List<Company2>) results.values);
		}
	}
}
}
