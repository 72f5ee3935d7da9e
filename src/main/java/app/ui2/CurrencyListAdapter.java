/*
 * Binds ServiceCharge entries to row_moedas_ordenacao rows through a view holder kept in each
 * row's tag. Every position refers to filteredItems, the shown list, while items stays the full
 * list. The marker and the enabled images are read again on every getView, so a redraw after a
 * change to selectedPosition or to an entry's enabled flag shows the new state.
 */
package app.ui2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannotro.vendas.global.R;

import app.listener.OrderMarker;
import app.sales.db.ServiceCharge;

import java.util.List;

/**
 * Rows of the currency choice and order dialog (CurrencySortDialog). Each row shows the flag, the
 * code and the name of a currency, a marker on the selected row and a select/unselect image that
 * toggles whether the currency is used. items is the caller's list, held by reference, so the
 * dialog's up/down swaps show at once; filteredItems is what the list shows (SearchFilter replaces
 * it) and starts as the same instance.
 */
public class CurrencyListAdapter extends BaseAdapter {

    public final List<ServiceCharge> items;
    /**
     * Replacing this with a filtered list leaves items untouched. Positions from getView and
     * getItem then index the filtered list, not items.
     */
    public List<ServiceCharge> filteredItems;
    /**
     * -1 means no row is selected; only the row at this position shows the left marker.
     */
    public int selectedPosition = -1;
    public final OrderMarker marker;
    public LayoutInflater inflater;

    public CurrencyListAdapter(Context context, List<ServiceCharge> items, OrderMarker marker) {
        this.items = items;
        this.filteredItems = items;
        this.marker = marker;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Counts only the shown list, so an empty filter result gives an empty list even when
        // items is not empty.
        return filteredItems.size();
    }

    @Override
    public Object getItem(int position) {
        return filteredItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions in the shown list, so they change with the filter and the order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ServiceCharge item = filteredItems.get(position);
        if (item == null) {
            // A null entry returns convertView as is, without binding; for a fresh row that is
            // null.
            return convertView;
        }

        CurrencyViewHolder holder;
        if (convertView == null) {
            // attachToRoot is false so the list attaches the row itself. The holder caches the
            // five child views, so recycled rows skip findViewById.
            convertView = inflater.inflate(R.layout.row_moedas_ordenacao, parent, false);
            holder = new CurrencyViewHolder();
            holder.leftMarker = convertView.findViewById(R.id.vw_left_marker);
            holder.flag = (ImageView) convertView.findViewById(R.id.img_taxa_flag);
            holder.description = (TextView) convertView.findViewById(R.id.row_moeda);
            holder.selectIcon = (ImageView) convertView.findViewById(R.id.img_select);
            holder.unselectIcon = (ImageView) convertView.findViewById(R.id.img_unselect);
            convertView.setTag(holder);
        } else {
            holder = (CurrencyViewHolder) convertView.getTag();
        }

        // The dialog builds each entry as ServiceCharge(isoCode, name, 0, crypto, flagResource),
        // so name holds the ISO code, code the currency name and graceDays the flag drawable.
        if (item.graceDays != 0) {
            holder.flag.setImageResource(item.graceDays);
            holder.flag.setVisibility(View.VISIBLE);
        } else {
            // Clearing the drawable keeps a recycled row from showing another currency's flag.
            // INVISIBLE keeps the flag's width, so the texts line up.
            holder.flag.setImageDrawable(null);
            holder.flag.setVisibility(View.INVISIBLE);
        }
        // name first, then code. For example, name "BRL" and code "Real" show "BRL Real".
        holder.description.setText(String.format("%s %s", item.name, item.code));

        // Exactly one of the two images shows: selected for currencies in use, unselected
        // otherwise. A click on either one reaches the list's item click with the image as the
        // view, which is how the dialog tells a toggle from a plain selection.
        holder.selectIcon.setVisibility(item.enabled ? View.VISIBLE : View.GONE);
        holder.unselectIcon.setVisibility(item.enabled ? View.GONE : View.VISIBLE);
        // New listeners on every bind replace those of the row's earlier position, so a recycled
        // row reports its current position.
        holder.selectIcon.setOnClickListener(new ListItemClickListener(this, parent, position));
        holder.unselectIcon.setOnClickListener(new ListItemClickListener(this, parent, position));

        // INVISIBLE keeps the marker's width, so the text stays aligned on every row.
        if (holder.leftMarker != null) {
            holder.leftMarker.setVisibility(position == selectedPosition ? View.VISIBLE : View.INVISIBLE);
        }
        return convertView;
    }

    /**
     * leftMarker may be null when the layout has no marker view, and getView checks for that
     * before using it.
     */
    public static class CurrencyViewHolder {
        public View leftMarker;
        public ImageView flag;
        public TextView description;
        public ImageView selectIcon;
        public ImageView unselectIcon;
    }
}
