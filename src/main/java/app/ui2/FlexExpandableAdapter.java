/*
 * Feeds an expandable list of orders: each group entry wraps a group whose header fields (company,
 * total, date, payment term, order number, flex value) form the group row, and whose items list
 * supplies the child rows of OrderItem3 lines. The list calls getGroupCount and getChildrenCount
 * to size itself, then getGroupView and getChildView to bind rows. Both of those inflate a layout
 * only when no recycled view is given and then overwrite every field. Flex values color their
 * cells through FlexHelper.backgroundResForValue, so groups and items share one color rule.
 */
package app.ui2;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.lannotro.vendas.global.R;

import app.sales.db.GroupRef;
import app.sales.db.OrderItem3;
import app.sales.ui.FlexHelper;
import app.util.AppUtils;

import java.util.List;

public class FlexExpandableAdapter extends BaseExpandableListAdapter {

    /**
     * Held by reference, not copied; every count and lookup reads it directly, so the list must
     * not change between sizing and binding unless the adapter is refreshed.
     */
    public final List<GroupRef> groups;
    public final LayoutInflater inflater;

    // Result is discarded; only the lookup is performed
    static {
        AppUtils.getColorCompat(android.R.color.holo_red_light);
    }

    public FlexExpandableAdapter(Activity activity, List<GroupRef> groups) {
        this.groups = groups;
        new TextView(activity).getCurrentTextColor();
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        GroupRef groupRef = groups.get(groupPosition);
        // childPosition must be below getChildrenCount for this group, otherwise the list lookup
        // throws.
        return groupRef.group.items.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are positions inside the group, so the same child id repeats in every group.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean b, View view, ViewGroup viewGroup) {
        OrderItem3 item = (OrderItem3) getChild(groupPosition, childPosition);
        // A null item yields the passed view unchanged, which is null when nothing is being
        // recycled.
        if( item == null)
            return view;

        if(view == null) {
            // Inflated without a parent; a recycled row keeps its old values only until the
            // setters below overwrite each one.
            view = inflater.inflate(R.layout.row_flex_item, null);
        }

        TextView qtyText = (TextView)view.findViewById(R.id.txt_flex_qtde),
                idUmText      = (TextView)view.findViewById(R.id.txt_flex_idum),
                codeText      = (TextView)view.findViewById(R.id.txt_flex_codigo),
                descriptonText = (TextView)view.findViewById(R.id.txt_flex_ds_mat),
                           priceText = (TextView)view.findViewById(R.id.txt_flex_item_vlr_unit),
                flexPriceText = (TextView)view.findViewById(R.id.txt_flex_item_vlr_flex_unit),
                flexValueText = (TextView)view.findViewById(R.id.txt_flex_item_vlr_flex);
        codeText.setText(item.material.reference);
        descriptonText.setText(item.material.description);
        idUmText.setText( item.material.unitId );
        qtyText.setText( AppUtils.formatWithPattern(item.quantity, "#,###,###.###"));
        priceText.setText( AppUtils.formatNumber( item.unitPrice, 2 ));
        // Any nonzero flex value, positive or negative, shows both flex cells; exactly 0 hides
        // them with INVISIBLE, which keeps their space so columns stay aligned.
        final boolean flex = item.flexValue != 0;
        flexPriceText.setVisibility( flex ? View.VISIBLE : View.INVISIBLE );
        flexValueText.setVisibility(flex ? View.VISIBLE : View.INVISIBLE );
        // Texts and background are set even when hidden, so a recycled row never carries another
        // item's flex numbers.
        flexPriceText.setText( AppUtils.formatNumber( item.flexUnitValue, 2 ));
        flexValueText.setText( AppUtils.formatNumber( item.flexValue, 2 ));
        flexValueText.setBackgroundResource( FlexHelper.backgroundResForValue( item.flexValue ));
        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        GroupRef groupRef = groups.get(groupPosition);
        return groupRef.group.items.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean b, View view, ViewGroup viewGroup) {
        // The header dereferences customer, orderDate and charge without checks, so every
        // group must have all three.
        GroupRef groupRef = groups.get(groupPosition);
        if(view == null) {
            view = inflater.inflate( R.layout.flex_group_item, null);
        }
        TextView codeHeaderText = (TextView)view.findViewById(R.id.txt_flex_cod_header),
                nameHeaderText = (TextView)view.findViewById(R.id.txt_flex_nome_header),
                valueTotalText = (TextView)view.findViewById(R.id.txt_flex_vlr_total_group),
                           valueFlexText = (TextView)view.findViewById(R.id.txt_flex_vlr_flex),
                orderDateText = (TextView)view.findViewById(R.id.txt_flex_dt_ped_group),
                paymentTermText = (TextView)view.findViewById(R.id.txt_flex_forma_cob_group),
                orderNumberText = (TextView)view.findViewById(R.id.txt_flex_nro_pedido_group);

        codeHeaderText.setText( groupRef.group.company.reference);
        nameHeaderText.setText( groupRef.group.company.displayNameSimple());
        valueTotalText.setText( AppUtils.formatCurrency( groupRef.group.totalValue ));
        orderDateText.setText( groupRef.group.orderDate.toShortString() );
        paymentTermText.setText( groupRef.group.charge.description );
        orderNumberText.setText( groupRef.group.orderNumber );
        valueFlexText.setText( AppUtils.formatNumber( groupRef.group.flexValue, 2 ));
        // Same backgroundResForValue rule as the child flex cell, applied to the group's flex
        // total.
        valueFlexText.setBackgroundResource( FlexHelper.backgroundResForValue( groupRef.group.flexValue ));
        return view;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, reported to the list as stable.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
