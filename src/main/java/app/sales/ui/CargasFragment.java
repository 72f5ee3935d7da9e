/*
 * Shows one load (carga) as an expandable list of the sales attached to it, with totals for number
 * of sales, gross weight, net weight, volumes and total value. LoadItensTask reads the load's
 * items, orders, customers, payment methods and products from DatabaseHelper off the main thread,
 * then installs a fresh ItensAdapter. Adding sales and saving a picked customer location broadcast
 * the UPDATE_CARGAS action, and the receiver registered between onStart and onStop turns that into
 * a reload; reordering reloads directly. Per-item actions come from NavigationSheet, whose buttons
 * all go to ItemClickListener, which opens, deletes or charges the sale and shows, edits or clears
 * the customer's map location.
 */
package app.sales.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.common.CommonUtils;
import app.dialogs.AlertBuilder;
import app.dialogs.InstallmentPaymentDialog;
import app.dialogs.ItemOrderDialog;
import app.dialogs.SaleSearchDialog;
import app.dialogs.ShareOptionsDialog;
import app.listener.SelectionCallback2;
import app.listener.SortCallback;
import app.sales.db.AppConfig;
import app.sales.db.CargaItem;
import app.sales.db.Company2;
import app.sales.db.DatabaseHelper;
import app.sales.db.Order2;
import app.sales.db.OrderItem3;
import app.sales.db.PaymentMethod;
import app.sales.db.Permissions;
import app.sales.db.SyncRecord3;
import app.ui.AppHelpers;
import app.ui2.ItensAdapter;
import app.util.AppUtils;

import com.lannotro.map.MapsActivity;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Um fragment que representa uma carga
 */

public class CargasFragment extends Fragment implements Callback {
    // Declarações /////////////////////////////////////////////////////////////////////////////////////////////////////


    public ItensAdapter adapter;
    /**
     * Id of the load being shown, read from the "idcarga" argument in onCreateView; it stays 0
     * when that argument is absent, and the load task, the add action and the sort action all use
     * it.
     */
    public long cargaId = 0;
    /**
     * ItemClickListener dismisses this sheet before acting on any click, so it has to be assigned
     * before a sheet button can be pressed.
     */
    public com.google.android.material.bottomsheet.BottomSheetDialogFragment bottomSheet;
    /**
     * Its adapter is replaced on every completed load rather than updated in place.
     */
    public ExpandableListView listView;

