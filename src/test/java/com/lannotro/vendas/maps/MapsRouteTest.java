/*
 * Two map flows. In the first, the customers' map builds a route from only the customers that have
 * coordinates. In the second, a customer's map opened without a position gets the device's
 * location from OneTimeLocationService and saves it to the customer. customer and customerList
 * prepare data and open the list, while started and row pick out the wanted intent and list row.
 * The location flow grants the fine and coarse permissions and enables the GPS provider before the
 * service is built, then injects a fix with simulateLocation and idles the main looper so the fix
 * reaches the map.
 */
package com.lannotro.vendas.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.TextView;

import com.lannotro.map.MapsActivity;
import com.lannotro.map.MapsWorksActivity;
import com.lannotro.services.OneTimeLocationService;
import com.lannotro.vendas.drawer.HomeLstEmpresasActivity;
import com.lannotro.vendas.drawer.HomeLstRotasItensActivity;
import com.lannotro.vendas.drawer.MainActivity;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.testing.AppStart;
import com.lannotro.vendas.testing.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;


import app.sales.db.Activity2;
import app.sales.db.Company2;
import app.sales.db.DatabaseHelper;

/** A route made from the customers on the map, and the device's position from the location service. */
@RunWith(RobolectricTestRunner.class)
public class MapsRouteTest {

    /**
     * Saves a customer and stores coordinates only when lat is nonzero, so 0, 0 leaves it without
     * a position. It returns the record read back from the database.
     */
    private static Company2 customer(Activity context, String name, double lat, double lng) {
        DatabaseHelper db = DatabaseHelper.getInstance(context);
        Company2 c = new Company2();
        c.name = name;
        db.saveCompany(c);
        if (lat != 0) db.updateEmpresaGps(c.companyId, lat, lng);
        return db.getEmpresa(c.companyId);
    }

    private static HomeLstEmpresasActivity customerList(MainActivity main) {
        // The drawer entry key is the list screen's simple class name.
        return AppStart.open(HomeLstEmpresasActivity.class,
                AppStart.tapDrawerEntry(main, HomeLstEmpresasActivity.class.getSimpleName()));
    }

    @Test
    public void aRouteIsCreatedFromTheCustomersOnTheMap() throws Exception {
        MainActivity main = AppStart.start();
        Company2 located = customer(main, "Mercado Norte", -23.50, -46.60);
        customer(main, "Mercado Sem Endereço", 0, 0);
        HomeLstEmpresasActivity list = customerList(main);
        shadowOf(list).clickMenuItem(R.id.action_ver_mapa);
        MapsWorksActivity works = AppStart.open(MapsWorksActivity.class, shadowOf(list).getNextStartedActivity());

        // Creating a route asks for confirmation and then offers to view the route. Each dialog's
        // positive button is pressed and the looper idled so that the next dialog is posted.
        shadowOf(works).clickMenuItem(R.id.action_criar_rota);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // "visualizar rota"
        ShadowLooper.idleMainLooper();
        // started skips any other queued screens to reach the route items screen.
        HomeLstRotasItensActivity route = AppStart.open(HomeLstRotasItensActivity.class, started(works, HomeLstRotasItensActivity.class));
        // Only the located customer becomes a stop, so exactly one row is expected, carrying that
        // customer's id and latitude -23.50.
        Wait.until(() -> route.adapter.getCount() == 1);
        Activity2 stop = route.adapter.getItem(0);
        assertEquals(located.companyId, stop.companyId);
        assertEquals(-23.50, stop.latitude, 1e-6);
    }

    @Test
    public void theLocationServiceGivesTheMapTheDevicesPosition() throws Exception {
        MainActivity main = AppStart.start();
        Company2 client = customer(main, "Padaria Central", 0, 0);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager gps = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is enabled on the shadow manager that the simulated fix below is sent
        // through.
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        // customer list → history → map of a customer without a position: the map asks for the device's
        HomeLstEmpresasActivity list = customerList(main);
        Wait.until(() -> row(list.listView, "Padaria Central") != null);
        // The badge in the customer's row opens the history dialog, whose name field loads after
        // it appears, hence the wait.
        row(list.listView, "Padaria Central").findViewById(R.id.img_badge_cliente).performClick();
        Dialog hist = ShadowDialog.getLatestDialog();
        Wait.until(() -> ((TextView) hist.findViewById(R.id.txt_row_empresa_mov_nome)).getText().toString().contains("Padaria Central"));
        hist.findViewById(R.id.btn_emp_mapa).performClick();
        MapsActivity maps = AppStart.open(MapsActivity.class, shadowOf(list).getNextStartedActivity());
        // For a customer with no position, opening the map starts the location service, which is
        // the next service the map started.
        Intent start = shadowOf(maps).getNextStartedService();
        assertEquals(OneTimeLocationService.class.getName(), start.getComponent().getClassName());

        // startCommand(0, 1) runs the service's start path with flags 0 and start id 1, before any
        // fix exists.
        OneTimeLocationService service = Robolectric.buildService(OneTimeLocationService.class, start).create().startCommand(0, 1).get();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-22.9068);
        here.setLongitude(-43.1729);
        // The fix at -22.9068, -43.1729 goes through the shadow manager; idling the main looper
        // lets it reach the map as its single marker.
        shadowOf(gps).simulateLocation(here);
        ShadowLooper.idleMainLooper();
        assertEquals(1, maps.map.getMarkers().size());

        // Confirming the map saves the marker's position as the customer's gpsLat and gpsLng, read
        // back from the database below.
        shadowOf(maps).clickMenuItem(R.id.action_map_ok);
        Company2 saved = DatabaseHelper.getInstance(main).getEmpresa(client.companyId);
        assertEquals(-22.9068, saved.gpsLat, 1e-6);
        assertEquals(-43.1729, saved.gpsLng, 1e-6);
        // _locationSent confirms the service handed the fix on.
        assertTrue(service._locationSent);
    }

    /** The screen of type {@code type} that {@code from} asked to open (the first run's intro may also be queued). */
    private static Intent started(Activity from, Class<?> type) {
        // Drains the recorded started activities in order and returns the first one of the given
        // type. Intents before it are discarded.
        for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (type.getName().equals(next.getComponent().getClassName())) return next;
        }
        throw new AssertionError("did not open " + type.getSimpleName());
    }

    private static android.view.View row(ListView list, String name) {
        // Builds each row through getView with a null convertView and compares the name text. It
        // returns null while the adapter is unset or no row matches, which lets callers wait on
        // it.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            if (name.equals(((TextView) row.findViewById(R.id.txt_row_empresa_nome)).getText().toString())) return row;
        }
        return null;
    }

}
