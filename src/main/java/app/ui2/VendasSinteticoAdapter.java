/*
 * Shows one summary row per order: customer reference and name, customerCode, date, tax as the
 * order amount, discount as a percentage, freight, and commission. Discount and freight are shown
 * as zero when showValues is false. Rows are inflated once and reused through a holder kept in the
 * tag.
 */
package app.ui2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.sales.db.Order;
import app.sales.ui.FlexHelper;
import app.util.AppUtils;

public class VendasSinteticoAdapter extends ArrayAdapter<Order> {
    public final Context context;
    /**
     * Fixed at construction; false hides the discount and freight amounts for every row.
     */
    public final boolean showValues;

    public VendasSinteticoAdapter(Context context, boolean showValues) {
        super( context, 0 );
        this.context = context;
        this.showValues = showValues;
    }

    @Override
    public View getView(int i,View view,ViewGroup viewGroup) {
        Order order = getItem(i);
        if(order == null)
            return view;

        VendasSinteticoHolder holder;
        if(view == null){
            view = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.row_vendas_sintetico,viewGroup,false);

            holder = new VendasSinteticoHolder();
            holder.nroPedidoText = (TextView) view.findViewById(R.id.txt_vendas_nro_pedido);
            holder.emissaoText   = (TextView) view.findViewById(R.id.txt_vendas_emissao);
            holder.empresaText   = (TextView) view.findViewById(R.id.txt_vendas_idempresa);
            holder.nomeText      = (TextView) view.findViewById(R.id.txt_vendas_nome);
            holder.vlrPedidoText = (TextView) view.findViewById(R.id.txt_vendas_vlr_pedido);
            holder.lucroLayout  = view.findViewById(R.id.ll_vendas_res_lucro);
            holder.percLucroText = (TextView) view.findViewById(R.id.txt_vendas_perc_lucro);
            holder.vlrLucroText = (TextView) view.findViewById(R.id.txt_vendas_vlr_lucro);
            holder.vlrComissaoText = (TextView) view.findViewById(R.id.txt_vendas_vlr_comissao);
            view.setTag( holder );
        }
        else
            holder = (VendasSinteticoHolder) view.getTag();

        holder.empresaText.setText( order.customer.reference );
        holder.nomeText.setText( order.customer.name );
        holder.nroPedidoText.setText( order.customerCode );
        holder.emissaoText.setText( order.date.toDateString() );
        holder.vlrPedidoText.setText( AppUtils.formatCurrency( order.tax ) );
        int color = FlexHelper.defaultTextColor;
        // Background and color follow the real discount even when showValues hides its number; for
        // example a discount of -5 gets the negative border while the text reads 0 with the
        // percent sign.
        holder.percLucroText.setBackgroundResource( order.discount < 0 ? R.drawable.border_ui_flex_negativo
                : android.R.color.transparent);
        FlexHelper.setValueTextColor(holder.percLucroText, order.discount);
        // The percent sign comes from a resource string appended after formatDecimal's output.
        holder.percLucroText.setText( AppUtils.formatDecimal(showValues ? order.discount : 0.0) + VMApp.getResourceString(R.string.perc_sign));
        holder.vlrLucroText.setText( AppUtils.formatCurrency( showValues ? order.freight : 0.0));
        // Commission is shown regardless of showValues.
        holder.vlrComissaoText.setText( AppUtils.formatCurrency( order.commission));
        return view;
    }

    public static class VendasSinteticoHolder {
        public TextView nroPedidoText, emissaoText, empresaText, nomeText;
        public TextView vlrPedidoText, percLucroText, vlrLucroText, vlrComissaoText;
        public View lucroLayout;
    }
}
