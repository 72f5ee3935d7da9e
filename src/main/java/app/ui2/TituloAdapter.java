/*
 * Shows bill titles as list rows with company name, number, due date, balance and overdue days,
 * plus a side marker colored by whether the title is receivable and the company's picture loaded
 * by Picasso into a round badge. Clicking the badge passes the row's title to the listener, if one
 * is set.
 */
package app.ui2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannotro.vendas.CircleImageView;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import java.util.Locale;

import app.listener.OrderClickListener;
import app.sales.db.BillTitle;
import app.sales.db.Company2;
import app.util.AppUtils;

public class TituloAdapter extends ArrayAdapter<BillTitle> {

    public final Context context;
    public final LayoutInflater inflater;
    public final OrderClickListener listener;
    /**
     * Resolved once in the constructor, so each bind only applies cached color ints.
     */
    public final int receiptColor;
    public final int paymentColor;

    public TituloAdapter(Context context, OrderClickListener listener) {
        super(context, 0);
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = listener;
        receiptColor = AppUtils.getColorCompat(R.color.colorRecebimento);
        paymentColor = AppUtils.getColorCompat(R.color.colorPagamento);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) { // get the data item for this position
        // Missing item: the recycled view is returned as is, which may be null when none was
        // given.
        final BillTitle item = getItem(position);
        if (item == null) {
            return convertView;
        }

        final TituloViewHolder holder;

        // Each inflated row caches its views in the tag; recycled rows reuse the holder.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.row_titulo2, parent, false);

            holder = new TituloViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.txt_titulo_nome);
            holder.orderNumber = (TextView) convertView.findViewById(R.id.txt_titulo_nro_pedido);
            holder.dueDate = (TextView) convertView.findViewById(R.id.txt_titulo_dt_vencim);
            holder.amount = (TextView) convertView.findViewById(R.id.txt_titulo_vlr_titulo);
            holder.daysOverdue = (TextView) convertView.findViewById(R.id.txt_dias_vencidos);
            holder.marker = convertView.findViewById(R.id.vw_left_marker);
            holder.badge = (CircleImageView) convertView.findViewById(R.id.txt_row_titulos_badge);
            holder.boletoIcon = (ImageView) convertView.findViewById(R.id.img_boleto);
            holder.smsIcon = (ImageView) convertView.findViewById(R.id.img_sms);

            convertView.setTag(holder);

        } else {

            holder = (TituloViewHolder) convertView.getTag();

        }

        holder.name.setText(item.company == null ? context.getString(R.string.sem_empresa) : item.company.displayNameSimple());
        holder.orderNumber.setText(item.number);
        holder.dueDate.setText(item.dueDate.format());
        // Unlike ContaTituloAdapter, the balance is shown unsigned; the direction is conveyed by
        // the marker color instead.
        holder.amount.setText(AppUtils.formatCurrency(item.balance));
        // Receivable titles get the receipt color, and all others get the payment color.
        holder.marker.setBackgroundColor(item.isReceivable() ? receiptColor : paymentColor);

        holder.daysOverdue.setVisibility(item.isOverdue() ? View.VISIBLE: View.GONE);

        long daysOverdue = item.daysOverdue();

        // Exactly 1 day selects the singular string and any other count the plural; for example, 3
        // formats the plural text with 3.
        holder.daysOverdue.setText(
                daysOverdue == 1 ?
                        String.format(Locale.US, VMApp.resString(R.string.d_dia_vencido), daysOverdue) :
                        String.format(Locale.US, VMApp.resString(R.string.d_dias_vencido), daysOverdue)
        );

        holder.boletoIcon.setVisibility(item.hasCancelReason() ? View.VISIBLE : View.GONE);
        // The SMS icon appears only for a positive sourceId; 0 or a negative value hides it.
        holder.smsIcon.setVisibility(item.sourceId > 0 ? View.VISIBLE : View.GONE);

        // Picasso cancels any earlier load aimed at the same ImageView, so a recycled badge shows
        // the placeholder and then only this company's picture.
        com.squareup.picasso.RequestCreator request = com.squareup.picasso.Picasso.get().load(Company2.mediaFile(item.companyId));
        request.placeholder(R.drawable.img_avatar_vazio);
        // With a null callback, success or failure of the load is not reported.
        request.into(holder.badge, null);

        // Rebound on every bind so the click always reports the title currently shown.
        holder.badge.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                if (listener != null) {
                    listener.onOrderClicked(item);
                }
            }

        });

        return convertView;

    }

    public static class TituloViewHolder {
        public TextView name;
        public TextView orderNumber;
        public TextView dueDate;
        public TextView amount;
        public TextView daysOverdue;
        public View marker;
        public ImageView badge;
        public ImageView boletoIcon;
        public ImageView smsIcon;
    }

}
