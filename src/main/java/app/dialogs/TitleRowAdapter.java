/*
 * Shows bill titles, one per row, with each title's number, due date and balance formatted as
 * currency. The row whose titleRowId matches the title given to the constructor gets a marker, and
 * overdue titles get a tinted background. The adapter starts empty because it is built with
 * resource 0 and no items, so rows come only from items added to it later. Rows are recycled
 * through an ItemViewHolder stored as the view's tag.
 */
package app.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lannotro.vendas.global.R;

import app.sales.db.BillTitle;
import app.util.AppUtils;
import app.common.CommonUtils;

public class TitleRowAdapter extends ArrayAdapter<BillTitle>
{
    public final Context context;
    /**
     * The title shown as current. Rows are matched to it by titleRowId, not by object identity.
     */
    public BillTitle item;
    
    public TitleRowAdapter(final Context context, final BillTitle item) {
        super(context, 0);
        this.context = context;
        this.item = item;
    }
    
    @Override
    public View getView(final int n, View inflate, final ViewGroup viewGroup) {
        final BillTitle billTitle = this.getItem(n);
        // A null item returns the convertView unchanged, which may itself be null.
        if (billTitle == null) {
            return inflate;
        }
        ItemViewHolder viewHolder;
        // Each row's child views are looked up once when it is inflated and cached in the holder,
        // so recycled rows skip findViewById.
        if (inflate == null) {
            inflate = ((LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.row_titulos_local, viewGroup, false);
            viewHolder = new ItemViewHolder();
            viewHolder.rootView = inflate.findViewById(R.id.img_current);
            viewHolder.titleView = (TextView)inflate.findViewById(R.id.txt_hist_numero);
            viewHolder.valueView = (TextView)inflate.findViewById(R.id.txt_hist_vencim);
            viewHolder.subtitleView = (TextView)inflate.findViewById(R.id.txt_hist_vlr_saldo);
            inflate.setTag(viewHolder);
        }
        else {
            viewHolder = (ItemViewHolder)inflate.getTag();
        }
        int visibility;
        // Invisible still takes up its space, so every row keeps the same layout.
        if (this.item.titleRowId == billTitle.titleRowId) {
            visibility = View.VISIBLE;
        }
        else {
            visibility = View.INVISIBLE;
        }
        viewHolder.rootView.setVisibility(visibility);
        viewHolder.titleView.setText(billTitle.number);
        viewHolder.valueView.setText(billTitle.dueDate.toDdMmYyyy());
        viewHolder.subtitleView.setText(AppUtils.formatCurrency(billTitle.balance));
        int color;
        if (billTitle.isOverdue()) {
            color = CommonUtils.getColorById(R.color.color_vencido);
        }
        else {
            // -1 is the colour int 0xFFFFFFFF, opaque white. It is set on every call because a
            // recycled row may still carry the overdue colour.
            color = -1;
        }
        inflate.setBackgroundColor(color);
        return inflate;
    }
}
