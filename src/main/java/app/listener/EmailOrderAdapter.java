/*
 * Renders each OrderEmail as a list row. The row has a checkbox bound to the item's checked flag,
 * the description, and one line per recipient with its type, address and validity. It also shows
 * the order number, the sent time, a status icon that sums up per-recipient send results, and a
 * company image loaded with Picasso. Rows are recycled through a ViewHolder kept in the view's
 * tag, so every field is rewritten on each bind. Tapping the image hands the OrderEmail to the
 * OrderClickListener given at construction.
 */
package app.listener;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannotro.vendas.CircleImageView;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.sales.db.Company2;
import app.util.AppUtils;
import app.util.FileConstants;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

public class EmailOrderAdapter extends ArrayAdapter<OrderEmail> {

    /**
     * May be null; the image click handler checks it before calling.
     */
    public final OrderClickListener listener;
    public final LayoutInflater inflater;

    public EmailOrderAdapter(Context context, OrderClickListener listener) {
        // Resource 0 is passed because getView inflates its own row layout.
        super(context, 0);
        this.listener = listener;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // The SyncResult that counts as a successful send; each recipient's status is compared to
        // it by identity.
        final AppUtils.SyncResult success = AppUtils.SyncResult.Atualizado;

        final OrderEmail item = getItem(position);
        // A null item gets no binding; the view passed in is returned as it came.
        if (item == null) {
            return view;
        }

        ViewHolder holder;
        // Child views are looked up only when a new row is inflated; recycled rows reuse the
        // holder stored in the tag.
        if (view == null) {
            view = inflater.inflate(R.layout.row_pedido_envio_email, parent, false);
            holder = new ViewHolder();

            holder.checkBox = view.findViewById(R.id.chk_email);

            holder.badge = view.findViewById(R.id.txt_row_email_badge);

            holder.description = view.findViewById(R.id.txt_row_ped_email_desc_email);
            holder.sendDate = view.findViewById(R.id.txt_row_ped_email_envio);
            holder.orderNumber = view.findViewById(R.id.txt_row_ped_nro_pedido);

            holder.message = view.findViewById(R.id.row_ped_email_msg_email);
            holder.sentDateTime = view.findViewById(R.id.row_ped_email_msg_dh_envio);
            holder.statusImage = view.findViewById(R.id.row_ped_email_img_atualiz);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The listener is replaced before setChecked runs below, so restoring the state of a
        // recycled checkbox writes to this row's item and not to the item the view showed before.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean selected) {
                item.checked = selected;
            }
        });

        holder.description.setText(item.description);
        // One line per recipient: type label, the address in quotes (or the no-email text when it
        // is empty), then the invalid-email text when isValidAddress fails. An empty recipient
        // list gives an empty string.
        holder.sendDate.setText(TextUtils.join(FileConstants.LINE_SEPARATOR, new ArrayList<String>() {{
            for (EmailRecipient r : item.recipients) {
                add(String.format("%s '%s' %s", r.getTypeLabel(),
                        r.address.equals("") ? VMApp.getResString(R.string.sem_email) : r.address,
                        !r.isValidAddress() ? VMApp.getResString(R.string.email_invalido) : ""));
            }
        }}));

        holder.orderNumber.setText(String.format(VMApp.getResString(R.string.nro_s), item.number));
        holder.checkBox.setChecked(item.checked);

        // The sent time shows only for status "E"; otherwise the text is cleared so a recycled row
        // keeps no old timestamp.
        holder.sentDateTime.setText(item.status.equals("E") ? String.format(VMApp.getResString(R.string.enviado_em), item.sentInfo.toDateTimeString()) : "");

        int successCount = 0;
        // Cleared first because the message is only set on the error branch below.
        holder.message.setText("");
        for (EmailRecipient r : item.recipients) {
            if (r.status == success) {
                successCount++;
            }
        }

        // If every recipient succeeded, the OK icon is used; an empty list also takes this branch,
        // since 0 equals 0.
        if (item.recipients.size() == successCount) {
            holder.statusImage.setImageResource(R.drawable.btn_ok);
        } else {
            boolean hasError = false;
            for (EmailRecipient r : item.recipients) {
                // Any status other than Nenhum means a send was attempted. Example: three
                // recipients with one Atualizado, one other status and one Nenhum give
                // successCount 1 and hasError true.
                if (r.status != AppUtils.SyncResult.Nenhum) {
                    hasError = true;
                    break;
                }
            }

            if (hasError) {
                // Lists each recipient's type with success or error, one per line.
                holder.message.setText(TextUtils.join(FileConstants.LINE_SEPARATOR, new ArrayList<String>() {{
                    for (EmailRecipient r : item.recipients) {
                        add(String.format("%s ... %s", r.getTypeLabel(), VMApp.getResString(r.status == success ? R.string.sucesso1 : R.string.erro)));
                    }
                }}));
                holder.statusImage.setImageResource(R.drawable.error);
            }
        }

        // Visible only when at least one recipient succeeded; with zero successes the icon is
        // hidden whatever image was set above.
        holder.statusImage.setVisibility(successCount > 0 ? View.VISIBLE : View.INVISIBLE);

        // load company image
        RequestCreator request = Picasso.get().load(Company2.mediaFile(item.ownerId));
        // Shown while Picasso loads the company image.
        request.placeholder(R.drawable.img_avatar_vazio);
        request.into(holder.badge, null);
        holder.badge.setOnClickListener(null);
        // Clicking the badge forwards this row's OrderEmail to the listener.
        holder.badge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onOrderClicked(item);
                }
            }
        });

        return view;
    }

    /**
     * Caches the row's child views so findViewById runs once per inflated row.
     */
    public static class ViewHolder {
        public CheckBox checkBox;

        public CircleImageView badge;
        public TextView description, sendDate, orderNumber, message, sentDateTime;

        public ImageView statusImage;
    }

}
