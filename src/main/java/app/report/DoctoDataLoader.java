/*
 * Loads a document and everything its screen shows inside run, then posts the adapter setup to the
 * UI thread. A stored document (id above zero) is reread from the database together with its
 * operation type, and a missing operation type is filled from OperationType.loadOrCreate. New
 * documents get a default price table and payment condition; then payment lines, company, items
 * with product snapshots and a payments flag are loaded for every document. Any exception is only
 * printed, leaving the activity with whatever was set so far.
 */
package app.report;

import app.ui2.DoctoItemAdapter;
import app.sales.db.DatabaseHelper;
import app.sales.db.OperationType;
import app.sales.db.OrderItem2;
import app.sales.db.PaymentMethod;
import app.sales.db.PaymentTerm;
import app.sales.db.Product;
import app.sales.db.ProductSnapshot;
import com.lannotro.vendas.drawer.DoctoActivity;

import java.util.ArrayList;
import java.util.List;

public class DoctoDataLoader implements Runnable {

    public final DoctoActivity activity;

    public DoctoDataLoader(DoctoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            DatabaseHelper db = DatabaseHelper.getInstance(activity.getApplicationContext());
            if (activity.docModel.id > 0) {
                activity.docModel = db.findDocumento(activity.docModel.id);
                // serverId serves as the operation key here; when no operation type is found it is
                // overwritten with the id of the loaded or created one.
                activity.docModel.operationType = db.loadOperacao(activity.docModel.serverId);
            }
            if (activity.docModel.operationType == null) {
                OperationType operacao = OperationType.loadOrCreate(db);
                activity.docModel.serverId = operacao.id;
                activity.docModel.operationType = operacao;
            }
            // For a new document each default comes from the first row of its list. A stored
            // document or an empty list leaves the current value as it is.
            ArrayList<PaymentTerm> priceTableList = (ArrayList<PaymentTerm>) db.listPedidos();
            if (activity.docModel.id <= 0 && priceTableList.size() > 0) {
                activity.docModel.priceTable = priceTableList.get(0);
                activity.docModel.salesmanId = activity.docModel.priceTable.termId;
            }
            List<PaymentMethod> paymentConditionList = db.listFormasCobranca();
            if (activity.docModel.id <= 0 && paymentConditionList.size() > 0) {
                activity.docModel.paymentCondition = paymentConditionList.get(0);
                activity.docModel.priceTableId = activity.docModel.paymentCondition.id;
            }
            activity.docModel.paymentLines = db.getTitulosByDocto(activity.docModel.id);
            activity.docModel.company = db.getEmpresa(activity.docModel.deliveryTime);
            activity.docModel.orderItems = db.getDocItems(activity.docModel.id);
            // Each item gets a fresh ProductSnapshot; when the product lookup by headerId returns
            // null the snapshot stays empty rather than null.
            for (OrderItem2 item : activity.docModel.orderItems) {
                Product product = db.getProduct(item.headerId);
                item.gradeRecord = new ProductSnapshot();
                if (product != null) {
                    item.gradeRecord.copyFrom(product);
                }
            }
            // True when at least one payment record exists for this document id.
            activity.hasPayments = db.countBaixasByDocto(activity.docModel.id) > 0;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.menuHelper = new DoctoItemAdapter(
                            activity,
                            new DoctoActivityHolder(activity),
                            activity.docModel.orderItems
                    );
                    activity.itemsList.setAdapter(activity.menuHelper);
                    activity.refreshView();
                }
            });
        } catch (Exception err) {
            err.printStackTrace();
        }
    }
}
