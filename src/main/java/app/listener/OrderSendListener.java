/*
 * Callback asking to send for a company together with its CnpjResult lookup.
 */
package app.listener;

import app.sales.db.Company2;
import app.sales.db.CnpjResult;

public interface OrderSendListener {
    void onSendRequested(Company2 company, CnpjResult cnpj);
}
