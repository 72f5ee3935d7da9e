/*
 * Binds credit card accounts (Conta) to list rows, using the month held in period. For each row,
 * getView fills a cached view holder with the name, group, a date from getDataVencimento, a
 * relative date label moved to a weekday, the balance and a status label. It also wires the pay
 * button. The pay button builds and shows a CardPaymentDialog through the listener, with the
 * value, date and source account already filled in. period.calendar is read on every bind, so
 * changes to that calendar appear at the next redraw.
 */
package app.ui2;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.core.period.MonthPeriod;
import app.dialogs.CardPaymentDialog;
import app.dialogs.ShowKeyboardRunnable;
import app.report.HomeCardsCallbackAdapter;
import app.sales.db.Prefs;
import app.sales.ui.ContaSpinnerAdapter;
import app.util.AppDate;
import app.util.AppUtils;
import app.util.AppUtils2;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.dao.Conta;
import com.lannotro.vendas.drawer.HomeCartoesActivity;
import com.lannotro.vendas.global.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Adapter for credit card account list items.
 * Shows card name, due date, balance, and pay button.
 */
public class CardAccountAdapter extends ArrayAdapter<Conta> {
    /**
     * Created once from the constructor's context and reused to inflate every new row.
     */
    public LayoutInflater inflater;
    /**
     * Declared as a HomeCartoesActivity.Callback but cast to DefaultCallback when the pay button
     * is tapped, so any other implementation fails with a ClassCastException at that moment.
     */
    public HomeCartoesActivity.Callback listener;
    /**
     * Supplies the calendar that every row's dates are derived from; this class copies its time
     * into new Calendar instances instead of changing its fields.
     */
    public final MonthPeriod period;
    /**
     * Pattern comes from the e_dd_mmm string resource, in the device's default locale; one
     * instance is shared by all rows.
     */
    public SimpleDateFormat dateFormat;

    /**
     * Holds a row's child views in the row's tag so a recycled row skips the findViewById lookups.
     */
    public static class CardViewHolder {
        public TextView accountNameText;
        public TextView groupText;
        public TextView closingDateText;
        public TextView dueDateText;
        public TextView statusText;
        public TextView payButton;
        public TextView valueText;
    }

    /**
     * Resource id 0 is passed because getView inflates rows itself; items arrive later through the
     * inherited ArrayAdapter methods.
     */
    public CardAccountAdapter(Context context, MonthPeriod period, HomeCartoesActivity.Callback listener) {
        super(context, 0);
        this.inflater = LayoutInflater.from(context);
        this.period = period;
        this.listener = listener;
        this.dateFormat = new SimpleDateFormat(
                VMApp.getResourceString(R.string.e_dd_mmm), Locale.getDefault());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Conta account = getItem(position);
        // A null item returns the recycled view unchanged, or null when there is none.
        if (account == null) {
            return convertView;
        }

        CardViewHolder holder;
        // A fresh row is inflated without attaching it to parent, since the list attaches it;
        // recycled rows reuse the holder found in their tag.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.row_cartao, parent, false);
            holder = new CardViewHolder();
            holder.accountNameText = (TextView) convertView.findViewById(R.id.txt_row_cartao_nome_conta);
            holder.groupText = (TextView) convertView.findViewById(R.id.txt_cartao_conta_grupo);
            holder.closingDateText = (TextView) convertView.findViewById(R.id.txt_row_cartao_dt_fecham);
            holder.dueDateText = (TextView) convertView.findViewById(R.id.txt_row_cartao_dt_vencim);
            holder.statusText = (TextView) convertView.findViewById(R.id.txt_aberto_fechado);
            holder.payButton = (TextView) convertView.findViewById(R.id.btn_pagar);
            holder.valueText = (TextView) convertView.findViewById(R.id.txt_valor);
            convertView.setTag(holder);
        } else {
            holder = (CardViewHolder) convertView.getTag();
        }

        // Populate view from card data
        holder.accountNameText.setText(account.getNomeFormatado());
        holder.groupText.setText(account.motivacao);
        holder.closingDateText.setText(this.dateFormat.format(account.getDataVencimento(this.period.calendar).date));

        // Due date: the account's day in the period's month, moved a month ahead if it falls before the closing date
        TextView dueDateView = holder.dueDateText;
        Calendar calendar = this.period.calendar;
        Calendar dueCalendar = account.getDataVencimento(calendar).toCalendar();

        // A copy of the period's calendar, so changing its day leaves period.calendar as it was;
        // it keeps the period's time of day. Calendar is lenient by default, so day 31 in a 30-day
        // month rolls over to the 1st of the next month.
        Calendar closingCal = Calendar.getInstance();
        closingCal.setTimeInMillis(calendar.getTimeInMillis());
        closingCal.set(Calendar.DAY_OF_MONTH, account.diaVencimento);

        // Example: the period is in March, diaVencimento is 5 and dueCalendar is later than March
        // 5 at that time, so the date becomes April 5; otherwise March 5 stays.
        if (closingCal.before(dueCalendar)) {
            closingCal.add(Calendar.MONTH, 1);
        }

        AppDate closingDate = new AppDate();
        closingDate.setMillis(closingCal.getTimeInMillis());

