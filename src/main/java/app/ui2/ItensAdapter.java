/*
 * Feeds an expandable list where each group row is a CargaItem and each child row is one
 * OrderItem3 of that item's order. childrenOf is the single lookup shared by the count, child and
 * child-view methods. Group views show the client, the order number and total, the instructions,
 * the payment description and the location state, and they load the client's avatar through
 * Picasso. A tap on the avatar builds a CargasFragment.NavigationSheet, attaches an
 * ItemClickListener for that item, stores the sheet as the fragment's bottomSheet and shows it.
 * The adapter reads the list it was given and never changes it.
 */
package app.ui2;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.sales.db.CargaItem;
import app.sales.db.Company2;
import app.sales.db.Order2;
import app.sales.db.OrderItem3;
import app.sales.ui.CargasFragment;
import app.util.AppUtils;

import java.util.List;

/**
 * The sales of one load (CargasFragment): each group is a load item with its sale, its client
 * and payment method, and the children are the sale's products. The fragment's load task fills
 * every item's order (with company, charge and items, never null) before building this adapter.
 * A tap on a group's avatar opens the fragment's navigation sheet for that item.
 */
public class ItensAdapter extends BaseExpandableListAdapter {

    public final Activity activity;
    public final List<CargaItem> items;
    public final CargasFragment fragment;
    public final LayoutInflater inflater;

    public ItensAdapter(Activity activity, List<CargaItem> items, CargasFragment fragment) {
        this.activity = activity;
        this.items = items;
        this.fragment = fragment;
        this.inflater = LayoutInflater.from(activity);
    }

    /**
     * Returns null when the item has no order, and getChildrenCount turns that into zero children.
     */
    public List<OrderItem3> childrenOf(int groupPosition) {
        Order2 order = items.get(groupPosition).order;
        return order == null ? null : order.items;
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<OrderItem3> children = childrenOf(groupPosition);
        return children == null ? 0 : children.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return items.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childrenOf(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids are the load items' ids, while child ids are only positions. Because
        // hasStableIds is false, the list relies on neither across data changes.
        return items.get(groupPosition).id;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows are display only, so taps on them are not reported as selections.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final CargaItem item = items.get(groupPosition);
        GroupHolder holder;
        // As with the children, views are found once per inflated row and kept in the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_rota_item, parent, false);
            holder = new GroupHolder();
            holder.badge = (ImageView) convertView.findViewById(R.id.img_rota_item_badge);
            holder.title = (TextView) convertView.findViewById(R.id.txt_rota_item_tit);
            holder.description = (TextView) convertView.findViewById(R.id.txt_rota_item_ds_item);
            holder.instructions = (TextView) convertView.findViewById(R.id.txt_rota_item_instrucoes);
            holder.payment = (TextView) convertView.findViewById(R.id.txt_rota_item_hora_previsto);
            holder.unused = (TextView) convertView.findViewById(R.id.txt_rota_item_hora_realizado);
            holder.gpsIcon = convertView.findViewById(R.id.img_gps);
            holder.noLocation = convertView.findViewById(R.id.txt_rota_item_sem_loc);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }

        Order2 order = item.order;
        Company2 company = order == null ? null : order.company;
        // The sem_empresa text stands in when there is no order or the order has no company.
        holder.title.setText(company == null ? VMApp.getResString(R.string.sem_empresa) : company.displayNameSimple());
        // The order number goes through the nro_s text, followed by two spaces and the formatted
        // total. Without an order the line is empty.
        holder.description.setText(order == null ? "" : String.format("%s  %s",
                String.format(VMApp.getStringRes(R.string.nro_s), order.orderNumber),
                AppUtils.formatCurrency(order.totalValue)));
        holder.instructions.setText(item.instructions);
        holder.payment.setText(order == null || order.charge == null ? "" : order.charge.description);
        // This time field has no data in this list, so it is hidden on every bind.
        holder.unused.setVisibility(View.GONE);
        // The GPS icon and the no-location label are opposites: exactly one of them shows. A
        // missing company counts as having no location.
        boolean hasLocation = company != null && company.hasLocation();
        holder.gpsIcon.setVisibility(hasLocation ? View.VISIBLE : View.GONE);
        holder.noLocation.setVisibility(hasLocation ? View.GONE : View.VISIBLE);

        // Without an order, the media file is requested for company id 0. The empty-avatar
        // placeholder shows while the image loads.
        com.squareup.picasso.RequestCreator request = com.squareup.picasso.Picasso.get()
                .load(Company2.mediaFile(order == null ? 0 : order.companyId));
        request.placeholder(R.drawable.img_avatar_vazio);
        request.into(holder.badge, null);

        // A new listener on every bind, so a recycled row opens the sheet for the item it shows.
        holder.badge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CargasFragment.NavigationSheet sheet = new CargasFragment.NavigationSheet();
                // ItemClickListener is an inner class of the fragment, so it is created through
                // the fragment instance.
                sheet.itemListener = fragment.new ItemClickListener(item);
                // The sheet is stored on the fragment before it is shown, replacing any sheet the
                // fragment held.
                fragment.bottomSheet = sheet;
                sheet.show(fragment.getChildFragmentManager(), "navegacao_carga_item");
            }
        });
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // The list asks only for positions below getChildrenCount, which is zero when the order is
        // missing, so childrenOf returns a list here.
        OrderItem3 orderItem = childrenOf(groupPosition).get(childPosition);
        ChildHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_carga_item_resumo, parent, false);
            holder = new ChildHolder();
            holder.code = (TextView) convertView.findViewById(R.id.txt_carga_resumo_codigo);
            holder.description = (TextView) convertView.findViewById(R.id.txt_carga_resumo_ds_mat);
            holder.unit = (TextView) convertView.findViewById(R.id.txt_carga_resumo_idum);
            holder.quantity = (TextView) convertView.findViewById(R.id.txt_carga_resumo_tot_qtde);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }

        // Items whose product no longer exists keep an empty code and description.
        holder.code.setText(orderItem.material == null ? "" : orderItem.material.reference);
        holder.description.setText(orderItem.material == null ? "" : orderItem.material.description);
        holder.unit.setText(orderItem.material == null ? "" : orderItem.material.unitId);
        // Child quantities use their own grouping pattern, with up to three decimals.
        holder.quantity.setText(AppUtils.formatWithPattern(orderItem.quantity, "#,###,###.###"));
        return convertView;
    }

    public static class GroupHolder {
        public ImageView badge;
        public TextView title;
        public TextView description;
        public TextView instructions;
        public TextView payment;
        public TextView unused;
        public View gpsIcon;
        public View noLocation;
    }

    public static class ChildHolder {
        public TextView code;
        public TextView description;
        public TextView unit;
        public TextView quantity;
    }
}
