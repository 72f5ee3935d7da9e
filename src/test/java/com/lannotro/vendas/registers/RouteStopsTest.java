/*
 * Covers route stops taken from the customer register. Four customers are saved as the register
 * saves them, a route is created from the drawer and opened on its stops screen, and all four are
 * ticked in the selection dialog. Stops are counted in the rotas_itens table by route id, and also
 * in the screen's adapter. One case deletes a stop through the row's bottom sheet. The other logs
 * out to fall back to the free licence and expects only three stops, the free-version offer as the
 * dialog message, and the same refusal for a stop typed by hand.
 */
package com.lannotro.vendas.registers;

import static com.lannotro.vendas.registers.Screen.*;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.ListView;

import com.lannotro.registro.Login2Activity;
import com.lannotro.vendas.drawer.HomeLstRotasActivity;
import com.lannotro.vendas.drawer.HomeLstRotasItensActivity;
import com.lannotro.vendas.drawer.MainActivity;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.testing.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.sales.db.Company2;
import app.sales.db.DatabaseHelper;
import app.util.AppUtils;

/** A route's stops picked from the customer register; the free licence keeps three of them. */
@RunWith(RobolectricTestRunner.class)
public class RouteStopsTest {

    /**
     * Compared with assertEquals against the latest dialog's message, so it must match that text
     * exactly.
     */
    private static final String FREE_OFFER =
            "Esta opção não está disponível na versão gratuita. Adquira a licença PRO para usar todas as funções do app.";

    /** Four customers as the customer register saves them. */
    private static void fourCustomers() {
        DatabaseHelper db = DatabaseHelper.getInstanceFromApp();
        for (String name : new String[]{"Parada Alfa", "Parada Beta", "Parada Gama", "Parada Delta"}) {
            Company2 c = new Company2();
            c.name = name;
            c.typeEmployer = "S";
            // The reference is asked of the database for each customer just before its save,
            // passing the active profile's agency flag.
            c.reference = db.peekCompanyCode(AppUtils.getActiveProfile().hasAgency());
            db.save(c);
        }
    }

    /** A new route from the drawer's route list, opened on its stops. */
    private static HomeLstRotasItensActivity newRoute(MainActivity main) {
        Class<HomeLstRotasActivity> type = HomeLstRotasActivity.class;
        HomeLstRotasActivity routes = AppStart.open(type, AppStart.tapDrawerEntry(main, type.getSimpleName()));
        menu(routes, R.id.action_criar_rota);
        type(dialog(), R.id.txt_rota_ds_rota, "Zona norte");
        ok();
        // The route list reloads after the dialog is confirmed, so the new row must show before
        // rowWith can find it.
        waitFor(() -> routes.adapter.getCount() > 0);
        tapRow(routes.listView, rowWith(routes.listView, R.id.txt_row_ds_rota, "Zona norte"));
        // next skips any other screen queued since the start and opens the stops screen that the
        // row tap asked for.
        return next(routes, HomeLstRotasItensActivity.class);
    }

    /** "Include from the customer register", the four customers ticked, then confirm. */
    private static void includeFourCustomers(HomeLstRotasItensActivity stops) {
        menu(stops, R.id.action_criar_rota_item);
        // Entry 1 is the include-from-register choice; the free-licence case uses entry 0 for a
        // stop typed by hand.
        choose(1);
        Dialog pick = dialog();
        ((android.widget.EditText) pick.findViewById(R.id.txt_busca_empresa)).setText("Parada");
        ListView rows = pick.findViewById(R.id.lvSelecionaEmpresas);
        waitFor(() -> rows.getAdapter().getCount() == 4);
        // Rows are tapped by position, which covers every customer because the search leaves
        // exactly the four of them.
        for (int i = 0; i < 4; i++) tapRow(rows, i);
        pick.findViewById(R.id.fabCofirmar).performClick();
        // Runs the main queue so that work posted by the confirm has happened before the stops are
        // counted.
        idle();
    }

    private static int stops(HomeLstRotasItensActivity stops) {
        // Counts saved rows rather than adapter rows, so the check does not depend on the list
        // having refreshed.
        return count("rotas_itens where idrota=?", stops.routeId);
    }

    @Test
    public void theTrialTakesEveryPickedCustomerAsAStopAndOneIsRemoved() {
        MainActivity main = AppStart.start();
        fourCustomers();
        HomeLstRotasItensActivity stops = newRoute(main);
        includeFourCustomers(stops);
        assertEquals(4, stops(stops));
        assertEquals(4, stops.adapter.getCount());

        // Tapping a row opens the stop's sheet; its delete button raises a confirmation that ok()
        // accepts, taking the count from 4 to 3.
        tapRow(stops.listView, 0);
        stops.sheet.getView().findViewById(R.id.btn_navegar_excluir).performClick();
        idle();
        ok();
        assertEquals(3, stops(stops));
    }

    @Test
    public void theFreeLicenceRefusesTheFourthStop() {
        MainActivity main = AppStart.start();
        fourCustomers();
        Login2Activity.logout(); // leaving the online account leaves the free licence
        HomeLstRotasItensActivity stops = newRoute(main);
        includeFourCustomers(stops);
        // The fourth tick is refused: three stops are saved, and the latest dialog shows the
        // offer.
        assertEquals(3, stops(stops));
        assertEquals(FREE_OFFER, message());

        // a loose stop is refused as well once three are there
        menu(stops, R.id.action_criar_rota_item);
        // Entry 0 asks for a stop typed by hand, named in the dialog's title field.
        choose(0);
        type(dialog(), R.id.edt_tit_item_dialog, "Banco");
        ok();
        assertEquals(3, stops(stops));
        assertEquals(FREE_OFFER, message());
    }
}
