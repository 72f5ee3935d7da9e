/*
 * Shows one account's entries in a list grouped under date headers, and searches them through a
 * database filter. Entries go into groupedItems, an insertion-ordered map from the due date's
 * display string to a list whose first element is that group's header entry. items is that map
 * flattened in order, and getCount, getItem and getView read it. The filter queries matching
 * entries for contaId and stores each entry's category icon index in its parcela field, then
 * publishResults rebuilds both structures with clear followed by replaceItems. getView picks the
 * header or entry layout by each item's hasValue flag.
 */
package app.ui2;

import android.content.Context;
import android.graphics.Paint;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.sales.db.BillTitle;
import app.sales.db.BudgetCategory;
import app.sales.db.DatabaseHelper;
import app.sales.db.Transaction;
import app.sales.ui.EventIconAdapter;
import app.sales.ui.FlexHelper;
import app.util.AppDate;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ContaLancAdapter extends BaseAdapter implements Filterable {
	public static class HeaderHolder {
		public TextView agrupamento;
	}
	
	public static class ContaLancHolder {
		public TextView dsLanc;
		public TextView numeroDoc;
		public TextView vlrLanc;
		public TextView obs;
		public TextView statusTitulo;
		public View leftMarker;
		public View conciliadoIcon;
		public View transferidoIcon;
		public View sonhoIcon;
		public ImageView avatarIcon;
		public ImageView catIcon;
	}
	
	/**
	 * Groups appear in the order their first entry arrived; for search results this follows the
	 * query, newest date first.
	 */
	public Map<String, List<SelectedItem>> groupedItems = new LinkedHashMap<String, List<SelectedItem>>();
	/**
	 * Positions in this list are the adapter positions: each group's header followed by its
	 * entries, rebuilt after every change.
	 */
	public List<SelectedItem> items = new ArrayList<SelectedItem>();
	public long contaId = 0;
	public final Context context;
	public LayoutInflater inflater;

	public SelectedItem getItemAt(int position) {
		return items.get(position);
	}

	public ContaLancAdapter(Context context, long contaId) {
		super();
		this.context = context;
		this.contaId = contaId;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Entries whose due dates render to the same display string share one group and one header.
	 */
	public String groupKey(Transaction item) {
		return item.dataVencimento.toDisplayString();
	}
	
	public void clear() {
		items.clear();
		groupedItems.clear();
	}
	
	/**
	 * A new group starts with an entry built from the key, which is its header. Each new entry is
	 * then inserted at index 1, just below the header, so the latest one added shows first:
	 * [header, A] becomes [header, B, A] after adding B. items is then rebuilt in full from every
	 * group.
	 */
	public void addLancamento(Transaction lanc) {
		String key = groupKey(lanc);
		if(!groupedItems.containsKey(key)) {
			groupedItems.put(key, new ArrayList<SelectedItem>());
			groupedItems.get(key).add(new SelectedItem(lanc, key));
		}
		groupedItems.get(key).add(1, new SelectedItem(lanc, null));
		items.clear();
		for(String groupId : groupedItems.keySet()) {
			items.addAll(groupedItems.get(groupId));
		}
	}

	/**
	 * Entries are appended, so each group keeps lancList's order. groupedItems is not cleared
	 * here, so calling this without clear() first adds the entries to groups that already exist.
	 */
	public List<SelectedItem> replaceItems(List<Transaction> lancList) {
		items.clear();
		for(Transaction lanc : lancList) {
			String key = groupKey(lanc);
			if(!groupedItems.containsKey(key)) {
				groupedItems.put(key, new ArrayList<SelectedItem>());
				groupedItems.get(key).add(new SelectedItem(lanc, key));
			}
			groupedItems.get(key).add(new SelectedItem(lanc, null));
		}
		for(String groupId : groupedItems.keySet()) {
			items.addAll(groupedItems.get(groupId));
		}
		return items;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			public FilterResults performFiltering(CharSequence constraint) {
				FilterResults result = new FilterResults();
				if (null == constraint)
					return result;
				// Single quotes are doubled so the text stays inside the SQL string literal.
				// Spaces become % wildcards, so typing foo bar matches a field containing foo
				// followed later by bar.
				String searchFilter = constraint.toString().replace("'", "''").replace(" ", "%");
				// In the format string, %d takes contaId, each %s takes the search text, and %%
				// yields a literal %. strftime therefore receives '%s' and sorts by the date as
				// epoch seconds, newest first, with idlanc breaking ties.
				String sql = "select "
						+ " ite.idlanc, ite.ds_lanc, ite.dt_lanc, ite.numero_doc, ite.tipo, ite.vlr_lanc, ite.conciliado, ite.transferido, ite.obs, ite.idconta, ite.idcatfinan\n"
						+ "from\n"
						+ " contas_lanc ite\n"
						+ " where \n"
						+ " ite.idconta = %d\n"
						+ " and ((ite.ds_lanc like '%%%s%%') or (ite.numero_doc like '%%%s%%') or (ite.obs like '%%%s%%'))\n"
						+ "order by strftime('%%s', ite.dt_lanc) desc, ite.idlanc desc\n";
				sql = sql.concat("limit 500");

				String query = String.format(Locale.US, sql, contaId, searchFilter, searchFilter, searchFilter);
				DatabaseHelper dao = DatabaseHelper.getInstance(context);
				List<Transaction> lancList = dao.queryFinancialEntries(query);
				// Obter os IconId
				Map<Object, BudgetCategory> lancCats = new HashMap<Object, BudgetCategory>();
				// Categories are fetched once per distinct sequence value and cached in lancCats,
				// including null results, which leave parcela unchanged. The index stored in
				// parcela is what getView passes to EventIconAdapter.getIconResource.
				for(Transaction lanc : lancList) {
					if(!lancCats.containsKey(lanc.sequence)) {
						lancCats.put(lanc.sequence, dao.getFinancialCategory(lanc.sequence));
					}
					BudgetCategory lancCat = lancCats.get(lanc.sequence);
					if(lancCat != null) {
						lanc.parcela = lancCat.iconIndex;
					}
				}
				result.values = lancList;
				result.count = lancList.size();
				return result;
			}

			@SuppressWarnings("unchecked")
			@Override
			public void publishResults(CharSequence constraint,
					FilterResults filterResults) {
				// Both structures are emptied before replaceItems, which appends to existing
				// groups. The list is redrawn even when the search found nothing.
				clear();
				if(filterResults.values != null) {
					items = replaceItems((List<Transaction>)filterResults.values);
				}
				notifyDataSetChanged();
			}

			@Override
			public CharSequence convertResultToString(Object resultValue) {
				return "";
			}
		};
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	/**
	 * Returns false for items not in the list, for headers, and for entries whose group is
	 * missing. When the group holds only its header and this entry (size 2), both are removed and
	 * the group is dropped, so no header is left without entries. With [header, A, B], removing A
	 * keeps the header and B.
	 */
	public boolean removeItem(SelectedItem item) {
		if (!items.contains(item))
			return false;
		if (item.hasValue)
			return false;
		String key = groupKey(item.item);
		if(groupedItems.get(key) == null)
			return false;
		if(groupedItems.get(key).size() <= 2) {
			for(SelectedItem i : groupedItems.get(key)) {
				items.remove(i);
			}
			groupedItems.remove(key);
		} else {
			groupedItems.get(key).remove(item);
			items.remove(item);
		}
		return true;
	}

	/**
	 * Positions serve as ids, so an entry's id changes when rows above it are added or removed.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A new row is inflated on every call, and nothing is read back from convertView's tag.
	 * convertView is only returned as-is when the item is null.
	 */
	public View getView(int position, View convertView, ViewGroup viewgroup) {
		ContaLancHolder holder = null;
		HeaderHolder groupHolder = null;
		SelectedItem r = items.get(position);
		if(r == null)
			return convertView;
		if(r.hasValue) {
			convertView = inflater.inflate(R.layout.row_header_lancam2, null);
			groupHolder = new HeaderHolder();
			convertView.setClickable(false);
			groupHolder.agrupamento = (TextView) convertView.findViewById(R.id.txt_row_header_agrupamento);
			convertView.setTag(groupHolder);
			// monta a string do campo
			long dayOffset;
			String dateText;
			AppDate appDate = r.item.dataVencimento;
			String dataDiaMes = VMApp.getResourceString(R.string.e_dd_mm);
			String dataCompleta = VMApp.getResourceString(R.string.dd_mm_yyyy);
			// A zero timestamp shows no date. In the current year, a day offset of -1, 0 or 1
			// shows the word for tomorrow, today or yesterday, and any other offset uses the
			// day-and-month pattern. Dates in other years use the full day/month/year pattern.
			if(appDate.date.getTime()==0) dateText = "";
			else if(appDate.isInCurrentYear())
			{
				// formata a data
				dayOffset = appDate.daysUntil(appDate.toCalendar());
				if(dayOffset == -1)
					dateText = VMApp.getResourceString(R.string.amanha);
				else if(dayOffset == 0 )
					dateText = VMApp.getResourceString(R.string.hoje);
				else if(dayOffset == 1 )
					dateText = VMApp.getResourceString(R.string.ontem);
				else
					dateText = DateFormat.format(dataDiaMes, appDate.date).toString();
			}
			else
			{
				dateText = DateFormat.format(dataCompleta, appDate.date).toString();
			}
			dateText = AppUtils.capitalize(dateText);
			groupHolder.agrupamento.setText(dateText);
		} else {
			convertView = inflater.inflate(R.layout.row_conta_lanc_item2, viewgroup, false);
			holder = new ContaLancHolder();
			holder.leftMarker = convertView.findViewById(R.id.vw_left_marker);
			holder.dsLanc = (TextView) convertView.findViewById(R.id.txt_conta_lanc_ds_lanc);
			holder.numeroDoc = (TextView) convertView.findViewById(R.id.txt_conta_lanc_numero_doc);
			holder.vlrLanc = (TextView) convertView.findViewById(R.id.txt_conta_lanc_vlr_lanc);
			holder.obs = (TextView) convertView.findViewById(R.id.txt_conta_lanc_obs);
			holder.avatarIcon = (ImageView) convertView.findViewById(R.id.img_row_avatar);
			holder.catIcon = (ImageView) convertView.findViewById(R.id.img_row_cat);
			holder.conciliadoIcon = convertView.findViewById(R.id.img_conciliado);
			holder.transferidoIcon = convertView.findViewById(R.id.img_transferido);
			holder.sonhoIcon = convertView.findViewById(R.id.img_sonho);
			holder.statusTitulo = (TextView)convertView.findViewById(R.id.txt_status_titulo);
			convertView.setTag(holder);
			// Se o lançamento possui um título associado
			boolean isTitle = r.item.baixa != null;
			if(isTitle) {
				r.item.baixa.isExpense();
			}
			holder.leftMarker.setVisibility(View.INVISIBLE);
			if(isTitle) {
				holder.avatarIcon.setImageResource(R.drawable.img_opcoes_finan);
				holder.avatarIcon.setImageResource(r.item.baixa.typeIconRes());
				holder.statusTitulo.setText(BillTitle.statusFor(r.item.baixa.balance));
			}
			if (isTitle)
				holder.avatarIcon.setVisibility(View.VISIBLE);
			else
				holder.avatarIcon.setVisibility(View.GONE);
			if (isTitle)
				holder.catIcon.setVisibility(View.GONE);
			else
				holder.catIcon.setVisibility(View.VISIBLE);
			holder.catIcon.setImageResource(EventIconAdapter.getIconResource(r.item.parcela));
			if (isTitle)
				holder.statusTitulo.setVisibility(View.VISIBLE);
			else
				holder.statusTitulo.setVisibility(View.GONE);
			holder.dsLanc.setText(r.item.documento);
			holder.vlrLanc.setText(AppUtils.formatDecimal(r.item.getAmount()));
			// The strike-through flag is both set and cleared, so the value's style depends only
			// on isSnoType.
			if(r.item.isSnoType()) {
				// Risca o valor
				holder.vlrLanc.setPaintFlags(holder.vlrLanc.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);				
			} else {
				// Remove o risco do valor
				holder.vlrLanc.setPaintFlags(holder.vlrLanc.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
			}
			FlexHelper.setFlagStyle(holder.vlrLanc, r.item.isDebit());
			// numeroDoc shows observacao and obs shows referencia, and each is hidden when its
			// text is empty.
			holder.numeroDoc.setVisibility(r.item.observacao.length() == 0 ? View.GONE : View.VISIBLE);
			holder.numeroDoc.setText(r.item.observacao);
			holder.obs.setVisibility(r.item.referencia.length() == 0 ? View.GONE : View.VISIBLE);
			holder.obs.setText(r.item.referencia);
			
			
			holder.conciliadoIcon.setVisibility(r.item.isConfirmed() ? View.VISIBLE : View.GONE);
			// The transfer icon shows only when indicador is exactly S.
			holder.transferidoIcon.setVisibility(r.item.indicador.equals("S") ? View.VISIBLE : View.GONE);
			holder.sonhoIcon.setVisibility(r.item.isSnoType() ? View.VISIBLE : View.GONE);
		}

		return convertView;
	}
}
