/*
 * Opens the app's sales reports from the drawer or the start tab after a sale made by
 * OrdersTabTest.saleForAna, and checks that each screen shows its 34.00 total. fromDrawer taps the
 * drawer entry named after the screen class, checks that the intent targets that class, opens the
 * screen and idles the main looper. Screens that load their data in the background are polled with
 * Wait.until until their adapter or chart data appears, and only then read. Chart totals are
 * compared before and after the sale, because a first run already saves one sample sale.
 */
package com.lannotro.vendas.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.lannotro.graph2.ListViewMultiChartActivity;
import com.lannotro.vendas.drawer.ActivityVendaDetalhe;
import com.lannotro.vendas.drawer.HomeLstFlexActivity;
import com.lannotro.vendas.drawer.HomeLstFlexItensActivity;
import com.lannotro.vendas.drawer.HomeLstMovimClientesActivity;
import com.lannotro.vendas.drawer.HomeLstVendasSinteticoFragment;
import app.sales.db.Order;
import org.robolectric.Shadows;
import com.lannotro.vendas.drawer.HomeVendasPorVendedorActivity;
import com.lannotro.vendas.drawer.HomeVendasMesGraficoActivity;
import com.lannotro.vendas.drawer.MainActivity;
import com.lannotro.vendas.pedido.ListaPrecoActivity;
import com.lannotro.vendas.testing.AppStart;
import com.lannotro.vendas.testing.Wait;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.BarChart;
import com.lannotro.vendas.dlg.DlgTextView;
import com.lannotro.vendas.global.R;

