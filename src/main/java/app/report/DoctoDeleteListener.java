/*
 * Deletes a sales document and undoes its effects when the delete confirmation returns. On a
 * worker thread it first collects the document's titles, their settlements and the financial
 * entries tied to those settlements. Then, in one database transaction, it writes a reversing
 * stock movement for each item and a reversal for each entry, and deletes the settlements, titles,
 * items and document rows. The list adapter is updated back on the UI thread afterwards.
 */
package app.report;

import android.database.sqlite.SQLiteDatabase;

import app.listener.BooleanCallback;
import app.sales.db.BillTitle;
import app.sales.db.BudgetCategory;
import app.sales.db.DatabaseHelper;
import app.sales.db.OrderItem2;
import app.sales.db.PaymentSettlement;
import app.sales.db.SalesOrder;
import app.sales.db.StockMovement2;
import app.sales.db.Transaction;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.drawer.HomeLstDoctosFragment;
import com.lannotro.vendas.global.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class DoctoDeleteListener implements BooleanCallback {
    public final HomeLstDoctosFragment fragment;
    public final SalesOrder docto;

    public DoctoDeleteListener(HomeLstDoctosFragment fragment, SalesOrder docto) {
        this.fragment = fragment;
        this.docto = docto;
    }


    @Override
    public void onResult(Boolean confirmDelete) {
        // The work runs off the UI thread because it reads and writes the database many times.
        new Thread(new Runnable() {
            @Override
            public void run() {
                DatabaseHelper helper = DatabaseHelper.getInstance(fragment.getApplicationContext());
                long idDocto = docto.id;
                SQLiteDatabase db = helper.getWritableDatabase();
                // These reads happen before the transaction starts, so the settlement and entry
                // lists show the data as it was before any reversal is written.
                ArrayList<BillTitle> titulos = helper.getTitulosByDocto(idDocto);
                ArrayList<Long> idBaixas = new ArrayList();
                Iterator<BillTitle> titulosIt = titulos.iterator();

                while (titulosIt.hasNext()) {
                    BillTitle titulo = titulosIt.next();
                    Iterator<PaymentSettlement> baixasIt = helper.getBaixas(titulo.titleRowId).iterator();

                    while (baixasIt.hasNext()) {
                        PaymentSettlement baixa = baixasIt.next();
                        idBaixas.add(baixa.recordId);
                    }
                }

                ArrayList<Transaction> lancs = new ArrayList();
                Iterator<Long> baixaIt = idBaixas.iterator();

                while (baixaIt.hasNext()) {
                    Long l = baixaIt.next();
                    Map<Long, BudgetCategory> categoriesById = Transaction.categoriesById;
                    // Each settlement id may match several entries in the "idbaixa" column; all of
                    // them are added, so one settlement can produce several reversals.
                    lancs.addAll(helper.findEntriesByColumn("idbaixa", l.longValue()));
                }

                // Everything from here to setTransactionSuccessful commits together. If any step
                // throws, endTransaction rolls back all the reversals and deletes.
                db.beginTransaction();

                try {
                    SalesOrder doc = helper.findDocumento(idDocto);
                    java.util.List<OrderItem2> docItems = helper.getDocItems(idDocto);
                    Iterator docItemIt = docItems.iterator();

                    // reverse the stock movement of each item of the deleted document
                    while (docItemIt.hasNext()) {
                        OrderItem2 docItem = (OrderItem2) docItemIt.next();
                        StockMovement2 sm = new StockMovement2();
                        // Sign -1 with quantity docItem.quantity books the item's quantity in the
                        // direction opposite to the original sale; orderId is 0, so the movement
                        // is not linked to the deleted order.
                        sm.sign = -1;
                        sm.operation = "PVA";
                        sm.description = String.format(VMApp.getResourceString(R.string.estorno_exclusao_de_documentos_s), doc.paymentTerm);
                        sm.productId = docItem.headerId;
                        sm.orderId = 0L;
                        sm.companyId = doc.deliveryTime;
                        sm.quantity = docItem.quantity;
                        sm.stock = helper.getRealStock(docItem.headerId);
                        helper.markAsPending(sm);
                    }

                    Iterator<Transaction> lancIt = lancs.iterator();

                    while (lancIt.hasNext()) {
                        Transaction lanc = lancIt.next();
                        helper.createReversal(lanc);
                    }

                    // Rows are deleted from child tables first (settlements, titles, items) and
                    // the document row last, all keyed by the same iddocto.
                    db.delete("titulos_baixas", "iddocto = ?", new String[]{String.valueOf(idDocto)});
                    db.delete("titulos", "iddocto = ?", new String[]{String.valueOf(idDocto)});
                    db.delete("doctos_itens", "iddocto = ?", new String[]{String.valueOf(idDocto)});
                    db.delete("doctos", "iddocto = ?", new String[]{String.valueOf(idDocto)});
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }

                // The adapter is changed only on the UI thread. This line is reached only when the
                // transaction block did not throw, because an exception would end the worker
                // thread first.
                fragment.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fragment.adapter.remove(docto);
                    }
                });
            }
        }).start();
    }

}
