/*
 * Drives the product register under Robolectric: each test starts the app, opens the product list
 * from the drawer or inserts a product through DatabaseHelper, acts on the screens with the Screen
 * helpers, and checks the result by counting rows of the "produtos" table or reading list, dialog
 * and activity state. The add-edit-remove test chains the list and edit screens, returning to the
 * list after each save and waiting for it to refresh before looking up rows. The last two tests
 * check single pieces directly: the sync JSON of a product, and the image editor's save after a
 * crop whose output file is missing.
 */
package com.lannotro.vendas.registers;

import static com.lannotro.vendas.registers.Screen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.lannotro.vendas.drawer.HomeLstProdutosActivity;
import com.lannotro.vendas.drawer.HomeProdutoEdicaoActivity;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.testing.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The product register: its list from the drawer and the edit screen. */
@RunWith(RobolectricTestRunner.class)
public class ProductsTest {

    /**
     * Opens the list as a user would: it starts the app, taps the drawer entry named by the
     * activity's simple class name, and opens the activity that tap produces.
     */
    private static HomeLstProdutosActivity openList() {
        Class<HomeLstProdutosActivity> type = HomeLstProdutosActivity.class;
        return AppStart.open(type, AppStart.tapDrawerEntry(AppStart.start(), type.getSimpleName()));
    }

    /**
     * Typing waits until gradesChanged is true, so the fields are filled and saved only once the
     * edit screen has reached that state; the screen is returned so callers can hand it to back().
     */
    private static HomeProdutoEdicaoActivity save(HomeProdutoEdicaoActivity edit, String reference, String description) {
        waitFor(() -> edit.gradesChanged);
        type(edit, R.id.txt_prod_edicao_refer, reference);
        type(edit, R.id.txt_prod_edicao_ds_mat, description);
        menu(edit, R.id.action_salvar_produto);
        return edit;
    }

    @Test
    public void productIsAddedEditedAndRemoved() {
        HomeLstProdutosActivity list = openList();
        // The starting count is kept so every later check is relative to it instead of assuming an
        // empty table.
        int before = count("produtos");
        menu(list, R.id.action_add_produto);
        HomeProdutoEdicaoActivity edit = save(next(list, HomeProdutoEdicaoActivity.class), "P100", "Café 500 g");
        // Matching both columns shows the save wrote the typed reference and description, not just
        // some row.
        assertEquals(1, count("produtos where referencia=? and ds_mat=?", "P100", "Café 500 g"));
        back(list, edit);

        // rowWith reads what listView holds now, so the refreshed list with one more row is
        // awaited first.
        waitFor(() -> list.listView.getCount() == before + 1);
        int row = rowWith(list.listView, R.id.txt_produto_ds_produto, "Café 500 g");
        tapInRow(list.listView, row, R.id.btn_row_produto_editar);
        // The reference stays P100 and only the description changes, which the next count looks
        // up.
        edit = save(next(list, HomeProdutoEdicaoActivity.class), "P100", "Café 1 kg");
        assertEquals(1, count("produtos where referencia=? and ds_mat=?", "P100", "Café 1 kg"));
        back(list, edit);

        waitFor(() -> hasRow(list, "Café 1 kg"));
        // The row's options button and then ok() confirm the removal; the test ends when the table
        // is back to its starting count.
        tapInRow(list.listView, rowWith(list.listView, R.id.txt_produto_ds_produto, "Café 1 kg"), R.id.btn_row_produto_opcoes);
        ok();
        waitFor(() -> count("produtos") == before);
    }

    /**
     * Used inside waitFor: an AssertionError from rowWith counts as "no such row" instead of
     * failing the test.
     */
    private static boolean hasRow(HomeLstProdutosActivity list, String text) {
        try {
            rowWith(list.listView, R.id.txt_produto_ds_produto, text);
            return true;
        } catch (AssertionError e) {
            return false;
        }
    }

    @Test
    public void productWithoutADescriptionIsRefused() {
        HomeLstProdutosActivity list = openList();
        int before = count("produtos");
        menu(list, R.id.action_add_produto);
        // A description of one space is refused like an empty one: the screen stays open, shows
        // the message, and no row is added.
        HomeProdutoEdicaoActivity edit = save(next(list, HomeProdutoEdicaoActivity.class), "P100", " ");
        assertFalse(edit.isFinishing());
        assertEquals("A descrição deve ser preenchida.", message());
        assertEquals(before, count("produtos"));
    }

    @Test
    public void aSearchNarrowsTheListToTheProductsFound() {
        com.lannotro.vendas.drawer.MainActivity main = AppStart.start();
        app.sales.db.Product p = new app.sales.db.Product();
        p.reference = "P200";
        p.description = "Café 500 g";
        p.localCode = app.sales.db.Customer.getInstance().customerId;
        // The product is written straight to the database before the list opens, so the list loads
        // it together with any rows already there.
        app.sales.db.DatabaseHelper.getInstance(main).saveProduto(p, true);
        HomeLstProdutosActivity list = AppStart.open(HomeLstProdutosActivity.class,
                AppStart.tapDrawerEntry(main, HomeLstProdutosActivity.class.getSimpleName()));
        // More than one row is required so the search below has something to narrow.
        waitFor(() -> list.listView.getCount() > 1);

        // The submit listener is called directly; the list must shrink to the single match, found
        // at position 0.
        list.onQueryTextSubmit("Café");
        waitFor(() -> list.listView.getCount() == 1);
        assertEquals(0, rowWith(list.listView, R.id.txt_produto_ds_produto, "Café 500 g"));
    }

    @Test
    public void aPriceAboveTwoHundredThousandIsSentWhole() throws Exception {
        AppStart.start();
        app.sales.db.Product product = new app.sales.db.Product();
        // 250000.0 lies above the 200000 of the test's name; the JSON must carry it unchanged,
        // compared with a delta of 0.
        product.salePrice = 250000.0;
        assertEquals(250000.0, product.toSyncJson().getDouble("preco_venda"), 0);
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // decodes real files
    public void anImageWhoseFileCannotBeReadIsNotReportedAsSaved() {
        com.lannotro.vendas.drawer.MainActivity main = AppStart.start();
        com.lannotro.vendas.drawer.HomeImagemEdicaoActivity editor = AppStart.open(com.lannotro.vendas.drawer.HomeImagemEdicaoActivity.class,
                new android.content.Intent(main, com.lannotro.vendas.drawer.HomeImagemEdicaoActivity.class).putExtra("idimg", 0L));
        // the crop hands back a file that is not there
        editor.onActivityResult(com.soundcloud.android.crop.Crop.REQUEST_CROP, android.app.Activity.RESULT_OK, new android.content.Intent()
                .putExtra(android.provider.MediaStore.EXTRA_OUTPUT, android.net.Uri.fromFile(new java.io.File(editor.getCacheDir(), "cropped"))));
        menu(editor, R.id.action_salvar_imagem);
        String failed = editor.getString(R.string.nao_foi_possivel_finalizar_a_operacao);
        // Either outcome ends the wait, the screen finishing or a dialog showing the failure text;
        // the assertion then requires the dialog.
        waitFor(() -> editor.isFinishing() || dialog() != null && failed.equals(message()));
        assertFalse(editor.isFinishing());
    }
}
