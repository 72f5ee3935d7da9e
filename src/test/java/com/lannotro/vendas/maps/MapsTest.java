/*
 * Covers two map screens. MapsActivity, reached from a customer's history, searches an address
 * through the Geocoder and saves the picked pin as the customer's coordinates. MapsWorksActivity
 * shows one marker per customer that has coordinates and opens that customer's history when its
 * marker is tapped. The GeocoderAnswers shadow is registered for the whole class, and a test sets
 * its found list before searching. Helper methods create customers, open the customer list from
 * the drawer, find a list row by name and read the name shown in the history dialog.
 */
package com.lannotro.vendas.maps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.lannotro.map.MapsActivity;
import com.lannotro.map.MapsWorksActivity;
import com.lannotro.vendas.drawer.HomeLstEmpresasActivity;
import com.lannotro.vendas.drawer.MainActivity;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.testing.AppStart;
import com.lannotro.vendas.testing.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.sales.db.Company2;
import app.sales.db.DatabaseHelper;

/** The maps: a customer's position picked on the map and saved, and the customers' map with its markers. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapsTest.GeocoderAnswers.class)
public class MapsTest {

    /**
     * Stand-in for the Geocoder's look-up service (a host): the blocking address search answers
     * with the addresses the test gives it.
     */
    @Implements(Geocoder.class)
    public static class GeocoderAnswers {
        /**
         * Static, so it is shared across tests. A test has to assign it before searching; the
         * default empty list answers every search with no address.
         */
        static List<Address> found = Collections.emptyList();

        @Implementation
        protected List<Address> getFromLocationName(String locationName, int maxResults) {
            // Returns at most maxResults addresses: with one address and maxResults 5, subList(0,
            // 1) yields that single address.
            return found.subList(0, Math.min(maxResults, found.size()));
        }
    }

    private static Company2 customer(Activity context, String name, double lat, double lng) {
        DatabaseHelper db = DatabaseHelper.getInstance(context);
        Company2 c = new Company2();
        c.name = name;
        db.saveCompany(c);
        // Coordinates are stored only when lat is nonzero, so 0, 0 gives a customer without a
        // position. The record is read back so its fields show what was saved.
        if (lat != 0) db.updateEmpresaGps(c.companyId, lat, lng);
        return db.getEmpresa(c.companyId);
    }

    private static HomeLstEmpresasActivity customerList(MainActivity main) {
        // The drawer entry key is the list screen's simple class name.
        return AppStart.open(HomeLstEmpresasActivity.class,
                AppStart.tapDrawerEntry(main, HomeLstEmpresasActivity.class.getSimpleName()));
    }

    @Test
    public void aCustomersPositionIsFoundByAddressAndSaved() throws Exception {
        MainActivity main = AppStart.start();
        Company2 client = customer(main, "Padaria Central", 0, 0);
        Address found = new Address(new Locale("pt", "BR"));
        found.setAddressLine(0, "Av. Paulista, 1000");
        found.setLocality("São Paulo");
        found.setAdminArea("SP");
        found.setLatitude(-23.5650);
        found.setLongitude(-46.6520);
        // From here on, any address search answers with this one result at -23.5650, -46.6520.
        GeocoderAnswers.found = Collections.singletonList(found);

        // customer list → the customer's history → its map button
        HomeLstEmpresasActivity list = customerList(main);
        Wait.until(() -> row(list.listView, "Padaria Central") != null);
        row(list.listView, "Padaria Central").findViewById(R.id.img_badge_cliente).performClick();
        Dialog hist = ShadowDialog.getLatestDialog();
        // The history dialog fills its name field after it appears, so the test waits for the
        // customer's name before pressing its map button.
        Wait.until(() -> histName(hist).contains("Padaria Central"));
        hist.findViewById(R.id.btn_emp_mapa).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        MapsActivity maps = AppStart.open(MapsActivity.class, intent);

        // search the address, tap the result: the camera moves there and a pin drops
        shadowOf(maps).clickMenuItem(R.id.action_buscar_endereco);
        AlertDialog search = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) search.findViewById(R.id.search_address)).setText("Av. Paulista 1000");
        // The search fills the addlist list from the Geocoder after the click, so the wait covers
        // results that arrive later.
        search.findViewById(R.id.search_button).performClick();
        ListView results = search.findViewById(R.id.addlist);
        Wait.until(() -> results.getAdapter() != null && results.getAdapter().getCount() == 1);
        // Tapping the single result moves the camera and drops one pin, which is counted after
        // idling the main looper.
        results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(1, maps.map.getMarkers().size());

        // Confirming sets RESULT_OK and writes the pin's position to the customer, read back below
        // as -23.5650 and -46.6520.
        shadowOf(maps).clickMenuItem(R.id.action_map_ok);
        assertEquals(Activity.RESULT_OK, shadowOf(maps).getResultCode());
        Company2 saved = DatabaseHelper.getInstance(main).getEmpresa(client.companyId);
        assertEquals(-23.5650, saved.gpsLat, 1e-6);
        assertEquals(-46.6520, saved.gpsLng, 1e-6);
    }

    @Test
    public void theCustomersMapShowsTheLocatedCustomersAndAMarkerOpensTheHistory() throws Exception {
        MainActivity main = AppStart.start();
        Company2 located = customer(main, "Mercado Norte", -23.50, -46.60);
        customer(main, "Mercado Sem Endereço", 0, 0);

        HomeLstEmpresasActivity list = customerList(main);
        shadowOf(list).clickMenuItem(R.id.action_ver_mapa);
        MapsWorksActivity works = AppStart.open(MapsWorksActivity.class, shadowOf(list).getNextStartedActivity());

        // Only the customer saved with coordinates gets a marker; the one created with 0, 0 has
        // none.
        assertEquals(1, works.googleMap.getMarkers().size());
        Marker marker = works.googleMap.getMarkers().get(0);
        // The marker's tag holds the customer id as a Long, which ties a tap back to its customer.
        assertEquals(located.companyId, ((Long) marker.getTag()).longValue());
        assertEquals(-23.50, marker.getPosition().latitude, 1e-6);

        // A marker tap opens the history dialog for that customer, recognised by its name once
        // loaded.
        works.googleMap.performMarkerClick(marker);
        ShadowLooper.idleMainLooper();
        Dialog hist = ShadowDialog.getLatestDialog();
        Wait.until(() -> histName(hist).contains("Mercado Norte"));
    }

    /** The list row that shows the customer {@code name}. */
    private static android.view.View row(ListView list, String name) {
        // Builds each row through getView with a null convertView and compares the name text. It
        // returns null while the adapter is unset or no row matches, so callers can wait on it.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            if (name.equals(((TextView) row.findViewById(R.id.txt_row_empresa_nome)).getText().toString())) return row;
        }
        return null;
    }

    /** The customer name the history dialog shows once it has loaded. */
    private static String histName(Dialog shown) {
        // Reads the text of the history dialog's name field, which stays without the customer's
        // name until the history has loaded.
        return ((TextView) shown.findViewById(R.id.txt_row_empresa_mov_nome)).getText().toString();
    }

}
