/*
 * Imports the NF-e held in NFE through the screens, checking what one import saves and that a
 * second import of the same note is refused. read writes the XML to the cache folder and opens the
 * NF-e screen from the documents list. It then grants storage reading and returns the file as the
 * result of the picker intent. saved goes on to save and answers the three questions in the order
 * they appear. Both tests call supplier first so that the import finds the issuer already
 * registered. Duplicates are refused both when saving from the menu and when saving on leaving the
 * screen.
 */
package com.lannotro.vendas.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.lannotro.vendas.drawer.HomeEntradaNFeFragment;
import com.lannotro.vendas.drawer.HomeLstDoctosFragment;
import com.lannotro.vendas.drawer.MainActivity;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.testing.AppStart;
import com.lannotro.vendas.testing.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import app.sales.db.BillTitle;
import app.sales.db.Company2;
import app.sales.db.DatabaseHelper;
import app.sales.db.OrderItem2;
import app.sales.db.Product;
import app.sales.db.SalesOrder;

/** NF-e XML import, opened from the documents screen. */
@RunWith(RobolectricTestRunner.class)
public class NfeImportTest {

    /** An NF-e (model 55) of a known supplier: 10 of a registered product and 4 of a new one, one bill of 25,00. */
    static final String NFE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
            + "<nfeProc><NFe><infNFe Id=\"NFe35240112345678000195550010000047111000047110\" versao=\"4.00\">"
            + "<ide><serie>1</serie><nNF>4711</nNF><dhEmi>2024-01-15T10:00:00-03:00</dhEmi></ide>"
            + "<emit><CNPJ>12345678000195</CNPJ><xNome>Papelaria Central Ltda</xNome></emit>"
            + "<det nItem=\"1\"><prod><cProd>CAN-01</cProd><xProd>CANETA AZUL</xProd><qCom>10.0000</qCom>"
            + "<vUnCom>1.50</vUnCom><vProd>15.00</vProd></prod></det>"
            + "<det nItem=\"2\"><prod><cProd>BOR-02</cProd><xProd>BORRACHA BRANCA</xProd><qCom>4.0000</qCom>"
            + "<vUnCom>2.50</vUnCom><vProd>10.00</vProd></prod></det>"
            + "<total><ICMSTot><vProd>25.00</vProd><vNF>25.00</vNF></ICMSTot></total>"
            + "<cobr><fat><nFat>4711</nFat><vLiq>25.00</vLiq></fat></cobr>"
            + "</infNFe></NFe></nfeProc>";

