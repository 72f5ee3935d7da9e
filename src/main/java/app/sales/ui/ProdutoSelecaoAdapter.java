/*
 * Lists products for a picker dialog. It queries SQLite on each filter request and marks rows
 * whose product is already in the shared selection map. ProdutoFilter builds a LIKE query from the
 * typed text, turns the rows into FormField items and replaces the adapter contents. getView
 * renders each item with the typed text highlighted, a selection mark and a thumbnail. Ticking a
 * checkbox updates the item and hands it to the picker dialog's owner.
 */
package app.sales.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannotro.vendas.global.R;

import app.dialogs.ProductPickerDialog;
import app.listener.SelectionMarker;
import app.sales.db.Attachment;
import app.sales.db.FormField;
import app.util.AppUtils;

import java.util.Map;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.util.ArrayList;
import java.util.List;
import app.common.CommonUtils;
import app.sales.db.DatabaseHelper;
import app.ui.AppHelpers;

/**
 * Product picker. Selection lives in selectedMap keyed by materialId, which ProdutoFilter fills
 * with idmaterial; defaultImageId holds idimg_padrao.
 */
public class ProdutoSelecaoAdapter extends ArrayAdapter<FormField> implements Filterable {

    public final Context           context;
    /**
     * Must be a ProductPickerDialog.SelectionHandler, because checkListener casts it to reach its
     * owner.
     */
    public final SelectionMarker   listener;
    public final Map<Long,FormField>    selectedMap;
	public LayoutInflater			inflater;
	/**
	 * Last text passed to the filter; getView highlights it in the description.
	 */
	public String					filterText;
	/**
	 * When this is "2", the text may match anywhere in the description; any other value matches
	 * only a prefix.
	 */
	public String					searchMode = "";
	
    public ProdutoSelecaoAdapter(Context context, SelectionMarker listener, int layout, Map<Long,FormField> selectedMap) {

        super(context, layout);

        this.context = context;
        this.listener = listener;
        this.selectedMap = selectedMap;
        
		inflater = LayoutInflater.from(context);
		
		searchMode = AppUtils.getProductSearchTypeSetting();
    }
    
	@Override
	public Filter getFilter() {
		// A new filter on each call, bound to this adapter.
		return new ProdutoFilter(this);
	}
	
    @Override
    public View getView(final int position, View convertView, ViewGroup container) {

    	final FormField item = this.getItem(position);

    	// With no item, the given view is returned unchanged, even when it is null.
    	if (item == null)
    		return convertView;

		ViewHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.row_produto_selecao_dialog, container, false);
			holder = new ViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.txt_row_produto_dialog_ds_mat);
			holder.referenceView = (TextView) convertView.findViewById(R.id.txt_row_produto_dialog_referencia);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.chk_row_produto_dialog);
			holder.selectOkView = (ImageView) convertView.findViewById(R.id.img_select_ok);
			holder.badgeView = (ImageView) convertView.findViewById(R.id.img_row_produto_dialog_badge);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.referenceView.setText(item.title);
		holder.nameView.setText(AppUtils.highlightText(item.subtitle, filterText));
		
		// Selection is recomputed from the map on every bind, so the item's flag follows the map
		// each time the row is drawn.
		boolean contains = selectedMap.containsKey(item.materialId);
		item.selected = contains;
		
		holder.selectOkView.setVisibility(contains ? View.VISIBLE : View.GONE);

		// The listener is removed before setChecked so rebinding a recycled row does not toggle a
		// product, then it is restored. The tag tells the listener which item the box now belongs
		// to.
		holder.checkBox.setOnCheckedChangeListener(null);
		holder.checkBox.setTag(item);
		holder.checkBox.setChecked(item.selected);
		holder.checkBox.setOnCheckedChangeListener(checkListener);
		
        ImageView image = holder.badgeView;
        
        {
            // Loads the thumbnail for the product's default image id, showing the empty-product
            // placeholder until it loads.
            com.squareup.picasso.RequestCreator request = com.squareup.picasso.Picasso.get().load(Attachment.thumbnailFileFor(item.defaultImageId));
            request.placeholder(R.drawable.img_avatar_produto_vazio);
            request.into(image, null);
        }
        
        return convertView;
    }
    
    public final CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(
				CompoundButton buttonView, boolean isChecked) {

			FormField formField = (FormField) buttonView.getTag();

			// The flag is set before the item is handed on, so toggleProduct sees the new state.
			formField.selected = isChecked;
			
			((ProductPickerDialog.SelectionHandler) listener).owner.toggleProduct(formField);
		}
    };
    
    public static class ViewHolder {
    	public TextView		nameView;
    	public TextView		referenceView;
    	public ImageView		selectOkView;
    	public ImageView		badgeView;
    	public CheckBox		checkBox;
    }


