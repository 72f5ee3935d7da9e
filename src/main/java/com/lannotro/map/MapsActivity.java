/*
 * Lets the user pick a point on a map and returns it to the caller as an activity result. onCreate
 * reads the starting record id, address, coordinates, list position and save flag from the intent
 * extras, then requests the map. onMapReady centers either on the given coordinates or on a fixed
 * default, and in the default case starts the permission and GPS checks. Positions from the
 * starting extras and from the location service's local broadcast both go through goTo, which
 * replaces selectedLocation. The broadcast receiver is registered in onResume and removed in
 * onPause, where the service is also told to stop.
 */
package com.lannotro.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.common.CommonUtils;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.lannotro.services.OneTimeLocationService;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.sales.db.DatabaseHelper;
import app.dialogs.Refreshable;
import app.util.AppUtils;
import app.util.AppUtils2;
import app.maps.ui.AddressItemClick;
import app.maps.ui.AddressSearchClick;
import app.maps.ui.MapsLocationResolver;
import app.maps.ui.WorksLocationSettingsListener;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * An activity that displays a Google map to pick a particular location.
 */
public class MapsActivity extends AppCompatActivity implements OnMapReadyCallback {


    public static final String TAG = MapsActivity.class.getSimpleName();
    /**
     * Stays null until onMapReady runs; goTo and the map-type menu items dereference it.
     */
    public GoogleMap map;
    /** The pin dropped where the camera stopped (CameraIdleListener); removed while the camera moves. */
    public Marker marker;
    public View pinView;
    /** Shown while the camera moves (CameraMoveListener), hidden when it stops. */
    public View movingIndicator;
    public View progressBar;
    /**
     * Prefilled into the address search dialog; it is empty unless the ENDERECO extra was passed.
     */
    public String address = "";
    /**
     * Starting coordinates from the extras; they stay 0 when absent, and onMapReady treats a zero
     * in either one as no start point.
     */
    public double gpsLat, gpsLng;
    /**
     * Passed through unchanged: read from the ID extra, echoed back in the OK result and used as
     * the record key when saving.
     */
    public long recordId;
    /**
     * Read from the POS extra and returned as is in the OK result, so the caller can match the
     * answer to the entry it asked about.
     */
    public int position;
    /**
     * When true, OK also writes the selection to the database record recordId.
     */
    public boolean saveLocation;

    //nosso atributo de seleção
    public SelectedLocation selectedLocation;

    /**
     * Used both for the rationale prompt and for the actual request with code 199;
     * onRequestPermissionsResult checks only index 0, the fine location entry.
     */
    public String[] permissions = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

