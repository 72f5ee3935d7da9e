/*
 * Robolectric tests of price tables that go through the real screens: the list from the drawer,
 * the two creation dialogs, each row's overflow menu, the add-products screen, the items and
 * products screens, printing and importing. Tables are made with create, while products and items
 * are saved directly through DatabaseHelper by product and priced. The tests then check stored
 * columns with SQL, screen adapters, a generated PDF's text, and what a sync pass leaves behind.
 * checkBox and firstEdit search a dialog's view tree for controls the tests reach without an id.
 */
package com.lannotro.vendas.registers;

import static com.lannotro.vendas.registers.Screen.*;
import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.widget.Spinner;

import com.lannotro.vendas.drawer.HomeLstTabPrecosActivity;
import com.lannotro.vendas.drawer.HomeLstTabPrecosAdicionarProdActivity;
import com.lannotro.vendas.drawer.HomeLstTabPrecosItensActivity;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.testing.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPopupMenu;

import app.sales.db.DatabaseHelper;
import app.sales.db.Product;

/** Price tables: made from the list's menu, changed and deleted from each row's menu, filled with products. */
@RunWith(RobolectricTestRunner.class)
public class PriceTablesTest {

    /**
     * Starts the app and opens the price table list from its drawer entry.
     */
    private static HomeLstTabPrecosActivity openList() {
        Class<HomeLstTabPrecosActivity> type = HomeLstTabPrecosActivity.class;
        return AppStart.open(type, AppStart.tapDrawerEntry(AppStart.start(), type.getSimpleName()));
    }

    /** The list's "create" entry, the kind chosen in the first dialog, then code and name in the second. */
    /** Puts the product at its sale price into the table with the given code, and returns the table's id. */
    private static long priced(String tableCode, Product pen, String syncCode) {
        // The table's id is read back by its code and parsed from the text that value returns.
        long table = Long.parseLong(value("select idtabpreco from tabprecos where referencia=?", tableCode));
        app.sales.db.PriceTableItem item = new app.sales.db.PriceTableItem();
        // webId is set to the table's id, the same id the tests later query as idtabpreco.
        item.webId = table;
        item.productId = pen.id;
        // The item takes the product's sale price unchanged, so a later price change is measured
        // from it.
        item.unitPrice = pen.salePrice;
        // Either empty or a code in the form the sync stores; the import test relies on the latter
        // to find the source item again.
        item.syncCode = syncCode;
        DatabaseHelper.getInstanceFromApp().savePriceTableItem(item);
        return table;
    }

    /**
     * Creates a table with a percent of 0.
     */
    private static void create(HomeLstTabPrecosActivity list, int kindRadio, String code, String name) {
        create(list, kindRadio, code, name, "0");
    }

    /**
     * kindRadio is a radio button id in the kind dialog, or 0 to keep whatever kind that dialog
     * starts with.
     */
    private static void create(HomeLstTabPrecosActivity list, int kindRadio, String code, String name, String percent) {
        menu(list, R.id.action_criar_tabpreco);
        android.app.Dialog kind = dialog();
        if (kindRadio != 0) ((android.widget.RadioButton) kind.findViewById(kindRadio)).setChecked(true);
        kind.findViewById(R.id.ok).performClick();
        // Lets the OK click's work run, so the second dialog is showing before its fields are
        // typed.
        idle();
        type(dialog(), R.id.txt_tab_preco_referencia, code);
        type(dialog(), R.id.txt_tab_preco_ds_tab, name);
        type(dialog(), R.id.txt_tab_preco_perc_acres_desc, percent);
        // Confirms the second dialog. A refusal, as for a repeated code, is read afterwards
        // through message().
        ok();
    }

    /**
     * Saves a product with only its reference, description and sale price set. It returns the same
     * object, whose id and price later steps use.
     */
    static Product product(String ref, String name, double price) {
        DatabaseHelper db = DatabaseHelper.getInstanceFromApp();
        Product p = new Product();
        p.reference = ref;
        p.description = name;
        p.salePrice = price;
        db.saveProduto(p, Boolean.FALSE);
        return p;
    }