public class ProdutoFilter extends Filter {

    /**
     * The filter is an inner class, so the no-argument form binds to the enclosing adapter.
     */
    public ProdutoFilter() {
        this(ProdutoSelecaoAdapter.this);
    }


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
		
		// With no constraint the results stay empty, and publishResults then only clears the list.
		if (constraint == null)
			return filterResults;
		
		adapter.filterText = constraint.toString();
	
		// Spaces become SQL wildcards. With searchMode "2", "blue shirt" gives ds_mat like
		// '%blue%shirt%', which matches both words in order with anything between; otherwise it
		// gives 'blue%shirt%'. The barcode test compares the same escaped text exactly.
		final String sq = CommonUtils.escapeSql(constraint.toString()).toString().replace(" ", "%");
		String fragWhere = String.format(" and ((p.%s like '%s') or (p.cod_barras = '%s'))\n", "ds_mat",
				adapter.searchMode.equals("2") ? String.format("%%%s%%", sq) : String.format("%s%%", sq), sq);
		// Sorted by description and capped at 200 rows.
		String fragOrder = String.format(" order by p.%s limit 200", "ds_mat");
		
		String sql = "";
		
		sql = AppHelpers.concatFive(sql, "select  ", " p.idmaterial, p.referencia, p.ds_mat, p.idimg_padrao, ",
				" CASE WHEN m.ds_marca IS NULL THEN p.ds_marca ELSE m.ds_marca END AS ds_marca", " from produtos p");
		// Lists only rows of the bound user id whose ativo is 'S' or null.
		sql = AppHelpers.concatFive(sql, " left join marcas m on p.idmarca = m.idmarca", " where", " p.idusuario = ? \n",
				" and ifnull(p.ativo, 'S') = 'S' \n");
		sql = sql.concat(fragWhere).concat(fragOrder);

		SQLiteDatabase db = DatabaseHelper.getInstance(adapter.context).getReadableDatabase();
		// Limits results to the products of the user id from AppUtils.getLoggedUserId.
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(AppUtils.getLoggedUserId(adapter.getContext()))});
		List<FormField> values = new ArrayList<>();
		if (cursor.moveToFirst()) {
			do {
				FormField field = new FormField();
				field.materialId = cursor.getLong(cursor.getColumnIndex("idmaterial"));
				String referencia = cursor.getString(cursor.getColumnIndex("referencia"));
				// Null reference or description becomes empty text, so display and highlighting
				// get a string.
				if (referencia == null) {
					referencia = "";
				}
				field.title = referencia;
				String dsMat = cursor.getString(cursor.getColumnIndex("ds_mat"));
				if (dsMat == null) {
					dsMat = "";
				}
				field.subtitle = dsMat;
				field.defaultImageId = cursor.getLong(cursor.getColumnIndex("idimg_padrao"));
				cursor.getString(cursor.getColumnIndex("ds_marca"));
				
				values.add(field);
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

		// Replaces the whole list, leaving it empty when there are no values.
		adapter.clear();
		
		if (filterResults.values != null)
			adapter.addAll((List<FormField>) filterResults.values);
	}

}
}
