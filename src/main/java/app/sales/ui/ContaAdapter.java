/*
 * Binds account rows: each row shows an icon, the formatted name, a group text and the balance,
 * coloured through FlexHelper by its value, and bank accounts also show their initial value as the
 * expected value, which card accounts leave blank.
 */
package app.sales.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.listener.SaveCallback;
import app.util.AppUtils;

import com.lannotro.vendas.dao.Conta;
import com.lannotro.vendas.global.R;

public class ContaAdapter extends ArrayAdapter<Conta> {
    public LayoutInflater inflater;
    public Context context;

    public ContaAdapter(Context context, SaveCallback callback) {
        // Resource 0 is passed because getView inflates row_conta2 itself.
        super(context, 0);
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Conta contaItem = getItem(position);
        // A null item returns the recycled view unchanged.
        if (contaItem == null)
            return convertView;

        // A new row and a new holder are created on every call instead of reusing convertView; the
        // holder is stored as the row's tag.
        convertView = inflater.inflate(R.layout.row_conta2, parent, false);

        ContaHolder holder = new ContaHolder();
        holder.icon = (ImageView) convertView.findViewById(R.id.img_icon);
        holder.nome = (TextView) convertView.findViewById(R.id.txt_row_conta_nome);
        holder.grupo = (TextView) convertView.findViewById(R.id.txt_row_conta_grupo);
        holder.saldo = (TextView) convertView.findViewById(R.id.txt_saldo);
        holder.previsto = (TextView) convertView.findViewById(R.id.txt_previsto);
        holder.valorPrevisto = (TextView) convertView.findViewById(R.id.txt_vlr_previsto);

        convertView.setTag(holder);
        holder.icon.setImageResource(contaItem.getImagemResId());
        holder.nome.setText(contaItem.getNomeFormatado());
        holder.grupo.setText(contaItem.motivacao);
        holder.saldo.setText(AppUtils.formatCurrency(contaItem.vlrSaldo));
        FlexHelper.setTextValueColor(holder.saldo, contaItem.vlrSaldo);

        // Banks get the label and vlrInicial as the expected value; cards clear both fields; any
        // other kind keeps the layout's own text.
        if (contaItem.isBanco()) {
            holder.previsto.setText(context.getString(R.string.row_conta_txt_row_valor_previsto));
            holder.valorPrevisto.setText(AppUtils.formatCurrency(contaItem.vlrInicial));
            FlexHelper.setTextValueColor(holder.valorPrevisto, contaItem.vlrInicial);
        }
        if (contaItem.isCartao()) {
            holder.previsto.setText("");
            holder.valorPrevisto.setText("");
        }
        return convertView;
    }

    //definição de POJO para o holder personalizado
    //========================================================================
    public static class ContaRowBase {

    }

    /**
     * Holds the views of one row; stored as that row's tag.
     */
    public static class ContaHolder extends ContaRowBase {
        public ImageView icon;
        public TextView nome;
        public TextView grupo;
        public TextView saldo;
        public TextView previsto;
        public TextView valorPrevisto;
    }
}