    @Test
    public void nfeIsImportedOnceWithItsProductsStockAndBill() throws Exception {
        MainActivity main = AppStart.start();
        DatabaseHelper dh = DatabaseHelper.getInstance(main);
        Product pen = Stock.product(dh, "CAN-01", "Caneta Azul");
        // The supplier carries the note's CNPJ with punctuation, while the XML has digits only.
        // Finding the document under this supplier's companyId shows that the import matched the
        // two.
        Company2 supplier = supplier(dh);

        HomeEntradaNFeFragment screen = saved(main);

        List<SalesOrder> saved = dh.findDocuments(screen.nota.customerId, supplier.companyId, "4711", 0);
        assertEquals(1, saved.size());
        assertEquals("NFE", saved.get(0).documentType);
        List<OrderItem2> items = dh.getDocItems(saved.get(0).id);
        assertEquals(2, items.size());
        // The second item's reference matched no product, so the import registered one under it
        // after the yes to registering new products.
        Product eraser = dh.getProductByReference("BOR-02");
        assertNotNull(eraser);
        // Stock follows the quantities in the note, 10 and 4, each counted from no stock at all.
        assertEquals(10.0, dh.getRealStock(pen.id), 0.001);
        assertEquals(4.0, dh.getRealStock(eraser.id), 0.001);
        List<BillTitle> bills = dh.getTitulosByDocto(saved.get(0).id);
        assertEquals(1, bills.size());
        // One bill of 25.0, the note's net value, which also equals 10 × 1.50 + 4 × 2.50.
        assertEquals(25.0, bills.get(0).totalValue, 0.001);

        // the same NF-e again is refused
        HomeEntradaNFeFragment again = read(main);
        // The menu save of a note already saved is refused without any question first, so no
        // button is pressed before the alert's message is read.
        Shadows.shadowOf(again).clickMenuItem(R.id.action_salvar_lista_prod);
        assertEquals(main.getString(R.string.o_documento_ja_foi_cadastrado_para_este_fornecedor_processo_cancelado),
                Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // There is still one document, because the refused import wrote nothing under this
        // supplier and number.
        assertEquals(1, dh.findDocuments(screen.nota.customerId, supplier.companyId, "4711", 0).size());
    }

    @Test
    public void anNfeAlreadySavedIsRefusedWhenSavedOnLeaving() throws Exception {
        MainActivity main = AppStart.start();
        DatabaseHelper dh = DatabaseHelper.getInstance(main);
        Stock.product(dh, "CAN-01", "Caneta Azul");
        Company2 supplier = supplier(dh);
        HomeEntradaNFeFragment screen = saved(main);

        HomeEntradaNFeFragment again = read(main);
        // Leaving asks whether to save the changes; answering yes runs the same duplicate check as
        // the menu save.
        again.onBackPressed();
        Stock.press(DialogInterface.BUTTON_POSITIVE); // save the changes? yes
        assertEquals(main.getString(R.string.o_documento_ja_foi_cadastrado_para_este_fornecedor_processo_cancelado),
                Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(1, dh.findDocuments(screen.nota.customerId, supplier.companyId, "4711", 0).size());
    }

    /** The supplier of the NF-e, registered with its CNPJ formatted. */
    static Company2 supplier(DatabaseHelper dh) {
        Company2 supplier = new Company2();
        supplier.name = "Papelaria Central";
        // Dots, slash and dash are kept here on purpose, while the XML's emit CNPJ holds only
        // digits.
        supplier.taxId = "12.345.678/0001-95";
        dh.saveCompany(supplier);
        return supplier;
    }

    /** Reads the NF-e and saves it, answering yes to each question. */
    static HomeEntradaNFeFragment saved(MainActivity main) throws Exception {
        HomeEntradaNFeFragment screen = read(main);
        Shadows.shadowOf(screen).clickMenuItem(R.id.action_salvar_lista_prod);
        // Each press answers the dialog shown last, so the three must follow the order in which
        // the save raises its questions.
        Stock.press(DialogInterface.BUTTON_POSITIVE); // save?
        Stock.press(DialogInterface.BUTTON_POSITIVE); // register the new products?
        Stock.press(DialogInterface.BUTTON_POSITIVE); // installments
        return screen;
    }

    /** Opens the NF-e entry from the documents screen and reads the file {@link #NFE} into it. */
    static HomeEntradaNFeFragment read(MainActivity main) throws Exception {
        // The file is written again on every call, so a second read in the same test gets the same
        // note.
        File xml = new File(main.getCacheDir(), "nfe-4711.xml");
        Files.write(xml.toPath(), NFE.getBytes(StandardCharsets.UTF_8));
        HomeLstDoctosFragment docs = AppStart.open(HomeLstDoctosFragment.class,
                AppStart.tapDrawerEntry(main, HomeLstDoctosFragment.class.getSimpleName()));
        Shadows.shadowOf(docs).clickMenuItem(R.id.action_importar_xml);
        HomeEntradaNFeFragment screen = AppStart.open(HomeEntradaNFeFragment.class,
                Shadows.shadowOf(docs).getNextStartedActivityForResult().intent);
        // The screen's nota gets a customerId once it has loaded; the import only starts after
        // that.
        Wait.until(() -> screen.nota.customerId != 0);

        // Storage reading is granted before the import action, which is then expected to open a
        // content picker, as checked below.
        Shadows.shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Shadows.shadowOf(screen).clickMenuItem(R.id.action_importar_xml);
        Intent pick = Shadows.shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The picker's answer is a file Uri of the XML written above, returned with RESULT_OK to
        // the same intent the screen started.
        Shadows.shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(xml)));
        // The note's data is shown in a dialog, and nfeData is only awaited after that dialog has
        // been confirmed.
        Stock.press(DialogInterface.BUTTON_POSITIVE); // the note's data
        Wait.until(() -> screen.nfeData != null);
        return screen;
    }
}
