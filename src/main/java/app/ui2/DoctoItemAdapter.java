/*
 * Displays document items (OrderItem2) from a list held by reference, one row_es_docto row each,
 * with quantity, prices, cost, values, an optional discount row and a product thumbnail loaded
 * with Picasso. getCount and getItem read that list directly rather than ArrayAdapter's internal
 * list. Tapping the image opens a ProductInfoDialog and the menu icon offers item deletion; both
 * paths cast host to DoctoActivityHolder to reach its DoctoActivity, so host must be of that type.
 * The context must be an Activity for the popup menu.
 */
package app.ui2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.drawer.DoctoActivity;
import com.lannotro.vendas.global.R;

import app.sales.db.Attachment;
import app.sales.db.OrderItem2;
import app.dialogs.ProductInfoDialog;
import app.listener.SelectionListener;
import app.report.DoctoActivityHolder;
import app.report.RemoveItemDialogListener;
import app.util.AppUtils;

import java.io.File;
import java.util.List;

public class DoctoItemAdapter extends ArrayAdapter {

    public final Context context;
    public SelectionListener host = null;
    public LayoutInflater inflater;
    public List<OrderItem2> items;
    
    /**
     * The raw List is stored as List<OrderItem2> unchecked; an element of another type only fails
     * when getView reads it.
     */
    public DoctoItemAdapter(Context context, SelectionListener host, List items) {
        super(context, 0);
        this.context = context;
        this.host = host;
        this.inflater = LayoutInflater.from(context);
        this.items = items;

    }
    
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }
    
    @Override
    public View getView(int position, View view, ViewGroup parent) {
    	// A null entry returns the recycled view untouched, which is null when no row is being
    	// recycled.
    	final OrderItem2 item = items.get(position);
        if (item == null) {
            return view;
        }

        ViewHolder holder;
    	// Child views are cached in a ViewHolder stored as the tag, so recycled rows skip the
    	// lookups.
    	if (view == null) {
            view = inflater.inflate(R.layout.row_es_docto, parent, false);

            holder = new ViewHolder();
            holder.itemImage = (ImageView) view.findViewById(R.id.txt_nota_item_img);
            holder.menuImage = (ImageView) view.findViewById(R.id.img_nota_item_menu);
            holder.referenceText = (TextView) view.findViewById(R.id.txt_nota_item_refer);
            holder.materialText = (TextView) view.findViewById(R.id.txt_nota_item_ds_mat);
            holder.supplierRefText = (TextView) view.findViewById(R.id.txt_nota_item_refer_forn);
            holder.quantityText = (TextView) view.findViewById(R.id.txt_nota_item_qtde);
            holder.totalValueText = (TextView) view.findViewById(R.id.txt_nota_item_valor_total_item);
            holder.unitValueText = (TextView) view.findViewById(R.id.txt_prod_vlr_unit);
            holder.unitCostText = (TextView) view.findViewById(R.id.txt_nota_item_custo_unit);
            holder.profitPercentText = (TextView) view.findViewById(R.id.txt_prod_perc_lucro);
            holder.saleValueText = (TextView) view.findViewById(R.id.txt_nota_item_valor_venda);
            holder.grossValueText = (TextView) view.findViewById(R.id.txt_nota_item_vlr_bruto);
            holder.discountPercentText = (TextView) view.findViewById(R.id.txt_nota_item_perc_desc);
            holder.discountValueText = (TextView) view.findViewById(R.id.txt_nota_item_vlr_desc);
            holder.discountRow = view.findViewById(R.id.row_desconto);

            view.setTag(holder);
        }
    	else {
    		holder = (ViewHolder) view.getTag();
    	}
    	
    	// open the product info when the image is clicked
    	holder.itemImage.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			SelectionListener itemHost = DoctoItemAdapter.this.host;
    			DoctoActivity activity = ((DoctoActivityHolder) itemHost).activity;
    			new ProductInfoDialog(activity, item.headerId, null).dialog.show();
    		}
    	});
    	
    	// Same reason for the menu: the listener carries the row's current item, not one left from
    	// an earlier bind.
    	holder.menuImage.setOnClickListener(new ItemMenuListener(this, item));
    	
    	// update the items into the layout
    	holder.quantityText.setText(AppUtils.formatWithPattern(item.quantity, "#,###,##0.####"));
    	// The patterns give unit value and unit cost two to four decimals, while quantity and the
    	// profit field allow up to four optional decimals.
    	holder.unitValueText.setText(AppUtils.formatWithPattern(item.unitPrice, "#,###,##0.00##"));
    	holder.totalValueText.setText(AppUtils.formatCurrency(item.netValue));
    	holder.unitCostText.setText(AppUtils.formatWithPattern(item.baseValue, "#,###,##0.00##"));
    	// The profit percent label is filled from listPrice and the sale value label from
    	// taxValue.
    	holder.profitPercentText.setText(AppUtils.formatWithPattern(item.listPrice, "#,###,##0.####"));
    	holder.saleValueText.setText(AppUtils.formatDecimal(item.taxValue));
    	
    	// the discount row is only shown when there is a discount
    	holder.discountRow.setVisibility(item.discountValue > 0 ? View.VISIBLE : View.GONE);
    	
    	// Discount texts are set only when discountValue is positive; at zero or below the row is
    	// GONE, so stale values left in a recycled view are never seen.
    	if (item.discountValue > 0) {
	    	//vlr_bruto
	    	holder.grossValueText.setText(AppUtils.formatDecimal(item.grossValue));
	    	//percentual de desconto
	    	holder.discountPercentText.setText(AppUtils.formatWithPattern(item.discountPercent, "#,###,##0.####"));
	    	//vl desconto
	    	holder.discountValueText.setText(AppUtils.formatDecimal(item.discountValue));
    	}
    	
    	// With a grade record the reference, code and supplier reference are shown, the last one
    	// only when non-empty, and the thumbnail file path is derived from the record's timestamp.
    	if (item.gradeRecord != null) {
    		holder.referenceText.setText(item.gradeRecord.reference);
    		holder.materialText.setText(item.gradeRecord.code);

    		// show the refer (supplier reference)
    		holder.supplierRefText.setVisibility(item.gradeRecord.supplierReference.isEmpty() ? View.GONE : View.VISIBLE);
    		holder.supplierRefText.setText(item.gradeRecord.supplierReference);
    		
    		final File file = new File(Attachment.thumbnailPathFor(item.gradeRecord.timestamp));

			com.squareup.picasso.RequestCreator imageRequest = com.squareup.picasso.Picasso.get().load(file);
			imageRequest.placeholder(R.drawable.img_avatar_produto_vazio);
			// Picasso shows the placeholder until the file loads, and tying the request to the
			// ImageView replaces any earlier request for that view.
			imageRequest.into(holder.itemImage, null);
    	} else {
    		holder.referenceText.setText("");
    		holder.materialText.setText("");
    		holder.supplierRefText.setText("");
    		holder.supplierRefText.setVisibility(View.GONE);
    		// Cancelling any pending request stops an image started for a previous item from
    		// landing in this recycled view after the placeholder is set.
    		com.squareup.picasso.Picasso.get().cancelRequest(holder.itemImage);
    		holder.itemImage.setImageResource(R.drawable.img_avatar_produto_vazio);
    	}

        return view;
    }

    /**
     * Listener for when click menu option on the note item
     */
    public class ItemMenuListener implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
    	public OrderItem2 item;
    	
    	/**
    	 * The adapter argument is not stored; as an inner class the listener reaches the enclosing
    	 * adapter's context and host directly.
    	 */
    	public ItemMenuListener(DoctoItemAdapter adapter, OrderItem2 item) {
    		this.item = item;
    	}
    	
		@Override
		public void onClick(View view) {
            PopupMenu popup = new PopupMenu(context, view);
            MenuInflater inflater = ((Activity)context).getMenuInflater();
            inflater.inflate(R.menu.menu_opcoes_venda_item_sim, popup.getMenu());
            popup.setOnMenuItemClickListener(this);
            popup.show();
		}

		@Override
		public boolean onMenuItemClick(MenuItem item) {
        	switch (item.getItemId()) {
        		// Nothing is removed here: RemoveItemDialogListener does the removal for the
        		// captured item only when OK is pressed.
        		case R.id.action_venda_item_excluir:
        			SelectionListener itemHost = DoctoItemAdapter.this.host;
        			OrderItem2 target = this.item;
        			DoctoActivity activity = ((DoctoActivityHolder) itemHost).activity;
        			new AlertDialog.Builder(activity).setTitle(VMApp.getResourceString(R.string.excluir_item))
        					.setMessage(activity.getString(R.string.deseja_apagar_o_item))
        					.setPositiveButton(activity.getString(android.R.string.ok), new RemoveItemDialogListener(activity, target))
        					.setNegativeButton(android.R.string.cancel, null).show();
        			return true;
        	}
        	// Returning false for other item ids lets the menu handle them elsewhere.
        	return false;
		}
    }
	
	// cache of the children views
	public static class ViewHolder {
		public ImageView itemImage;
		public TextView quantityText;
		public TextView unitValueText;
		public TextView totalValueText;
		public TextView materialText;
		public TextView referenceText;
		public ImageView menuImage;
		public TextView unitCostText;
		public TextView profitPercentText;
		public TextView saleValueText;
		public TextView grossValueText;
		public TextView discountPercentText;
		public TextView discountValueText;
		public TextView supplierRefText;
		public View discountRow;
	}
}