import app.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SalesScreensTest {

    @Before
    public void newInstall() {
        OrderData.newInstall();
    }

    /**
     * The drawer entry is looked up by the screen's simple class name, and the intent must target
     * the full class name; otherwise the wrong screen would be opened and checked.
     */
    static <T extends Activity> T fromDrawer(MainActivity main, Class<T> type) {
        Intent intent = AppStart.tapDrawerEntry(main, type.getSimpleName());
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T screen = AppStart.open(type, intent);
        // Lets the screen's posted work run before the caller reads any of its views.
        ShadowLooper.idleMainLooper();
        return screen;
    }

    @Test
    public void priceLookUpFromTheDrawerAddsProductsAndTotalsThem() {
        MainActivity main = AppStart.start();
        OrderData.product("CAD01", "Caderno 96 folhas", 12.00, 7.00, "");
        ListaPrecoActivity screen = fromDrawer(main, ListaPrecoActivity.class);
        DlgTextView search = screen.findViewById(R.id.txt_dlg_produto);
        // The product is chosen through the search field's suggestion list, as a user would pick
        // it, and the quantity is typed in afterwards.
        Orders.pickSuggestion(search, "Caderno");
        ((TextView) screen.findViewById(R.id.txt_dlg_qtde)).setText("3");
        screen.findViewById(R.id.btnOk).performClick();
        Wait.until(() -> screen.itemAdapter.getCount() == 1);
        // Three notebooks at 12.00 give 3 x 12.00 = 36.00; the total is read only after the list
        // has its one item, since the item is added asynchronously.
        assertEquals(AppUtils.formatCurrency(36.0), screen.totalPedidoView.getText().toString());
    }

    @Test
    public void dailySalesFromTheDrawerShowTodaysSaleByCustomer() {
        MainActivity main = AppStart.start();
        OrdersTabTest.saleForAna(main);
        HomeVendasPorVendedorActivity screen = fromDrawer(main, HomeVendasPorVendedorActivity.class);
        ViewPager pager = screen.findViewById(R.id.viewPager);
        // Reads the page the pager is currently showing, which is expected to be today's.
        View today = screen.pagerAdapter.pages.get(pager.getCurrentItem());
        ExpandableListView list = today.findViewById(R.id.lvVendasExpand);
        Wait.until(() -> list.getExpandableListAdapter() != null);
        ExpandableListAdapter days = list.getExpandableListAdapter();
        int ana = -1;
        // Scans every group and keeps the last index whose group equals the customer name; -1
        // means the customer is missing.
        for (int g = 0; g < days.getGroupCount(); g++) if ("Ana Mercearia".equals(days.getGroup(g))) ana = g;
        assertTrue(ana >= 0);
        View group = days.getGroupView(ana, false, null, list);
        assertTrue(((TextView) group.findViewById(android.R.id.text2)).getText().toString().contains(AppUtils.formatCurrency(34.0)));
    }

    @Test
    public void dailyChartFromTheDrawerTotalsTheMonthsSales() {
        MainActivity main = AppStart.start();
        // A first run already saves a sample sale, so the month's sum is taken before and after;
        // the difference must be this sale's 34.00.
        double before = monthTotal(fromDrawer(main, ListViewMultiChartActivity.class));
        OrdersTabTest.saleForAna(main);
        double after = monthTotal(fromDrawer(main, ListViewMultiChartActivity.class));
        assertEquals(34.0, after - before, 0.001);
    }

    @Test
    public void theStartTabsMonthsSalesCardOpensTheChartWithTodaysSales() {
        MainActivity main = AppStart.start();
        OrdersTabTest.saleForAna(main);
        main.findViewById(R.id.finanView6VendasMesGrafico).findViewById(R.id.btnDetails).performClick();
        HomeVendasMesGraficoActivity screen = AppStart.open(HomeVendasMesGraficoActivity.class, Shadows.shadowOf(main).getNextStartedActivity());
        Wait.until(() -> screen.barChart.getData() != null);
        // Bar x indexes start at 0 for the first day of the month, so day 15 maps to index 14.
        int today = java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_MONTH) - 1;
        assertEquals(34.0, screen.barChart.getData().getDataSetByIndex(0).getEntryForXIndex(today).getVal(), 0.001);
    }

    static double monthTotal(ListViewMultiChartActivity chart) {
        BarChart bars = chart.findViewById(R.id.chartBar);
        // Waits for the chart's data, which the screen fills later, and sums the y values of its
        // first data set.
        Wait.until(() -> bars.getData() != null);
        return bars.getData().getDataSetByIndex(0).getYValueSum();
    }

    @Test
    public void clientMovementFromTheDrawerShowsEachCustomersSales() {
        MainActivity main = AppStart.start();
        OrdersTabTest.saleForAna(main);
        HomeLstMovimClientesActivity screen = fromDrawer(main, HomeLstMovimClientesActivity.class);
        ListView list = screen.findViewById(R.id.lvMovClientes);
        // The list fills asynchronously, so the test polls until the customer's row exists before
        // inflating it.
        Wait.until(() -> Orders.position(list.getAdapter(), "Ana Mercearia") >= 0);
        View row = list.getAdapter().getView(Orders.position(list.getAdapter(), "Ana Mercearia"), null, list);
        assertEquals(AppUtils.formatCurrency(34.0), ((TextView) row.findViewById(R.id.txt_row_empresa_mov_vlr_vendas)).getText().toString());
    }

    @Test
    public void theSalesReportOpensTheSaleDetailWithItsItemsAndTotal() {
        MainActivity main = AppStart.start();
        long id = OrdersTabTest.saleForAna(main);
        HomeLstVendasSinteticoFragment report = fromDrawer(main, HomeLstVendasSinteticoFragment.class);
        ListView list = report.findViewById(R.id.lvVendas);
        // Polls until the report's adapter has a matching Order, then clicks that row so the
        // screen starts the detail activity.
        Wait.until(() -> row(list, id) >= 0);
        int pos = row(list, id);
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        Intent intent = Shadows.shadowOf(report).getNextStartedActivity();
        assertEquals(ActivityVendaDetalhe.class.getName(), intent.getComponent().getClassName());
        ActivityVendaDetalhe detail = AppStart.open(ActivityVendaDetalhe.class, intent);
        TextView items = detail.findViewById(R.id.txt_vendas_qtde_itens);
        // The item count reaching 2 shows that the detail finished loading; the totals are read
        // only after that.
        Wait.until(() -> "2".equals(items.getText().toString()));
        assertEquals(AppUtils.formatCurrency(34.0),
                ((TextView) detail.findViewById(R.id.txt_vendas_totais_vlr_vendas)).getText().toString());
        // cost 4 x 1.00 + 2 x 7.00 = 18.00, profit 16.00
        assertEquals(AppUtils.formatCurrency(18.0),
                ((TextView) detail.findViewById(R.id.txt_vendas_totais_vlr_custos)).getText().toString());
        assertEquals(AppUtils.formatCurrency(16.0),
                ((TextView) detail.findViewById(R.id.txt_vendas_totais_vlr_lucros)).getText().toString());
    }

    /**
     * Returns the first adapter position whose item is an Order matching the given id, or -1 when
     * none does, so callers can poll it.
     */
    static int row(ListView list, long orderId) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (o instanceof Order && ((Order) o).customerId == orderId) return i;
        }
        return -1;
    }

    @Test
    public void theFlexDetailListsThePeriodsOrdersWithTheirPaymentMethod() {
        MainActivity main = AppStart.start();
        OrdersTabActionsTest.twoSales(main);

        HomeLstFlexActivity periods = fromDrawer(main, HomeLstFlexActivity.class);
        // Creating a period goes through the menu's dialog; only the description is typed, and the
        // other fields keep their defaults.
        Shadows.shadowOf(periods).clickMenuItem(R.id.action_criar_flex);
        android.app.AlertDialog form = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) form.findViewById(R.id.txt_flex_ds_flex)).setText("Flex do mês"); // the current month by default
        form.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits for the new period to appear as the list's only entry before opening its detail.
        Wait.until(() -> periods.flexAdapter.getCount() == 1);
        periods.listView.performItemClick(periods.flexAdapter.getView(0, null, periods.listView), 0, 0);
        HomeLstFlexItensActivity detail = AppStart.open(HomeLstFlexItensActivity.class, Shadows.shadowOf(periods).getNextStartedActivity());

        ExpandableListView list = detail.findViewById(R.id.lvFlex);
        Wait.until(() -> list.getExpandableListAdapter() != null);
        ExpandableListAdapter orders = list.getExpandableListAdapter();
        // newest first: the two sales made here, then the sample sale the first run saves
        assertEquals(3, orders.getGroupCount());
        // Only the first two groups, the sales made in this test, are checked in newest-first
        // order; each must show the same payment method.
        String[] customers = {"Bruno Bazar", "Ana Mercearia"};
        for (int g = 0; g < customers.length; g++) {
            View group = orders.getGroupView(g, false, null, list);
            assertEquals(customers[g], ((TextView) group.findViewById(R.id.txt_flex_nome_header)).getText().toString());
            assertEquals("Dinheiro", ((TextView) group.findViewById(R.id.txt_flex_forma_cob_group)).getText().toString());
        }
    }
}
