/*
 * Shows BackupEntry rows in a list and reuses row views through a ViewHolder kept in each view's
 * tag. Each row shows a 1-based sequence number, the formatted date, the label and the file size.
 * The first row is drawn at full opacity with a latest-backup marker, while later rows are dimmed.
 * The restore button passes the entry's name to the ErrorListener given at construction, so the
 * caller decides what restoring does.
 */
package app.backup.gdrive;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.util.AppDate;
import app.listener.ErrorListener;

import com.lannotro.vendas.global.R;

public class BackupListAdapter extends ArrayAdapter<BackupEntry> {

    public Context context;
    public ErrorListener listener;

    public BackupListAdapter(Context context, ErrorListener listener) {
        // Resource id 0 is passed because getView inflates row_gbackup_file itself.
        super(context, 0);
        this.context = context;
        this.listener = listener;
    }
    
    public class ViewHolder {
        public TextView seqView;
        public TextView dataView;
        public TextView titleView;
        public TextView sizeView;
        public TextView ultBackupView;
        public View restoreButton;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    
        final BackupEntry backupEntry = getItem(position);
        // A null item returns the recycled view as it is, without binding anything.
        if (backupEntry == null) return convertView;

        View view;
        ViewHolder viewHolder;
        
        // Views are looked up only when a row is first inflated; recycled rows get them back from
        // the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.row_gbackup_file, parent, false);
            viewHolder.seqView = (TextView) view.findViewById(R.id.txt_seq);
            viewHolder.ultBackupView = (TextView) view.findViewById(R.id.txt_ult_backup);
            viewHolder.dataView = (TextView) view.findViewById(R.id.txt_data);
            viewHolder.titleView = (TextView) view.findViewById(R.id.txt_title);
            viewHolder.sizeView = (TextView) view.findViewById(R.id.txt_tam);
            viewHolder.restoreButton = view.findViewById(R.id.btn_restaurar);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        
        // A missing date clears the text, so a recycled row does not keep an older entry's date.
        if (backupEntry.date != null) {
            AppDate appDate = new AppDate();
            appDate.date = backupEntry.date;
            viewHolder.dataView.setText(appDate.toDisplayStringWithTime());
        } else {
            viewHolder.dataView.setText("");
        }
        
        // The click listener is replaced on every bind, so a recycled row restores the entry now
        // at its position, not the one it first showed.
        viewHolder.restoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) listener.onError(backupEntry.name);
            }
        });
    
        // Position 0 shows "1" and is treated as the newest backup, which matches ListBackupsCall
        // ordering by modifiedTime descending.
        viewHolder.seqView.setText(String.valueOf(position + 1));
        view.setAlpha(position == 0 ? 1 : 0.75f);
        viewHolder.ultBackupView.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
    
        viewHolder.titleView.setText(backupEntry.label);
        // formatFileSize turns the byte count into readable text, for example 2048 bytes becomes
        // about 2 kB.
        viewHolder.sizeView.setText(Formatter.formatFileSize(context, backupEntry.size));
        
        return view;
    }
}
