/*
 * Shows a list of custom fields as two-text rows, with the field's type as the label and its
 * current value beside it. A row is inflated only when the list passes in no view to recycle. Its
 * two TextViews are cached in a holder stored as the view's tag and rebound from the item on every
 * call.
 */
package app.ui2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannotro.vendas.global.R;

import app.sales.db.CustomField;

import java.util.List;

public class CampoAdicionalAdapter extends BaseAdapter {

    /**
     * Backing list shared with the caller; count, items and rows all read it directly.
     */
    public final List<CustomField> items;
    public LayoutInflater inflater = null;

    public static class CampoAdicionalViewHolder {
        public TextView nome;
        public TextView valor;
    }

    public CampoAdicionalAdapter(Context context, List<CustomField> items) {
        this.items = items;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int i) {
        return items.get(i);
    }

    public long getItemId(int i) {
        // The position doubles as the id, so ids shift whenever the list changes.
        return i;
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        CustomField item = items.get(position);
        if (item == null) {
            // A null entry is not bound; the incoming view, which may be null, is handed back
            // unchanged.
            return rowView;
        }
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.row_campo_adicional, parent, false);

            CampoAdicionalViewHolder viewHolder = new CampoAdicionalViewHolder();
            viewHolder.nome = (TextView) rowView.findViewById(R.id.txt_row_campo_adic_nome);
            viewHolder.valor = (TextView) rowView.findViewById(R.id.txt_row_campo_adic_valor);
            rowView.setTag(viewHolder);
        }

        CampoAdicionalViewHolder holder = (CampoAdicionalViewHolder) rowView.getTag();
        holder.nome.setText(item.type);
        holder.valor.setText(item.getCurrentValue());
        return rowView;
    }
}
