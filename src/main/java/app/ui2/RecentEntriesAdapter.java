/*
 * Shows recent Transaction entries as rows: account name and group, an icon, the document text,
 * due and issue dates, the observation text and a signed amount. The amount shown depends on
 * whether the entry is pending, and its sign on whether it is a debit. The SaveCallback given to
 * the constructor is not stored.
 */
package app.ui2;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.listener.SaveCallback;
import app.sales.db.Transaction;
import app.sales.ui.FlexHelper;
import app.util.AppDate;
import app.util.AppUtils;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

public class RecentEntriesAdapter extends ArrayAdapter<Transaction> {
    public LayoutInflater inflater;

    public static class RecentEntryViewHolder {
        public ImageView avatarImage;
        public ImageView checkImage;
        public TextView accountNameText;
        public TextView groupText;
        public TextView descriptionText;
        public TextView createdDateText;
        public TextView launchDateText;
        public TextView amountText;
        public TextView titleNumberText;
    }

    public RecentEntriesAdapter(Context context, SaveCallback saveCallback) {
        super(context, 0);
        // Created once and reused for every new row.
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Transaction entry = getItem(position);
        // A null item returns the recycled view unchanged, or null when there is none.
        if (entry == null) {
            return convertView;
        }

        RecentEntryViewHolder holder;
        if (convertView == null) {
            // New rows cache their children in a holder kept in the tag; recycled rows reuse it.
            convertView = this.inflater.inflate(R.layout.row_ultimos_lancamentos, parent, false);
            holder = new RecentEntryViewHolder();
            holder.avatarImage = (ImageView) convertView.findViewById(R.id.img_row_avatar);
            holder.checkImage = (ImageView) convertView.findViewById(R.id.img_check);
            holder.accountNameText = (TextView) convertView.findViewById(R.id.txt_row_conta_nome);
            holder.groupText = (TextView) convertView.findViewById(R.id.txt_row_conta_grupo);
            holder.descriptionText = (TextView) convertView.findViewById(R.id.txt_row_ds_lanc);
            holder.createdDateText = (TextView) convertView.findViewById(R.id.txt_row_dh_cad);
            holder.launchDateText = (TextView) convertView.findViewById(R.id.txt_row_dt_lanc);
            holder.amountText = (TextView) convertView.findViewById(R.id.txt_vlr_lanc);
            holder.titleNumberText = (TextView) convertView.findViewById(R.id.txt_titulo_nro_titulo);
            convertView.setTag(holder);
        } else {
            holder = (RecentEntryViewHolder) convertView.getTag();
        }

        // Populate view from entry data
        holder.accountNameText.setText(entry.getAccount().getNomeFormatado());
        holder.groupText.setText(entry.getAccount().motivacao);
        holder.avatarImage.setImageResource(entry.getIconResId());
        holder.descriptionText.setText(entry.documento);
        // The launch-date field shows dataVencimento in short form.
        holder.launchDateText.setText(entry.dataVencimento.toShortString());

        AppDate issueDate = entry.dataEmissao;
        // An issue date at epoch 0 shows nothing. A date in the current year uses the dd_mm_hh_ss
        // resource pattern, and any other date uses dd_mm_yyyy_hh_mm, both applied with Android's
        // DateFormat.
        String dateText = issueDate.date.getTime() == 0 ? "" :
                (issueDate.isInCurrentYear() ? DateFormat.format(
                        VMApp.getResourceString(R.string.dd_mm_hh_ss), issueDate.date).toString() :
                DateFormat.format(VMApp.getResourceString(R.string.dd_mm_yyyy_hh_mm), issueDate.date).toString());
        holder.createdDateText.setText(dateText);
        holder.titleNumberText.setText(entry.observacao);

        // Calculate display amount (pending vs paid)
        double amount;
        // Pending entries show their own valor; others show baixa.balance, so baixa must be set
        // for any entry that is not pending.
        if (entry.isPending()) {
            amount = entry.valor;
        } else {
            amount = entry.baixa.balance;
        }

        // INVISIBLE rather than GONE keeps the icon's space, so the row layout doesn't shift
        // between pending and settled entries.
        holder.checkImage.setVisibility(entry.isPending() ? View.VISIBLE : View.INVISIBLE);
        // Debits are negated for display, e.g. a pending debit with valor 80.0 is formatted from
        // -80.0, and a credit of 80.0 from 80.0.
        holder.amountText.setText(AppUtils.formatCurrency(amount * (entry.isDebit() ? -1 : 1)));
        // The style follows the same debit flag that chose the sign above.
        FlexHelper.setFlagStyle(holder.amountText, entry.isDebit());

        return convertView;
    }
}
