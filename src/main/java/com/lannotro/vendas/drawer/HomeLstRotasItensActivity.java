/*
 * Shows the items of one route in a list and lets the user add, reorder, visit, navigate to and
 * act on them. The route id comes from the launching intent. The adapter is filled by
 * RouteItemsLoader on a separate thread and is then edited in place by the options menu and
 * dialogs, with each change also saved through DatabaseHelper. Tapping a row opens a
 * NavigationSheet whose buttons all go to one ItemActionListener bound to that row's Activity2.
 * Map picks and new orders come back through onActivityResult under the request codes the listener
 * used, and the position field that orders items is rewritten by the add, start/end and sort
 * paths.
 */
package com.lannotro.vendas.drawer;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lannotro.map.MapsActivity;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.dialogs.AlertBuilder;
import app.dialogs.CompanyHistDialog;
import app.dialogs.CompanySelectionDialog;
import app.dialogs.InstallmentPaymentDialog;
import app.dialogs.RouteItemDialog;
import app.dialogs.SaleSearchDialog;
import app.dialogs.SortOrderDialog3;
import app.listener.OrderClickListener;
import app.listener.SelectionCallback;
import app.listener.SelectionCallback2;
import app.listener.SortCallback;
import app.report.DeleteRouteItemListener;
import app.report.PedidoListFragment;
import app.report.ProductAddedListener;
import app.report.RotaItemCallback;
import app.report.RouteItemsLoader;
import app.report.ShareSelectionCallback;
import app.sales.db.AppConfig;
import app.sales.db.Company2;
import app.sales.db.DatabaseHelper;
import app.sales.db.Permissions;
import app.sales.db.Rota;
import app.sales.db.Activity2;
import app.sales.db.SyncRecord3;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import app.ui.AppHelpers;
import app.ui2.RotaItemAdapter;
import app.common.CommonUtils;
import app.util.AppUtils;
import app.util.AppUtils2;
import app.util.FileConstants;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The activity passes itself to RotaItemAdapter in onCreate, and onOrderClicked is its
 * OrderClickListener callback.
 */
public class HomeLstRotasItensActivity extends AppCompatActivity implements OrderClickListener {
   public static final int DEFAULT_CODE = 0;

   /**
    * Id of the route whose items are listed. It stays 0 when the intent has no "idrota" extra, and
    * it is copied into every item created here.
    */
   public long routeId = 0L;
   public ListView listView;
   public View emptyView;
   /**
    * Holds the Activity2 objects shown in the list. The code here edits these objects in place and
    * then calls notifyDataSetInvalidated or invalidateViews so the rows redraw.
    */
   public RotaItemAdapter adapter;
   /**
    * The sheet opened by the last row tap. ItemActionListener dismisses it before running an
    * action.
    */
   public BottomSheetDialogFragment sheet;
   /**
    * Read again in onCreate. When true, the company and sale paths add items only while the
    * running count stays at three or below.
    */
   public boolean freeLicense = AppConfig.isFreeLicense();

