/*
 * Binds Transaction items to rows with a check box, date, account, group, description, notes and a
 * credit or debit amount, and tracks which rows are ticked. Ticking stores the item's localId in
 * checkedIds and calls notifyObservers on the shared Observable. Unticking removes the id and
 * notifies again. getCheckedIds reads the map back out, and the editable flag decides whether the
 * check boxes are shown at all.
 */
package app.ui2;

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

import com.lannotro.vendas.global.R;

import app.sales.db.Transaction;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

/**
 * Array adapter for the finance detail entries adapter.
 */
public class EntryCheckAdapter extends ArrayAdapter<Transaction>
{
    public final Context context;
    /**
     * Maps a Transaction localId to true for each ticked row. Unticked ids are removed rather than
     * stored as false, so the presence of a key means the row is checked.
     */
    public HashMap<Long, Boolean> checkedIds = new HashMap<>();
    public Observable observable;

    /**
     * Whether the items in this adapter should be editable or not. If set to false,
     * the check boxes in the list are hidden.
     */
    public boolean editable;

    public EntryCheckAdapter(final Context context, final Observable observable)
    {
        // The resource id 0 passed to super is never inflated, since getView inflates its own row
        // layout.
        super(context, 0);
        this.context = context;
        this.observable = observable;
    }

    /**
     * Collects the keys whose value is true. The order follows HashMap iteration, not the display
     * order. With nothing ticked, the list is empty.
     */
    public List<Long> getCheckedIds()
    {
        ArrayList<Long> checkedList = new ArrayList<Long>();

        for( Map.Entry<Long, Boolean> entry : checkedIds.entrySet() )
        {
            if( entry.getValue() )
            {
                checkedList.add(entry.getKey());
            }
        }

        return checkedList;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final Transaction item = getItem(position);
        ViewHolder holder;

        // Without an item, the given view is returned as it came, without rebinding.
        if( item == null )
        {
            return convertView;
        }

        if( convertView == null )
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_lanc_categ_detalhe, parent, false);

            holder = new ViewHolder();

            holder.checkBox = (CheckBox) convertView.findViewById(R.id.chk_transmitir);
            holder.account = (TextView) convertView.findViewById(R.id.txt_lanc_conta);
            holder.group = (TextView) convertView.findViewById(R.id.txt_lanc_grupo);
            holder.date = (TextView) convertView.findViewById(R.id.txt_lanc_dt_lanc);
            holder.description = (TextView) convertView.findViewById(R.id.txt_lanc_desc_despesa);
            holder.notes = (TextView) convertView.findViewById(R.id.txt_lanc_obs);
            holder.revenueValue = (TextView) convertView.findViewById(R.id.txt_lanc_vlr_receita);
            holder.expenseValue = (TextView) convertView.findViewById(R.id.txt_lanc_vlr_despesa);
            ImageView icon = (ImageView) convertView.findViewById(R.id.txt_lanc_icon);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        // editable defaults to false, so the check boxes stay hidden until a caller sets it.
        holder.checkBox.setVisibility(editable ? View.VISIBLE : View.GONE);
        // The listener is cleared before setChecked because a recycled row still carries the
        // listener bound to its previous item. With that listener attached, setChecked would add
        // or remove the older item's id and notify observers of a change the user never made.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(checkedIds.containsKey(item.localId));
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Observers are notified only on a real change. Unticking an id that is not in the
                // map does nothing.
                if( isChecked )
                {
                    checkedIds.put(item.localId, true);
                    observable.notifyObservers();
                }
                else if( checkedIds.containsKey(item.localId) )
                {
                    checkedIds.remove(item.localId);
                    observable.notifyObservers();
                }
            }
        });
        holder.date.setText(item.dataVencimento.toDisplayString());
        holder.account.setText(item.account.getNomeExibicao());
        holder.group.setText(item.account.motivacao);
        holder.description.setText(item.documento);
        holder.notes.setVisibility(!TextUtils.isEmpty(item.observacao) ? View.VISIBLE : View.GONE);
        holder.notes.setText(item.observacao);
        // Both amount views get text, and the credit and debit checks choose which one is visible.
        // INVISIBLE keeps the hidden view's space, so the columns stay aligned.
        holder.revenueValue.setVisibility(item.isCredit() ? View.VISIBLE : View.INVISIBLE);
        holder.expenseValue.setVisibility(item.isDebit() ? View.VISIBLE : View.INVISIBLE);

        // Money values
        holder.revenueValue.setText(AppUtils.formatNumber(item.valor, 2));
        // The debit column gets the negated value, so a valor of -150.0 is passed on as 150.0.
        holder.expenseValue.setText(AppUtils.formatNumber(item.valor * -1.0, 2));

        return convertView;
    }

    /**
     * Class for holding references to child views so we don't thrash calls to {@code findViewById}
     */
    public static class ViewHolder
    {
        public CheckBox checkBox;
        public TextView account;
        public TextView group;
        public TextView date;
        public TextView description;
        public TextView notes;
        public TextView revenueValue;
        public TextView expenseValue;
    }
}
