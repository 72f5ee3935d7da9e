/*
 * Shows one sales order's line items and its totals. onCreate reads the order id and the "A" flag
 * from the intent extras, binds a SaleDetailAdapter to the list, and starts LoadItensTask. The
 * task reads the items and their products from DatabaseHelper off the UI thread, copies each into
 * a Sale and keeps running sums. Its onPostExecute then fills the adapter and the summary
 * TextViews. The showValues flag is shared by the adapter and the summary, where it turns cost,
 * profit and profit percent to zero.
 */
package com.lannotro.vendas.drawer;

import java.util.List;
import app.sales.db.OrderItem3;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lannotro.vendas.global.R;

import app.sales.db.Sale;
import app.sales.db.DatabaseHelper;
import app.sales.db.OrderItem;
import app.sales.ui.FlexHelper;
import app.util.DecimalMath;
import app.util.AppUtils;
import app.ui2.SaleDetailAdapter;
import app.ui.AppHelpers;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Exibe os detalhes de um pedido de venda
 */
public class ActivityVendaDetalhe extends AppCompatActivity {

    // Adapter do ListView que exibe os itens do pedido
    public SaleDetailAdapter adapter;
    /**
     * Stays false unless the intent carries "A"; when false, the cost, profit and profit percent
     * totals show zero, while sales and commissions still show.
     */
    public boolean showValues ;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.venda_det_activity);

        // Stays 0 when there are no extras or no "idpedido" key, and that 0 is still passed to the
        // load task.
        long id = 0 ;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("idpedido")) {
                id = extras.getLong("idpedido",0) ;
            }
            if (extras.containsKey("A")) {
                // The true default is only used if the stored value is not a boolean; an absent
                // key leaves the field false.
                this.showValues = extras.getBoolean("A",true) ;
            }
        }

        // The adapter must exist and be bound before the task starts, because onPostExecute clears
        // and refills it.
        this.adapter = new SaleDetailAdapter(this, showValues);
        ListView lvPedidoItens = (ListView) findViewById(R.id.lvPedidoItens);
        lvPedidoItens.setAdapter(this.adapter);

        // The task is an inner class, so it reads adapter and showValues from this activity when
        // it posts results.
        new LoadItensTask(id).execute();
    }

    /**
     *
     * Uma tarefa assíncrona para carregar os itens do pedido.
     */
    public class LoadItensTask extends AsyncTask<Void, Void, Void> {

        public long pedidoId = 0 ;
        final public ArrayList<Sale> itens = new ArrayList<Sale>();

        /**
         * Running sums written in doInBackground and read in onPostExecute; each stays ZERO when
         * the order has no items.
         */
        public BigDecimal totalVendas = BigDecimal.ZERO;
        public BigDecimal totalLucros = BigDecimal.ZERO;
        public BigDecimal totalComissoes = BigDecimal.ZERO;
        public BigDecimal totalCustos = BigDecimal.ZERO;
        /**
         * Recomputed after every item from the cumulative profit and cost sums, so only the value
         * after the last item counts.
         */
        public BigDecimal percentLucro = BigDecimal.ZERO;

        public LoadItensTask(long id) {
            this.pedidoId = id ;
        }

        @Override
        public Void doInBackground(Void... params) {
            // Runs on a background thread; database reads happen here, and no views are touched
            // until onPostExecute.
            final DatabaseHelper db = DatabaseHelper.getInstance(getApplicationContext());

            final List<OrderItem3> items = db.loadOrderItems(pedidoId) ;

            for (final OrderItem3 itemPedido: items) {

                final Sale data = new Sale();
                // The product found by the item's material id is kept in the customer field; if
                // none is found, date, note and code keep their defaults.
                data.customer = db.getProduct(itemPedido.materialId);
                if (data.customer != null) {
                    data.date = data.customer.id;
                    data.note = data.customer.reference;
                    data.code = data.customer.description;
                }
                // Item values go into Sale fields under other names: commission percent to
                // taxValue, quantity to subtotal, final value to discountValue, commission value
                // to freightValue, profit value to interestValue, profit percent to
                // commissionValue and total cost to grandTotal.
                data.taxValue = itemPedido.commissionPercent;
                data.subtotal = itemPedido.quantity;
                data.discountValue = itemPedido.finalValue;
                data.freightValue = itemPedido.commissionValue;
                data.interestValue = itemPedido.profitValue;
                data.commissionValue = itemPedido.profitPercent;
                data.grandTotal = itemPedido.totalCost;

                // The sums read the copied fields, so totalVendas adds final values, totalLucros
                // profit values, totalComissoes commission values and totalCustos total costs.
                totalVendas = totalVendas.add(BigDecimal.valueOf(data.discountValue.doubleValue()));
                totalLucros = totalLucros.add(BigDecimal.valueOf(data.interestValue.doubleValue()));
                totalComissoes = totalComissoes.add(BigDecimal.valueOf(data.freightValue.doubleValue()));
                totalCustos = totalCustos.add(BigDecimal.valueOf(data.grandTotal.doubleValue()));
                // Derived by DecimalMath.multiplyDivide from the profit sum, 100 and the cost sum,
                // then DecimalMath.round with 2.
                percentLucro = BigDecimal.valueOf(DecimalMath.round(DecimalMath.multiplyDivide(
                        totalLucros.doubleValue(), 100.0, totalCustos.doubleValue()), 2));

                itens.add(data);

            }

            return null;
        }


        @Override
        public void onPostExecute(Void result) {

            // Runs on the UI thread after doInBackground; clearing first keeps rows from an
            // earlier load out of the list.
            adapter.clear();
            adapter.addAll(itens);

            TextView txt1 = (TextView) ActivityVendaDetalhe.this.findViewById(R.id.txt_vendas_qtde_itens);
            // Shows the number of order lines, not the summed quantities.
            txt1.setText( String.valueOf( itens.size() ) );

            txt1 = (TextView) ActivityVendaDetalhe.this.findViewById(R.id.txt_vendas_totais_vlr_vendas);
            // Sales and commission totals go through AppHelpers.setFormattedDecimal and ignore
            // showValues.
            AppHelpers.setFormattedDecimal(totalVendas, txt1);

            txt1 = (TextView) ActivityVendaDetalhe.this.findViewById(R.id.txt_vendas_totais_vlr_custos);
            // With showValues false the currency shown is 0.0 instead of the real total.
            txt1.setText(AppUtils.formatCurrency(showValues ? totalCustos.doubleValue() : 0.0) );

            txt1 = (TextView) ActivityVendaDetalhe.this.findViewById(R.id.txt_vendas_totais_vlr_lucros);
            txt1.setText(AppUtils.formatCurrency(showValues ? totalLucros.doubleValue() : 0.0) );

            txt1 = (TextView) ActivityVendaDetalhe.this.findViewById(R.id.txt_vendas_totais_vlr_comissoes);
            AppHelpers.setFormattedDecimal(totalComissoes, txt1);

            txt1 = (TextView) ActivityVendaDetalhe.this.findViewById(R.id.txt_vendas_totais_perc_lucros);
            txt1.setText(AppUtils.formatPercent(showValues ? percentLucro.doubleValue() : 0.0, 2));
            // The color comes from the real percent even when showValues hides the number.
            FlexHelper.setTextValueColor(txt1, percentLucro.doubleValue());

        }
    }

}
