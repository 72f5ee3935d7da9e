package app.sales.productsearch;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.listener.OrderSearchCallback;
import app.sales.db.Company2;
import app.sales.db.Order2;
import app.util.AppUtils;

/**
 * Sales monitor list: one group per seller (with the sum of the seller's orders) and one child
 * row per order. Tapping an order hands it to the callback, which shows its items.
 * Subclasses may take the group totals from elsewhere ({@link #totalOf}) and open a tapped order
 * otherwise ({@link #onOrderTapped}).
 */
public class OrderGroupAdapter extends BaseExpandableListAdapter {

    public final Activity activity;
    public final List<String> groups;
    public final Map<String, List<Order2>> ordersByGroup;
    public final Map<String, Double> totalsByGroup;
    public final OrderSearchCallback callback;

    public OrderGroupAdapter(Activity activity, List<String> groups, Map<String, List<Order2>> ordersByGroup,
                             Map<String, Double> totalsByGroup, OrderSearchCallback callback) {
        this.activity = activity;
        this.groups = groups != null ? groups : new ArrayList<String>();
        this.ordersByGroup = ordersByGroup;
        this.totalsByGroup = totalsByGroup;
        this.callback = callback;
    }

    public List<Order2> ordersOf(int groupPosition) {
        List<Order2> orders = ordersByGroup == null ? null : ordersByGroup.get(groups.get(groupPosition));
        return orders != null ? orders : new ArrayList<Order2>();
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return ordersOf(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return ordersOf(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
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
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(android.R.layout.simple_expandable_list_item_2, parent, false);
        }
        String group = groups.get(groupPosition);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(group);
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(
                getChildrenCount(groupPosition) + " - " + AppUtils.formatCurrency(totalOf(group)));
        return convertView;
    }

    /** The summed value shown on the group's row. */
    protected double totalOf(String group) {
        Double total = totalsByGroup == null ? null : totalsByGroup.get(group);
        return total != null ? total : 0d;
    }

    /** A tap on an order's row: hands the order to the callback. */
    protected void onOrderTapped(Order2 order) {
        if (callback != null)
            callback.onOrderSelected(order);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        final Order2 order = ordersOf(groupPosition).get(childPosition);
        Company2 company = order.company;
        String customer = company != null ? company.displayName() : "";
        String number = order.extra != null && !order.extra.isEmpty() ? order.extra : order.orderNumber;
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(
                (number != null && !number.isEmpty() ? number + " - " : "") + customer);
        String date = order.orderDate != null && order.orderDate.date != null ? order.orderDate.toDdMmYyyy() + "  " : "";
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(date + AppUtils.formatCurrency(order.totalValue));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOrderTapped(order);
            }
        });
        return convertView;
    }
}
