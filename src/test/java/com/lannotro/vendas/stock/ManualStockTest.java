/*
 * Exercises the manual stock entry screen: typing a product name brings up suggestions, a picked
 * suggestion plus a quantity becomes an item, and saving raises the product's real stock. The
 * third test skips the screen, builds movements with entry and checks that
 * DatabaseHelper.markAsPending refuses one whose recorded stock figure is out of date.
 * entryWithCanetaTyped holds the opening steps that the first two tests share.
 */
package com.lannotro.vendas.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.lannotro.vendas.drawer.HomeESEstoqueFragment;
import com.lannotro.vendas.drawer.MainActivity;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.testing.AppStart;
import com.lannotro.vendas.testing.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import app.sales.db.DatabaseHelper;
import app.sales.db.Product;
import app.sales.db.StockMovement2;

/** Manual stock entry from the drawer's "Entrada/saída manual de estoque". */
@RunWith(RobolectricTestRunner.class)
public class ManualStockTest {

    @Test
    public void manualEntryRaisesTheProductStock() {
        MainActivity main = AppStart.start();
        DatabaseHelper dh = DatabaseHelper.getInstance(main);
        Product p = Stock.product(dh, "CAN-01", "Caneta Azul");
        HomeESEstoqueFragment screen = entryWithCanetaTyped(main);
        // The popup itself is not tapped; a ListView over the input's own adapter, passed to the
        // item click listener at position 0, is what a tap on the first suggestion hands it.
        ListView suggestions = new ListView(screen); // the tap on the first suggestion
        suggestions.setAdapter(screen.produtoInput.getAdapter());
        screen.produtoInput.getOnItemClickListener().onItemClick(suggestions, null, 0, 0);
        screen.qtdeInput.setText("5");
        // The done action on the quantity field is what adds the item, so the adapter is waited on
        // until it holds it.
        screen.qtdeInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Wait.until(() -> screen.itemAdapter.getCount() == 1);

        Shadows.shadowOf(screen).clickMenuItem(R.id.action_salvar_lista_prod);
        Stock.press(DialogInterface.BUTTON_POSITIVE);
        // The stock starts from nothing, so a single entry of 5 leaves exactly 5.
        assertEquals(5.0, dh.getRealStock(p.id), 0.001);
    }

    /** A product suggestion shows the product's reference on its reference line. */
    @Test
    public void productSuggestionShowsItsReference() {
        MainActivity main = AppStart.start();
        Stock.product(DatabaseHelper.getInstance(main), "CAN-01", "Caneta Azul");
        HomeESEstoqueFragment screen = entryWithCanetaTyped(main);
        // The suggestion row is built from the adapter at position 0, the one matching product.
        View row = screen.produtoInput.getAdapter().getView(0, null, new ListView(screen));
        assertEquals("CAN-01", ((TextView) row.findViewById(R.id.txt_es_referenc)).getText().toString());
    }

    /** A movement built on a stock figure that another movement has since changed is refused and writes nothing. */
    @Test
    public void movementOnStaleStockIsRefused() {
        MainActivity main = AppStart.start();
        DatabaseHelper dh = DatabaseHelper.getInstance(main);
        Product p = Stock.product(dh, "CAN-01", "Caneta Azul");
        // Both movements read the same stock figure before either is marked. Marking the first
        // raises the stock to 5, so the second's recorded figure is stale and markAsPending
        // throws; the stock stays 5, not 7.
        StockMovement2 first = entry(p, 5, dh.getRealStock(p.id));
        StockMovement2 stale = entry(p, 2, dh.getRealStock(p.id));
        dh.markAsPending(first);
        assertThrows(AssertionError.class, () -> dh.markAsPending(stale));
        assertEquals(5.0, dh.getRealStock(p.id), 0.001);
    }

    /** A manual entry as the manual stock screen builds it. */
    static StockMovement2 entry(Product p, double quantity, double stock) {
        StockMovement2 m = new StockMovement2();
        // sign 1 makes the movement an entry, and stock holds the figure it was built on, which
        // the stale-stock test relies on.
        m.sign = 1;
        m.operation = "EMEI";
        m.description = "Entrada em estoque manual";
        m.productId = p.id;
        m.quantity = quantity;
        m.stock = stock;
        return m;
    }

    /** Opens the manual stock screen from the drawer as an entry and types "Caneta" until suggestions show. */
    private static HomeESEstoqueFragment entryWithCanetaTyped(MainActivity main) {
        HomeESEstoqueFragment screen = AppStart.open(HomeESEstoqueFragment.class,
                AppStart.tapDrawerEntry(main, HomeESEstoqueFragment.class.getSimpleName()));
        // The screen first asks whether this is an entry or an exit; the positive button picks
        // entry.
        Stock.press(DialogInterface.BUTTON_POSITIVE); // Entrada

        // Focus comes before the text, as when a user taps the field and types.
        screen.produtoInput.requestFocus();
        screen.produtoInput.setText("Caneta");
        // Suggestions load asynchronously, so the caller gets the screen only once at least one
        // has appeared.
        Wait.until(() -> screen.produtoInput.getAdapter().getCount() > 0);
        return screen;
    }
}
