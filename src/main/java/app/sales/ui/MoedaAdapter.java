/*
 * Lists currencies in a plain BaseAdapter whose visible rows come from filtered, a list that
 * MoedaFilter swaps in. items keeps the full list that the filter searches. Both start as the same
 * list, so nothing is hidden until a filter result is published.
 */
package app.sales.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.AppHelpers;
import app.util.MoneyCurrency;

import com.lannotro.vendas.global.R;

import java.util.List;

public class MoedaAdapter extends BaseAdapter {

    public final LayoutInflater inflater;
    public final List<MoneyCurrency> items;
    public List<MoneyCurrency> filtered;

    public MoedaAdapter(Context context, List<MoneyCurrency> items) {

        this.items = items;
        this.filtered = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return filtered.size();
    }

    @Override
    public Object getItem(int position) {
        return filtered.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MoedaAdapter.MoedaHolder holder;

        MoneyCurrency item = filtered.get(position);
        if (item == null)
            return convertView;

        // The image and text views are looked up once per inflated row and kept in a MoedaHolder
        // tag for reuse by recycled rows.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.row_moedas, parent, false);
            holder = new MoedaAdapter.MoedaHolder();
            holder.bandeira = (ImageView) convertView.findViewById(R.id.img_taxa_flag);
            holder.nome = (TextView) convertView.findViewById(R.id.row_moeda);
            convertView.setTag(holder);

        } else {
            holder = (MoedaAdapter.MoedaHolder) convertView.getTag();
        }

        // The label is the code and the name, with the symbol added only when it is non-empty. For
        // example it reads 'USD - Dollar ($)', or 'USD - Dollar' when the symbol is empty.
        String prefixo = String.format("%s - %s", item.isoCode, item.name);
        String sufixo = !item.symbol.equals("") ? String.format(" (%s)", item.symbol) : "";
        String nome = !sufixo.equals("") ?
                AppHelpers.newBuilderOf(prefixo)
                        .append(sufixo).toString() : prefixo;

        holder.bandeira.setImageResource(item.getFlagResource());
        holder.nome.setText(nome);

        return convertView;
    }

    public static class MoedaHolder {
        public ImageView bandeira;
        public TextView nome;
    }
}
