/*
 * Shows LogBackup items as label and value rows, each with a chevron that appears only when the
 * item asks for one. Rows are recycled through a view holder kept in the view tag.
 */
package app.sales.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannotro.vendas.global.R;

public class InfoItemAdapter extends ArrayAdapter<LogBackup> {
    public LayoutInflater inflater;

    public InfoItemAdapter(Context context) {
        super(context, 0);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null item returns the convert view unchanged instead of binding a row.
        LogBackup item = getItem(position);
        if (item == null) {
            return convertView;
        }
        InfoItemViewHolder holder;
        View view = convertView;
        if (view == null) {
            view = this.inflater.inflate(R.layout.row_info_item, parent, false);
            holder = new InfoItemViewHolder();
            holder.propView = view.findViewById(R.id.txt_prop);
            holder.valueView = view.findViewById(R.id.txt_value);
            holder.chevronView = (ImageView) view.findViewById(R.id.icon_chevron);
            view.setTag(holder);
        } else {
            holder = (InfoItemViewHolder) view.getTag();
        }
        // INVISIBLE, unlike GONE, keeps the chevron's space, so rows with and without it have the
        // same layout.
        holder.chevronView.setVisibility(item.showChevron ? View.VISIBLE : View.INVISIBLE);
        holder.propView.setText(item.label);
        holder.valueView.setText(item.value);
        return view;
    }

    public static class InfoItemViewHolder {
        public TextView propView, valueView;
        public ImageView chevronView;
    }
}
