/*
 * Contract with getters and setters for a Customer and a Seller, a Profile getter, and a call
 * passing a Customer with a long time value.
 */
package app.util;

import app.sales.db.Customer;
import app.sales.db.Profile;
import app.sales.db.Seller;

public interface DocumentRepository
{
    Customer getDocument();

    Seller getInvoice();
    Profile getCustomer();

    void setDocument(Customer customer);

    void setInvoice(Seller invoice);

    void updateDocumentTime(Customer document, long timeLong);

}
