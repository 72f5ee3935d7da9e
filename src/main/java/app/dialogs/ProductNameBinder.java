/*
 * Receives a company chosen through an OrderSendListener callback. It shows the company's name on
 * the host's client button and keeps the company object as the button's tag.
 */
package app.dialogs;

import app.listener.OrderSendListener;
import app.sales.db.CnpjResult;
import app.sales.db.Company2;

public class ProductNameBinder implements OrderSendListener {

    public final TitleFormDialog host;

    public ProductNameBinder(TitleFormDialog host) {
        this.host = host;
    }

    @Override
    public void onSendRequested(Company2 fornecedor, CnpjResult cnpj) {
        host.clientButton.setTag(fornecedor);
        host.clientButton.setText(fornecedor.name);
    }
}