    @Test
    public void priceTableIsAddedEditedAndRemoved() {
        HomeLstTabPrecosActivity list = openList();
        int before = count("tabprecos");
        create(list, 0, "T10", "Atacado da feira");
        assertEquals(1, count("tabprecos where referencia=? and ds_tab=?", "T10", "Atacado da feira"));

        // The row is looked up only once the adapter shows the new table.
        waitFor(() -> list.adapter.getCount() == before + 1);
        int row = rowWith(list.listView, R.id.txt_row_ds_tab_preco, "Atacado da feira");
        // Opens the row's overflow menu and picks the change entry, which brings the table dialog
        // up again.
        rowMenu(list.listView, row, R.id.img_menu_overflow_tabpreco, R.id.action_tab_precos_alterar);
        type(dialog(), R.id.txt_tab_preco_ds_tab, "Atacado da feira especial");
        ok();
        assertEquals(1, count("tabprecos where referencia=? and ds_tab=?", "T10", "Atacado da feira especial"));

        // Deletion goes through the same row's menu, followed by OK to confirm.
        rowMenu(list.listView, row, R.id.img_menu_overflow_tabpreco, R.id.action_excluir);
        ok();
        assertEquals(before, count("tabprecos"));
    }

    @Test
    public void aSecondTableWithTheSameCodeIsRefused() {
        HomeLstTabPrecosActivity list = openList();
        create(list, 0, "T20", "Varejo");
        create(list, 0, "T20", "Varejo 2");
        // Only the first table is kept, and the message names the repeated code.
        assertEquals(1, count("tabprecos where referencia=?", "T20"));
        assertEquals(String.format(list.getString(R.string.o_codigo_ja_existe), "T20"), message());
    }

    @Test
    public void productsFoundByTheFilterAreAddedToTheTable() {
        HomeLstTabPrecosActivity list = openList();
        product("CAN01", "Caneta azul", 2.50);
        product("LAP01", "Lápis preto", 1.20);
        create(list, 0, "T30", "Feira");
        waitFor(() -> list.adapter.getCount() > 0);
        int row = rowWith(list.listView, R.id.txt_row_ds_tab_preco, "Feira");
        // The id stays as text because it is only passed back as a query argument.
        String table = value("select idtabpreco from tabprecos where referencia=?", "T30");

        rowMenu(list.listView, row, R.id.img_menu_overflow_tabpreco, R.id.action_tab_precos_adic_prod);
        HomeLstTabPrecosAdicionarProdActivity add = next(list, HomeLstTabPrecosAdicionarProdActivity.class);
        // The first child of the add screen's flow panel is expected to be the filter button.
        com.lannotro.vendas.pedido.MenuButtonView filter =
                (com.lannotro.vendas.pedido.MenuButtonView) add.flowPanel.getChildAt(0);
        filter.button.performClick();
        // The popup comes from Robolectric, and the filter item is clicked by calling the popup's
        // listener directly.
        android.widget.PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Shadows.shadowOf(popup).getOnMenuItemClickListener()
                .onMenuItemClick(popup.getMenu().findItem(R.id.menu_adic_tab_preco_ds_mat));
        idle();
        // The filter dialog's field is reached as its first EditText, which takes the search text.
        firstEdit(dialog().getWindow().getDecorView()).setText("Caneta");
        ok();
        // Of the two products, only Caneta azul contains Caneta, so one is listed.
        waitFor(() -> add.adapter.getCount() == 1);

        add.findViewById(R.id.btn_incluir_prod_na_tabela).performClick();
        ok();
        waitFor(() -> count("tabprecos_itens where idtabpreco=?", table) == 1);
        // The item keeps the product's sale price: 2.50, stored as a number, reads back as 2.5.
        assertEquals("2.5", value("select i.vlr_unit from tabprecos_itens i join produtos p on p.idmaterial=i.idmaterial"
                + " where i.idtabpreco=? and p.ds_mat=?", table, "Caneta azul"));

        back(list, add);
        // Tapping a table made with the default kind opens its items screen, which must show the
        // one item.
        tapRow(list.listView, row);
        HomeLstTabPrecosItensActivity items = next(list, HomeLstTabPrecosItensActivity.class);
        waitFor(() -> items.priceItemAdapter.getCount() == 1);
    }

