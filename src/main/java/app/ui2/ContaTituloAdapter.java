/*
 * Shows bill titles as list rows and keeps a multi-selection of them: selectedAmounts maps each
 * selected title's row id to its balance, and both the row checkboxes and toggleSelection edit
 * that map. After each change the shared observable is notified so a watcher can reread
 * getSelectedTotal, while notifyDataSetChanged redraws rows whose marker and checkbox are derived
 * from the map. selectionMode only decides whether checkboxes are shown; entries kept in the map
 * survive toggling it.
 */
package app.ui2;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;

import app.listener.OrderClickListener;
import app.sales.db.BillTitle;
import app.sales.ui.FlexHelper;
import app.util.AppUtils;
import app.util.AppUtils2;

public class ContaTituloAdapter extends ArrayAdapter<BillTitle> {

    public final Context context;
    public final LayoutInflater inflater;
    public final OrderClickListener listener;
    /**
     * Insertion-ordered map from titleRowId to the balance captured when the title was selected; a
     * title counts as selected exactly when its id is a key.
     */
    public Map<Long, Double> selectedAmounts = new LinkedHashMap<>();
    public boolean selectionMode;
    /**
     * Set by the owner; toggleSelection and clear skip notification while it is null.
     */
    public Observable observable;

    public ContaTituloAdapter(Context context, OrderClickListener listener) {
        super(context, 0);
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = listener;
    }

    /**
     * Sums the stored balances, so a later change to a title's balance is not reflected until it
     * is reselected; an empty selection gives 0. Example: ids 5 -> 100.0 and 9 -> 25.5 give 125.5.
     */
    public double getSelectedTotal() {

        double result = 0;

        for (Double value : selectedAmounts.values()) {
            result += value;
        }

        return result;
    }

    public void setSelectionMode(boolean value) {
        selectionMode = value;
        observable.notifyObservers();
    }

    /**
     * Selects the title if absent and deselects it if present; value is stored only on selection,
     * so calling twice with id 7 leaves the map as it was.
     */
    public void toggleSelection(long id, double value) {

        if (selectedAmounts.containsKey(id)) {
            selectedAmounts.remove(id);
        } else {
            selectedAmounts.put(id, value);
        }

        if (observable != null) {
            observable.notifyObservers();
        }
    }

    /**
     * Drops both the selection and all rows, notifying the observer first so a total read at that
     * point is already 0.
     */
    public void clear() {

        selectedAmounts.clear();

        if (observable != null) {
            observable.notifyObservers();
        }

        super.clear();

        notifyDataSetChanged();
    }

    /**
     * Unlike clear, keeps the rows and does not notify the observable; it only redraws so markers
     * and checkboxes disappear.
     */
    public void clearSelection() {

        selectedAmounts.clear();

        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final BillTitle item = getItem(position);
        if (item == null) {
            return convertView;
        }

        final ContaTituloViewHolder holder;

        if (convertView == null) {

            convertView = inflater.inflate(R.layout.row_conta2_titulo2, parent, false);

            holder = new ContaTituloViewHolder();
            holder.marker = convertView.findViewById(R.id.vw_left_marker);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.chk_transmitir);
            holder.dueDate = (TextView) convertView.findViewById(R.id.txt_titulo_dt_vencim);
            holder.accountName = (TextView) convertView.findViewById(R.id.txt_titulo_conta_nome);
            holder.accountGroup = (TextView) convertView.findViewById(R.id.txt_titulo_conta_grupo);
            holder.name = (TextView) convertView.findViewById(R.id.txt_titulo_nome);
            holder.orderNumber = (TextView) convertView.findViewById(R.id.txt_titulo_nro_pedido);
            holder.amount = (TextView) convertView.findViewById(R.id.txt_titulo_vlr_titulo);
            holder.daysOverdue = (TextView) convertView.findViewById(R.id.txt_dias_vencidos);
            holder.observation = (TextView) convertView.findViewById(R.id.txt_obs);
            holder.badge = (ImageView) convertView.findViewById(R.id.txt_row_titulos_badge);
            ImageView checkImage = (ImageView) convertView.findViewById(R.id.img_check);
            holder.boletoIcon = (ImageView) convertView.findViewById(R.id.img_boleto);
            holder.smsIcon = (ImageView) convertView.findViewById(R.id.img_sms);
            holder.currencyIcon = (ImageView) convertView.findViewById(R.id.img_moeda);
            holder.recurringIcon = (ImageView) convertView.findViewById(R.id.img_recorrencia);

            convertView.setTag(holder);

        } else {

            holder = (ContaTituloViewHolder) convertView.getTag();

        }

