package app.sales.ui;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Filter;

import app.sales.db.DatabaseHelper;
import app.sales.db.SyncRecord3;
import app.util.AppDate;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Filter used for searching orders (not customers).
 */
public class VendaFilter extends Filter {
	public final VendaAdapter adapter;

	public VendaFilter(VendaAdapter adapter) {
		this.adapter = adapter;
	}

	/**
	 * When a result is picked, the field shows the company name (nome).
	 */
	@Override public CharSequence convertResultToString(Object resultValue) {
		String str = ((SyncRecord3) resultValue).method;
		return str;
	}

	@Override
	public Filter.FilterResults performFiltering(CharSequence constraint) {
		FilterResults filterResults = new FilterResults();
		// A null constraint returns empty results, and publishResults then leaves the list empty.
		if (constraint != null) {
			adapter.searchText = constraint.toString();
			String input = f.e.b.b.j.b.B1(adapter.searchText).toString();
			// Spaces become wildcards, so "ana sil" matches "ana da silva".
			input = input.replace(" ", "%");
			String col;
			// searchField 0 to 2 searches a company column with a contains pattern. Any other
			// value does a prefix match on nro_pedido. An empty input then drops the clause and
			// lists all of the user's orders.
			switch (adapter.searchField) {
				case 0:
					col = "nome";
					break;
				case 1:
					col = "nome_fantasia";
					break;
				case 2:
					col = "referencia";
					break;
				default:
					col = "nro_pedido";
					break;
			}
			boolean byCompany = adapter.searchField >= 0 && adapter.searchField < 3;
			// The search text is bound as a parameter of the like clause
			String filter = byCompany ?
					String.format(" and e.%s like ? ", col) :
					input.length() > 0 ? String.format(" and p.%s like ? ", col) : "";
			String pattern = byCompany ? "%" + input + "%" : input + "%";
			// The strftime pattern is a format argument, so String.format does not consume its %s.
			// sortMode 0 sorts by delivery date, any other value by order date, newest first.
			String order = String.format(" order by %s desc\n", adapter.sortMode == 0 ? "strftime('%s', p.dt_entrega)" : "strftime('%s', p.dt_pedido)");
			// The left join keeps orders that have no company. Their company columns come back
			// null and become "" below. At most 200 rows are returned.
			String sql = ("select\n"
					+ "\tp.idempresa,\n"
					+ "\tp.idpedido,\n"
					+ "\tp.dt_pedido,\n"
					+ "\tp.dt_entrega,\n"
					+ "\tp.nro_pedido,\n"
					+ "\tp.tipo_ped,\n"
					+ "\tp.status_ped,\n"
					+ "\tp.vlr_total,\n"
					+ "\te.nome, e.nome_fantasia, e.referencia, e.ds_cidade, e.iduf\n"
					+ "from\n"
					+ "\tpedidos p\n"
					+ "\tleft join empresas e on e.idempresa = p.idempresa\n"
					+ "where\n"
					+ "  p.idusuario = ?\n"
					+ filter)
					.concat(order).concat("limit 200");
			SQLiteDatabase db = DatabaseHelper.getInstance(adapter.context).getReadableDatabase();
			String userId = String.valueOf(AppUtils.getLastId(adapter.getContext()));
			// The arguments must match the placeholders: userId always, pattern only when a like
			// clause was added.
			String[] args = filter.isEmpty() ? new String[]{userId} : new String[]{userId, pattern};
			Cursor cursor = db.rawQuery(sql, args);
			List<SyncRecord3> orders = new ArrayList<>();
			if (cursor.moveToFirst()) {
				do {
					SyncRecord3 record3 = new SyncRecord3();
					record3.queueTime = cursor.getLong(cursor.getColumnIndex("idpedido"));
					record3.responseTime = cursor.getLong(cursor.getColumnIndex("idempresa"));
					record3.amount = cursor.getDouble(cursor.getColumnIndex("vlr_total"));
					String nroPedido = cursor.getString(cursor.getColumnIndex("nro_pedido"));
					record3.code = nroPedido == null ? "" : nroPedido;
					String dtPedido = cursor.getString(cursor.getColumnIndex("dt_pedido"));
					record3.request = new AppDate(dtPedido == null ? "" : dtPedido);
					String dtEntrega = cursor.getString(cursor.getColumnIndex("dt_entrega"));
					record3.response = new AppDate(dtEntrega == null ? "" : dtEntrega);
					cursor.getString(cursor.getColumnIndex("tipo_ped"));
					cursor.getString(cursor.getColumnIndex("status_ped"));
					cursor.getString(cursor.getColumnIndex("referencia"));
					String nome = cursor.getString(cursor.getColumnIndex("nome"));
					record3.method = nome == null ? "" : nome;
					String nomeFantasia = cursor.getString(cursor.getColumnIndex("nome_fantasia"));
					record3.body = nomeFantasia == null ? "" : nomeFantasia;
					String iduf = cursor.getString(cursor.getColumnIndex("iduf"));
					record3.title = iduf == null ? "" : iduf;
					String dsCidade = cursor.getString(cursor.getColumnIndex("ds_cidade"));
					record3.uid = dsCidade == null ? "" : dsCidade;
					orders.add(record3);
				} while (cursor.moveToNext());
			}
			cursor.close();
			filterResults.values = orders;
			filterResults.count = orders.size();
		}
		return filterResults;
	}

	@Override
	public void publishResults(CharSequence contraint, FilterResults results) {
		// The list is cleared first, so a result with null values leaves it empty.
		adapter.clear();
		if (results.values != null) {
			adapter.addAll((List<SyncRecord3>) results.values);
		}
	}
}