   /**
    * Handles the choice in the include dialog built in onOptionsItemSelected. which is the index
    * in that dialog's option array, so the array order and these cases must match.
    */
   public DialogInterface.OnClickListener includeListener = new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
         switch (which) {
            case 0:
               // Option 0 builds a blank item with origin "AV" and no coordinates and passes it to
               // RouteItemDialog. Neither the list nor the database is touched here.
               final Activity2 routeIt = new Activity2();
               routeIt.routeId = HomeLstRotasItensActivity.this.routeId;
               routeIt.origin = "AV";
               routeIt.latitude = routeIt.longitude = 0.0D;
               (new RouteItemDialog(HomeLstRotasItensActivity.this, routeIt, new RotaItemCallback(HomeLstRotasItensActivity.this, HomeLstRotasItensActivity.this, routeIt))).show();
               break;
            case 1:
               (new CompanySelectionDialog(HomeLstRotasItensActivity.this, new SelectionCallback<Company2>() {
                  @Override
                  public void onConfirm(Map<Long, Company2> aMap) {
                     // count starts at the number of items the route already has in the database
                     // and rises once per selected entry, whether or not that entry is added.
                     // Example with a free license: 2 stored items and 3 selected companies give
                     // counts 3, 4 and 5, so only the first company is added, and because 5 is
                     // above 3 the alert is shown once.
                     int count = DatabaseHelper.getInstance(HomeLstRotasItensActivity.this.getApplicationContext())
                           .getRotaItens(HomeLstRotasItensActivity.this.routeId)
                           .size();

                     Iterator<Map.Entry<Long, Company2>> entryIterator = aMap.entrySet().iterator();

                     while (entryIterator.hasNext()) {
                        Map.Entry<Long, Company2> entry = entryIterator.next();
                        ++count;

                        // With a free license only the first items of the route are added
                        if (!HomeLstRotasItensActivity.this.freeLicense || count <= 3) {
                           Company2 e = entry.getValue();

                           try {
                              DatabaseHelper routeItem = DatabaseHelper.getInstance(HomeLstRotasItensActivity.this.getApplicationContext());
                              // The full company is read again by id rather than taken from the
                              // selected entry. A missing row falls back to a new Company2 so the
                              // label and address can still be built.
                              Company2 empresaCompleta = routeItem.getEmpresa(e.companyId);
                              if (empresaCompleta == null) {
                                 empresaCompleta = new Company2();
                              }

                              Activity2 routeItem1 = new Activity2();

                              // Must run before saveRouteItem so the position assigned here is stored.
                              // The adapter holds this same object, so the fields set below also
                              // show in the list.
                              HomeLstRotasItensActivity.this.addItemToList(routeItem, routeItem1);

                              routeItem1.latitude = empresaCompleta.gpsLat;
                              routeItem1.longitude = empresaCompleta.gpsLng;
                              routeItem1.routeId = HomeLstRotasItensActivity.this.routeId;
                              // The label prefers the trade name and falls back to the name;
                              // firstNonEmpty never returns null.
                              routeItem1.label = HomeLstRotasItensActivity.this.firstNonEmpty(empresaCompleta.tradeName, empresaCompleta.name);
                              routeItem1.note = VMApp.getResString(R.string.visita_cliente);
                              // Address text followed by the buyer line, which is empty when there
                              // is no buyer name.
                              routeItem1.instructions = HomeLstRotasItensActivity.buildAddress(empresaCompleta) + buildBuyerLabel(empresaCompleta);
                              // For "CL" items companyId holds the company id. onOrderClicked, the
                              // company GPS update and the installment dialog read it back from
                              // there.
                              routeItem1.companyId = e.companyId;
                              routeItem1.origin = "CL";
                              routeItem.saveRouteItem(routeItem1);
                              // Called for each added item, so the empty placeholder hides as soon
                              // as the first one lands.
                              HomeLstRotasItensActivity.this.updateEmptyView();
                           } catch (Exception e1) {
                              e1.printStackTrace();
                           }
                        }
                     }

                     // Checked once after the loop, so the alert appears a single time if at least
                     // one selection went past the limit.
                     if (HomeLstRotasItensActivity.this.freeLicense && count > 3) {
                        (new AlertBuilder(HomeLstRotasItensActivity.this)).dialog.show();
                     }

                  }
               })).show();
               break;
            case 2:
               (new SaleSearchDialog(HomeLstRotasItensActivity.this, new SelectionCallback2<SyncRecord3>() {
                  @Override
                  public void onSelection(Map<Long, SyncRecord3> aMap) {
                     // Same counting rule as the company path: stored items plus one for each
                     // selected sale.
                     int count = DatabaseHelper.getInstance(HomeLstRotasItensActivity.this.getApplicationContext())
                           .getRotaItens(HomeLstRotasItensActivity.this.routeId)
                           .size();

                     Iterator<Map.Entry<Long, SyncRecord3>> entryIterator = aMap.entrySet().iterator();

                     while (entryIterator.hasNext()) {
                        Map.Entry<Long, SyncRecord3> entry = entryIterator.next();
                        SyncRecord3 rec = entry.getValue();
                        ++count;

                        // With a free license only the first items of the route are added
                        if (!HomeLstRotasItensActivity.this.freeLicense || count <= 3) {
                           try {
                              // The sale's company supplies the coordinates, label and address. A
                              // missing company falls back to a new Company2.
                              DatabaseHelper orderRef = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext());
                              Company2 company = orderRef.getEmpresa(rec.companyId);
                              if (company == null) {
                                 company = new Company2();
                              }

                              Activity2 routeItem = new Activity2();
                              HomeLstRotasItensActivity.this.addItemToList(orderRef,routeItem);

                              routeItem.latitude = company.gpsLat;
                              routeItem.longitude = company.gpsLng;
                              routeItem.routeId = HomeLstRotasItensActivity.this.routeId;
                              routeItem.label = HomeLstRotasItensActivity.this.firstNonEmpty(company.tradeName, company.name);
                              // The note holds the order number formatted into the venda_s1
                              // string.
                              routeItem.note = String.format(VMApp.getResString(R.string.venda_s1), rec.orderNumber);
                              routeItem.instructions = HomeLstRotasItensActivity.buildAddress(company) + buildBuyerLabel(company);
                              // Same convention as the "CL" branch: companyId is the company id.
                              // orderId carries the order id used by setPedidoRotaItem, the
                              // freight status update and the promissory note lookup.
                              routeItem.companyId = rec.companyId;
                              routeItem.orderId = rec.orderId;
                              // The item's closing date is copied from the sale's delivery date.
                              routeItem.closing.date = rec.deliveryDate.date;
                              routeItem.origin = "VE";
                              orderRef.saveRouteItem(routeItem);

                              // Runs after saveRouteItem and reads routeItem.id, so the order is
                              // linked to whatever id the save left on the item. Swapping the two
                              // calls would link the order to the id the item had before saving.
                              orderRef.setPedidoRotaItem(routeItem.orderId,routeItem.id);

                              HomeLstRotasItensActivity.this.updateEmptyView();
                           } catch (Exception e1) {
                              e1.printStackTrace();
                           }
                        }
                     }

                     if (HomeLstRotasItensActivity.this.freeLicense && count > 3) {
                        (new AlertBuilder(HomeLstRotasItensActivity.this)).dialog.show();
                     }

                  }
               })).show();
               break;
            default:
               // Unsupported case
         }

         // Closes the choice dialog for every option, including the ones that go on to open
         // another dialog.
         dialog.dismiss();
      }

   };

   /**
    * Returns an empty string when the buyer name is empty. Otherwise it returns a line separator
    * followed by the formatted upper-case name, so it can be appended straight after buildAddress.
    */
   public static String buildBuyerLabel(Company2 company) {
      return company.buyerName.isEmpty() ? "" : FileConstants.LINE_SEPARATOR + String.format(VMApp.getResString(R.string.comprador_s), company.buyerName.toUpperCase());
   }

   @Override
   public void onOrderClicked(Object item) {
      (new CompanyHistDialog(this, ((Activity2) item).companyId, null)).dialog.show();
   }

   /**
    * Gives newItem its position and adds it to the adapter. Callers fill in the other
    * fields afterwards and then save, so position must be set before saveRouteItem. An item whose
    * origin is "FIM" stays last: the new item takes its slot and the "FIM" item moves down by
    * one. Example: five rows with "FIM" at position 4 give the new item position 4 and "FIM" position 5, and
    * the new item is inserted at index 4.
    */
   public final void addItemToList(DatabaseHelper db, Activity2 newItem) {
      // An empty list takes the item as it is, and its position field is left unchanged.
      if (this.adapter.getCount() == 0) {
         this.adapter.add(newItem);
      } else {
         Activity2 lastItem = this.adapter.getItem(this.adapter.getCount() - 1);

         // A null last row is treated as an ordinary end, and the item goes last at position
         // getCount().
         if (lastItem == null) {
            newItem.position =this.adapter.getCount();
            this.adapter.add(newItem);
         } else if (lastItem.origin.equals("FIM")) {
            // Keep the end of the route as the last item
            newItem.position =lastItem.position;

            lastItem.position += 1;
            this.adapter.insert(newItem,this.adapter.getCount() - 1);

            // Only the "FIM" row's new position is written here; newItem is saved by the caller.
            db.updateRouteItemOrder(lastItem.id, lastItem.position);
         } else {
            // Without a "FIM" row the new item is appended with a position equal to the old row
            // count; for example, 3 rows give position 3.
            newItem.position =this.adapter.getCount();
            this.adapter.add(newItem);
         }

      }
   }

   /**
    * Returns first unless it is null or empty, then second unless that is null or empty, and
    * otherwise "". Example: ("", "Shop") gives "Shop", and (null, null) gives "".
    */
   public String firstNonEmpty(String first, String second) {
      if (TextUtils.isEmpty(first)) {
         if (!TextUtils.isEmpty(second)) {
            first = second;
         } else {
            first = "";
         }
      }

      return first;
   }

   /**
    * Builds a Google Maps directions link from the items' coordinates in list order and opens it
    * in the Maps app. The first item with a location is the origin and the last item with a
    * location is the destination. Every located item in between becomes a waypoint, and items
    * without a location are skipped. Example: A (no location), B, C, D gives .../maps/dir/B/C/D.
    */
   public final void openRouteInMaps(List<Activity2> list) {
      //https://www.google.com.br/maps/dir/origin/waypoint1/waypoint2/destination

      try {
         Activity2 origemItem = null;
         Activity2 dentinoItem = null;

         for (int i = 0; i < list.size(); i++) {
            Activity2 rItem = list.get(i);
            if (rItem.hasLocation()) {
               origemItem = rItem;
               break;
            }
         }

         for (int i = list.size() - 1; i >= 0; i--) {
            Activity2 rItem = list.get(i);
            if (rItem.hasLocation()) {
               dentinoItem = rItem;
               break;
            }
         }


         // Items are compared by reference, so only the exact origin and destination objects are
         // left out of the waypoints.
         List interItens = new ArrayList();
         StringBuilder locations = new StringBuilder();
         for (int i = 0; i < list.size(); i++) {
            Activity2 rItem = list.get(i);

            if (rItem.hasLocation()) {

               if (origemItem != rItem && dentinoItem != rItem) {
                  interItens.add(rItem);
                  // Locale.US keeps a dot as the decimal separator, so the comma only separates
                  // latitude from longitude; %f writes six decimals.
                  locations.append(String.format(Locale.US,"/%f,%f", rItem.latitude, rItem.longitude));
               }
            }
         }

         // Both ends are found whenever at least one item has a location, so the toast shows only
         // when no item has one.
         if (origemItem != null && dentinoItem != null) {

            StringBuilder intermediario = new StringBuilder();

            intermediario
                  .append("https://www.google.com.br/maps/dir") // Caminho do google maps
                  .append("/")
                  .append(
                        String.format(Locale.US,"%f,%f",
                              origemItem.latitude,
                              origemItem.longitude))
                  .append(locations.toString()) // Localidades intermediarias
                  .append("/")
                  .append(
                        String.format(Locale.US,"%f,%f",
                              dentinoItem.latitude,
                              dentinoItem.longitude));

            Uri gmmIntentUri = Uri.parse(intermediario.toString());
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            // Restricting the intent to the Maps package makes startActivity throw
            // ActivityNotFoundException when that app is absent, and the catch turns this into a
            // toast.
            mapIntent.setPackage("com.google.android.apps.maps");
            startActivity(mapIntent);
         } else {
            Toast.makeText(this, VMApp.getResString(R.string.nao_e_possivel_trazar_a_rota_e_necessario_que_existam_pelo_menos_duas_localizacoes_definidas), Toast.LENGTH_LONG).show();
         }
      } catch (ActivityNotFoundException anfe) {
         Toast.makeText(this, R.string.google_map_nao_instalado_no_aparelho, Toast.LENGTH_LONG).show();
      }
   }

   /**
    * Shows the empty placeholder only while the adapter has no rows. Callers run this after each
    * add.
    */
   public void updateEmptyView() {
      this.emptyView.setVisibility(this.adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
   }

   /**
    * Handle result from gps select view and pedido.
    */
   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      if (data == null) {
         return;
      }

      // Results without data are ignored even when the request succeeded.
      if (resultCode == RESULT_OK) {
         // 5005 is the request code the relocate button uses when it starts MapsActivity.
         if (requestCode == 5005) {
            double latitude = data.getDoubleExtra("GPS_LAT", 0.0D);
            double longitude = data.getDoubleExtra("GPS_LNG", 0.0D);
            long itemId = data.getLongExtra("ID", 0L);
            // POS is the list position the item had when its sheet was opened, kept in
            // Activity2.version.
            int position = data.getIntExtra("POS", 0);

            // All three values must be non-zero, so a result without an ID is ignored, as is a
            // pick lying exactly on the equator or the prime meridian.
            if (itemId > 0L && latitude != 0.0D && longitude != 0.0D) {
               // POS indexes the adapter directly, so the row is found by its position and not by
               // the returned ID.
               Activity2 itemToEdit = this.adapter.getItem(position);

               if (itemToEdit != null) {
                  itemToEdit.latitude = latitude;
                  itemToEdit.longitude = longitude;
                  DatabaseHelper db = DatabaseHelper.getInstance(this.getApplicationContext());

                  db.saveRouteItem(itemToEdit);
                  this.adapter.notifyDataSetInvalidated();

                  // companyId above zero means the item is tied to a company, whose stored GPS
                  // position is updated too.
                  if (itemToEdit.companyId > 0L) {
                     db.updateEmpresaGps(itemToEdit.companyId, latitude, longitude);
                  }

                  listView.invalidateViews();
               }
            }

         }
         // 456 is the request code of the sale button. A returned order id above zero starts the
         // post-order flow for that order.
         if (requestCode == 456) {
            long pedidoId = data.getLongExtra("idpedido", 0L);

            if (pedidoId > 0L) PedidoListFragment.PedidoShareHelper.iniciarFluxoPosPedido(this, pedidoId);
         }
      }
   }

   @Override
   public void onCreate(Bundle bundle) {
      super.onCreate(bundle);
      setContentView(R.layout.home_lst_rota_itens_activity);

      // Both extras are optional. Without "idrota" the route id stays 0, and without "ds_rota" the
      // default title stays.
      Bundle extras = this.getIntent().getExtras();
      if (extras != null) {
         if (extras.containsKey("idrota")) {
            this.routeId = extras.getLong("idrota", 0L);
         }

         if (extras.containsKey("ds_rota")) {
            this.setTitle(extras.getString("ds_rota", ""));
         }
      }

      // Re-reads the license flag at creation, in addition to the field initializer.
      freeLicense = AppConfig.isFreeLicense();

      emptyView = this.findViewById(R.id.llrotas_itens_vazio);
      adapter = new RotaItemAdapter(this, this);
      listView = (ListView) this.findViewById(R.id.lvRotaItens);

      // The tapped row index is stored in the item's version field. The relocate button sends it
      // as POS, and onActivityResult uses it to find the row again.
      listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Activity2 routeItem = adapter.getItem(position);
            if (routeItem == null)
               return;
            routeItem.version = position;
            sheet = (new NavigationSheet());
            ((NavigationSheet) sheet).itemActionListener =
                  new ItemActionListener(routeItem);
            sheet.show(getSupportFragmentManager(), sheet.getTag());
         }
      });
      // The adapter is attached while empty. RouteItemsLoader is started on a new thread, so
      // onCreate returns without waiting for the items.
      listView.setAdapter(this.adapter);
      (new Thread(new RouteItemsLoader(this))).start();
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      super.onCreateOptionsMenu(menu);
      this.getMenuInflater().inflate(R.menu.menu_lst_rota_itens, menu);
      return true;
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem menuItem) {
      int itemId = menuItem.getItemId();
      // items is a snapshot of the adapter rows taken before the switch. The dialogs and callbacks
      // below work on this list even when they run later.
      ArrayList<Activity2> items = new ArrayList<>();
      for(int i = 0; i < this.adapter.getCount(); ++i) {
         items.add(adapter.getItem(i));
      }

      switch(itemId) {
         case R.id.action_criar_rota_item:
            // Two checks guard adding items. If either fails, it shows its own blocked message and
            // the method returns false.
            if (CommonUtils.isNotRecognized("PERM_CAD_ROTA")) {
               AppUtils.showAlert(this, this.getString(R.string.acesso_bloqueado_titulo), this.getString(R.string.acesso_bloqueado));
               return false;
            }

            if (Permissions.isNotAllowed("PERM_CAD_ROTA")) {
               AppUtils.showAlert(this, this.getString(R.string.acesso_bloqueado_titulo), this.getString(R.string.acesso_bloqueado_site));
               return false;
            }

            // The order of these options gives the which index that includeListener reads: 0, 1
            // and 2.
            String[] opcoesIncluirEmpresa = {
                  VMApp.getResString(R.string.incluir_avulso),
                  VMApp.getResString(R.string.incluir_do_cadastro_de_cliente),
                  VMApp.getResString(R.string.incluir_das_venda)};
            (new AlertDialog.Builder(this))
                  .setTitle(VMApp.getResString(R.string.incluir))
                  .setSingleChoiceItems(opcoesIncluirEmpresa, -1, this.includeListener)
                  .setNegativeButton(android.R.string.cancel, null)
                  .show();
            return true;
         case R.id.action_navegacao_rotas:
            DatabaseHelper db = DatabaseHelper.getInstance(this.getApplicationContext());
            // A route with requestStartEnd "S" first asks whether to add start and end items. Any
            // other value opens the maps link at once.
            Rota rota = db.getRota(this.routeId);
            if (rota.requestStartEnd.equals("S")) {
               AlertDialog rotaDialog = (new android.app.AlertDialog.Builder(this))
                     .setTitle(VMApp.getResString(R.string.inicio_e_fim))
                     .setMessage(VMApp.getResString(R.string.deseja_incluir_o_inicio_e_o_fim_do_trajeto))
                     .setPositiveButton(VMApp.getResString(R.string.sim), new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                           // Yes scans the snapshot for an "INI" item and a "FIM" item and creates
                           // only the missing ones. When both already exist nothing changes, and
                           // Yes never opens the maps link.
                           boolean hasStart = false;
                           boolean hasEnd = false;
                           Iterator<Activity2> iterator = items.iterator();

                           Activity2 routeItem;
                           while(iterator.hasNext()) {
                              routeItem = iterator.next();
                              if (routeItem.origin.equals("INI")) {
                                 hasStart = true;
                                 break;
                              }
                           }

                           iterator = items.iterator();

                           while(iterator.hasNext()) {
                              routeItem = iterator.next();
                              if (routeItem.origin.equals("FIM")) {
                                 hasEnd = true;
                                 break;
                              }
                           }

                           if (!hasStart || !hasEnd) {
                              try {
                                 Activity2 newItem;
                                 if (!hasStart) {
                                    newItem = new Activity2();
                                    // The start item goes to index 0 and the end item to the end
                                    // of the adapter, so addItemToList later keeps new items
                                    // before "FIM".
                                    adapter.insert(newItem, 0);
                                    newItem.label = VMApp.getResString(R.string.inicio_do_trajeto);
                                    newItem.routeId = routeId;
                                    newItem.origin = "INI";
                                    newItem.latitude = newItem.longitude = 0.0D;
                                    db.saveRouteItem(newItem);
                                 }

                                 if (!hasEnd) {
                                    newItem = new Activity2();
                                    adapter.add(newItem);
                                    newItem.label = VMApp.getResString(R.string.fim_do_trajeto_ou_retorno);
                                    newItem.routeId = routeId;
                                    newItem.origin = "FIM";
                                    newItem.latitude = newItem.longitude = 0.0D;
                                    db.saveRouteItem(newItem);
                                 }

                                 // Set to "N" and saved so the question is not asked again for
                                 // this route.
                                 rota.requestStartEnd = "N";
                                 db.saveRota(rota);

                                 // Every row is renumbered to its adapter index, 0 to n-1, and
                                 // saved, because inserting at index 0 shifts all the others.
                                 // Example: three rows plus a new start and end give positions 0
                                 // to 4.
                                 for(int index = 0; index < adapter.getCount(); ++index) {
                                    Activity2 existing = adapter.getItem(index);
                                    if (existing != null) {
                                       existing.position = index;
                                       db.saveRouteItem(existing);
                                    }
                                 }

                                 adapter.notifyDataSetInvalidated();
                                 updateEmptyView();
                              } catch (Exception e1) {
                                 e1.printStackTrace();
                              }
                           }
                        }
                     }).setNegativeButton(VMApp.getResString(R.string.nao), new android.content.DialogInterface.OnClickListener() {
                        // No skips the start and end items and opens the maps link for the
                        // snapshot.
                        public void onClick(DialogInterface dialog, int which) {
                           openRouteInMaps(items);
                        }
                     }).setNeutralButton(android.R.string.cancel, null)
                     .create();
               rotaDialog.show();
            } else {
               openRouteInMaps(items);
            }

            return true;
         case R.id.action_ordenar_rotas:
            // An empty list shows a toast and returns false without opening the sort dialog.
            if (this.adapter.getCount() == 0) {
               Toast.makeText(this, VMApp.getResString(R.string.nao_existem_itens_para_ordenar), Toast.LENGTH_LONG).show();
               return false;
            }

            // The dialog receives the snapshot list, and onSort reads the new order from that same
            // list.
            SortOrderDialog3 sortOrderDialog = new SortOrderDialog3(this, items, new SortCallback() {
               @Override
               public void onSort() {
                  DatabaseHelper db = DatabaseHelper.getInstance(getApplicationContext());

                  // Positions are written from 1 upward in list order, updating only the order
                  // column of each item. The list is then reloaded by RouteItemsLoader on a new
                  // thread instead of being reordered inside the adapter.
                  for(int i = 0; i < adapter.getCount(); ++i) {
                     Activity2 itemDb = items.get(i);
                     itemDb.position = i + 1;
                     db.updateRouteItemOrder(itemDb.id, itemDb.position);
                  }

                  (new Thread(new RouteItemsLoader(HomeLstRotasItensActivity.this))).start();
               }
            });

            sortOrderDialog.builder.show();
            return true;
         default:
            // Unhandled menu ids still return true.
            return true;
      }
   }

   /**
    * Joins the non-empty address parts in a fixed order: street, number, district, complement,
    * city and state code. The number is added only when the street is present too. The state code
    * goes through newBuilderOf(" - "), while the other parts use newBuilderOf(" "). A company with
    * every one of these fields empty gives an empty string.
    */
   public static String buildAddress(Company2 company) {
      return "".concat(company.address.length() != 0 ? company.address : "")
            .concat(company.address.length() != 0 && company.addressNumber.length() != 0 ? AppHelpers.newBuilderOf(" ").append(VMApp.getResString(R.string.nro1)).append(company.addressNumber).toString() : "")
            .concat(company.district.length() != 0 ? AppHelpers.newBuilderOf(" ").append(String.format(VMApp.getResString(R.string.bairro_s), company.district)).toString() : "")
            .concat(company.complement.length() != 0 ? AppHelpers.newBuilderOf(" ").append(company.complement).toString() : "")
            .concat(company.cityName.length() != 0 ? AppHelpers.newBuilderOf(" ").append(VMApp.getResString(R.string.cidade1)).append(company.cityName).toString() : "")
            .concat(company.stateCode.length() != 0 ? AppHelpers.newBuilderOf(" - ").append(company.stateCode).toString() : "");
   }

   /**
    * Runs one sheet action on the Activity2 object that was tapped.
    */
   public class ItemActionListener implements View.OnClickListener {
      /**
       * The row tapped when the sheet opened. Actions edit this same object, which the adapter
       * also holds.
       */
      public Activity2 item;

      public ItemActionListener(Activity2 routeItem){
         this.item = routeItem;
      }

      public void onClick(View view) {
         // The sheet closes before any action, including the ones that then stop at a permission
         // check.
         sheet.dismiss();
         if (this.item == null)
            return;

         switch(view.getId()) {
            // Clears the item's coordinates and saves the item. An item tied to a company also
            // clears the company's stored position.
            case R.id.btn_navegar_apagar_localizacao:
               this.item.latitude = 0.0D;
               this.item.longitude = 0.0D;
               DatabaseHelper spupdater = DatabaseHelper.getInstance(HomeLstRotasItensActivity.this.getApplicationContext());
               spupdater.saveRouteItem(this.item);
               HomeLstRotasItensActivity.this.adapter.notifyDataSetInvalidated();

               if (this.item.companyId > 0L) {
                  spupdater.updateEmpresaGps(this.item.companyId, 0.0D, 0.0D);
               }

               break;
            case R.id.btn_navegar_ate_local:
               AppUtils2.openGoogleNavigation(HomeLstRotasItensActivity.this, this.item.latitude, this.item.longitude);
               break;
            case R.id.btn_navegar_ate_local_waze:
               AppUtils2.openWazeNavigation(HomeLstRotasItensActivity.this,this.item.latitude, this.item.longitude);
               break;

            case R.id.btn_navegar_excluir:
               // Deleting needs the same two permission checks as adding. OK passes the item to
               // DeleteRouteItemListener, and cancel does nothing.
               if (CommonUtils.isNotRecognized("PERM_CAD_ROTA")) {
                  AppUtils.showAlert(HomeLstRotasItensActivity.this, HomeLstRotasItensActivity.this.getString(R.string.acesso_bloqueado_titulo), HomeLstRotasItensActivity.this.getString(R.string.acesso_bloqueado));
                  return;
               }

               if (Permissions.isNotAllowed("PERM_CAD_ROTA")) {
                  AppUtils.showAlert(HomeLstRotasItensActivity.this, HomeLstRotasItensActivity.this.getString(R.string.acesso_bloqueado_titulo), HomeLstRotasItensActivity.this.getString(R.string.acesso_bloqueado_site));
                  return;
               }

               AlertDialog deleteDialog = (new android.app.AlertDialog.Builder(HomeLstRotasItensActivity.this)).setTitle(VMApp.getResString(R.string.excluir_trajeto)).setMessage(VMApp.getResString(R.string.deseja_apagar_o_trajeto)).setPositiveButton(HomeLstRotasItensActivity.this.getString(android.R.string.ok), new DeleteRouteItemListener(HomeLstRotasItensActivity.this, this.item)).setNegativeButton(android.R.string.cancel, null).create();
               deleteDialog.show();
               break;
            case R.id.btn_navegar_finalizar:
               //1 - Save item header
               DatabaseHelper db = DatabaseHelper.getInstance(HomeLstRotasItensActivity.this.getApplicationContext());
               // The date and the order status below call isVisited() after visitedFlag has been
               // rewritten, so moving these lines changes which state they read.
               this.item.visitedFlag = this.item.isVisited() ? "N" : "S";
               // Visited items get the current time as their pending date, and unvisited ones get
               // the epoch, Date(0).
               this.item.pending.date = this.item.isVisited() ? new Date():new Date(0);
               db.saveRouteItem(this.item);

               //2 - Update ORDER status
               if (this.item.isSaleEvent()) {
                  // For sale events, the order's status_frete becomes "EN" when the item is now
                  // visited and "PE" when it is not. The value is written straight to the pedidos
                  // table, matched on idpedido.
                  long orderId = this.item.orderId;
                  String newStatus = this.item.isVisited()? "EN" : "PE";
                  db.getWritableDatabase().update("pedidos", AppHelpers.newValues("status_frete", newStatus), "idpedido=?",
                     new String[]{String.valueOf(orderId)});
               }

               // Redraws the rows so the new visited state shows.
               HomeLstRotasItensActivity.this.adapter.notifyDataSetInvalidated();
               break;
            case R.id.btn_navegar_lancar_venda:

               // Starting a sale needs both "PERM_CAD_VENDA" checks to pass.
               if (CommonUtils.isNotRecognized("PERM_CAD_VENDA")) {
                  AppUtils.showAlert(HomeLstRotasItensActivity.this, HomeLstRotasItensActivity.this.getString(R.string.acesso_bloqueado_titulo), HomeLstRotasItensActivity.this.getString(R.string.acesso_bloqueado));
                  return;
               }

               if (Permissions.isNotAllowed("PERM_CAD_VENDA")) {
                  AppUtils.showAlert(HomeLstRotasItensActivity.this, HomeLstRotasItensActivity.this.getString(R.string.acesso_bloqueado_titulo), HomeLstRotasItensActivity.this.getString(R.string.acesso_bloqueado_site));
                  return;
               }

               // The order screen gets the item's company id, and its result comes back to
               // onActivityResult under code 456.
               Intent orderIntent = AppUtils.createOrderIntent(HomeLstRotasItensActivity.this.getApplicationContext());
               orderIntent.putExtra("tipo_ped", "P");
               orderIntent.putExtra("idempresa", this.item.companyId);
               HomeLstRotasItensActivity.this.startActivityForResult(orderIntent, 456);
               break;
            case R.id.btn_navegar_mudar_obs:
               (new RouteItemDialog(HomeLstRotasItensActivity.this, this.item, new ProductAddedListener(HomeLstRotasItensActivity.this))).show();
               break;
            case R.id.btn_navegar_promissoria:
               // The promissory note is built from the order whose id is in orderId.
               if (!this.item.origin.equals("VE")) {
                  Toast.makeText(HomeLstRotasItensActivity.this, VMApp.getResString(R.string.o_item_nao_e_de_origem_de_venda), Toast.LENGTH_LONG).show();
                  return;
               }

               PedidoListFragment.PedidoShareHelper.imprimirPromissoria(HomeLstRotasItensActivity.this,
                     DatabaseHelper.getInstance(HomeLstRotasItensActivity.this.getApplicationContext()).get_Pedido(this.item.orderId));
               break;
            case R.id.btn_navegar_recebimento:
               // Receipts need an item whose origin is "CL" or "VE"; any other origin shows a
               // toast and stops here.
               if (!this.item.origin.equals("CL") && !this.item.origin.equals("VE")) {
                  Toast.makeText(HomeLstRotasItensActivity.this, VMApp.getResString(R.string.o_item_nao_e_de_origem_de_venda_ou_cliente), Toast.LENGTH_LONG).show();
                  return;
               }

               // orderId zero means the item has no order, so the installments shown are the
               // client's rather than the sale's.
               String title = VMApp.getResString(this.item.orderId == 0L ? R.string.parcelas_do_cliente : R.string.parcelas_da_venda);

               // The dialog gets the company id, the order id and the label, and its payment
               // listener is set before it is shown.
               InstallmentPaymentDialog paymentDialog = new InstallmentPaymentDialog(HomeLstRotasItensActivity.this, this.item.companyId, this.item.orderId, this.item.label);
               paymentDialog.dialog.setTitle(title);
               paymentDialog.paymentListener = new ShareSelectionCallback(HomeLstRotasItensActivity.this, HomeLstRotasItensActivity.this);
               paymentDialog.dialog.show();
               break;
            case R.id.btn_navegar_redefinir:
               // The company record supplies the address sent to the map. A missing record falls
               // back to a new Company2.
               DatabaseHelper dbHelper = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext());
               Company2 company = dbHelper.getEmpresa(this.item.companyId);

               if (company == null) {
                  company = new Company2();
               }

               Intent mapIntent = new Intent(HomeLstRotasItensActivity.this.getApplicationContext(), MapsActivity.class);
               mapIntent.putExtra("GPS_LAT", this.item.latitude);
               mapIntent.putExtra("TITULO", this.item.label);
               // ENDERECO is picked by AppUtils.firstNonEmpty from the zip code's digits and the
               // labeled full address.
               mapIntent.putExtra("ENDERECO", AppUtils.firstNonEmpty(AppUtils.keepDigits(company.zipCode), company.fullAddressLabeled()));
               mapIntent.putExtra("GPS_LNG", this.item.longitude);
               mapIntent.putExtra("ID", this.item.id);
               // ID and POS come back in the result and are checked under request code 5005.
               mapIntent.putExtra("POS", this.item.version);
               HomeLstRotasItensActivity.this.startActivityForResult(mapIntent, 5005);
               break;
            case R.id.btn_navegar_ver_no_mapa:
               AppUtils2.openMapsQuery(HomeLstRotasItensActivity.this, this.item.label,  this.item.latitude, this.item.longitude);
               break;
            case R.id.btn_navegar_ver_streetview:
               AppUtils2.openStreetView(HomeLstRotasItensActivity.this, this.item.latitude, this.item.longitude);
               break;
            default:
               break;
         }

      }
   }

   /**
    * Bottom sheet of row actions. itemActionListener must be assigned before the sheet is shown,
    * as onItemClick does.
    */
   public static class NavigationSheet extends BottomSheetDialogFragment {
      public HomeLstRotasItensActivity.ItemActionListener itemActionListener;

      @Override
      public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

         View rootView = inflater.inflate(R.layout.activity_rota_item_navegacao_sheet, container, false);
         int[] ids = {
               R.id.btn_navegar_ate_local,
               R.id.btn_navegar_ate_local_waze,
               R.id.btn_navegar_ver_no_mapa,
               R.id.btn_navegar_ver_streetview,
               R.id.btn_navegar_redefinir,
               R.id.btn_navegar_apagar_localizacao,
               R.id.btn_navegar_mudar_obs,
               R.id.btn_navegar_finalizar,
               R.id.btn_navegar_lancar_venda,
               R.id.btn_navegar_promissoria,
               R.id.btn_navegar_recebimento,
               R.id.btn_navegar_excluir
         };

         for (int i = 0; i < ids.length; i++) {
            // One listener serves all twelve buttons and chooses the action by switching on the
            // view id.
            rootView.findViewById(ids[i]).setOnClickListener(itemActionListener);
         }

         if (itemActionListener != null) {

            // The location buttons, including the one that clears the location, show only when the
            // item has a location.
            rootView.findViewById( R.id.btn_navegar_ate_local).setVisibility(itemActionListener.item.hasLocation() ? View.VISIBLE : View.GONE);
            rootView.findViewById( R.id.btn_navegar_ate_local_waze).setVisibility(itemActionListener.item.hasLocation() ? View.VISIBLE : View.GONE);
            rootView.findViewById( R.id.btn_navegar_ver_no_mapa).setVisibility(itemActionListener.item.hasLocation() ? View.VISIBLE : View.GONE);
            rootView.findViewById( R.id.btn_navegar_ver_streetview).setVisibility(itemActionListener.item.hasLocation() ? View.VISIBLE : View.GONE);
            rootView.findViewById( R.id.btn_navegar_apagar_localizacao).setVisibility(itemActionListener.item.hasLocation() ? View.VISIBLE : View.GONE);

            // Boundary items hide the receipt, observation, sale and promissory note buttons.
            rootView.findViewById( R.id.btn_navegar_recebimento).setVisibility(itemActionListener.item.isBoundary() ? View.GONE : View.VISIBLE);
            rootView.findViewById( R.id.btn_navegar_mudar_obs).setVisibility(itemActionListener.item.isBoundary() ? View.GONE : View.VISIBLE);

            rootView.findViewById( R.id.btn_navegar_lancar_venda).setVisibility(itemActionListener.item.isBoundary() ? View.GONE : View.VISIBLE);
            rootView.findViewById( R.id.btn_navegar_promissoria).setVisibility(itemActionListener.item.isBoundary() ? View.GONE : View.VISIBLE);

            // The finish button's text follows the visited state, matching the toggle that the
            // button performs.
            if (itemActionListener.item.isVisited()) {
               TextView txtFinalizar =(TextView) rootView.findViewById(R.id.btn_navegar_finalizar);
               txtFinalizar.setText(
                     VMApp.getResString(R.string.desfazer_finalizar)
               );
            } else {
               TextView txtFinalizar =(TextView) rootView.findViewById(R.id.btn_navegar_finalizar);
               txtFinalizar.setText(VMApp.getResString(R.string.finalizar));
            }
         }

         return rootView;
      }
   }
}
