/*
 * Lists Payment2 entries and narrows them through a filter. Two lists are kept: items holds
 * everything added, and filteredItems is what getCount, getItem, getView and sort read. Both start
 * as the same list object, so additions show directly before any filter runs. Once OfxItemFilter
 * publishes, filteredItems is a separate list, and later addAll or clear only reach items until
 * the filter runs again.
 */
package app.ui2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import app.sales.db.Payment2;
import app.sales.ui.FlexHelper;
import app.util.AppUtils;
import app.util.SyncMarker;

import com.lannotro.vendas.global.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class OfxItemAdapter extends ArrayAdapter<Payment2> implements Filterable {
    /**
     * Master list; the filter reads it and never changes it.
     */
    public final List<Payment2> items = new ArrayList();
    /**
     * Starts as the very same list object as items; publishResults replaces it.
     */
    public List<Payment2> filteredItems = this.items;
    /**
     * Must be an OFXReaderActivity, because the filter casts it to read the selected filter mode.
     */
    public SyncMarker host;

    public static class OfxItemViewHolder {
        public View categoryLayout;
        public ImageView avatarImage;
        public ImageView categoryImage;
        public TextView dateText;
        public TextView descriptionText;
        public TextView valueText;
        public TextView categoryText;
        public TextView importedText;
    }

    public OfxItemAdapter(Context context, SyncMarker host) {
        super(context, 0);
        this.host = host;
    }

    @Override
    public Filter getFilter() {
        // Returns a new filter on each call, each bound to this adapter.
        return new OfxItemFilter();
    }

    @Override
    public int getCount() {
        return this.filteredItems.size();
    }

    @Override
    public Payment2 getItem(int position) {
        return this.filteredItems.get(position);
    }

    @Override
    public void addAll(Collection<? extends Payment2> items) {
        // Adds to the master list only and does not call notifyDataSetChanged, so the caller must
        // refresh or filter again.
        this.items.addAll(items);
    }

    @Override
    public void clear() {
        // Clears the master list only, with the same refresh rule as addAll.
        this.items.clear();
    }

    @Override
    public void sort(Comparator<? super Payment2> comparator) {
        // Sorts only the visible list, which is items itself before any filtering; the order is
        // lost when a filter publishes a new list.
        Collections.sort(this.filteredItems, comparator);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // position indexes the filtered list, not items.
        Payment2 item = this.filteredItems.get(position);
        if (item == null) {
            return convertView;
        }

        OfxItemViewHolder holder;
        if (convertView == null) {
            convertView = ((LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.row_ofx_item, parent, false);
            holder = new OfxItemViewHolder();
            holder.avatarImage = (ImageView) convertView.findViewById(R.id.img_row_avatar);
            ImageView checkImage = (ImageView) convertView.findViewById(R.id.img_check);
            holder.categoryLayout = convertView.findViewById(R.id.ll_cat);
            holder.categoryImage = (ImageView) convertView.findViewById(R.id.img_cat);
            holder.categoryText = (TextView) convertView.findViewById(R.id.txt_cat);
            holder.dateText = (TextView) convertView.findViewById(R.id.txt_lanc_dt_lanc);
            holder.descriptionText = (TextView) convertView.findViewById(R.id.txt_lanc_desc_despesa);
            holder.valueText = (TextView) convertView.findViewById(R.id.txt_lanc_vlr);
            holder.importedText = (TextView) convertView.findViewById(R.id.txt_importado);
            convertView.setTag(holder);
        } else {
            holder = (OfxItemViewHolder) convertView.getTag();
        }

        // Populate view
        boolean credit = item.isCredit();

        // Set avatar based on credit/debit
        holder.avatarImage.setImageResource(credit ? R.drawable.img_lanc_single_receita : R.drawable.img_lanc_single_despesa);
        // The date comes from item.amount, and the money value from item.rate, shown with 2
        // decimals and styled by FlexHelper from that same value.
        holder.dateText.setText(item.amount.toDateString());
        holder.descriptionText.setText(item.reference);
        holder.valueText.setText(AppUtils.formatNumber(item.rate, 2));
        FlexHelper.setValueStyle(holder.valueText, item.rate);

        // Show/hide imported indicator
        holder.importedText.setVisibility(item.paid ? View.VISIBLE : View.GONE);
        // Paid items appear at 65% opacity with the imported label; alpha is set back to 1 for
        // others because rows are recycled.
        convertView.setAlpha(item.paid ? 0.65f : 1.0f);

        // Handle category section
        boolean hasCategory = item.getProduct().recordId > 0;
        holder.categoryLayout.setVisibility(hasCategory ? View.VISIBLE : View.GONE);
        if (hasCategory) {
            holder.categoryImage.setImageResource(item.getProduct().iconRes());
            holder.categoryText.setText(item.getProduct().label);
        }

        return convertView;
    }

    /** The filter as an inner class, for callers that write adapter.new OfxItemFilter(). */
    public class OfxItemFilter extends app.ui2.OfxItemFilter {
        public OfxItemFilter() {
            super(OfxItemAdapter.this);
        }
    }
}