        // Check if closing date is a business day (Mon-Fri)
        Calendar closingDateCal = closingDate.toCalendar();
        // Copy set to midnight before the weekday is read; hours, minutes and seconds are cleared,
        // milliseconds are left as they were.
        Calendar normalizedCal = Calendar.getInstance();
        normalizedCal.setTimeInMillis(closingDateCal.getTimeInMillis());
        normalizedCal.set(Calendar.HOUR_OF_DAY, 0);
        normalizedCal.set(Calendar.MINUTE, 0);
        normalizedCal.set(Calendar.SECOND, 0);

        int dayOfWeek = normalizedCal.get(Calendar.DAY_OF_WEEK);
        // Calendar numbers days from SUNDAY = 1 to SATURDAY = 7, so a Saturday gives 7 and takes
        // the else branch below.
        boolean isBusinessDay = dayOfWeek >= 2 && dayOfWeek <= 6; // Mon-Fri (Mon=2, Fri=6)

        SpannableString relativeDate;
        if (isBusinessDay) {
            // On a weekday the same date is passed as both arguments to relativeDateLabel.
            relativeDate = AppUtils2.relativeDateLabel(closingDate, closingDate);
        } else {
            // Weekend: the date at midnight goes to nextBusinessDay, and the label pairs the
            // original date with that result.
            Calendar adjustedCal = Calendar.getInstance();
            adjustedCal.setTimeInMillis(closingDate.date.getTime());
            adjustedCal.set(Calendar.HOUR_OF_DAY, 0);
            adjustedCal.set(Calendar.MINUTE, 0);
            adjustedCal.set(Calendar.SECOND, 0);

            AppDate nextBusinessDay = AppUtils2.nextBusinessDay(adjustedCal);
            relativeDate = AppUtils2.relativeDateLabel(closingDate, nextBusinessDay);
        }
        dueDateView.setText(relativeDate);

        // Balance vlrSaldo in currency format, with its sign as stored.
        holder.valueText.setText(AppUtils.formatCurrency(account.vlrSaldo));

        // Show the status label once the date has passed
        TextView statusView = holder.statusText;
        // The comparison includes the time of day, so a date earlier today already counts as
        // passed; otherwise the label is removed from the layout with GONE.
        Calendar nowCal = Calendar.getInstance();
        Calendar dueDateCal = Calendar.getInstance();
        dueDateCal.setTimeInMillis(account.getDataVencimento(calendar).date.getTime());
        statusView.setVisibility(dueDateCal.before(nowCal) ? View.VISIBLE : View.GONE);

        // Pay button opens payment dialog
        holder.payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                // Evaluated on each tap, so the dialog uses the account captured for this bind and
                // the callback's current activity.
                com.lannotro.vendas.drawer.DefaultCallback callback =
                    (com.lannotro.vendas.drawer.DefaultCallback) CardAccountAdapter.this.listener;
                CardPaymentDialog paymentDialog = new CardPaymentDialog(
                    callback.activity, account, new HomeCardsCallbackAdapter(callback));
                paymentDialog.dialog.setTitle(callback.activity.getString(R.string.pagar_cartao));
                // Source accounts come from the activity's cardsModel; null leaves the spinner
                // empty, which is guarded below.
                paymentDialog.accounts = callback.activity.cardsModel.getContas();
                paymentDialog.datePicker.showDate(AppDate.startOfToday(), paymentDialog.activity);
                // The balance is shown without its sign, e.g. a vlrSaldo of -320.5 fills the field
                // with 320.5 in plain double text, not currency format.
                paymentDialog.valueField.setText(String.valueOf(Math.abs(paymentDialog.card.vlrSaldo)));

                paymentDialog.accountAdapter = new ContaSpinnerAdapter(paymentDialog.activity);
                if (paymentDialog.accounts != null) {
                    paymentDialog.accountAdapter.addAll(paymentDialog.accounts);
                }
                paymentDialog.accountSpinner.setAdapter(paymentDialog.accountAdapter);

                // Last used account id saved in preferences; 0 or less means none is saved, and
                // the first entry is selected when the list isn't empty.
                int mruAccountId = Prefs.getInt("mru_conta_lanc_avulsto");
                if (mruAccountId > 0) {
                    ContaSpinnerAdapter spinnerAdapter = (ContaSpinnerAdapter) paymentDialog.accountSpinner.getAdapter();
                    if (spinnerAdapter != null) {
                        boolean found = false;
                        // Linear scan for the entry whose id matches; the first match is selected.
                        for (int i = 0; i < spinnerAdapter.getCount(); i++) {
                            Conta spinnerAccount = spinnerAdapter.getItem(i);
                            if (spinnerAccount != null && spinnerAccount.id == mruAccountId) {
                                paymentDialog.accountSpinner.setSelection(i);
                                found = true;
                                break;
                            }
                        }
                        // The saved account is not in this list, so selection falls back to the
                        // first entry.
                        if (!found) {
                            if (paymentDialog.accountAdapter.getCount() > 0) {
                                paymentDialog.accountSpinner.setSelection(0);
                            }
                        }
                    }
                } else if (paymentDialog.accountAdapter.getCount() > 0) {
                    paymentDialog.accountSpinner.setSelection(0);
                }

                paymentDialog.valueField.requestFocus();
                // Posted with a 500 ms delay on the current thread's looper, so it runs after
                // show() below has returned.
                new Handler().postDelayed(new ShowKeyboardRunnable(paymentDialog), 500L);
                paymentDialog.dialog.show();
                // Attached after show() because an AlertDialog creates its buttons when first
                // shown; this replaces the default handler, so tapping that button no longer
                // dismisses the dialog by itself.
                paymentDialog.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(paymentDialog.payClick);
            }
        });

        return convertView;
    }
}