    // Métodos gerais     //////////////////////////////////////////////////////////////////////////////////////////////////
    public static void openNavegarGoogleMaps(CargasFragment fragment, int posicao, CargaItem carga) {
        // Each check below ends with a toast and no map: missing sale, missing customer, or a
        // customer without a location, so Maps is only opened with stored coordinates.
        DatabaseHelper db = DatabaseHelper.getInstance(fragment.getActivity());

        Order2 pedido = db.get_Pedido(carga.pedidoId);
        if (pedido == null) {
            Toast.makeText(fragment.getContext(), VMApp.getResString(R.string.venda_inexistente), Toast.LENGTH_SHORT).show();
            return;
        }

        Company2 empresa = db.getEmpresa(pedido.companyId);
        if (empresa == null) {
            Toast.makeText(fragment.getContext(), VMApp.getResString(R.string.cliente_inexistente), Toast.LENGTH_SHORT).show();
            return;
        }

        if (!empresa.hasLocation()) {
            Toast.makeText(fragment.getContext(), VMApp.getResString(R.string.cliente_sem_localizacao_gps), Toast.LENGTH_SHORT).show();
            return;
        }

        double lat = empresa.gpsLat;
        double lng = empresa.gpsLng;
        Uri uri;

        // ir direto para as coordenadas
        if (posicao == 1) {
            try {
                // Locale.US forces a dot as the decimal separator; under a locale like pt-BR, %f
                // would write -23,550000 and the comma would break the latitude/longitude pair.
                uri = Uri.parse(String.format(Locale.US, "google.navigation:q=%f,%f", lat, lng));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // Pinning the package lets only Google Maps receive the intent; when it is not
                // installed, startActivity throws ActivityNotFoundException and the catch shows a
                // toast instead.
                intent.setPackage("com.google.android.apps.maps");
                fragment.startActivity(intent);
            } catch (android.content.ActivityNotFoundException ex) {
                Toast.makeText(fragment.getContext(), R.string.google_map_nao_instalado_no_aparelho, Toast.LENGTH_LONG).show();
            }

            // Abrir visualização de cliente
        } else {
            // Uses the trade name, falling back to the legal name when that is empty.
            String nome = AppUtils.firstNonEmpty(empresa.tradeName, empresa.name);
            try {
                // Encoding keeps spaces, commas and other symbols in the name from breaking the
                // geo query string.
                nome = Uri.encode(nome);
                uri = Uri.parse(String.format(Locale.US, "geo:%f,%f?q=%s@%f,%f&z=15", lat, lng, nome, lat, lng));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setPackage("com.google.android.apps.maps");
                fragment.startActivity(intent);
            } catch (android.content.ActivityNotFoundException ex) {
                Toast.makeText(fragment.getContext(), R.string.google_map_nao_instalado_no_aparelho, Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Reloads the list on each local UPDATE_CARGAS broadcast, which this fragment sends itself
     * after adding sales and after a new location is saved.
     */
    public final BroadcastReceiver cargasReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadItens();
        }
    };

    @Override
    public void onStart() {
        super.onStart();

        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        LocalBroadcastManager bm = LocalBroadcastManager.getInstance(activity);
        // Registered here and removed in onStop, so broadcasts arriving while the fragment is
        // stopped cause no reload; the action string must match the one passed to
        // AppHelpers.sendIntent.
        bm.registerReceiver(cargasReceiver, new IntentFilter("com.lannotro.vendas.UPDATE_CARGAS"));
    }

    @Override
    public void onStop() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        LocalBroadcastManager bm = LocalBroadcastManager.getInstance(activity);
        bm.unregisterReceiver(cargasReceiver);

        super.onStop();
    }

    public void loadItens() {
        // A new task is created each time because an AsyncTask instance can run only once; its
        // results are applied on the main thread in onPostExecute.
        new LoadItensTask(this).execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null) {
            return;
        }

        // 5005 is the request code used when MapsActivity is opened from btn_navegar_redefinir;
        // the result carries the picked coordinates and the customer id it was given.
        if (resultCode == Activity.RESULT_OK && requestCode == 5005) {
            double lat = data.getDoubleExtra("GPS_LAT", 0);
            double lng = data.getDoubleExtra("GPS_LNG", 0);
            long id = data.getLongExtra("ID", 0);

            // A zero id, latitude or longitude is treated as no choice, so nothing is saved and no
            // reload is broadcast.
            if (id > 0 && lat != 0 && lng != 0) {
                DatabaseHelper db = DatabaseHelper.getInstance(getActivity());
                db.updateEmpresaGps(id, lat, lng);
                AppHelpers.sendIntent("com.lannotro.vendas.UPDATE_CARGAS", LocalBroadcastManager.getInstance(getActivity()));
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        getActivity().getMenuInflater().inflate(R.menu.menu_lst_carga_itens, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_cargas, container, false);
        // Enables onCreateOptionsMenu, which adds the print, add and sort actions.
        setHasOptionsMenu(true);
        Bundle arguments = getArguments();
        // cargaId must be set before loadItens below, because the task reads it when it runs.
        if (arguments != null && arguments.containsKey("idcarga")) {
            cargaId = arguments.getLong("idcarga", 0);
        }
        listView = (ExpandableListView) v.findViewById(R.id.lvCargasExpand);
        // Progress
        ProgressBar progress = (ProgressBar) v.findViewById(R.id.progress);
        TextView txtProgress = (TextView) v.findViewById(R.id.msg_progress);
        loadItens();
        return v;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_carga_imprimir: {
                FragmentActivity context = getActivity();
                // adapter is assigned only when a load finishes, so print and sort work on the
                // list of the latest completed load.
                List<CargaItem> items = adapter.items;

                ShareOptionsDialog dialog = new ShareOptionsDialog(getActivity(), new ReportExporter(this, context, items));
                dialog.options = 31;
                dialog.showOptions();
                return true;
            }

            case R.id.action_criar_carga_item:
                // Two separate checks with different messages, recognition through CommonUtils and
                // then the site permission; either one blocks adding sales.
                if (CommonUtils.isNotRecognized("PERM_CAD_CARGA")) {
                    AppUtils.showAlert(getActivity(), getString(R.string.acesso_bloqueado_titulo), getString(R.string.acesso_bloqueado));
                    return false;
                }
                if (Permissions.isNotAllowed("PERM_CAD_CARGA")) {
                    AppUtils.showAlert(getActivity(), getString(R.string.acesso_bloqueado_titulo), getString(R.string.acesso_bloqueado_site));
                    return false;
                }
                final DatabaseHelper db = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext());
                final boolean isFree = AppConfig.isFreeLicense();
                new SaleSearchDialog(getActivity(), new SelectionCallback2<SyncRecord3>() {
                    @Override
                    public void onSelection(Map<Long, SyncRecord3> ids) {
                        // The counter starts at the items already in the load and grows by one per
                        // selected sale; on a free license a sale is added only while it is at
                        // most 3. Example: 2 items present and 3 sales selected give 3, 4, 5, so
                        // only the first is added and the alert shows because 5 > 3. It counts
                        // attempts, so a sale refused by addItem3 still takes a place.
                        int incluidos = db.getCargaItens(cargaId).size();
                        for (Map.Entry<Long, SyncRecord3> entry : ids.entrySet()) {
                            incluidos++;
                            if (!isFree || incluidos <= 3) {
                                SyncRecord3 record = entry.getValue();
                                addItem3(cargaId, record.orderId);
                            }
                        }
                        if (isFree && incluidos > 3) {
                            new AlertBuilder(CargasFragment.this.getActivity()).dialog.show();
                        }
                        // The broadcast reaches cargasReceiver, which reloads the list with the
                        // new items.
                        AppHelpers.sendIntent("com.lannotro.vendas.UPDATE_CARGAS", LocalBroadcastManager.getInstance(getActivity()));
                    }
                }).show();
                return true;
            case R.id.action_ordenar_carga:
                List<CargaItem> items = adapter.items;
                // Sorting an empty load is refused with a toast.
                if (items.size() == 0) {
                    Toast.makeText(getActivity(), VMApp.getResString(R.string.nao_existem_itens_para_ordenar), Toast.LENGTH_LONG).show();
                    return false;
                }

                // onSort runs after the dialog has rearranged the same items list held by the
                // adapter.
                ItemOrderDialog itemDlg = new ItemOrderDialog(getActivity(), items, new SortCallback() {
                    @Override
                    public void onSort() {
                        Context context = getActivity().getApplicationContext();
                        SQLiteOpenHelper db = DatabaseHelper.getInstance(context);
                        // Writes ordem 1..n following the current order of items and copies it to
                        // item.sequence; for example the third row gets ordem 3. The list is then
                        // reloaded to read the stored order back.
                        for (int i = 0; i < adapter.getGroupCount(); i++) {
                            CargaItem item = items.get(i);
                            item.sequence = (i + 1);
                            long id = item.id;
                            SQLiteDatabase writableDatabase = db.getWritableDatabase();
                            ContentValues values = new ContentValues();
                            values.put("ordem", i + 1);
                            writableDatabase.update("cargas_itens", values, "idcargaitem=?", new String[]{String.valueOf(id)});
                        }
                        loadItens();
                    }
                });
                itemDlg.dialogBuilder.show();
                return true;
        }

        return true;
    }

