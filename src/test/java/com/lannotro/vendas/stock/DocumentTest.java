/*
 * Drives the document screens end to end under Robolectric: a new document is started from the
 * list's add action, given two units of a product and a supplier as issuer, saved, checked in the
 * database and reopened from the list. The two shorter tests build the cost calculator dialog
 * directly and check what it computes and which fields it marks. Steps in the first test must
 * follow the order in which the screens open, because each dialog is read back through
 * ShadowDialog.getLatestDialog, which returns the dialog shown last.
 */
package com.lannotro.vendas.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.lannotro.vendas.drawer.DoctoActivity;
import com.lannotro.vendas.drawer.HomeLstDoctosFragment;
import com.lannotro.vendas.drawer.HomeLstDoctosItensActivity;
import com.lannotro.vendas.drawer.MainActivity;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.testing.AppStart;
import com.lannotro.vendas.testing.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import app.dialogs.CostCalculatorDialog;
import app.sales.db.Company2;
import app.sales.db.DatabaseHelper;
import app.sales.db.OrderItem2;
import app.sales.db.Product;
import app.sales.db.SalesOrder;

/** Entry and exit documents from the drawer's "Documentos de entrada/saída". */
@RunWith(RobolectricTestRunner.class)
public class DocumentTest {

    @Test
    public void newDocumentIsSavedWithItsItems() {
        MainActivity main = AppStart.start();
        DatabaseHelper dh = DatabaseHelper.getInstance(main);
        // The product's id is what the saved item and the stock figure are checked against further
        // down.
        Product p = Stock.product(dh, "CAN-01", "Caneta Azul");
        // Saved before any screen opens, so the issuer search can list it; its companyId picks the
        // search row and looks the saved document up.
        Company2 supplier = new Company2();
        supplier.name = "Papelaria Central";
        supplier.typeSupplier = "S";
        dh.saveCompany(supplier);
        HomeLstDoctosFragment list = AppStart.open(HomeLstDoctosFragment.class,
                AppStart.tapDrawerEntry(main, HomeLstDoctosFragment.class.getSimpleName()));
        Shadows.shadowOf(list).clickMenuItem(R.id.action_add_docto);
        // The add action starts the document screen for a result; this same intent is handed back
        // to receiveResult below, so it is kept.
        Intent next = Shadows.shadowOf(list).getNextStartedActivityForResult().intent;
        DoctoActivity screen = AppStart.open(DoctoActivity.class, next);
        // Menu items are clicked only after menuHelper is set, so the clicks have something to act
        // on.
        Wait.until(() -> screen.menuHelper != null);

        // two of the product, then "apply"
        screen.findViewById(R.id.btnAddProdutosDoc).performClick();
        Dialog products = ShadowDialog.getLatestDialog();
        ListView found = products.findViewById(R.id.lvBuscaProdDocto);
        // The product search fills its list asynchronously, so the first row is read only once the
        // adapter has one.
        Wait.until(() -> found.getAdapter().getCount() > 0);
        // The row comes from the adapter rather than from the screen; pressing its add button
        // twice gives a quantity of 2.
        android.view.View row = found.getAdapter().getView(0, null, found);
        row.findViewById(R.id.btn_add_qtde).performClick();
        row.findViewById(R.id.btn_add_qtde).performClick();
        products.findViewById(R.id.btnAplicar).performClick();

        // header: issuer and number
        Shadows.shadowOf(screen).clickMenuItem(R.id.action_docto_editar);
        Dialog header = ShadowDialog.getLatestDialog();
        header.findViewById(R.id.btnDlgEmitenteDoc).performClick();
        // The row is chosen by companyId, not by position, so other companies in the list cannot
        // be picked by mistake.
        Stock.tapRow(R.id.lvBuscaEmpres, c -> ((Company2) c).companyId == supplier.companyId);
        ((EditText) header.findViewById(R.id.txt_doc_numero)).setText("4711");
        Stock.press(header, DialogInterface.BUTTON_POSITIVE);

        Shadows.shadowOf(screen).clickMenuItem(R.id.action_salvar_lista_prod);
        // The presses answer the prompts in the order they appear: first the save confirmation,
        // then the installments dialog.
        Stock.press(DialogInterface.BUTTON_POSITIVE); // save the changes?
        Stock.press(DialogInterface.BUTTON_POSITIVE); // installments
        List<SalesOrder> docs = dh.findDocuments(screen.docModel.customerId, supplier.companyId, "4711", 0);
        assertEquals(1, docs.size());
        List<OrderItem2> items = dh.getDocItems(docs.get(0).id);
        assertEquals(1, items.size());
        // The item's headerId carries the product's id here.
        assertEquals(p.id, items.get(0).headerId);
        assertEquals(2.0, items.get(0).quantity, 0.001);
        assertEquals(2.0, dh.getRealStock(p.id), 0.001); // a purchase ("COMPRA") moves stock in

        // back on the list, the document opens on its items
        Shadows.shadowOf(list).receiveResult(next, Activity.RESULT_OK, null);
        Wait.until(() -> list.adapter.getCount() == 1);
        list.listView.performItemClick(null, 0, 0);
        HomeLstDoctosItensActivity itemsScreen = AppStart.open(HomeLstDoctosItensActivity.class,
                Shadows.shadowOf(list).getNextStartedActivity());
        Wait.until(() -> itemsScreen.adapter.getCount() == 1);
    }

    @Test
    public void theItemCostCalculatorTakesTheMarkupOffTheSalePrice() {
        MainActivity main = AppStart.start();
        // A one-slot array lets the callback lambda write the cost out for the assertion.
        double[] result = new double[3];
        // an item priced 200 with 25% profit: its cost, as the item dialog's calculator works it out
        CostCalculatorDialog calc = new CostCalculatorDialog(main, "V", 0, 25, 200,
                (mode, cost, profitPercent, salePrice) -> result[0] = cost);
        // Choosing the cost radio makes cost the figure the calculator works out on confirm.
        calc.costRadio.performClick();
        calc.confirmButton.performClick();
        // 200 / (1 + 25/100) = 160, so the 25% is applied as a markup over cost; taking 25% off
        // the price would give 150.
        assertEquals(160.0, result[0], 0.001);
    }

    @Test
    public void theCalculatorMarksTheFieldsItReadsWithTheCalcIcon() {
        MainActivity main = AppStart.start();
        // sale price mode: the price is worked out from the cost and profit, which take the icon
        CostCalculatorDialog calc = new CostCalculatorDialog(main, "V", 150, 25, 0, (mode, cost, profitPercent, salePrice) -> { });
        // Index 3 of getCompoundDrawablesRelative is the bottom drawable (start, top, end,
        // bottom), where the icon is expected.
        assertNotNull("calc icon on the cost field", calc.costText.getCompoundDrawablesRelative()[3]);
        assertNull("no calc icon on the computed price", calc.priceText.getCompoundDrawablesRelative()[3]);
    }
}
