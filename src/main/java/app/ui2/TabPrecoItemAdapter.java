/*
 * Lists the items of one price table in one of two layouts chosen by modoMudaPreco. The normal
 * layout shows sale price, difference and integration icons, and the price-change layout shows the
 * new value taken from markup. Searches go through TabPrecoItemFilter, which fills the adapter and
 * sets filterText so descriptions highlight the typed text. The same flag drives both
 * getItemViewType and getView, so recycled rows always carry the holder fields their layout needs.
 */
package app.ui2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannotro.vendas.global.R;

import app.sales.db.PriceTableItem;
import app.util.AppUtils;
import app.util.DecimalMath;

public class TabPrecoItemAdapter extends ArrayAdapter  {
	public static class TabPrecoItemHolder {
		public TextView codigo;
		public TextView descricao;
		public TextView precoVenda;
		public TextView dif;
		public TextView vlrUnit;
		public TextView vlrUnitNovo;
		public ImageView integradoWeb;
		public ImageView integradoSite;
	}
	
	public long tabPrecoId = 0;
	public boolean showDiff = false;
	/**
	 * Set by the filter on each search. highlightText uses it to mark matches in product
	 * descriptions.
	 */
	public String filterText = "";
	public boolean modoMudaPreco = false;
	public final Context context;
	public LayoutInflater inflater;
	
	public TabPrecoItemAdapter(Context context, long tabPrecoId) {
		super(context, 0);
		this.context = context;
		this.tabPrecoId = tabPrecoId;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public PriceTableItem getPrecoItem(int i) {
		return (PriceTableItem)super.getItem(i);
	}
	
	@Override
	public Filter getFilter() {
	    return new TabPrecoItemFilter(this);
	}
	
	@Override
	public Object getItem(int i) {
		return (PriceTableItem)super.getItem(i);
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	/**
	 * Every row reports the same type: 1 in price-change mode and 0 otherwise. After the mode
	 * flips, the list never hands back a view of the other layout, whose holder would lack
	 * integradoWeb or vlrUnitNovo.
	 */
	@Override
	public int getItemViewType(int position) {
		if(modoMudaPreco) {
			return 1;
		} else {
			return 0;
		}
	}
	
	@Override
	public View getView(int i, View view, ViewGroup viewgroup) {
		TabPrecoItemHolder holder = null;
		PriceTableItem r = (PriceTableItem)super.getItem(i);
		if(r == null)
			return view;
		if(view == null) {
			if(!modoMudaPreco) {
				view = inflater.inflate(R.layout.row_atualizar_preco, viewgroup, false);				
			} else {
				view = inflater.inflate(R.layout.row_tabpreco_item_muda_preco, viewgroup, false);
			}
			holder = new TabPrecoItemHolder();
			holder.codigo = (TextView) view.findViewById(R.id.txt_tabpreco_item_cod_produto);
			holder.descricao = (TextView) view.findViewById(R.id.txt_tabpreco_item_ds_mat);
			holder.vlrUnit = (TextView) view.findViewById(R.id.txt_tabpreco_item_vlr_unit);
			holder.precoVenda = (TextView) view.findViewById(R.id.txt_tabpreco_item_preco_venda);
			holder.dif = (TextView) view.findViewById(R.id.txt_tabpreco_item_dif);
			if(!modoMudaPreco) {
				holder.integradoWeb = (ImageView) view.findViewById(R.id.img_integrado_web);
				holder.integradoSite = (ImageView) view.findViewById(R.id.img_integrado_site);
			} else {
				holder.vlrUnitNovo = (TextView) view.findViewById(R.id.txt_tabpreco_item_vlr_unit_novo);
			}
			view.setTag(holder);
		} else {
			holder = (TabPrecoItemHolder) view.getTag();
		}
		// Cleared first so a recycled row shows no code or description from an earlier item when
		// this item has no product.
		holder.codigo.setText("");
		holder.descricao.setText("");
		// O produto do item pode estar ausente
		if(r.product != null) {
			holder.codigo.setText(r.product.reference);
			holder.descricao.setText(AppUtils.highlightText(r.product.description, filterText));
			if(!modoMudaPreco) {
				holder.precoVenda.setText(AppUtils.formatWithPattern(r.product.salePrice, "#,###,##0.00##"));
				// The sale price and the difference, unitPrice minus sale price, show only when
				// showDiff is set. For unitPrice 12.50 and sale price 10.00 the difference is
				// 2.50.
				holder.precoVenda.setVisibility(showDiff ? View.VISIBLE : View.GONE);
				holder.dif.setText(AppUtils.formatWithPattern(DecimalMath.subtract(r.unitPrice, r.product.salePrice), "#,###,##0.00##"));
				holder.dif.setVisibility(showDiff ? View.VISIBLE : View.GONE);
			}
		}
		holder.vlrUnit.setText(AppUtils.formatWithPattern(r.unitPrice, "#,###,##0.00##"));
		if(!modoMudaPreco) {
			holder.integradoWeb.setVisibility(r.getLocationVisibility());
			// The site icon shows when minQty is positive, and the web icon's visibility comes
			// directly from the item.
			holder.integradoSite.setVisibility(r.minQty > 0 ? View.VISIBLE : View.GONE);
		} else {
			holder.vlrUnitNovo.setText(AppUtils.formatWithPattern(r.markup, "#,###,##0.00##"));
		}
		return view;
	}

    /** The filter as an inner class, for callers that write adapter.new ItemFilter(). */
    public class ItemFilter extends app.ui2.TabPrecoItemFilter {
        public ItemFilter() {
            super(TabPrecoItemAdapter.this);
        }
    }
}