    /**
     * Inserts one cargas_itens row linking the sale to the load, with ordem 0 and empty sync
     * fields, then passes the new row id to set_update_IDS_Pedido_Carga to link the order to the
     * load. Any exception is printed and swallowed, so the caller goes on with the next selected
     * sale.
     */
    private void addItem3(long idCarga, long orderId) {
        try {
            DatabaseHelper db = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext());
            // A sale already attached to any load is refused with a toast. orderId is the value
            // stored as idpedido.
            if (db.hasOrderLoadItems(orderId)) {
                Toast.makeText(getActivity(), VMApp.getResString(R.string.venda_ja_existe_em_carga), Toast.LENGTH_LONG).show();
                return;
            }
            SQLiteDatabase writableDatabase = db.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("idcarga", idCarga);
            values.put("instrucoes", "");
            values.put("idpedido", orderId);
            values.put("ordem", 0);
            values.put("sidcargaitem", "");
            values.put("_rev", "");
            values.put("sidcarga", "");
            // The insert comes first because its returned row id is needed for the link on the
            // next line.
            long id = writableDatabase.insert("cargas_itens", null, values);
            db.set_update_IDS_Pedido_Carga(orderId, idCarga, id);
        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }

    /**
     * Builds the list and the totals in doInBackground and applies them in onPostExecute; all
     * totals start at zero because a new task is created for every load.
     */
    public class LoadItensTask extends AsyncTask<String, String, Boolean> {
        public CargasFragment fragment;
        public final List<CargaItem> itens = new ArrayList<>();
        public BigDecimal volumes = BigDecimal.ZERO;
        public BigDecimal pesoBruto = BigDecimal.ZERO;
        public BigDecimal pesoLiquido = BigDecimal.ZERO;
        public BigDecimal valorTotal = BigDecimal.ZERO;

