/*
 * Shows payment settlement records in a list, binding each PaymentSettlement directly onto a
 * row_pagamento row. Expense settlements show their amount negated and coloured through
 * FlexHelper. The extra-amount, discount and note lines appear only when they have content. Fields
 * tied to the title, related or source record are filled from those records when they exist.
 * Tapping the avatar hands the settlement's title record to the OrderClickListener.
 */
package app.ui2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannotro.vendas.global.R;

import app.listener.OrderClickListener;
import app.sales.db.PaymentSettlement;
import app.sales.ui.FlexHelper;
import app.util.AppUtils;

public class PaymentAdapter extends ArrayAdapter {

    final public Context context;
    public LayoutInflater inflater;

    /**
     * May be null; the avatar click checks for null before calling it.
     */
    final public OrderClickListener listener;

    /**
     * Construtor do adapter.
     *
     * @param context  Activity
     * @param listener Lidador de eventos
     */
    public PaymentAdapter(Context context, OrderClickListener listener) {
        super(context, R.layout.row_baixa);
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = listener;
    }

    /**
     * Retorna um objeto PaymentSettlement.
     *
     * @param index Índice na lista
     * @return O objeto
     */
    public PaymentSettlement getPayment(int index) {
        // Typed accessor. Every item must be a PaymentSettlement, or the cast throws
        // ClassCastException.
        return (PaymentSettlement) super.getItem(index);
    }

    @Override
    public Object getItem(int index) {
        return (PaymentSettlement) super.getItem(index);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final PaymentSettlement payment = (PaymentSettlement) super.getItem(position);
        // A null entry returns the recycled view untouched.
        if (payment == null)
            return convertView;

        View row;
        if (convertView == null) {
            row = inflater.inflate(R.layout.row_pagamento, parent, false);
        } else {
            row = convertView;
        }

        // There is no view holder here, so each bind looks up all thirteen views again.
        ImageView imageView = row.findViewById(R.id.img_row_avatar);
        TextView payerName = row.findViewById(R.id.txt_baixa_empresa_nome);
        TextView accountName = row.findViewById(R.id.txt_row_conta_nome);
        TextView accountGroup = row.findViewById(R.id.txt_row_conta_grupo);
        TextView receiptNumber = row.findViewById(R.id.txt_baixa_nro_recibo);
        TextView titleNumber = row.findViewById(R.id.txt_baixa_numero_titulo);
        TextView paidValue = row.findViewById(R.id.txt_baixa_vlr_baixa);
        TextView paidDate = row.findViewById(R.id.txt_baixa_dt_baixa);
        TextView paymentForm = row.findViewById(R.id.txt_baixa_forma_recebim);
        TextView titleObs = row.findViewById(R.id.txt_titulo_obs);
        TextView obs = row.findViewById(R.id.txt_baixa_obs);
        TextView discountView = row.findViewById(R.id.txt_baixa_vlr_desconto);
        TextView interestView = row.findViewById(R.id.txt_baixa_acresc);

        // The row's tag is the settlement itself, so code holding the row can reach the bound
        // payment.
        row.setTag(payment);

        if (payment.titleRecord != null)
            imageView.setImageResource(payment.titleRecord.typeIconRes());
        receiptNumber.setText(String.valueOf(payment.extraId));
        paidDate.setText(payment.settlementDate.format());

        // Despesas aparecem com o sinal invertido.
        boolean isExpense = payment.titleRecord != null && payment.titleRecord.isExpense();
        // For example, a settledAmount of 150.0 on an expense title becomes -150.0 before
        // formatting. With no title record the sign stays positive.
        double paidAmount = payment.settledAmount
                * (isExpense ? -1 : 1);
        paidValue.setText(AppUtils.formatCurrency(paidAmount));

        // Only the sign (-1.0 or 1.0) is passed, so the colour follows the expense flag and not
        // the size of the amount.
        FlexHelper.setTextValueColor(paidValue,
                isExpense ? -1.0 : 1.0);

        // The computeTotal result is shown only when it is above zero; zero or a negative value
        // hides the line.
        double acrescimo = payment.computeTotal();
        if (acrescimo > 0) {
            interestView.setVisibility(View.VISIBLE);
            interestView.setText(String.format(context.getString(R.string.acresc),
                    AppUtils.formatCurrency(acrescimo)));
        } else
            interestView.setVisibility(View.GONE);

        if (payment.discountAmount > 0) {
            discountView.setVisibility(View.VISIBLE);
            discountView.setText(String.format(
                    context.getString(R.string.desc_finan),
                    AppUtils.formatCurrency(payment.discountAmount)));
        } else
            discountView.setVisibility(View.GONE);

        // The note strings are expected to be non-null; an empty string hides the line.
        if (payment.titleRecord != null && payment.titleRecord.note.length() > 0) {
            titleObs.setVisibility(View.VISIBLE);
            titleObs.setText(payment.titleRecord.note);
        } else
            titleObs.setVisibility(View.GONE);

        if (payment.notes.length() > 0) {
            obs.setVisibility(View.VISIBLE);
            obs.setText(payment.notes);
        } else
            obs.setVisibility(View.GONE);

        // The title number is set only when a title record exists.
        if (payment.titleRecord != null)
            titleNumber.setText(payment.titleRecord.number);

        if (payment.relatedRecord != null)
            payerName.setText(payment.relatedRecord.displayNameSimple());

        accountName.setText(payment.getAccount().getNomeExibicao());
        accountGroup.setText(payment.getAccount().motivacao);
        // Shows the source record's description when one exists, otherwise paymentMethod, passed
        // through truncate with a limit of 7.
        paymentForm.setText(AppUtils.truncate(
                payment.sourceRecord == null ? payment.paymentMethod :
                        payment.sourceRecord.description, 7));

        // A new listener is attached on every bind and captures this row's payment, so a recycled
        // row always reports the item it currently shows. The title record passed on may be null.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onOrderClicked(payment.titleRecord);
            }
        });

        return row;
    }
}
