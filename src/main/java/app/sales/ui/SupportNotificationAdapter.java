package app.sales.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.listener.NotifListener;
import app.common.CommonUtils;
import app.sales.db.SalesFilter;

import com.lannotro.vendas.global.R;

/**
 * Lists support notifications with read or unread styling, using a holder on each recycled row.
 */
public class SupportNotificationAdapter extends ArrayAdapter<SalesFilter> {

    public static class NotificationHolder {

        public TextView subject;
        public TextView message;
        public TextView date;
        public View readButton;
        public View deleteButton;
    }

    public final Context context;
    public final NotifListener listener;

    /**
     * Both colours are resolved once, when the adapter is built.
     */
    public final int unreadColor = CommonUtils.getColorById(R.color.color_texto_nao_lido);
    public final int readColor = CommonUtils.getColorById(R.color.color_texto_lido);

    public SupportNotificationAdapter(Context context, NotifListener listener) {
        super(context, 0);
        this.context = context;
        this.listener = listener;
    }

    @Override
    public View getView(int position, View recycle, ViewGroup parent) {

        final SalesFilter item = getItem(position);
        if (item == null) return recycle;

        NotificationHolder holder;
        if (recycle == null) {

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            recycle = inflater.inflate(R.layout.row_notif_suporte, parent, false);

            holder = new NotificationHolder();
            holder.subject = (TextView) recycle.findViewById(R.id.txt_ticket_assunto);
            holder.message = (TextView) recycle.findViewById(R.id.txt_ticket_msg);
            holder.date = (TextView) recycle.findViewById(R.id.txt_ticket_dh_cadastro);
            holder.readButton = recycle.findViewById(R.id.btn_ticket_lido);
            holder.deleteButton = recycle.findViewById(R.id.btn_ticket_del);

            recycle.setTag(holder);
        } else {
            holder = (NotificationHolder) recycle.getTag();
        }

        // isIncludeCanceled acts as the read flag: true gives normal text in the read colour,
        // false gives bold text in the unread colour.
        boolean status = item.isIncludeCanceled();
        holder.subject.setTypeface(null, status ? Typeface.NORMAL : Typeface.BOLD);
        holder.date.setTypeface(null, status ? Typeface.NORMAL : Typeface.BOLD);
        holder.date.setTextColor(status ? readColor : unreadColor);

        // code, city and startDate must be non-null. The uppercase conversion uses the default
        // locale.
        holder.subject.setText(item.code.toUpperCase());
        holder.message.setText(item.city);
        holder.date.setText(item.startDate.toDisplayStringWithTime());

        holder.readButton.setVisibility(View.GONE);
        // The delete button always takes the read button's visibility, so both are shown or hidden
        // together.
        holder.deleteButton.setVisibility(holder.readButton.getVisibility());

        if (holder.readButton.getVisibility() == View.VISIBLE) {

            holder.readButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) listener.onMarkRead(item);
                }
            });
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) listener.onDelete(item);
                }
            });
        }

        return recycle;
    }
}
