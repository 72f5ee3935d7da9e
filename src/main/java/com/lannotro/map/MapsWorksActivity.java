/*
 * Shows client companies as map markers, lets the user filter them by days since their latest
 * order, and builds client lists or a navigation route from the markers on screen. onCreate fills
 * clients, either from an ID list extra or from the current profile's active companies, and then
 * requests the map. onMapReady creates one marker and one MarkerInfo per located client, keyed by
 * company ID. distanceListener later rewrites marker visibility and icons from those MarkerInfo
 * entries. The device position arrives through a local broadcast that is registered in onResume
 * and unregistered in onPause, and onPause also sends a stop action to the location service.
 */
package com.lannotro.map;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.common.CommonUtils;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.RuntimeRemoteException;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.android.gms.tasks.Task;
import com.lannotro.services.OneTimeLocationService;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.drawer.HomeLstRotasActivity;
import com.lannotro.vendas.global.R;

import app.ui.AppHelpers;
import app.maps.ui.CheckedFilterListener;
import app.maps.ui.CreateRouteClick;
import app.maps.ui.MapCallbacks;
import app.maps.ui.SeekBarDaysListener;
import app.maps.ui.WorksLocationResolver;
import app.maps.ui.WorksLocationSettingsListener2;
import app.sales.db.Company2;
import app.sales.db.DatabaseHelper;
import app.sales.db.Order2;
import app.report.CreditRepository;
import app.dialogs.ListDialog;
import app.dialogs.Refreshable;
import app.util.AppUtils;
import app.util.AppUtils2;


import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executor;

