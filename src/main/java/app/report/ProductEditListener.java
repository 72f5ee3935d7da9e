/*
 * Takes a calculator's result and copies the cost, margin, price and cash-flow code into the
 * product being edited, then writes price, margin and cost into their text fields as
 * String.valueOf text.
 */
package app.report;

import com.lannotro.vendas.drawer.HomeProdutoEdicaoActivity;

import app.listener.CalcResultListener;

public class ProductEditListener implements CalcResultListener {

    public final HomeProdutoEdicaoActivity activity;

    public ProductEditListener(HomeProdutoEdicaoActivity a){
        activity = a;
    }

    @Override
    public void onCalculated(String cashFlowCode, double cost, double margin, double price){
        // The cash-flow code is stored in the product's kind field.
        activity.produto.kind = cashFlowCode;
        activity.produto.cost = cost;
        activity.produto.margin = margin;
        activity.produto.salePrice = price;

        activity.precoVenda.setText(String.valueOf(price));
        activity.percLucro.setText(String.valueOf(activity.produto.margin));
        activity.custo.setText(String.valueOf(activity.produto.cost));
    }

}
