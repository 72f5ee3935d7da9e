/*
 * Lists companies with an overdue amount, one ItemAmount per row: a circular avatar loaded with
 * Picasso, the company reference, the trade display name and the amount. Tapping the avatar opens
 * the company's history dialog.
 */
package app.ui2;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.dialogs.CompanyHistDialog;
import app.sales.db.Company2;
import app.sales.db.ItemAmount;
import app.util.AppUtils;

import com.lannotro.vendas.CircleImageView;
import com.lannotro.vendas.global.R;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class CompanyOverdueAdapter extends ArrayAdapter<ItemAmount> {
    /**
     * Used both to inflate rows and, cast to Activity, to open the history dialog, so it must be
     * an Activity.
     */
    public final Context context;

    public static class OverdueViewHolder {
        public ImageView badgeImage;
        public TextView codeText;
        public TextView nameText;
        public TextView overdueValueText;
    }

    public CompanyOverdueAdapter(Context context) {
        super(context, 0);
        this.context = context;
        AppUtils.getCurrentConfig();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ItemAmount itemAmount = getItem(position);
        if (itemAmount == null) {
            return convertView;
        }

        OverdueViewHolder holder;
        if (convertView == null) {
            // New rows fetch the inflater from the stored context and cache their children in a
            // holder kept in the tag.
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_empresa_atraso, parent, false);
            holder = new OverdueViewHolder();
            holder.badgeImage = (CircleImageView) convertView.findViewById(R.id.img_badge_cliente);
            holder.codeText = (TextView) convertView.findViewById(R.id.txt_cod);
            holder.nameText = (TextView) convertView.findViewById(R.id.txt_nome);
            holder.overdueValueText = (TextView) convertView.findViewById(R.id.txt_vlr_vencido);
            convertView.setTag(holder);
        } else {
            holder = (OverdueViewHolder) convertView.getTag();
        }

        // Load badge avatar image
        RequestCreator request = Picasso.get().load(Company2.mediaFile(itemAmount.item.companyId));
        // The placeholder avatar shows until the file loads, and stays if it doesn't; loading into
        // the same ImageView again replaces Picasso's pending request for a recycled row.
        request.placeholder(R.drawable.img_avatar_vazio);
        request.into(holder.badgeImage, null);

        // Set again on every bind, so a recycled row opens the history of the company it now
        // shows.
        holder.badgeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new CompanyHistDialog((Activity) CompanyOverdueAdapter.this.context, itemAmount.item.companyId, null).dialog.show();
            }
        });

        // Populate text views
        holder.codeText.setText(itemAmount.item.reference);
        holder.nameText.setText(itemAmount.item.displayNameTrade());
        // Uses formatDecimal, not a currency format.
        holder.overdueValueText.setText(AppUtils.formatDecimal(itemAmount.amount));

        return convertView;
    }
}
