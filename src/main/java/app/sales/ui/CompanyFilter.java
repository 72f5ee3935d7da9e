package app.sales.ui;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.widget.Filter;

import app.sales.db.Company2;
import app.sales.db.DatabaseHelper;
import app.util.AppUtils;
import app.util.AppUtils.CustomerSearchType;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds active companies of the current profile whose column for the chosen search type matches
 * the typed text. Returns at most 500 rows.
 */
public class CompanyFilter extends Filter {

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
		// A null constraint gives results with null values and count 0; publishResults then leaves
		// the list empty.
		if (constraint == null) {
			return results;
		}
		adapter.filterText = constraint.toString();
		adapter.filterText = f.e.b.b.j.b.B1(adapter.filterText);
		// Spaces become SQL wildcards, so words match in order with anything between them: "joao
		// silva" gives the pattern "%joao%silva%".
		constraint = constraint.toString().replace(" ", "%");
		String pattern = "%" + constraint + "%";
		List<String> args = new ArrayList<String>();
		// The first bound argument is always the profile for "idperfil = ?". Later arguments must
		// follow the order of their placeholders below.
		args.add(String.valueOf(AppUtils.getActiveBalance()));
		List<String> wheres = new ArrayList<String>();
		wheres.add("idperfil = ?");
		// A null ativo counts as active.
		wheres.add("ifnull(ativo, 'S') = 'S'");
		if (AppUtils.customerSearchType == CustomerSearchType.NOME) {
			wheres.add(String.format("( (%s like ?) or (nome_busca like ?)  )", "nome"));
			args.add(pattern);
			// The second NOME argument is built from filterText rather than the space-to-wildcard
			// pattern, and it is matched against nome_busca.
			args.add("%" + f.e.b.b.j.b.A0(adapter.filterText, false) + "%");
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
		// When no branch above applies, no text condition is added, but rows still sort by
		// referencia. Keep this chain in step with the branches above.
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
				// Null text columns become empty strings, so the rows never show null.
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
		// Runs on the UI thread. The list is cleared even when the query found nothing or the
		// constraint was null.
		adapter.clear();
		
		if (results.values != null) {
			adapter.addAll((List<Company2>) results.values);
		}
	}
}
