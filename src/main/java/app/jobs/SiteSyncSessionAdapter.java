/*
 * Session view for sync runs started by the background service. Its getters read the current
 * customer, that customer's profile and the current seller through their static accessors. All
 * setters are no-ops, so nothing a sync sets through this adapter is kept in it.
 */
package app.jobs;

import com.lannotro.vendas.sync.SiteSyncLocalService;

import app.sales.db.Customer;
import app.sales.db.Profile;
import app.sales.db.Seller;
import app.util.DocumentRepository;

public class SiteSyncSessionAdapter implements DocumentRepository {

    public SiteSyncSessionAdapter(SiteSyncLocalService service) {
    }

    @Override
    public void setDocument(Customer customer) {
    }

    @Override
    public void updateDocumentTime(Customer customer, long timestamp) {
    }

    @Override
    public void setInvoice(Seller seller) {
    }

    @Override
    public Customer getDocument() {
        return Customer.getInstance();
    }

    @Override
    public Profile getCustomer() {
        return Profile.findById(Customer.getInstance().profileRef);
    }

    @Override
    public Seller getInvoice() {
        return Seller.loadCurrent();
    }

}
