/*
 * Lists Observation entries as log rows with a date, a time, the text and a status badge. Date and
 * time both come from the item's store date, and the badge's text and background are chosen from
 * the item's title code. Rows are recycled through a private view holder kept in the view tag.
 */
package app.sales.ui;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import java.util.Date;

import app.sales.db.Observation;

public class LogBackupAdapter extends ArrayAdapter<Observation> {

    public Context context;

    /**
     * The resource id goes to ArrayAdapter, but getView always inflates row_log_backup itself.
     */
    public LogBackupAdapter(Context context, int resource) {
        super(context, resource);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Observation item = getItem(position);
        if (item == null) {
            return convertView;
        }
        LogBackupViewHolder holder;
        View view = convertView;
        if (view == null) {
            holder = new LogBackupViewHolder();
            view = LayoutInflater.from(this.context).inflate(R.layout.row_log_backup, parent, false);
            holder.dateView = view.findViewById(R.id.txt_log_bk_data);
            holder.timeView = view.findViewById(R.id.txt_log_bk_hora);
            holder.obsView = view.findViewById(R.id.txt_log_bk_obs);
            holder.statusView = view.findViewById(R.id.txt_log_bk_status);
            view.setTag(holder);
        } else {
            holder = (LogBackupViewHolder) view.getTag();
        }
        // item.store must be non-null; its single date feeds both the date and the time fields.
        Date date = item.store.date;
        // The date pattern is read from string resources, while the time uses a fixed 24-hour
        // HH:mm:ss pattern, so 2:05:09 pm shows as 14:05:09.
        holder.dateView.setText(DateFormat.format(VMApp.getStringRes(R.string.dd_mm_yyyy), date));
        holder.timeView.setText(DateFormat.format("HH:mm:ss", date));
        holder.obsView.setText(item.text);

        // A switch on a String needs a non-null title. "I" gives the info badge, "O" the platform
        // OK badge, and any other value falls to the error badge.
        switch (item.title) {
            case "I":
                holder.statusView.setText(context.getString(R.string.info));
                holder.statusView.setBackgroundResource(R.drawable.border_alerta);
                break;
            case "O":
                holder.statusView.setText(context.getString(android.R.string.ok));
                holder.statusView.setBackgroundResource(R.drawable.border_message);
                break;
            default:
                holder.statusView.setText(context.getString(R.string.erro));
                holder.statusView.setBackgroundResource(R.drawable.border_erro);
                break;
        }
        return view;
    }

    private class LogBackupViewHolder {
        TextView dateView, timeView, obsView, statusView;

        private LogBackupViewHolder() {
        }
    }
}