public class MapsWorksActivity extends AppCompatActivity implements
        OnMapReadyCallback {

    public static final String TAG = MapsWorksActivity.class.getSimpleName();

    public GoogleMap googleMap;
    public BitmapDescriptor unselectedIcon;
    public BitmapDescriptor selectedIcon;
    public boolean showCurrentPosition;
    /**
     * Filled only in onMapReady, so getVisibleClients and the navigation menu action both need the
     * map to be ready before they run.
     */
    public Map<Long, Marker> markersByClientId = new LinkedHashMap<Long, Marker>();
    /**
     * Every company placed here by onCreate has passed hasLocation, so each one gets a marker and
     * a MarkerInfo in onMapReady. The LinkedHashMap keeps the load order, and that order decides
     * which client is first and how the route is ordered.
     */
    public Map<Long, Company2> clients = new LinkedHashMap<Long, Company2>();
    public Map<Long, MarkerInfo> infoByClientId = new LinkedHashMap<Long, MarkerInfo>();
    public Marker currentLocationMarker;

    /**
     * Per-client filter state. daysSinceSale stays 0 when the client has no recent order, so such
     * a client passes every filter threshold. visible is written by distanceListener.
     */
    public class MarkerInfo {
        public Marker marker;
        public boolean visible;
        public int daysSinceSale;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        this.googleMap = googleMap;

        // The numbers are hue angles in degrees for the default marker.
        unselectedIcon = BitmapDescriptorFactory.defaultMarker(30f);
        BitmapDescriptorFactory.defaultMarker(210f);
        selectedIcon = BitmapDescriptorFactory.defaultMarker(120f);

        // Iterates over a copy of the values, so the loop follows insertion order.
        ArrayList<Company2> clientsList = new ArrayList<Company2>(
                clients.values());
        CreditRepository helper = new CreditRepository(this);
        for (Company2 client : clientsList) {
            if (!client.hasLocation()) {
                continue;
            }
            LatLng latLng = new LatLng(client.gpsLat, client.gpsLng);
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(latLng);
            // Every marker starts with selectedIcon. The filter swaps icons only after the user
            // changes it.
            markerOptions.icon(selectedIcon);
            Marker marker = this.googleMap.addMarker(markerOptions);

            String title = client.displayNameTrade();
            marker.setTitle(title);
            Long companyId = client.companyId;
            marker.setTag(companyId);
            markersByClientId.put(client.companyId, marker);

            MarkerInfo info = new MarkerInfo();
            info.marker = marker;
            // Only the first returned order is used. For example, an order dated 20 days ago gives
            // daysSinceSale = 20.
            ArrayList<Order2> orders = (ArrayList) helper.findRecentOrders(client.companyId, 1);
            if (orders.size() > 0) {
                long diff = AppUtils2.daysBetween(orders.get(0).orderDate.date, new Date());
                info.daysSinceSale = (int) diff;
            }
            infoByClientId.put(client.companyId, info);
        }
        // Se houver algum cliente, posiciona na tela no primeiro cliente
        if (clientsList.size() > 0) {
            Company2 client = clientsList.get(0);
            LatLng latLng = new LatLng(client.gpsLat, client.gpsLng);
            Preconditions.checkNotNull(latLng, "location must not be null.");
            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, 4, 25, 0));
            this.googleMap.moveCamera(cameraUpdate);
        }

        this.googleMap.setOnMarkerClickListener(new MarkerClickListener(this));

        if (showCurrentPosition) {
            enableGps();
        } else {
            // If the current position is not shown, the camera zooms in to 15.5 on the first
            // marker. If GPS is enabled, the locationReceiver moves the camera later instead.
            if (markersByClientId.size() > 0) {
                Marker marker = markersByClientId.values().iterator().next();
                double latitude = marker.getPosition().latitude;
                double longitude = marker.getPosition().longitude;
                LatLng currentLatlng = new LatLng(latitude, longitude);

                Preconditions.checkNotNull(currentLatlng, "location must not be null.");
                CameraUpdate cameraPosition = CameraUpdateFactory.newCameraPosition(new CameraPosition(currentLatlng, 15.5f, 25, 0));
                this.googleMap.moveCamera(cameraPosition);
            }
        }
    }

    public View filterPanel;
    /**
     * Called with a filter step, or with -1. For -1, each marker is shown when its stored visible
     * flag is false or when force is set, and nothing is recomputed.
     */
    public MapCallbacks distanceListener = new MapCallbacks() {

        public int lastDistance;

        public void onDistanceChanged(int distance, boolean force) {

            lastDistance = distance;

            for (MarkerInfo info : infoByClientId.values()) {

                if (distance == -1) {

                    boolean visible = !info.visible || force;

                    Marker marker = info.marker;

                    marker.setVisible(visible);

                    continue;
                }
                // Cada passo do filtro corresponde a 15 dias desde a última venda
                info.visible = (info.daysSinceSale <= (distance == 0 ? 1
                        : distance) * 15);
                boolean visible = info.visible;

                Marker marker = info.marker;

                // The marker is shown when the client fails the threshold or when force is set.
                // The icon below marks whether it passed.
                marker.setVisible(!visible || force);

                Marker marker2 = info.marker;
                BitmapDescriptor icon = info.visible ? selectedIcon
                        : unselectedIcon;
                if (icon == null) {
                    marker2.setIcon(null);
                } else {
                    BitmapDescriptor wrapper = icon;
                    marker2.setIcon(wrapper);
                }
            }
        }
    };

    /**
     * The same array is used for the rationale prompt and for the request with code 199.
     */
    public String[] locationPermissions = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    /**
     * Does nothing if no LocationManager is available. When the GPS provider is off, it asks the
     * settings client whether a high-accuracy request can be met, and both listeners run on the
     * main thread. When GPS is already on, the location service starts at once.
     */
    public void enableGps() {
        Log.i(TAG, "ativarGps");

        // Verifica se GPS está ligado

        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        if (locationManager == null) {
            return;
        }
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

            Log.i(TAG, "showEnableLocationSetting");

            // A single high-accuracy request is the only requirement passed to the settings check.
            LocationRequest locationRequest = new LocationRequest();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

            ArrayList<LocationRequest> locationRequests = new ArrayList<LocationRequest>();
            locationRequests.add(locationRequest);
            SettingsClient settingsClient = new SettingsClient(this);
            LocationSettingsRequest locationSettingsRequest = new LocationSettingsRequest(locationRequests, false, false, null);
            Task<LocationSettingsResponse> task = settingsClient.checkLocationSettings(locationSettingsRequest);

            WorksLocationSettingsListener2 successListener = new WorksLocationSettingsListener2(this);
            Task<LocationSettingsResponse> completableTask = task;
            Executor executor = TaskExecutors.MAIN_THREAD;
            completableTask.addOnSuccessListener(executor, successListener);
            completableTask.addOnCompleteListener(executor, new WorksLocationResolver(this));

        } else {

            startLocationService();
        }
    }

    /**
     * Retorna a lista dos clientes no mapa exibidos na tela
     */
    public List<Company2> getVisibleClients() {
        ArrayList<Company2> clients = new ArrayList<Company2>();

        Projection projection;
        GoogleMap googleMap = MapsWorksActivity.this.googleMap;
        projection = googleMap.getProjection();
        VisibleRegion visibleRegion;

        visibleRegion = projection.getVisibleRegion();

        LatLngBounds latlngs = visibleRegion.latLngBounds;

        for (Company2 client : this.clients.values()) {
            Marker marker = markersByClientId.get(client.companyId);

            boolean visible;

            visible = marker.isVisible();

            if (!visible) {
                continue;
            }

            LatLng latlng = marker.getPosition();
            if (latlngs.contains(latlng)) {
                clients.add(client);
            }
        }

        return clients;
    }

    /**
     * From API 26 (O) onward the service is started through startForegroundService; older versions
     * use startService.
     */
    public void startLocationService() {
        Intent intent = new Intent("actionStart", null, this, OneTimeLocationService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 with RESULT_OK is the only result that starts the location service here.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            startLocationService();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_maps_work);

        // With no extras, clients stays empty and showCurrentPosition stays false, so the map
        // opens with no markers.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("TITULO")) {
                this.setTitle(extras.getString("TITULO", ""));
            }
            if (extras.containsKey("SHOW_CURRENT_POSITION")) {
                showCurrentPosition = extras.getBoolean("SHOW_CURRENT_POSITION");
            }
            // Each ID string is parsed as a long, so a non-numeric entry throws
            // NumberFormatException. Repeated IDs collapse into one map entry, and companies that
            // are missing or have no location are dropped.
            if (extras.containsKey("LISTA_IDS")) {
                ArrayList<String> clientIds = new ArrayList<String>();
                clientIds.addAll(extras.getStringArrayList("LISTA_IDS"));
                Map<Long, Company2> clients = new LinkedHashMap<Long, Company2>();
                DatabaseHelper helper = DatabaseHelper.getInstance(this);
                for (String id : clientIds) {
                    Company2 client = helper.getEmpresa(Long.parseLong(id));
                    if (client != null && client.hasLocation()) {
                        clients.put(client.companyId, client);
                    }
                }
                this.clients = clients;
            } else {
                DatabaseHelper helper = DatabaseHelper.getInstance(this);
                Map<Long, Company2> clients = new LinkedHashMap<Long, Company2>();
                // Loading all companies requires a profile. A profile ID of zero or less throws
                // AssertionError.
                if (helper.profileId <= 0L) {
                    throw new AssertionError("Nenhum perfil definido para a empresa.");
                }
                // Selects companies of the current profile whose ativo flag is anything other than
                // 'N'. ifnull turns a null flag into an empty string, so companies with no flag
                // are kept.
                Cursor cursor = helper.getReadableDatabase()
                        .query("empresas", new String[]{"idempresa"}, "idperfil=? and ifnull(ativo, '') <> 'N'",
                                new String[]{String.valueOf(helper.profileId)}, null, null, null, null);
                ArrayList<Company2> companies = new ArrayList<Company2>(cursor.getCount());
                if (cursor.moveToFirst()) {
                    do {
                        // Records that readRecord returns as null are skipped.
                        Company2 company = AppHelpers.readRecord(cursor, "idempresa", helper);
                        if (company != null) {
                            companies.add(company);
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
                for (Company2 client : companies) {
                    if (!client.hasLocation()) {
                        continue;
                    }
                    clients.put(client.companyId, client);
                }
                this.clients = clients;
            }
        }

        // Requested after clients is filled, so onMapReady finds the loaded companies.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        View content = findViewById(android.R.id.content);
        View rootView = content.getRootView();

        filterPanel = rootView.findViewById(R.id.ll_dias_sem_vendas);
        TextView txtDiasUltimaVenda = (TextView) rootView
                .findViewById(R.id.txt_dias_ult_venda);
        CheckBox chkDias = (CheckBox) rootView
                .findViewById(R.id.chk_dias_sem_vendas_ocultar);

        chkDias.setOnCheckedChangeListener(new CheckedFilterListener(this, chkDias));

        SeekBar seekDias = (SeekBar) rootView
                .findViewById(R.id.seek_dias_sem_vendas);
        // The seek bar range of 0 to 100 is the filter step that is multiplied by 15 days.
        seekDias.setMax(100);
        seekDias.setOnSeekBarChangeListener(new SeekBarDaysListener(this, chkDias, txtDiasUltimaVenda));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_maps_work, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_visualizar_rotas:
                startActivity(new Intent(this, HomeLstRotasActivity.class));
                return true;

            // Asks for confirmation first. CreateRouteClick does the work only when the user
            // confirms.
            case R.id.action_criar_rota:

                new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.criar_rota))
                        .setMessage(
                                getString(R.string.deseja_criar_a_rota_para_as_local_da_tela))
                        .setPositiveButton(android.R.string.ok,
                                new CreateRouteClick(MapsWorksActivity.this))
                        .setNegativeButton(android.R.string.cancel, null).show();

                return true;

            case R.id.action_filter:

                // Switches the filter panel between VISIBLE and INVISIBLE. INVISIBLE keeps the
                // panel's layout space.
                filterPanel.setVisibility(filterPanel.getVisibility() == View.VISIBLE ? View.INVISIBLE
                        : View.VISIBLE);

                return true;

            case R.id.action_map_ok:

                // Lists the same clients as getVisibleClients, each with a placeholder avatar and
                // the trade name.
                List<Company2> visibleClients = getVisibleClients();
                ArrayList<Map<String, Object>> clientsList2 = new ArrayList<Map<String, Object>>();
                for (Company2 client : visibleClients) {
                    HashMap<String, Object> map = new HashMap<String, Object>(2);
                    map.put("thumbnail", R.drawable.img_avatar_vazio);
                    map.put("name", client.displayNameTrade());
                    clientsList2.add(map);
                }
                ListDialog listDialog = new ListDialog(MapsWorksActivity.this, clientsList2);
                String title = VMApp.resString(R.string.clientes);
                listDialog.builder.setTitle(title);
                listDialog.builder.show();

                return true;
            case R.id.action_navegacao:

                try {
                    // With no clients loaded, the action ends quietly.
                    if (clients.size() == 0) {
                        return true;
                    }

                    LatLngBounds latLngBounds;
                    GoogleMap googleMap = MapsWorksActivity.this.googleMap;
                    Projection projection;
                    projection = googleMap.getProjection();
                    VisibleRegion visibleRegion;
                    visibleRegion = projection.getVisibleRegion();
                    latLngBounds = visibleRegion.latLngBounds;

                    ArrayList<Company2> clientsList = new ArrayList<Company2>(clients.values());
                    ArrayList<Company2> orderedClients = new ArrayList<Company2>();
                    // Unlike getVisibleClients, this check uses only the camera bounds and ignores
                    // whether a marker is hidden by the filter.
                    for (int i = 0; i < clientsList.size(); i++) {
                        Company2 client = clientsList.get(i);
                        Marker marker = markersByClientId.get(client.companyId);
                        LatLng latlng = marker.getPosition();
                        if (latLngBounds.contains(latlng)) {
                            orderedClients.add(client);
                        }
                    }
                    // The current position is put first, under the "my location" label, only when
                    // at least one client is on screen.
                    if (currentLocationMarker != null && orderedClients.size() > 0) {
                        Company2 client = new Company2();
                        client.tradeName = getString(R.string.minha_localizacao);
                        client.gpsLat = currentLocationMarker.getPosition().latitude;
                        client.gpsLng = currentLocationMarker.getPosition().longitude;
                        orderedClients.add(0, client);
                    }
                    if (orderedClients.size() == 0) {
                        Toast.makeText(
                                this,
                                getString(R.string.nao_foi_possivel_finalizar_a_operacao),
                                Toast.LENGTH_LONG).show();
                        return true;
                    }

                    Company2 first = orderedClients.get(0);
                    Company2 last = orderedClients.get(orderedClients.size() - 1);
                    // Builds a directions path of the first point, then every point, then the last
                    // point, so both ends appear twice. Points A and B give /A/A/B/B.
                    String url = "https://www.google.com.br/maps/dir";
                    url += "/";
                    // Locale.US forces a dot as the decimal separator, so the commas only separate
                    // latitude from longitude. %f writes six decimals.
                    url += String.format(Locale.US, "%f,%f", first.gpsLat, first.gpsLng);
                    String link = "";
                    List<Company2> points = new ArrayList<Company2>();
                    for (int i = 0; i < orderedClients.size(); i++) {
                        Company2 client = orderedClients.get(i);
                        points.add(client);
                        link += String.format(Locale.US, "/%f,%f", client.gpsLat, client.gpsLng);
                    }
                    url += link;
                    url += "/";
                    url += String.format(Locale.US, "%f,%f", last.gpsLat, last.gpsLng);

                    Intent mapIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    // Pinned to the maps app package. If that app is missing, startActivity throws
                    // ActivityNotFoundException, which is caught below and shown as a toast.
                    mapIntent.setPackage("com.google.android.apps.maps");
                    startActivity(mapIntent);
                    return true;

                } catch (ActivityNotFoundException anfe) {
                    Toast.makeText(this, R.string.google_map_nao_instalado_no_aparelho, Toast.LENGTH_LONG).show();
                }

                return true;

        }

        return false;
    }

    /**
     * Pairs with the registration in onResume, so position updates are handled only while the
     * activity is in the foreground. It also sends a stop action to the service.
     */
    @Override
    public void onPause() {
        Log.i(TAG, "onPause");

        LocalBroadcastManager.getInstance(this).unregisterReceiver(locationReceiver);

        Intent intent = new Intent("actionStop", null, this, OneTimeLocationService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
        super.onPause();
    }

    /**
     * Verifica as permissões de localização e ativa o GPS.
     */
    public void queryPermission(View view) {
        Log.i(TAG, "startLocationUpdates");

        final Activity activity = this;

        // Request permissions
        if (CommonUtils.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION)) {
            enableGps();
        } else {
            // The rationale callback requests the permissions with code 199, which
            // onRequestPermissionsResult checks.
            AppUtils2.requestPermissionsWithRationale(this,
                    locationPermissions, new Refreshable() {

                        @Override
                        public void refresh() {
                            ActivityCompat.requestPermissions(
                                    activity,
                                    locationPermissions,
                                    199);

                        }
                    });
        }
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {

        if (requestCode == 199) {
            // Received permission result for location permission.

            // Check if the only required permission has been granted
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG, "onRequestPermissionsResult OK");

                queryPermission(null);

            } else {

                AppUtils.showMessage(
                        this,
                        VMApp.resString(
                                R.string.o_app_nao_tem_permissao_para_acessar_o_gps_favor_conceda_as_permissoes_para_continuar));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(locationReceiver, new IntentFilter("com.lannotro.vendas.CHANGE_LOCALIZACAO"));
    }

    // Pega a posicao GPS atualizada

    public final BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            double lat = intent.getDoubleExtra("LAT", 0.0);
            double lng = intent.getDoubleExtra("LONG", 0.0);

            // Removes the previous position marker, so at most one current-location marker exists.
            if (currentLocationMarker != null) {

                Marker marker = currentLocationMarker;

                marker.remove();

            }


            LatLng latLng = new LatLng(lat, lng);
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(latLng);
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.img_pin_down));
            Marker marker = googleMap.addMarker(markerOptions);
            currentLocationMarker = marker;

            Preconditions.checkNotNull(latLng, "location must not be null.");
            // Each update zooms the camera to 15.5 on the new position, which overrides any camera
            // move the user made.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, 15.5f, 25, 0));
            googleMap.moveCamera(cameraUpdate);

        }
    };

}
