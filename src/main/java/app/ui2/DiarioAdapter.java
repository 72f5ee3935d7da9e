/*
 * Builds the rows of a daily cash list from transactions: due date, account and group,
 * description, receipt or expense amount, payment method and two optional notes. Each row is
 * inflated once, with its views kept in a holder set as the tag, and every field is rebound on
 * each call. The payment method is read from the transaction's settlement title. When none is
 * found, a string resource is shown instead.
 */
package app.ui2;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.sales.db.BillTitle;
import app.sales.db.PaymentMethod;
import app.sales.db.Transaction;
import app.util.AppUtils;

public class DiarioAdapter extends ArrayAdapter<Transaction> {

    public static class DiarioViewHolder {
        public ImageView avatar;
        public ImageView check;
        public TextView dataLancamento;
        public TextView conta;
        public TextView grupo;
        public TextView descDespesa;
        public TextView tituloNumero;
        public TextView valorReceita;
        public TextView valorDespesa;
        public TextView formaCobranca;
        public TextView observacao;
    }

    public DiarioAdapter(Context context) {
        super(context, 0);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        Transaction ld = getItem(position);
        if (ld == null) {
            return rowView;
        }
        if (rowView == null) {
            // The inflater is fetched from the adapter's context whenever a new row has to be
            // built.
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.row_caixa_diario, parent, false);

            DiarioViewHolder viewHolder = new DiarioViewHolder();
            viewHolder.avatar = (ImageView) rowView.findViewById(R.id.img_row_avatar);
            viewHolder.check = (ImageView) rowView.findViewById(R.id.img_check);
            viewHolder.dataLancamento = (TextView) rowView.findViewById(R.id.txt_lanc_dt_lanc);
            viewHolder.conta = (TextView) rowView.findViewById(R.id.txt_lanc_conta);
            viewHolder.grupo = (TextView) rowView.findViewById(R.id.txt_lanc_grupo);
            viewHolder.descDespesa = (TextView) rowView.findViewById(R.id.txt_lanc_desc_despesa);
            viewHolder.tituloNumero = (TextView) rowView.findViewById(R.id.txt_titulo_nro_titulo);
            viewHolder.valorReceita = (TextView) rowView.findViewById(R.id.txt_lanc_vlr_receita);
            viewHolder.valorDespesa = (TextView) rowView.findViewById(R.id.txt_lanc_vlr_despesa);
            viewHolder.formaCobranca = (TextView) rowView.findViewById(R.id.txt_forma_cob_titulo);
            viewHolder.observacao = (TextView) rowView.findViewById(R.id.txt_conta_lanc_obs);
            rowView.setTag(viewHolder);
        }

        DiarioViewHolder holder = (DiarioViewHolder) rowView.getTag();
        holder.avatar.setImageResource(ld.getIconResId());
        holder.check.setVisibility(ld.isPending() ? View.VISIBLE : View.INVISIBLE);
        holder.dataLancamento.setText(ld.dataVencimento.format());
        holder.conta.setText(ld.getAccount().getNomeExibicao());
        holder.grupo.setText(ld.getAccount().motivacao);
        holder.descDespesa.setText(ld.documento);
        holder.tituloNumero.setText(ld.observacao);
        // Both amount views are filled, but only the one matching the direction is shown: a credit
        // shows the receipt column and a debit the expense column. A transaction that is neither
        // shows neither. INVISIBLE keeps both column widths.
        holder.valorReceita.setVisibility(ld.isCredit() ? View.VISIBLE : View.INVISIBLE);
        holder.valorDespesa.setVisibility(ld.isDebit() ? View.VISIBLE : View.INVISIBLE);
        holder.valorReceita.setText(AppUtils.formatNumber(ld.valor, 2));
        // The expense text is the negated value with two decimals, so valor 30 is formatted from
        // -30.
        holder.valorDespesa.setText(AppUtils.formatNumber(ld.valor * -1, 2));
        // Stays empty unless the transaction passes isBxts and has a settlement title.
        String fpCobranca = "";
        if (ld.isBxts()) {
            BillTitle bt = ld.baixaPagamento;
            if (bt != null) {
                PaymentMethod fp = bt.charge;
                if (fp == null) {
                    // A title without a charge falls back to a fresh PaymentMethod, and that
                    // object's description is read instead.
                    fp = new PaymentMethod();
                }
                fpCobranca = fp.description;
            }
        }
        // An empty description shows the nao_definido string instead of a blank.
        holder.formaCobranca.setText(fpCobranca.length() == 0 ? VMApp.getResString(R.string.nao_definido) : fpCobranca);
        holder.observacao.setText(ld.referencia);
        // Both note lines use GONE when empty, so rows without notes collapse. tituloNumero
        // carries observacao, while observacao carries referencia.
        holder.tituloNumero.setVisibility(TextUtils.isEmpty(ld.observacao) ? View.GONE : View.VISIBLE);
        holder.observacao.setVisibility(TextUtils.isEmpty(ld.referencia) ? View.GONE : View.VISIBLE);
        return rowView;
    }
}
