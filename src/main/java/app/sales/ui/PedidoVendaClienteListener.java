/*
 * Applies a chosen company to the sales order screen: the client button shows the formatted label
 * and the order state takes the company and its id, while the CnpjResult argument is not used.
 */
package app.sales.ui;

import com.lannotro.vendas.pedido.PedidoVendaActivity2;

import app.listener.OrderSendListener;
import app.sales.db.Company2;
import app.sales.db.CnpjResult;

public class PedidoVendaClienteListener implements OrderSendListener {

    public PedidoVendaClienteListener(PedidoVendaActivity2 activity) {

        this.activity = activity;

    }

    public final PedidoVendaActivity2 activity;

    @Override
    public void onSendRequested(Company2 company, CnpjResult cnpj) {
        activity.clienteButton.setText(activity.formatClienteLabel(company));
        activity.state.pedido.companyId = company.companyId;
        activity.state.pedido.company = company;
    }
}