        public LoadItensTask(CargasFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public Boolean doInBackground(String... params) {
            DatabaseHelper db = DatabaseHelper.getInstance(getActivity());

            // A sale whose order no longer exists is skipped entirely: it is neither listed nor
            // counted in any total.
            List<CargaItem> cargas = db.getCargaItens(cargaId);
            for (CargaItem carga: cargas) {
                carga.order = db.get_Pedido(carga.pedidoId);
                if (carga.order == null) continue;

                carga.order.items = db.loadOrderItems(carga.pedidoId);
                carga.order.company = db.getEmpresa(carga.order.companyId);
                carga.order.charge = db.loadCharge(carga.order.chargeId);

                // A missing customer, payment method or item list is replaced with an empty
                // object, so the adapter and the sheet can read them without null checks.
                if (carga.order.company == null)
                    carga.order.company = new Company2();
                if (carga.order.charge == null)
                    carga.order.charge = new PaymentMethod();
                if (carga.order.items == null)
                    carga.order.items = new ArrayList<>();

                itens.add(carga);

                for (OrderItem3 item : carga.order.items) {
                    item.material = db.getProduct(item.materialId);
                    // An item whose product is missing stays in the order but adds nothing to
                    // volumes or weights. Example: quantity 2 of a product with gross weight 1.5
                    // and net weight 1.2 adds 2 to volumes, 3.0 to gross and 2.4 to net.
                    if (item.material == null) continue;

                    volumes = volumes.add(BigDecimal.valueOf(item.quantity));
                    pesoBruto = pesoBruto.add(BigDecimal.valueOf(item.quantity).multiply(BigDecimal.valueOf(item.material.grossWeight)));
                    pesoLiquido = pesoLiquido.add(BigDecimal.valueOf(item.quantity).multiply(BigDecimal.valueOf(item.material.netWeight)));
                }

                // The value total is summed per order from its totalValue, not from the items.
                valorTotal = valorTotal.add(BigDecimal.valueOf(carga.order.totalValue));
            }
            return true;
        }

        @Override
        public void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The fragment may have been detached by the time the task ends; its results are then
            // dropped.
            if (getActivity() == null) return;

            // ordemvenda
            TextView txtVendas = (TextView) getActivity().findViewById(R.id.txt_cargas_itens_vendas);
            txtVendas.setText(String.valueOf(itens.size()));

            // Peso bruto
            TextView txtBruto = (TextView) getActivity().findViewById(R.id.txt_cargas_itens_peso_bru);
            AppHelpers.setFormattedDecimalWithUnit(pesoBruto, "#,###,###.####", txtBruto);

            // Peso liquido
            TextView txtLiquido = (TextView) getActivity().findViewById(R.id.txt_cargas_itens_peso_liq);
            AppHelpers.setFormattedDecimalWithUnit(pesoLiquido, "#,###,###.####", txtLiquido);

            TextView txtVolumes = (TextView) getActivity().findViewById(R.id.txt_cargas_itens_volumes);
            AppHelpers.setFormattedDecimalWithUnit(volumes, "#,###,###.####", txtVolumes);

            // valor total
            TextView txtValorTotal = (TextView) getActivity().findViewById(R.id.txt_cargas_itens_vlr_total_vendas);
            AppHelpers.setFormattedDecimal(valorTotal, txtValorTotal);

            // A new adapter is built on every load, receiving the fragment for its row actions.
            adapter = new ItensAdapter(getActivity(), itens, fragment);
            listView.setAdapter(adapter);
        }
    }

