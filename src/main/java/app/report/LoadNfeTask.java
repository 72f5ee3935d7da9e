/*
 * Runs in the background to match an invoice's issuer tax id to a stored company and each item's
 * product code to a stored product, copying product prices and cost into the matched items. Back
 * on the main thread it shows the items in the fragment's adapter and copies the invoice header
 * into the fragment's nota. Any exception during matching returns null, and the screen is then
 * left unchanged.
 */
package app.report;

import android.os.AsyncTask;
import android.view.View;

import com.lannotro.vendas.drawer.HomeEntradaNFeFragment;

import app.sales.db.Company2;
import app.sales.db.DatabaseHelper;
import app.sales.db.Invoice;
import app.sales.db.OrderItem2;
import app.sales.db.Product;
import app.util.AppUtils;

/**
 * Associa a nota fiscal à empresa e aos produtos cadastrados e exibe um resumo em tela
 */
public class LoadNfeTask extends AsyncTask<Invoice, Object, Invoice> {
    /**
     * Set during doInBackground; stays null when no stored company has the invoice's tax id.
     */
    public Company2 company;
    public final HomeEntradaNFeFragment fragment;

    public LoadNfeTask(HomeEntradaNFeFragment mf) {
        fragment = mf;
    }

    @Override
    public Invoice doInBackground(Invoice... params) {
        final Invoice nfe = params[0];
        AppUtils.getLoggedUserId(fragment);
        try {
            final DatabaseHelper helper = DatabaseHelper.getInstance(fragment);
            company = helper.findEmpresaByCnpj(nfe.taxId);
            // An unmatched issuer gets companyId 0, which onPostExecute later copies into nota.
            nfe.companyId = company == null ? 0 : company.companyId;
            for (OrderItem2 item : nfe.items) {
                item.productRecord = helper.getProductByReference(item.productCode);
                final Product product = item.productRecord;
                // Items with no matching product keep the values read from the invoice.
                if (product != null) {
                    item.headerId = product.id;
                    // The product's salePrice fills both unitPrice and taxValue, cost goes to
                    // baseValue and margin to listPrice.
                    item.unitPrice = product.salePrice;
                    item.taxValue = product.salePrice;
                    item.baseValue = product.cost;
                    item.listPrice = product.margin;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Returning null makes onPostExecute return at once, so no partial result is shown.
            return null;
        }
        return nfe;
    }

    @Override
    public void onPostExecute(Invoice nfe) {
        if (nfe == null) {
            return;
        }
        // The info layout is visible only when the invoice has no items.
        fragment.infoLayout.setVisibility(nfe.items.size() == 0 ? View.VISIBLE : View.GONE);
        fragment.productAdapter.clear();
        fragment.productAdapter.addAll(nfe.items);
        fragment.nfeData = nfe;
        // The matched company id, 0 if none, is stored in nota's deliveryTime field.
        fragment.nota.deliveryTime = nfe.companyId;
        fragment.nota.documentType = "NFE";
        fragment.nota.note = nfe.accessKey;
        fragment.nota.status = nfe.status;
        fragment.nota.paymentTerm = nfe.number;
        fragment.nota.totalValue = nfe.totalValue;
        fragment.nota.netValue = nfe.netValue;
        fragment.nota.remarks.setMillis(nfe.issueDate.getTime());
        // This assigns the same list object, so nota and nfeData share one payment-line list.
        fragment.nota.paymentLines = fragment.nfeData.paymentLines;
    }
}
