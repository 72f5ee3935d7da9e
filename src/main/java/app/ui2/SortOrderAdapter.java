package app.ui2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannotro.vendas.dao.Conta;
import com.lannotro.vendas.global.R;

import java.util.List;

/**
 * Rows of the account order dialog (SortOrderDialog): icon and name of each account, with the
 * left marker on the selected row. The dialog moves the selected row up and down in the list.
 */
public class SortOrderAdapter extends BaseAdapter {

    public final List<Conta> items;
    public final LayoutInflater inflater;
    /**
     * -1 means no row is marked.
     */
    public int selectedPosition = -1;

    public SortOrderAdapter(Context context, List<Conta> items) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Conta getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Conta item = items.get(position);
        if (item == null) {
            return convertView;
        }
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_finanview_ordenacao, parent, false);
            holder = new ViewHolder();
            holder.iconView = (ImageView) convertView.findViewById(R.id.img_icone);
            holder.nameView = (TextView) convertView.findViewById(R.id.txt_row_conta_nome);
            holder.markerView = convertView.findViewById(R.id.vw_left_marker);
            holder.visibleView = (ImageView) convertView.findViewById(R.id.img_view);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.iconView.setImageResource(item.getImagemResId());
        holder.nameView.setText(item.getNomeExibicao());
        holder.markerView.setVisibility(position == selectedPosition ? View.VISIBLE : View.INVISIBLE);
        // Accounts have no show/hide switch in this dialog.
        holder.visibleView.setVisibility(View.GONE);
        return convertView;
    }

    public static class ViewHolder {
        public ImageView iconView;
        public TextView nameView;
        public View markerView;
        public ImageView visibleView;
    }
}