    /**
     * Handles every button of NavigationSheet for one load item; the sheet is dismissed first, and
     * nothing more happens when no item is attached.
     */
    public class ItemClickListener implements View.OnClickListener {
        public CargaItem item;

        public ItemClickListener(CargaItem item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            bottomSheet.dismiss();
            if (item == null) return;
            switch (v.getId()) {
                case R.id.btn_navegar_abrir:
                    // Opens the sale screen for this item's order, passed as idpedido.
                    Intent intent = AppUtils.createOrderIntent(getActivity());
                    intent.putExtra("idpedido", item.pedidoId);
                    getActivity().startActivity(intent);
                    break;

                case R.id.btn_navegar_excluir:
                    // Same two permission checks as when adding sales; deleting is blocked by
                    // either one.
                    if (CommonUtils.isNotRecognized("PERM_CAD_CARGA")) {
                        AppUtils.showAlert(getActivity(), getContext().getString(R.string.acesso_bloqueado_titulo), getContext().getString(R.string.acesso_bloqueado));
                        return;
                    }
                    if (Permissions.isNotAllowed("PERM_CAD_CARGA")) {
                        AppUtils.showAlert(getActivity(), getContext().getString(R.string.acesso_bloqueado_titulo), getContext().getString(R.string.acesso_bloqueado_site));
                        return;
                    }
                    // The item is removed only on OK, through CargaItemDeleteListener; cancel just
                    // closes the dialog.
                    AlertDialog dialog = new AlertDialog.Builder(getContext())
                            .setTitle(VMApp.getResString(R.string.excluir_venda))
                            .setMessage(VMApp.getResString(R.string.deseja_exclir_a_venda))
                            .setPositiveButton(getContext().getString(android.R.string.ok), new CargaItemDeleteListener(CargasFragment.this, item))
                            .setNegativeButton(android.R.string.cancel, null)
                            .create();
                    dialog.show();
                    break;

                case R.id.btn_navegar_ate_local:
                    openNavegarGoogleMaps(CargasFragment.this, 1, item);
                    break;

                case R.id.btn_navegar_ver_no_mapa:
                    openNavegarGoogleMaps(CargasFragment.this, 2, item);
                    break;

                case R.id.btn_navegar_redefinir:
                    // Opens MapsActivity with the customer's current coordinates and name; the
                    // address uses the zip code digits when there are any, else the labelled full
                    // address. The picked point comes back through onActivityResult with request
                    // code 5005.
                    DatabaseHelper db = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext());
                    Company2 empresa = db.getEmpresa(item.order.companyId);

                    if (empresa == null) empresa = new Company2();
                    Intent i = new Intent(getActivity(), MapsActivity.class);
                    i.putExtra("GPS_LAT", item.order.getCompany().gpsLat);
                    i.putExtra("TITULO", item.order.getCompany().displayNameTrade());
                    i.putExtra("ENDERECO", AppUtils.firstNonEmpty(AppUtils.keepDigits(empresa.zipCode), empresa.fullAddressLabeled()));
                    i.putExtra("GPS_LNG", item.order.getCompany().gpsLng);
                    i.putExtra("ID", item.order.companyId);
                    i.putExtra("POS", 0);
                    startActivityForResult(i, 5005);
                    break;

                case R.id.btn_navegar_recebimento:
                    // Shows the installments of this sale for its customer; PedidoIdsCallback
                    // receives the payment results.
                    InstallmentPaymentDialog pagamentoDlg = new InstallmentPaymentDialog(getActivity(), item.order.companyId, item.pedidoId, item.order.getCompany().displayNameTrade());
                    String titulo = VMApp.getResString(R.string.parcelas_da_venda);
                    pagamentoDlg.dialog.setTitle(titulo);
                    pagamentoDlg.paymentListener = new PedidoIdsCallback(CargasFragment.this);
                    pagamentoDlg.dialog.show();
                    break;

                case R.id.btn_navegar_apagar_localizacao:
                    // Clears the coordinates of the loaded customer in memory and, when it has a
                    // stored id, in the database; no broadcast is sent here, so the list is not
                    // reloaded by this action.
                    CargaItem carga = item;
                    Company2 cliente = carga.order.company;

                    cliente.gpsLat = 0;
                    cliente.gpsLng = 0;

                    db = DatabaseHelper.getInstance(getActivity());
                    if (cliente.companyId > 0)
                        db.updateEmpresaGps(cliente.companyId, 0, 0);
                    break;
            }
        }

    }

    /**
     * itemListener must be set before the view is created, because every button shares it and the
     * visibility rules read its item.
     */
    public static class NavigationSheet extends com.google.android.material.bottomsheet.BottomSheetDialogFragment {
        public ItemClickListener itemListener;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.activity_carga_item_navegacao_sheet, container, false);
            v.findViewById(R.id.btn_navegar_ate_local).setOnClickListener(itemListener);
            v.findViewById(R.id.btn_navegar_ver_no_mapa).setOnClickListener(itemListener);
            v.findViewById(R.id.btn_navegar_redefinir).setOnClickListener(itemListener);
            v.findViewById(R.id.btn_navegar_apagar_localizacao).setOnClickListener(itemListener);

            v.findViewById(R.id.btn_navegar_abrir).setOnClickListener(itemListener);
            v.findViewById(R.id.btn_navegar_recebimento).setOnClickListener(itemListener);
            v.findViewById(R.id.btn_navegar_excluir).setOnClickListener(itemListener);

            // Navigate, map view and clear location are shown only when the item has a location;
            // redefine always stays visible so a location can be set.
            v.findViewById(R.id.btn_navegar_ate_local).setVisibility(itemListener.item.hasLocation() ? View.VISIBLE : View.GONE);
            v.findViewById(R.id.btn_navegar_ver_no_mapa).setVisibility(itemListener.item.hasLocation() ? View.VISIBLE : View.GONE);
            v.findViewById(R.id.btn_navegar_apagar_localizacao).setVisibility(itemListener.item.hasLocation() ? View.VISIBLE : View.GONE);
            return v;
        }
    }
}
