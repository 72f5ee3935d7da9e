/*
 * Checks that a manual stock exit, once marked pending through DatabaseHelper, appears on the
 * consolidation screen reached from the documents screen's options menu. The movement is built by
 * hand the way the manual stock screen builds an exit. The documents screen is opened through the
 * drawer, its menu is inflated into a RoboMenu and the last item is selected. The activity that
 * item starts is then opened and its first row is read.
 */
package com.lannotro.vendas.stock;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.TextView;

import com.lannotro.vendas.drawer.HomeLstConsolidarEstoqueFragment;
import com.lannotro.vendas.drawer.HomeLstDoctosFragment;
import com.lannotro.vendas.drawer.MainActivity;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.testing.AppStart;
import com.lannotro.vendas.testing.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenu;

import app.sales.db.DatabaseHelper;
import app.sales.db.Product;
import app.sales.db.StockMovement2;

/** Pending stock movements, listed for consolidation from the documents screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class ConsolidationTest {

    @Test
    public void manualExitIsListedAsPending() {
        MainActivity main = AppStart.start();
        DatabaseHelper dh = DatabaseHelper.getInstance(main);
        Product p = Stock.product(dh, "CAN-01", "Caneta Azul");
        StockMovement2 exit = new StockMovement2(); // as the manual stock screen saves an exit of 3
        exit.sign = -1;
        exit.operation = "EMSI";
        exit.description = main.getString(R.string.saida_de_estoque_manual);
        exit.productId = p.id;
        exit.quantity = 3.0;
        // The stock figure is read just before marking, so the movement rests on the current
        // stock; ManualStockTest shows that a movement built on an outdated figure is refused.
        exit.stock = dh.getRealStock(p.id);
        dh.markAsPending(exit);

        HomeLstDoctosFragment docs = AppStart.open(HomeLstDoctosFragment.class,
                AppStart.tapDrawerEntry(main, HomeLstDoctosFragment.class.getSimpleName()));
        // No action bar menu is shown in the test, so the fragment's menu callbacks are called
        // directly on a RoboMenu, and the pending entry is expected to be the last item it adds.
        RoboMenu menu = new RoboMenu(docs);
        docs.onCreateOptionsMenu(menu);
        MenuItem pending = menu.getItem(menu.size() - 1);
        assertEquals("Movimentos de estoque pendentes", pending.getTitle().toString());
        docs.onOptionsItemSelected(pending);
        Intent next = Shadows.shadowOf(docs).getNextStartedActivity();
        HomeLstConsolidarEstoqueFragment screen = AppStart.open(HomeLstConsolidarEstoqueFragment.class, next);
        // The list is filled after the screen's setup, so the test waits for exactly one row
        // before building its view.
        Wait.until(() -> screen.adapter.getCount() == 1);
        android.view.View row = screen.adapter.getView(0, null, screen.listView);
        assertEquals("CAN-01", ((TextView) row.findViewById(R.id.txt_estoque_refef)).getText().toString());
        // The quantity is shown with the sign applied: sign -1 with quantity 3.0 appears as
        // "-3.0".
        assertEquals("-3.0", ((TextView) row.findViewById(R.id.txt_estoque_qtde)).getText().toString());
    }
}
