package app.sales.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.lannotro.vendas.global.R;

import app.sales.db.DatabaseHelper;
import app.sales.db.Product;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter de autocomplete para busca de produtos.
 *
 * Usa filtro para consultar produtos no banco local enquanto o usuário digita.
 * Exibe nome e referência de cada item encontrado.
 */
public class ProductSearchAdapter2 extends ArrayAdapter<Product> implements Filterable {

	public final Context context;
	public String lastQuery;

	/**
	 * Construtor.
	 *
	 * @param context Contexto da aplicação.
	 * @param textViewResourceId ID do layout de texto.
	 */
	public ProductSearchAdapter2(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		this.context = context;
	}

	/**
	 * Cria o filtro customizado para produtos.
	 */
	@Override
	public Filter getFilter() {
		// A new filter instance is created on every call.
		return new ProductSearchFilter(this);
	}

	/**
	 * Representa o ViewHolder de cada item.
	 */
	public static class ProductViewHolder {
		public TextView refView;
		public TextView descView;
	}

	/**
	 * Retorna a view para cada item de produto.
	 *
	 * @param position Índice.
	 * @param re View reaproveitada.
	 * @param parent Grupo pai.
	 * @return View inflada.
	 */
	@Override
	public View getView(int position, View re, ViewGroup parent) {
		Product item = getItem(position);
		if (item == null) return re;

		ProductViewHolder holder;

		// ViewHolder pattern para otimizar inflação/reuso de views
		if (re == null) {
			re = LayoutInflater.from(context).inflate(R.layout.row_produto_dialog, parent, false);
			holder = new ProductViewHolder();
			holder.refView = (TextView) re.findViewById(R.id.txt_dialog_ref);
			holder.descView = (TextView) re.findViewById(R.id.txt_dialog_ds_mat);
			re.setTag(holder);
		} else holder = (ProductViewHolder) re.getTag();

		// Preenche texto
		holder.refView.setText(item.reference);
		// lastQuery is null until the first non-null constraint has been filtered.
		holder.descView.setText(AppUtils.highlightText(item.description, lastQuery));

		return re;
	}

	/**
	 * Filtro interno para buscar produtos por descrição parcial.
	 *
	 * Executa a consulta SQLite `LIKE` e atualiza a lista do adapter.
	 */
	public class ProductSearchFilter extends android.widget.Filter {
		public final ProductSearchAdapter2 adapter;

		public ProductSearchFilter() {
			this(ProductSearchAdapter2.this);
		}

		public ProductSearchFilter(ProductSearchAdapter2 adapter) {
			this.adapter = adapter;
		}

		/**
		 * Converte item selecionado para string exibida no campo de texto.
		 *
		 * @param value Objeto Product.
		 * @return Descrição do produto.
		 */
		@Override
		public CharSequence convertResultToString(Object value) {
			Product resultValue = (Product) value;
			// Choosing a suggestion puts the description, not the reference, into the text field.
			return resultValue.description;
		}

		/**
		 * Executa a filtragem no banco local.
		 *
		 * @param constraint Texto digitado.
		 * @return Resultados do filtro.
		 */
		@Override
		public android.widget.Filter.FilterResults performFiltering(CharSequence constraint) {
			android.widget.Filter.FilterResults filterResults = new android.widget.Filter.FilterResults();
			// A null constraint returns empty results with count 0 and leaves lastQuery unchanged.
			if (constraint != null) {
				// Written from the filter's worker thread and read by getView on the UI thread to
				// highlight matches.
				adapter.lastQuery = constraint.toString();
				// Escapa aspas e substitui espaços por "%" para busca LIKE múltipla palavra
				String query = "select * from produtos where idusuario = ? " +
					"and ds_mat like '%" + constraint.toString().replace("'", "''").replace(" ", "%") + "%' " +
					"order by ds_mat limit 200";

				// Example: typing "blue shirt" yields like '%blue%shirt%', so both words must
				// appear in that order with anything between. At most 200 rows come back, sorted
				// by ds_mat.
				ArrayList<Product> list = DatabaseHelper.getInstance(adapter.context).queryProducts(query);
				filterResults.values = list;
				filterResults.count = list.size();
			}
			return filterResults;
		}

		/**
		 * Atualiza o adapter com os resultados filtrados.
		 *
		 * @param contraint Texto digitado.
		 * @param results Resultados do filtro.
		 */
		@Override
		public void publishResults(CharSequence contraint, android.widget.Filter.FilterResults results) {
			// Runs on the UI thread. Clearing first means empty results show no suggestions rather
			// than stale products.
			adapter.clear();
			if (results.values != null) {
				adapter.addAll((List<Product>) results.values);
			}
		}
	}
}
