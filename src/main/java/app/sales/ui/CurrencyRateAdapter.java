/*
 * Lists service-charge records as currency-rate rows, each showing a flag image, two text labels
 * and the rate rounded to three decimals. Items arrive through the inherited ArrayAdapter methods,
 * and getView builds every row on demand from the row_taxa_moeda layout.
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

import app.listener.SaveCallback;
import app.sales.db.ServiceCharge;
import app.util.AppUtils;

public class CurrencyRateAdapter extends ArrayAdapter<ServiceCharge> {

    public LayoutInflater inflater;

    /**
     * The callback argument is not kept. No row layout is passed to the superclass because getView
     * inflates its own.
     */
    public CurrencyRateAdapter(Context context, SaveCallback callback) {
        super(context, 0);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = null;
        CurrencyViewHolder holder = null;

        ServiceCharge item = getItem(position);
        if(item == null) return convertView;
        // A new row is inflated on every call instead of reusing convertView, so a fresh holder is
        // built and set as the tag each time.
        row = inflater.inflate(R.layout.row_taxa_moeda, parent, false);
        holder = new CurrencyViewHolder();
        holder.flagImage = row.findViewById(R.id.img_taxa_flag);
        holder.symbolText = row.findViewById(R.id.txt_taxa_sigla_moeda);
        holder.nameText = row.findViewById(R.id.txt_taxa_nome_moeda);
        holder.valueText = row.findViewById(R.id.txt_taxa_vlr_moeda);
        row.setTag(holder);

        // The image resource id is read from graceDays, and AppUtils.formatNumber formats the rate
        // with three decimals.
        holder.flagImage.setImageResource(item.graceDays);
        holder.symbolText.setText(item.name); // sigla
        holder.nameText.setText(item.code); // nome
        holder.valueText.setText(AppUtils.formatNumber(item.rate, 3));

        return row;
    }

    /**
     * Caches the four child views of one row and is stored as that row's tag.
     */
    public static class CurrencyViewHolder extends RowHolderBase {
        public TextView symbolText;
        public TextView nameText;
        public TextView valueText;
        public ImageView flagImage;
    }

    public static class RowHolderBase {}
}
