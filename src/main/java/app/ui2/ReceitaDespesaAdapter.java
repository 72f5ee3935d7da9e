/*
 * Binds income and expense transactions held in the ArrayAdapter's own list to rows showing
 * account, document, date and a signed value. Pending transactions show their due date; others
 * take date, partial payment icon and overdue days from their bill title. Tapping the avatar
 * passes the transaction's bill title to the click listener. Rows are inflated once, cached in a
 * holder and fully rebound on each call.
 */
package app.ui2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.listener.OrderClickListener;
import app.listener.SaveCallback;
import app.sales.db.BillTitle;
import app.sales.db.Transaction;
import app.sales.ui.FlexHelper;
import app.util.AppUtils;
import app.util.AppUtils2;

import java.util.Locale;

public class ReceitaDespesaAdapter extends ArrayAdapter<Transaction> {
    public LayoutInflater inflater;
    /**
     * May be null; the avatar click handler checks before calling it.
     */
    public final OrderClickListener listener;

    public ReceitaDespesaAdapter(Context context, SaveCallback saveCallback,
                                 OrderClickListener orderClickListener) {
        // Resource 0 because getView inflates its own row layout; the adapter starts with no
        // items.
        super(context, 0);
        inflater = LayoutInflater.from( context );
        listener = orderClickListener;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final Transaction transaction = getItem(i);
        if (transaction == null)
            return view;

        ReceitaDespesaHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.row_receita_despesa, viewGroup, false);
            holder = new ReceitaDespesaHolder();
            holder.imgAvatar = (ImageView) view.findViewById(R.id.img_row_avatar);
            holder.imgCurrency = (ImageView) view.findViewById(R.id.img_moeda);
            holder.imgCheck = (ImageView) view.findViewById(R.id.img_check);
            holder.imgRecurrence = (ImageView) view.findViewById(R.id.img_recorrencia);
            holder.contaNameText = (TextView) view.findViewById(R.id.txt_row_conta_nome);
            holder.groupText = (TextView) view.findViewById(R.id.txt_row_conta_grupo);
            holder.descText = (TextView) view.findViewById(R.id.txt_row_ds_lanc);
            holder.dateText = (TextView) view.findViewById(R.id.txt_row_dt_lanc);
            holder.valueText = (TextView) view.findViewById(R.id.txt_vlr_lanc);
            holder.leftMarker = view.findViewById(R.id.vw_left_marker);
            holder.titleText = (TextView) view.findViewById(R.id.txt_titulo_nro_titulo);
            holder.overdueText = (TextView) view.findViewById(R.id.txt_dias_vencidos);
            holder.noteText = (TextView) view.findViewById(R.id.txt_obs);
            view.setTag(holder);
        }
        else
            holder = (ReceitaDespesaHolder) view.getTag();

        holder.contaNameText.setText(transaction.getAccount().getNomeExibicao());
        holder.groupText.setText(transaction.getAccount().motivacao);
        holder.imgAvatar.setImageResource(transaction.getIconResId());
        holder.descText.setText(transaction.documento );
        // Only the non-pending branch reads baixa, so baixa must be set for every transaction that
        // is not pending.
        if (transaction.isPending()) {
            holder.dateText.setText(transaction.dataVencimento.toDisplayString());
            holder.imgCurrency.setVisibility(View.GONE);
            holder.overdueText.setVisibility(View.GONE);
        }
        else {
            holder.dateText.setText(AppUtils2.formattedDate(transaction.baixa.dueDate));
            holder.imgCurrency.setVisibility(transaction.baixa.isPartiallyPaid() ? View.VISIBLE : View.GONE );
            holder.imgCurrency.setImageResource(transaction.baixa.paymentIconRes());
            holder.overdueText.setVisibility( transaction.baixa.isOverdue() ? View.VISIBLE : View.GONE );
            // The count is formatted even when the text is hidden. Exactly 1 uses the singular
            // string, and any other count, including 0, uses the plural one; for example 3 fills
            // the plural pattern with 3.
            long days = transaction.baixa.daysOverdue();
            holder.overdueText.setText( days == 1 ? String.format(Locale.US, VMApp.getResourceString( R.string.d_dia_vencido), days)
                                    :  String.format(Locale.US, VMApp.getResourceString( R.string.d_dias_vencido), days ));
        }
        // A new click listener is attached on every bind, replacing the one a recycled row held,
        // so a tap always refers to this row's transaction.
        holder.imgAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BillTitle baixaReceber = null;
                // baixa wins when present; baixaPagamento is used only when isBxts holds, and if
                // neither applies the tap does nothing.
                if(transaction.hasBaixa())
                    baixaReceber = transaction.baixa;
                else if(transaction.isBxts())
                    baixaReceber = transaction.baixaPagamento;

                if(baixaReceber == null){
                    return ;
                }
                if(listener != null){
                    listener.onOrderClicked(baixaReceber);
                }
            }
        });

        // observacao goes into the title field and referencia into the note field. Both must be
        // non-null since trim is called on them, and whitespace-only values hide the field.
        holder.titleText.setVisibility(transaction.observacao.trim().length() == 0 ? View.GONE : View.VISIBLE );
        holder.titleText.setText(transaction.observacao);
        holder.noteText.setVisibility(transaction.referencia.trim().length() == 0 ? View.GONE : View.VISIBLE);
        holder.noteText.setText(transaction.referencia);
        holder.imgRecurrence.setVisibility( transaction.hasBaixa() && transaction.baixa.hasPayments() ? View.VISIBLE : View.INVISIBLE);
        holder.imgRecurrence.setImageResource(R.drawable.img_recorrencia);
        holder.imgCheck.setVisibility( transaction.isPending() ? View.VISIBLE : View.INVISIBLE );
        // The left marker is always hidden in this list.
        holder.leftMarker.setVisibility( View.GONE);
        // Debits are negated before formatting; for example valor 50 on a debit shows as the
        // currency form of -50. The flag style uses the same debit test.
        holder.valueText.setText( AppUtils.formatCurrency( transaction.valor * (transaction.isDebit() ? -1 : 1)));
        FlexHelper.setFlagStyle( holder.valueText, transaction.isDebit());
        return view;
    }

    public static class ReceitaDespesaHolder {
        public ImageView imgAvatar, imgCurrency, imgCheck, imgRecurrence;
        public TextView contaNameText, groupText, descText, dateText, valueText, titleText, overdueText, noteText;
        public View leftMarker;
    }
}
