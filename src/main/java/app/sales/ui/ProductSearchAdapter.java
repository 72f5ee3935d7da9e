/*
 * Backs a product autocomplete. The filter searches the database for the typed text, and
 * publishResults replaces the adapter's contents with up to 200 matches ordered by ds_mat.
 * lastQuery is shared state: it is written during filtering, which Filter runs off the UI thread,
 * and read by getView to highlight the query in each description. Rows are recycled through
 * ProductHolder. A picked product is turned back into field text by its description.
 */
package app.sales.ui;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannotro.vendas.global.R;

import java.util.ArrayList;
import java.util.List;

import app.sales.db.Attachment;
import app.sales.db.DatabaseHelper;
import app.sales.db.Product;
import app.util.AppUtils;

public class ProductSearchAdapter extends ArrayAdapter<Product> implements Filterable {

	/**
	 * Starts empty, before any search has run.
	 */
	public String lastQuery = "";
	public final Context context;

	public ProductSearchAdapter(Context context, int layoutId) {
		super(context, layoutId);
		this.context = context;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			public CharSequence convertResultToString(Object value) {
				// When a suggestion is picked, the text placed in the field is the description,
				// not the reference.
				return ((Product) value).description;
			}

			@Override
			public FilterResults performFiltering(CharSequence constraint) {
				FilterResults filterResults = new FilterResults();
				// A null constraint returns results whose values are null; publishResults then
				// clears the list and adds nothing.
				if (constraint == null) {
					return filterResults;
				}

				lastQuery = constraint.toString();

				// Quotes are doubled so the text stays inside the SQL literals
				String escaped = constraint.toString().replace(" ", "%")
						.replace("'", "''");

				// Each "%%" in the format becomes a literal %. Typing "caf o'b" becomes
				// "caf%o''b", giving the pattern '%caf%o''b%', which matches text holding "caf"
				// and, later on, "o'b". The same pattern is tried against ds_mat, referencia_forn
				// and referencia, and any one match is enough.
				String sql = ("select *\n" + "from produtos\n"
						+ "where idusuario = ?\n"
						+ String.format(" and ((ds_mat like '%%%s%%') or (referencia_forn like '%%%s%%') or "
								+ "(referencia like '%%%s%%'))\n", escaped,
								escaped, escaped)).concat(
						"order by ds_mat\n").concat("limit 200");

				ArrayList<Product> products = DatabaseHelper.getInstance(
						context).queryProducts(sql);
				filterResults.values = products;
				filterResults.count = products.size();

				return filterResults;
			}

			@Override
			public void publishResults(CharSequence constraint,
					FilterResults results) {
				// publishResults runs on the UI thread, so the adapter's list is only changed
				// there.
				clear();
				if (results.values != null) {
					addAll((List<Product>) results.values);
				}
			}
		};
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ProductHolder holder;

		Product produto = getItem(position);
		if (produto == null) {
			return convertView;
		}

		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(
					R.layout.row_produto_es_estoque, parent, false);
			holder = new ProductHolder();
			holder.referenceText = (TextView) convertView
					.findViewById(R.id.txt_es_referenc);
			holder.descriptionText = (TextView) convertView
					.findViewById(R.id.txt_es_ds_mat);
			holder.productImage = (ImageView) convertView
					.findViewById(R.id.img_es_estoque);
			holder.brandText = (TextView) convertView
					.findViewById(R.id.txt_es_marca);
			holder.unitText = (TextView) convertView
					.findViewById(R.id.txt_es_idum);
			holder.priceText = (TextView) convertView
					.findViewById(R.id.txt_es_preco_venda);
			holder.stockText = (TextView) convertView
					.findViewById(R.id.txt_es_estoque_real);
			convertView.setTag(holder);
		} else {
			holder = (ProductHolder) convertView.getTag();
		}

		holder.referenceText.setText(produto.reference);
		holder.descriptionText.setText(AppUtils.highlightText(produto.description, lastQuery));
		holder.brandText.setText(produto.brandName);
		holder.unitText.setText(produto.unitId);
		holder.priceText.setText(AppUtils.formatCurrency(produto.salePrice));
		holder.stockText.setText(AppUtils.formatWithPattern(produto.realStock, "#.###"));

		// The image is hidden and cleared first so a recycled row never keeps another product's
		// picture. It is shown again only when timestamp is positive, and that timestamp also
		// picks the thumbnail path.
		holder.productImage.setVisibility(View.GONE);
		holder.productImage.setImageBitmap(null);
		if (produto.timestamp > 0) {
			holder.productImage.setVisibility(View.VISIBLE);
			holder.productImage.setImageURI(Uri.parse(Attachment
					.thumbnailPathFor(produto.timestamp)));
		}

		return convertView;
	}

	public static class ProductHolder {
		public TextView referenceText;
		public TextView descriptionText;
		public TextView brandText;
		public TextView unitText;
		public TextView stockText;
		public TextView priceText;
		public ImageView productImage;
	}
}
