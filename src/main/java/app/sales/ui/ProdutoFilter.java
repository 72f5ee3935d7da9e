package app.sales.ui;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

import app.common.CommonUtils;
import app.sales.db.DatabaseHelper;
import app.sales.db.FormField;
import app.ui.AppHelpers;
import app.util.AppUtils;

/**
 * performFiltering runs off the UI thread and queries the database. publishResults runs on the UI
 * thread.
 */
public class ProdutoFilter extends Filter {

	public final ProdutoSelecaoAdapter adapter;

	public ProdutoFilter(final ProdutoSelecaoAdapter adapter) {
		super();
		this.adapter = adapter;
	}

	@Override
	public CharSequence convertResultToString(final Object resultValue) {
		return ((FormField) resultValue).subtitle;
	}

	@Override
	public FilterResults performFiltering(final CharSequence constraint) {

		final FilterResults filterResults = new Filter.FilterResults();
		
		// A null constraint returns null values and count 0, so publishResults only clears the
		// list.
		if (constraint == null)
			return filterResults;
		
		// Kept so rows highlight the typed text.
		adapter.filterText = constraint.toString();
	
		// After escaping, spaces become % wildcards, so words match in order with anything between
		// them. The barcode comparison uses the same string.
		final String sq = CommonUtils.escapeSql(constraint.toString()).toString().replace(" ", "%");
		// Search mode "2" matches anywhere ('%cap%az%' for "cap az"). Any other mode matches from
		// the start ('cap%az%').
		String fragWhere = String.format(" and ((p.%s like '%s') or (p.cod_barras = '%s'))\n", "ds_mat",
				adapter.searchMode.equals("2") ? String.format("%%%s%%", sq) : String.format("%s%%", sq), sq);
		// At most 200 rows, ordered by description.
		String fragOrder = String.format(" order by p.%s limit 200", "ds_mat");
		
		String sql = "";
		
		sql = AppHelpers.concatFive(sql, "select  ", " p.idmaterial, p.referencia, p.ds_mat, p.idimg_padrao, ",
				" CASE WHEN m.ds_marca IS NULL THEN p.ds_marca ELSE m.ds_marca END AS ds_marca", " from produtos p");
		sql = AppHelpers.concatFive(sql, " left join marcas m on p.idmarca = m.idmarca", " where", " p.idusuario = ? \n",
				" and ifnull(p.ativo, 'S') = 'S' \n");
		sql = sql.concat(fragWhere).concat(fragOrder);

		SQLiteDatabase db = DatabaseHelper.getInstance(adapter.context).getReadableDatabase();
		// Limits results to the products of the user id from AppUtils.getLastId.
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(AppUtils.getLastId(adapter.getContext()))});
		List<FormField> values = new ArrayList<>();
		if (cursor.moveToFirst()) {
			do {
				FormField x = new FormField();
				x.startTime = cursor.getLong(cursor.getColumnIndex("idmaterial"));
				String referencia = cursor.getString(cursor.getColumnIndex("referencia"));
				// Null columns become empty strings, so highlighting and convertResultToString
				// always get non-null text.
				if (referencia == null) {
					referencia = "";
				}
				x.title = referencia;
				String dsMat = cursor.getString(cursor.getColumnIndex("ds_mat"));
				if (dsMat == null) {
					dsMat = "";
				}
				x.subtitle = dsMat;
				x.endTime = cursor.getLong(cursor.getColumnIndex("idimg_padrao"));
				cursor.getString(cursor.getColumnIndex("ds_marca"));
				
				values.add(x);
			} while (cursor.moveToNext());
		}
		cursor.close();
		
		filterResults.values = values;
		filterResults.count = values.size();

		return filterResults;
	}

	@Override
	public void publishResults(final CharSequence constraint,
			final FilterResults filterResults) {

		// Clears before adding, so every result replaces the list instead of appending to it.
		adapter.clear();
		
		if (filterResults.values != null)
			adapter.addAll((List<FormField>) filterResults.values);
	}

}
