/*
 * Receives a company chosen through an OrderSendListener callback. It shows the company's display
 * trade name on the host's text view and keeps the company object as that view's tag.
 */
package app.dialogs;

import app.listener.OrderSendListener;
import app.sales.db.CnpjResult;
import app.sales.db.Company2;

public class ProductLabelBinder implements OrderSendListener {

    public final InstallmentDialog host;

    public ProductLabelBinder(InstallmentDialog host) {
        this.host = host;
    }

    @Override
    public void onSendRequested(Company2 fornecedor, CnpjResult cnpj) {
        host.txtCliFor.setTag(fornecedor);
        host.txtCliFor.setText(fornecedor.displayNameTrade());
    }
}
