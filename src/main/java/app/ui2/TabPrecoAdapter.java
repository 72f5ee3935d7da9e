/*
 * Lists price tables, each row showing code, description, an inactive label, a product count or
 * discount percentage, and two integration icons. Tapping a row's overflow icon opens a popup
 * menu. The chosen menu item id and that row's table are then passed to listener through
 * onValueChanged. Rows are recycled through a holder kept in the view's tag.
 */
package app.ui2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.lannotro.vendas.global.R;

import app.listener.ValueListener;
import app.sales.db.PriceTable;
import app.util.AppUtils;
import app.util.FileConstants;

public class TabPrecoAdapter extends ArrayAdapter {
    public ValueListener listener;
    public Context context;
    public LayoutInflater inflater;
    public int textColor;
    public int negativeColor;

    public static class TabPrecoHolder {
        public TextView descricao;
        public TextView referencia;
        public TextView qtdeProdutos;
        public TextView inativo;
        public ImageView menuOverflow;
        public ImageView integradoWeb;
        public ImageView integradoSite;
    }


    /**
     * A new instance is made for each bound row, so the popup acts on the table the recycled view
     * currently shows. The context must be an Activity, because its menu inflater is used.
     */
    public class MenuClickListener implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
        public Object item;

        public MenuClickListener(Object item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            PopupMenu popup = new PopupMenu(context, v);
            MenuInflater inflater = ((Activity) context).getMenuInflater();
            inflater.inflate(R.menu.menu_opcoes_tabpreco, popup.getMenu());
            popup.setOnMenuItemClickListener(this);
            popup.show();
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            listener.onValueChanged(menuItem.getItemId(), item);
            return false;
        }
    }

    public TabPrecoAdapter(Context context) {
        super(context, 0);
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A plain TextView supplies the theme's default text color, used whenever the discount is
        // not negative.
        TextView text = new TextView(context);
        this.textColor = text.getCurrentTextColor();
        this.negativeColor = 0xffff0000;
    }

    public PriceTable getTabPreco(int position) {
        return (PriceTable) super.getItem(position);
    }

    @Override
    public Object getItem(int position) {
        return (PriceTable) super.getItem(position);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        TabPrecoHolder holder = null;
        PriceTable r = (PriceTable) super.getItem(position);
        if (r == null)
            return view;
        if (view == null) {
            view = inflater.inflate(R.layout.row_tabpreco, viewGroup, false);
            holder = new TabPrecoHolder();
            holder.referencia = (TextView) view.findViewById(R.id.txt_row_ref_tab);
            holder.descricao = (TextView) view.findViewById(R.id.txt_row_ds_tab_preco);
            holder.inativo = (TextView) view.findViewById(R.id.txt_row_inativo);
            holder.qtdeProdutos = (TextView) view.findViewById(R.id.txt_row_tab_qtde_prod);
            holder.menuOverflow = (ImageView) view.findViewById(R.id.img_menu_overflow_tabpreco);
            holder.integradoWeb = (ImageView) view.findViewById(R.id.img_integrado_web);
            holder.integradoSite = (ImageView) view.findViewById(R.id.img_integrado_site);
            view.setTag(holder);
        } else
            holder = (TabPrecoHolder) view.getTag();
        holder.menuOverflow.setOnClickListener(new MenuClickListener(r));
        holder.descricao.setText(r.description);
        holder.referencia.setText(r.tableCode);
        holder.inativo.setVisibility(r.isActive() ? View.GONE : View.VISIBLE);
        int qtde = 0;
        // extra, when set, holds the product count as an Integer, and null counts as 0.
        if (r.extra != null)
            qtde = ((Integer) r.extra).intValue();
        // Tables with a pending action show their discount as a percentage. Others show the
        // product count, which both picks the plural form and fills its placeholder.
        String s = r.hasPendingAction() ? AppUtils.formatWithPattern(r.discount, "0.00##") + FileConstants.PERCENT : context.getResources().getQuantityString(R.plurals.qtde_produtos, qtde, qtde);
        holder.qtdeProdutos.setText(s);
        // A negative discount makes the text bold and colored with negativeColor. Color and
        // typeface are set in both cases because the view may be recycled from another row.
        holder.qtdeProdutos.setTextColor(r.discount < 0 ? negativeColor : textColor);
        holder.qtdeProdutos.setTypeface(null, r.discount < 0 ? Typeface.BOLD : Typeface.NORMAL);

        // The web icon needs both a non-empty legacyRevision and the cached flag. The site icon
        // shows for any positive flags value.
        boolean filialUce = r.legacyRevision.length() > 0 && AppUtils.isCachedFlagSet();
        holder.integradoWeb.setVisibility(filialUce ? View.VISIBLE : View.GONE);
        boolean site = r.flags > 0;
        holder.integradoSite.setVisibility(site ? View.VISIBLE : View.GONE);
        return view;
    }
}