    @Test
    public void aPercentRaisesEveryPriceOfTheTableOnceConfirmed() {
        HomeLstTabPrecosActivity list = openList();
        Product pen = product("CAN01", "Caneta azul", 10.00);
        create(list, 0, "T40", "Promoção");
        // The item is saved straight into the table at the pen's price of 10.
        long table = priced("T40", pen, "");

        waitFor(() -> list.adapter.getCount() > 0);
        tapRow(list.listView, rowWith(list.listView, R.id.txt_row_ds_tab_preco, "Promoção"));
        HomeLstTabPrecosItensActivity items = next(list, HomeLstTabPrecosItensActivity.class);
        waitFor(() -> items.priceItemAdapter.getCount() == 1);
        // The update asks for a percent, then needs the screen's change button and a final
        // confirmation.
        menu(items, R.id.action_tab_item_atualizar_precos);
        type(dialog(), R.id.txt_dlg_input, "15");
        ok();
        items.findViewById(R.id.btnOkMudarPreco).performClick();
        idle();
        ok();
        // 15 percent on 10 gives 11.5. Polling the stored value waits for the update to finish.
        waitFor(() -> "11.5".equals(value("select vlr_unit from tabprecos_itens where idtabpreco=?", table)));
    }

    @Test
    public void theKindChangedInTheSecondDialogIsTheOneSaved() {
        HomeLstTabPrecosActivity list = openList();
        menu(list, R.id.action_criar_tabpreco);
        ((android.widget.RadioButton) dialog().findViewById(R.id.rb_acresc)).setChecked(true);
        // The first dialog is confirmed with rb_acresc checked, and the second dialog's spinner
        // then switches the kind.
        dialog().findViewById(R.id.ok).performClick();
        idle();
        ((Spinner) dialog().findViewById(R.id.cmb_tipo_tab)).setSelection(1); // "Desconto"
        // Lets the spinner's selection be handled before the fields are typed.
        idle();
        type(dialog(), R.id.txt_tab_preco_referencia, "T60");
        type(dialog(), R.id.txt_tab_preco_ds_tab, "Menos dez");
        type(dialog(), R.id.txt_tab_preco_perc_acres_desc, "10");
        ok();
        // The spinner's choice wins over the first dialog: the kind is D, and the typed 10 is
        // stored as -10.
        assertEquals("D", value("select tipo_tab from tabprecos where referencia=?", "T60"));
        assertEquals(-10.0, Double.parseDouble(value("select perc_acres_desc_prod from tabprecos where referencia=?", "T60")), 0.001);
    }

    @Test
    public void aTableOfTenPercentMoreShowsEveryProductTenPercentDearer() {
        HomeLstTabPrecosActivity list = openList();
        product("CAN01", "Caneta azul", 10.00);
        // rb_acresc with 10 percent is expected to be saved as kind A.
        create(list, R.id.rb_acresc, "T50", "Mais dez", "10");
        assertEquals("A", value("select tipo_tab from tabprecos where referencia=?", "T50"));

        waitFor(() -> list.adapter.getCount() > 0);
        tapRow(list.listView, rowWith(list.listView, R.id.txt_row_ds_tab_preco, "Mais dez"));
        // For this table the row tap is expected to open the products screen, whose items carry
        // prices worked out from the table's percent.
        com.lannotro.vendas.drawer.HomeLstTabPrecosProdutosActivity products =
                next(list, com.lannotro.vendas.drawer.HomeLstTabPrecosProdutosActivity.class);
        waitFor(() -> products.priceItemAdapter.getCount() > 0);
        // Walks the listed items looking for the pen, since other products may be listed too.
        for (int i = 0; i < products.priceItemAdapter.getCount(); i++) {
            app.sales.db.PriceTableItem item = products.priceItemAdapter.getItem(i);
            if ("Caneta azul".equals(item.product.description)) {
                // 10.00 raised by 10 percent is 11.00.
                assertEquals(11.00, item.unitPrice, 0.001);
                return;
            }
        }
        // Reached only when no listed item is the pen.
        throw new AssertionError("the pen is not listed");
    }

