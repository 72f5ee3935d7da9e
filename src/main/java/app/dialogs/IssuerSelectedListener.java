/*
 * Writes the company picked in the search dialog into the issuer button label and the order,
 * storing its id in deliveryTime; a null pick changes nothing.
 */
package app.dialogs;

import app.listener.ClientSelectListener;
import app.sales.db.Company2;

public class IssuerSelectedListener implements ClientSelectListener {
    public final IssuerButtonListener owner;

    public IssuerSelectedListener (IssuerButtonListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClientSelected (Company2 company) {
        if (company != null) {
            owner.button.setText (company.name);
            owner.document.company = company;
            owner.document.deliveryTime = company.companyId;
        }
    }
}