        // Selection state comes from the map, not from the recycled view, so a reused row never
        // keeps another title's check.
        boolean selected = selectedAmounts.containsKey(item.titleRowId);
        holder.marker.setVisibility(selected ? View.VISIBLE : View.GONE);
        holder.marker.setBackgroundColor(selected ? Color.LTGRAY : Color.WHITE);

        holder.checkBox.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
        // Detach the previous listener before setChecked; otherwise a recycled row's listener,
        // bound to the title it showed before, would fire and add or remove that old title.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(selectedAmounts.containsKey(item.titleRowId));
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Unchecking removes and notifies only if the id is present, so no notification is
                // sent when the key is already gone.
                if (isChecked) {
                    selectedAmounts.put(item.titleRowId, item.balance);
                    observable.notifyObservers();
                } else if (selectedAmounts.containsKey(item.titleRowId)) {
                    selectedAmounts.remove(item.titleRowId);
                    observable.notifyObservers();
                }

            }

        });

        holder.name.setText(item.company == null ? context.getString(R.string.sem_empresa) : item.company.displayNameSimple());
        holder.accountName.setText(item.accountOrDefault().getNomeExibicao());
        holder.accountGroup.setText(item.accountOrDefault().motivacao);
        holder.orderNumber.setText(item.number);
        holder.dueDate.setText(AppUtils2.formattedDate(item.dueDate));
        // Expenses are shown negated: a balance of 150.0 on an expense title formats as -150.0,
        // otherwise as 150.0.
        holder.amount.setText(AppUtils.formatCurrency(item.balance * (item.isExpense() ? -1d : 1d)));
        FlexHelper.setFlagStyle(holder.amount, item.isExpense());

        holder.daysOverdue.setVisibility(item.isOverdue() ? View.VISIBLE: View.GONE);

        long daysOverdue = item.daysOverdue();

        // Exactly 1 picks the singular string; 0, 2 and any other count use the plural one. The
        // text is set even when the view is hidden.
        holder.daysOverdue.setText(
                daysOverdue == 1 ?
                        String.format(Locale.US, VMApp.resString(R.string.d_dia_vencido), daysOverdue) :
                        String.format(Locale.US, VMApp.resString(R.string.d_dias_vencido), daysOverdue)
        );

        // A note made only of spaces counts as empty and hides the observation line.
        holder.observation.setVisibility(item.note.trim().length() > 0 ? View.VISIBLE : View.GONE);
        holder.observation.setText(item.note);

        holder.boletoIcon.setVisibility(item.hasCancelReason() ? View.VISIBLE : View.GONE);
        holder.smsIcon.setVisibility(item.sourceId > 0 ? View.VISIBLE : View.GONE);

        holder.badge.setImageResource(item.typeIconRes());
        holder.currencyIcon.setVisibility(item.isPartiallyPaid() ? View.VISIBLE : View.GONE);
        holder.currencyIcon.setImageResource(item.paymentIconRes());
        // INVISIBLE, not GONE, keeps the icon's space in the layout when the title has no
        // payments.
        holder.recurringIcon.setVisibility(item.hasPayments() ? View.VISIBLE : View.INVISIBLE);
        holder.recurringIcon.setImageResource(R.drawable.img_recorrencia);

        // A new click listener is bound on each call so the badge always reports the title now
        // shown in this row.
        holder.badge.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                if (listener != null) {
                    listener.onOrderClicked(item);
                }
            }

        });

        return convertView;
    }

    public static class ContaTituloViewHolder {
        public TextView name;
        public TextView accountName;
        public TextView accountGroup;
        public TextView orderNumber;
        public TextView dueDate;
        public TextView amount;
        public TextView daysOverdue;
        public TextView observation;
        public View marker;
        public CheckBox checkBox;
        public ImageView badge;
        public ImageView boletoIcon;
        public ImageView smsIcon;
        public ImageView currencyIcon;
        public ImageView recurringIcon;
    }

}