    @Test
    public void thePrintedTableShowsTheStockButNotThePricesWhenOnlyStockIsChosen() throws Exception {
        HomeLstTabPrecosActivity list = openList();
        product("CAN01", "Caneta azul", 10.00);
        create(list, R.id.rb_acresc, "T60", "Impressa", "10");
        waitFor(() -> list.adapter.getCount() > 0);
        tapRow(list.listView, rowWith(list.listView, R.id.txt_row_ds_tab_preco, "Impressa"));
        com.lannotro.vendas.drawer.HomeLstTabPrecosProdutosActivity products =
                next(list, com.lannotro.vendas.drawer.HomeLstTabPrecosProdutosActivity.class);
        waitFor(() -> products.priceItemAdapter.getCount() > 0);

        menu(products, R.id.action_tab_preco_cad_precos_imprimir);
        // The check box is found by its label. Unchecking it leaves only stock chosen.
        checkBox(dialog().getWindow().getDecorView(), "Incluir preços").setChecked(false);
        ok();
        // A one-element array lets the lambda below keep the intent it finds, since a lambda can
        // only capture effectively final locals.
        android.content.Intent[] opened = new android.content.Intent[1];
        // Takes started activities off the app's queue until one has the PDF type. The wait polls
        // because the PDF may not be opened yet.
        waitFor(() -> (opened[0] = Shadows.shadowOf(com.lannotro.vendas.VMApp.instance).getNextStartedActivity()) != null
                && "application/pdf".equals(opened[0].getType()));
        // The file is looked up in the shared dir by the last segment of the opened URI, and its
        // text is extracted.
        String pdf = com.lannotro.vendas.reports.Reports.pdfText(new java.io.File(app.util.AppUtils.getSharedDir(),
                opened[0].getData().getLastPathSegment()));
        // the column headers follow the options: stock on, prices off
        org.junit.Assert.assertTrue(pdf, pdf.contains(list.getString(R.string.res_estoque1))
                && !pdf.contains(list.getString(R.string.valor1)));
    }

    @Test
    public void itemsImportedFromAnotherTableStayWhenTheSyncDropsTheirSource() {
        HomeLstTabPrecosActivity list = openList();
        Product pen = product("CAN01", "Caneta azul", 10.00);
        create(list, 0, "T70", "Origem");
        create(list, 0, "T71", "Destino");
        long source = priced("T70", pen, "k70"); // a sync code as the web panel's sync stores it

        waitFor(() -> list.adapter.getCount() > 1);
        tapRow(list.listView, rowWith(list.listView, R.id.txt_row_ds_tab_preco, "Destino"));
        HomeLstTabPrecosItensActivity items = next(list, HomeLstTabPrecosItensActivity.class);
        menu(items, R.id.action_tab_item_importar_tab);
        // The import choice is expected to list tables in the same order as getTabPrecos for the
        // current customer, so the source's index there is the one chosen.
        java.util.List<app.sales.db.PriceTable> tables = DatabaseHelper.getInstanceFromApp().getTabPrecos(app.sales.db.Customer.getInstance().customerId, false);
        for (int i = 0; i < tables.size(); i++) if (tables.get(i).id == source) choose(i);
        // One item is copied into the destination.
        waitFor(() -> items.priceItemAdapter.getCount() == 1);

        // the sync drops the source's item, which the web panel has deleted
        app.jobs.SyncContext sync = new app.jobs.SyncContext();
        // A sync context with only its database set is enough for markNotSynced here.
        sync.database = DatabaseHelper.getInstanceFromApp();
        new app.jobs.PriceTableItemSync(sync).markNotSynced(new app.jobs.SyncItem("k70", 0, ""));
        // The destination's copy is still there after the source's item with code k70 is dropped.
        assertEquals(1, count("tabprecos_itens where idtabpreco=?", items.priceTable.id));
    }

    @Test
    public void thePriceUpdateScreenOpenedWithATableThatIsNotFoundCloses() {
        AppStart.start();
        // 999999 serves as a table id the database does not hold.
        android.content.Intent intent = new android.content.Intent(com.lannotro.vendas.VMApp.instance,
                com.lannotro.vendas.drawer.HomeAtualizacaoPrecosActivity.class).putExtra("idtabpreco", 999999L);
        // The message shows only on failure. The screen is expected to be finishing right after it
        // opens.
        org.junit.Assert.assertTrue("the screen stays open without its table, with no list to search",
                AppStart.open(com.lannotro.vendas.drawer.HomeAtualizacaoPrecosActivity.class, intent).isFinishing());
    }

    /**
     * Searches the view tree depth first, in pre-order, for the first CheckBox whose text equals
     * the given string, and returns null when none matches.
     */
    static android.widget.CheckBox checkBox(android.view.View v, String text) {
        // contentEquals compares against any CharSequence, so a styled label still matches.
        if (v instanceof android.widget.CheckBox && text.contentEquals(((android.widget.CheckBox) v).getText()))
            return (android.widget.CheckBox) v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.widget.CheckBox c = checkBox(((android.view.ViewGroup) v).getChildAt(i), text);
                if (c != null) return c;
            }
        return null;
    }

    /**
     * Searches the view tree depth first, in pre-order, and returns the first EditText found, or
     * null if there is none.
     */
    static android.widget.EditText firstEdit(android.view.View v) {
        if (v instanceof android.widget.EditText) return (android.widget.EditText) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                android.widget.EditText e = firstEdit(g.getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }
}