    /**
     * Metodo chamado sempre a atualizacao via BroadCast
     */
    public final BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as 0.0, so a broadcast without LAT or LONG moves the map to
            // 0,0.
            double latitude = intent.getDoubleExtra("LAT", 0.0);
            double longitude = intent.getDoubleExtra("LONG", 0.0);
            Log.w(TAG, String.format("BroadcastReceiver %f, %f", latitude, longitude));
            // move is true, so every service update recenters the camera and replaces the
            // selection.
            goTo(latitude, longitude, true);
        }
    };

    // region Location Class


    public class SelectedLocation {

        /**
         * goTo replaces the whole object on each new position rather than updating these fields in
         * place.
         */
        public double latitude;
        public double longitude;

    }

    // endregion

    // region Alertas de GPS


    public void startLocationService() {
        // inicia o servico de localizacao
        Intent intent = new Intent("actionStart", null, this, OneTimeLocationService.class);
        // From Android O on, starting a service from this path uses startForegroundService instead
        // of startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }

    /**
     * Starts the location service when request 1 comes back OK.
     */
    @Override
    public void onActivityResult(
            int requestCode, int resultCode, Intent data) {

        // Only request code 1 with RESULT_OK does anything; any other code or a cancel is ignored,
        // so location updates do not start.
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    startLocationService();
                }


        }

    }

    // endregion

    // region Activity override


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_maps);

        pinView = findViewById(R.id.imgLocationPinUp);
        // The same pin image serves as both pinView and movingIndicator, so both fields point to
        // one view.
        movingIndicator = pinView;

        progressBar = findViewById(R.id.progress_bar);

        // Each extra is read only if present, so absent keys keep the field defaults (0, false or
        // the empty address).
        Bundle params = this.getIntent().getExtras();
        if (params != null) {
            if (params.containsKey("TITULO"))
                setTitle(params.getString("TITULO", ""));
            if (params.containsKey("ID"))
                recordId = params.getLong("ID", 0);
            if (params.containsKey("ENDERECO"))
                address = params.getString("ENDERECO", "");
            if (params.containsKey("GPS_LAT"))
                gpsLat = params.getDouble("GPS_LAT", 0);
            if (params.containsKey("GPS_LNG"))
                gpsLng = params.getDouble("GPS_LNG", 0);
            if (params.containsKey("POS"))
                position = params.getInt("POS");
            if (params.containsKey("SALVA_LOCALIZACAO"))
                saveLocation = params.getBoolean("SALVA_LOCALIZACAO");
        }


        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync( this );

    }

    @Override
    public void onPause() {
        Log.i(TAG, "onPause");
        // Paired with the registration in onResume; broadcasts sent while this screen is paused
        // are not received.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(locationReceiver);

        // para o servico de localizacao
        Intent intent = new Intent("actionStop", null, this, OneTimeLocationService.class);
        // The stop is sent as another service start carrying actionStop, so on O and later it also
        // goes through startForegroundService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] perms, int[] grantResults) {
        // 199 is the code that queryPermission passes to requestPermissions.
        if (requestCode == 199) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG, "onRequestPermissionsResult OK");
                // Runs the check again; with the permission now held, it goes on to the GPS
                // provider check.
                queryPermission(null);
            } else {
                // A denial only shows a message; the map stays where it is.
                AppUtils.showMessage(this,
                        VMApp.getResString(R.string.o_app_nao_tem_permissao_para_acessar_o_gps_favor_conceda_as_permissoes_para_continuar));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listens only for the CHANGE_LOCALIZACAO action sent through the local broadcast manager.
        LocalBroadcastManager.getInstance(this).registerReceiver(locationReceiver, new IntentFilter("com.lannotro.vendas.CHANGE_LOCALIZACAO"));
    }


    /**
     * Manipula o mapa quando ele estiver disponível.
     * Esse callback é acionado quando o mapa está pronto para ser usado.
     */
    @Override
    public void onMapReady( GoogleMap googleMap) {
        map = googleMap;

        // Both camera listeners receive this activity, which gives them its public map, marker and
        // view fields.
        googleMap.setOnCameraMoveListener(new CameraMoveListener(this));

        map.setOnCameraIdleListener(new CameraIdleListener(this));

        // Both coordinates must be nonzero; a start point with either at exactly 0, such as lat
        // -23.5 and lng 0, falls through to the default view.
        if ( (gpsLat!=0) && (gpsLng!=0) ) {
            goTo(gpsLat, gpsLng, true);
        } else {
            //posiciona no Centro de São Paulo
            LatLng spLatLng = new LatLng( -23.533773 , -46.62529);
            Preconditions.checkNotNull(spLatLng, "location must not be null.");
            // Zoom 4 shows a wide area around the default point, with a 25 degree tilt and bearing
            // 0.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(spLatLng, 4, 25, 0));
            map.moveCamera(cameraUpdate);

            // Only this branch asks for a live fix; when starting coordinates were given, the map
            // just shows them.
            queryPermission(null);
        }


    }


    /**
     * Every new position clears the old marker, hides the progress bar and replaces
     * selectedLocation, even when move is false and the camera stays where it is.
     */
    public void goTo( double lat, double lng, boolean move ) {

        Log.w(TAG, String.format("onGoTo %f, %f", lat, lng));

        clearMap();

        //esconde a progress bar
        progressBar.setVisibility( View.GONE );

        //nossa sessão do objeto, como fica global podemos salvar depois.
        //neste caso vamos salvar no onClick do ok.
        selectedLocation = new SelectedLocation();
        selectedLocation.latitude = lat;
        selectedLocation.longitude = lng;

        LatLng latLng = new LatLng( lat, lng);

        if ( move ) {
            // move a camera para o local
            Preconditions.checkNotNull(latLng, "location must not be null.");
            // Zoom 15.5 is far closer than the zoom 4 default view; tilt and bearing match the
            // default.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, 15.5f, 25, 0));
            map.moveCamera(cameraUpdate);

        }

    }

    /**
     * Either asks for location permission or, once it is held, makes sure the GPS provider is on
     * before starting the location service. The View parameter is not read, and the calls here
     * pass null.
     */
    public void queryPermission(View view) {

        Log.i(TAG, "startLocationUpdates");

        progressBar.setVisibility(View.GONE);

        // verifica se possui as permissões necessárias
        if (!CommonUtils.hasPermissions(this, "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION")) {

            // The Refreshable passed here issues the system request with code 199, and the answer
            // arrives in onRequestPermissionsResult.
            AppUtils2.requestPermissionsWithRationale(this, permissions, new Refreshable() {

                @Override
                public void refresh() {
                    ActivityCompat.requestPermissions(
                            MapsActivity.this, permissions, 199);
                }
            });

            }
        else {

            //permissao já ativa, vamos verificar se o gps já esta ativo
            // senão vamos emitir uma solicitação para ativação do usuario

            Log.i(TAG, "ativarGps");

            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // If the location system service is unavailable, nothing further happens.
            if (locationManager != null) {

                // Only the GPS provider is checked; network location being on does not count.
                if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

                    Log.i(TAG, "showEnableLocationSetting");

                    LocationRequest locationRequest = new LocationRequest();
                    locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

                    ArrayList<LocationRequest> requests = new ArrayList<>();
                    requests.add(locationRequest);
                    // The settings check covers a single high-accuracy request.
                    LocationSettingsRequest request = new LocationSettingsRequest( requests, false, false, null);

                    SettingsClient settingsClient = LocationServices.getSettingsClient(this);
                    // Success of the settings check goes to WorksLocationSettingsListener and
                    // completion to MapsLocationResolver, both on the main thread.
                    Task<LocationSettingsResponse> task = settingsClient.checkLocationSettings(request);
                    Task<LocationSettingsResponse> taskImpl = task;
                    Executor executor = TaskExecutors.MAIN_THREAD;
                    taskImpl.addOnSuccessListener(executor, new WorksLocationSettingsListener(this));
                    taskImpl.addOnCompleteListener(executor, new MapsLocationResolver(this));

                } else {

                    // GPS is already on, so the service starts directly without asking the user.
                    this.startLocationService();

                }
            }
        }
    }

    // endregion

    public void clearMap() {

        //desmarca o mapa
        if (marker==null) //nada a limpar ainda.
            return;

        // Nulling the field after removal stops a second clearMap call from touching a removed
        // marker.
        marker.remove();
        marker = null;

    }

    // region Menu


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.showlocations, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    /**
     * Keeps the row's text view in the row tag, so recycled rows skip findViewById.
     */
    public static class AddressViewHolder {

        public TextView addressText;

    }


    public class AddressAdapter extends ArrayAdapter<Address> {

        public int layoutResId;
        public Context context;

        /**
         * layoutResourceId is the row layout inflated for each new row, and it must contain
         * txt_ende_endereco.
         */
        public AddressAdapter(Context context, int layoutResourceId) {

            super(context, layoutResourceId);

            this.context = context;

            this.layoutResId = layoutResourceId;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View row = convertView;

            AddressViewHolder holder = null;

            final Address objBean = getItem(position);
            // With no item at this position, the recycled view is returned as it is, which may be
            // null.
            if (null==objBean)
                return row;

            if(row == null)
            {
                LayoutInflater inflater = LayoutInflater.from(context);

                row = inflater.inflate( layoutResId, parent, false);

                holder = new AddressViewHolder();

                holder.addressText = (TextView)row.findViewById(R.id.txt_ende_endereco);

                row.setTag(holder);

            } else {
                holder = (AddressViewHolder)row.getTag();
            }

            // remove os campos nulos do texto
            String text = String.format( "%s - %s (%s)",
                    objBean.getAddressLine(0), objBean.getLocality(), objBean.getAdminArea());
            // Missing parts print as the word null and are then erased: address line Rua A 10,
            // locality null and state SP give "Rua A 10 -  (SP)".
            holder.addressText.setText(text != null ? text.replace("null", "") : "");

            return row;
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch ( item.getItemId() ) {

            case R.id.action_map_ok:

                // With no position yet, the caller receives RESULT_CANCELED with no data.
                if (this.selectedLocation==null){

                    Toast.makeText(this, VMApp.getResString(R.string.nenhuma_localizacao_definida), Toast.LENGTH_LONG).show();

                    setResult(Activity.RESULT_CANCELED, null);

                } else {

                    // This is written before the result is built, so the database holds the new
                    // position even if the caller ignores the result.
                    if ( saveLocation ){

                        DatabaseHelper.getInstance( this ).updateEmpresaGps( recordId, selectedLocation.latitude, selectedLocation.longitude);

                    }

                    //retorna a selecao, base abaixo.
                    Intent i = new Intent();
                    Bundle b = new Bundle();
                    // The result uses the same keys as the incoming extras, so the caller reads it
                    // the same way it filled the request.
                    b.putDouble( "GPS_LAT", selectedLocation.latitude );
                    b.putDouble( "GPS_LNG", selectedLocation.longitude );
                    b.putLong( "ID", recordId );
                    b.putInt( "POS", position );
                    i.putExtras(b);

                    setResult(Activity.RESULT_OK, i);

                }

                // Reached on both paths, so OK always closes the screen.
                finish(); // mata esta activity e volta.

                break;

            case R.id.action_buscar_endereco:

                // The search box starts with the address passed in ENDERECO.
                final String defEndereco = address;

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                        this);
                final AlertDialog alertDialog = alertDialogBuilder.setTitle(VMApp.getResString(R.string.buscar_por_endereco_ou_cep)).create();

                //transforma em layout
                LayoutInflater inflater = getLayoutInflater();
                View alertLayout = inflater.inflate(R.layout.address_search, null);

                // this is set the view from XML inside AlertDialog
                alertDialog.setView(alertLayout);

                EditText addressEditBox = (EditText) alertLayout
                        .findViewById(R.id.search_address);
                addressEditBox.setText(defEndereco);


                // The result list stays hidden and the progress view gone until a search runs.
                ListView listView = (ListView) alertLayout.findViewById(R.id.addlist);
                listView.setVisibility(View.INVISIBLE);

                View progView = alertLayout.findViewById(R.id.progressview);
                progView.setVisibility(View.GONE);


                Button searchbutton = (Button) alertLayout.findViewById(R.id.search_button);
                // Searching and picking a result are handled by two separate listeners, and both
                // receive the dialog.
                searchbutton.setOnClickListener(new AddressSearchClick(this, addressEditBox, progView, listView, alertDialog));


                listView.setOnItemClickListener(new AddressItemClick(this, alertDialog));

                alertDialog.show();


                break;

            case R.id.action_normal_map:
                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                break;

            case R.id.action_satellite_map:
                // The satellite item uses the hybrid type, which draws imagery with roads and
                // labels on top.
                map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                break;

        }

        // Always false, including for the items handled above.
        return false;
    }

    // endregion

    public class AddressSearchTask extends AsyncTask {


        /**
         * Filled in doInBackground; it stays null if geocoding throws.
         */
        public List<Address> addresses;
        public View progressView;

        public ListView resultList;
        public AddressAdapter adapter;

        public String query;
        public Context context;

        /**
         * context is used both for the Geocoder and to build the result adapter.
         */
        public AddressSearchTask( Context context, String query, View progressView, ListView resultList) {

            super();

            this.context = context;
            this.query = query;
            this.progressView = progressView;
            this.resultList = resultList;

        }

        @Override
        public Object doInBackground(Object[] objects) {

            final Geocoder geocoder = new Geocoder(context);

            try {

                // At most 5 matches are requested for the free-text query.
                addresses = geocoder.getFromLocationName(query, 5);

                for (Address address : addresses)
                    adapter.add(address);

                // The count is only returned; onPostExecute does not read it.
                return addresses.size();

            } catch (Exception e) {

                // Any failure, such as a geocoder I/O error, is logged and the task reports 0
                // matches.
                e.printStackTrace();

            }

            return 0;

        }

        @Override
        public void onPostExecute(Object o) {

            // Runs after any outcome: the list is shown with whatever the adapter holds, which is
            // empty after a failure.
            progressView.setVisibility(View.GONE);
            resultList.setVisibility(View.VISIBLE);
            resultList.setAdapter(adapter);

        }

        @Override
        public void onPreExecute() {
            progressView.setVisibility(View.VISIBLE);
            resultList.setVisibility(View.INVISIBLE);
            // A new adapter is created for each search, before doInBackground fills it, so old
            // results never carry over.
            adapter = new AddressAdapter(context, R.layout.address_search_addressresults);
        }
    }

}
