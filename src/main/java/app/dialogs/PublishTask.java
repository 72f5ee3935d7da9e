/*
 * Background publish job behind SiteSyncDialog. It checks login, license and network. When the
 * dialog's counter equals RemoteSync.FLAGS, it also stops while the user has pending stock
 * movements on non-canceled orders, or while a stock check reports items. Otherwise it runs the
 * selected publishers and a completion task. The returned integer is a status code that
 * onPostExecute turns into the dialog's final text and buttons: 0 success, 1 publisher failure, 2
 * license, 5 network, 6 logged out, 7 pending orders, 8 stock check. A wake lock is held from
 * after the checks until onPostExecute.
 */
package app.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;

import com.lannotro.registro.Login2Activity;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.listener.NetworkUtils;
import app.sales.db.AppConfig;
import app.sales.db.Customer;
import app.sales.db.DatabaseHelper;
import app.sales.db.Item;
import app.sales.db.Order2;
import app.sales.db.PriceTable;
import app.sales.db.Profile;
import app.sales.db.StockMovement2;
import app.sms.ApiClient;
import app.util.AppUtils;
import app.util.FileConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PublishTask extends AsyncTask<String, String, Integer> {
  public final SiteSyncDialog dialog;
  /**
   * Created at the start of doInBackground and wired to this task through StringsListenerAdapter,
   * so publishers can report progress back to the dialog.
   */
  public RemoteSync syncJob;

  public PublishTask(SiteSyncDialog _dialog) {
    dialog = _dialog;
  }

  @Override
  public Integer doInBackground(String... strings) {
    syncJob = new RemoteSync(dialog.activity, false, true, dialog.counter, new StringsListenerAdapter(this));
    // The checks run in order: logged out, then free license, then network. The first failing one
    // decides the code, and no wake lock has been taken yet.
    if (Login2Activity.isLoggedOut()) return 6;
    boolean hasError = AppConfig.isFreeLicense();
    if (hasError) {
      return 2;
    } else if (!NetworkUtils.isConnected()) {
      return 5;
    } else {
      // This pending-order gate and the stock check further down apply only when the counter
      // equals RemoteSync.FLAGS.
      if (dialog.counter == RemoteSync.FLAGS) {
        DatabaseHelper db = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext());
        long userId = dialog.siteInfo.loggedUserId;
        final String table = "movestoque";
        final String[] projection = { "idmovest", "idpedido" };
        // Selects this user's stock movements that point at an order and still have status_sinc
        // 'P'.
        final String selection = String.format("%s = ? and %s > 0 and %s = 'P' ", "idusuario", "idpedido", "status_sinc");
        final String[] selectionArgs = { String.valueOf(userId) };
        final Cursor cursor = db.getReadableDatabase().query(table, projection, selection, selectionArgs, null,
            null, null, null);
        List<StockMovement2> moves = new ArrayList<StockMovement2>();
        if (cursor != null) {
          if (cursor.moveToFirst()) {
            do {
              StockMovement2 move = new StockMovement2();
              move.id = cursor.getLong(cursor.getColumnIndex("idmovest"));
              move.orderId = cursor.getLong(cursor.getColumnIndex("idpedido"));
              Order2 order = db.get_Pedido(move.orderId);
              // Movements whose order is missing or canceled do not block publishing.
              if (order != null && !order.isCanceled()) {
                moves.add(move);
              }
            } while (cursor.moveToNext());
          }
          cursor.close();
        }

        // logLines is rebuilt on every run, and onPostExecute reads it for the code 7 message.
        // Each order number appears once, and only orders whose typeCode is non-zero are listed.
        dialog.logLines = new ArrayList<String>();
        
        for (StockMovement2 move : moves) {
          Order2 order = db.get_Pedido(move.orderId);
          if (order != null && order.typeCode != 0) {
            boolean contains = dialog.logLines.contains(order.orderNumber);
            if (!contains) {
              dialog.logLines.add(order.orderNumber);
            }
          }
        }

        // Code 7 is returned only when at least one order was listed. Pending movements whose
        // orders all have typeCode 0 let publishing continue.
        if (dialog.logLines.size() > 0) {
          return 7; // Pedidos Pendentes
        }
      }

      PowerManager pm = (PowerManager) dialog.activity.getSystemService(Context.POWER_SERVICE);
      // The lock is taken only after the early returns, so the codes above never leave a lock
      // held. onPostExecute releases it whenever it is non-null.
      dialog.wakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.PARTIAL_WAKE_LOCK, "SyncRemoteWakeLock");
      dialog.wakeLock.acquire();

      if (dialog.counter == RemoteSync.FLAGS) {
        // stops with code 8 when the stock check returns any item whose price is not "null"
        boolean hasPricedItems = false;
        // A failure anywhere in this check is only printed and leaves hasPricedItems false, so
        // publishing goes on as if no items were reported.
        try {
          Context applicationContext = VMApp.instance.getApplicationContext();
          Customer customer = Customer.getInstance();
          Profile profile = AppUtils.getProfile(applicationContext);
          ApiClient api = new ApiClient();
          SyncRequest syncContext = new SyncRequest();
          syncContext.api = api;
          syncContext.baseUrl = ApiClient.baseUriBuilder().build().toString();
          syncContext.email = customer.email;
          syncContext.license = AppConfig.current().email;
          syncContext.token = profile.token;
          syncContext.uid = profile.uid;
          syncContext.agencySid = syncContext.revKey = customer.legacyAgentGroupTag;
          syncContext.database = DatabaseHelper.getInstance(applicationContext);
          StockSyncTask task = new DerivedHolder(syncContext);
          task.syncStock();
          for (Map.Entry<String, Item> entry : task.pendingUpdates.entrySet()) {
            Item item = entry.getValue();
            // The item's unit is compared with the literal text "null", not with a null reference.
            if (!item.unit.equals("null")) {
              hasPricedItems = true;
              break;
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
        if (hasPricedItems) return 8;
      }

      // company and session are filled on syncJob itself, which its inner publisher classes are
      // created from.
      syncJob.company = Customer.getInstance();
      syncJob.session = AppUtils.getProfile(syncJob.context);
      long profileId = syncJob.session.localId;
      try {
        syncJob.api = new ApiClient();
        SyncRequest syncContext = new SyncRequest();
        syncContext.api = syncJob.api;
        syncContext.baseUrl = ApiClient.baseUriBuilder().build().toString();
        Customer customer = syncJob.company;
        syncContext.email = customer.email;
        syncContext.license = AppConfig.current().email;
        syncContext.token = syncJob.session.token;
        syncContext.uid = syncJob.session.uid;
        syncContext.agencySid = syncContext.revKey = customer.legacyAgentGroupTag;
        syncContext.profileId = profileId;
        syncContext.progress = syncJob.progress;
        syncContext.database = DatabaseHelper.getInstance(syncJob.context);
        // Option bits select the publishers: 1 brands, 2 products, 4 images, 8 stock movements, 16
        // customers, 128 user data, 32 price tables, 64 payment terms and methods. They run in this order, and the
        // first exception stops the rest.
        if (syncJob.hasFlag(syncJob.syncType, 1)) {
          syncJob.new BrandSync(syncContext).runSync();
        }
        if (syncJob.hasFlag(syncJob.syncType, 2)) {
          syncJob.new ProductSync(syncContext).runSync();
        }
        if (syncJob.hasFlag(syncJob.syncType, 4)) {
          syncJob.new ImageSync(syncContext).syncImages();
        }
        if (syncJob.hasFlag(syncJob.syncType, 8)) {
          syncJob.sendStockMovements(syncContext, customer.customerId);
        }
        if (syncJob.hasFlag(syncJob.syncType, 16)) {
          syncJob.new CustomerSync(syncContext).runSync();
        }
        if (syncJob.hasFlag(syncJob.syncType, 128)) {
          syncJob.publishUserData(syncContext, profileId);
        }
        if (syncJob.hasFlag(syncJob.syncType, 32)) {
          syncJob.new PriceTableSync(syncContext).runSync();
          // Items are published only for tables the site already knows (a sidtabpreco is stored).
          for (PriceTable priceTable : syncContext.database.getPriceTables(customer.customerId, false)) {
            if (syncContext.database.getPriceTableByReference(priceTable.legacyRevision) == null) {
              continue;
            }
            syncJob.new PriceItemSync(syncContext, priceTable).runSync();
          }
        }
        if (syncJob.hasFlag(syncJob.syncType, 64)) {
          syncJob.new PaymentTermSync(syncContext).runSync();
          syncJob.new PaymentMethodSync(syncContext).runSync();
        }
        // The completion task starts only after every selected publisher has returned without
        // throwing.
        new SyncCompletionTask(syncContext).execute(false);
        syncJob.mode = 0;
      } catch (Exception e) {
        e.printStackTrace();
        syncJob.mode = 1;
      }

      return syncJob.mode;
    }
  }

  @Override
  public void onPostExecute(Integer mode) {
    if (dialog.wakeLock != null) {
      dialog.wakeLock.release();
    }
    // The progress bar is hidden for every code. The OK and cancel buttons are toggled in opposite
    // ways for success and for failure.
    dialog.progressBar.setVisibility(View.INVISIBLE);
    try {
      if (mode == 0) {
        dialog.okButton.setEnabled(true);
        dialog.cancelButton.setEnabled(false);
        dialog.okIcon.setVisibility(View.VISIBLE);
        dialog.okButton.setText(R.string.fechar);
        dialog.line1.setText(R.string.pronto);
        dialog.line2.setText(R.string.atualizacao_finalizada);
      } else {
        dialog.okButton.setEnabled(false);
        dialog.cancelButton.setEnabled(true);
        dialog.line1.setText(R.string.ops_ocorreu_um_erro);
        if (mode == 5)
          dialog.line2.setText(R.string.problemas_na_conexao_de_internet);
        if (mode == 2)
          dialog.line2.setText(R.string.licenca_do_app_vencida);
        if (mode == 6)
          dialog.line2.setText("Faça login com o menu Minha conta.");
        if (mode == 3)
          dialog.line2.setText(R.string.email_nro_licenca_nao_identificados);
        if (mode == 4)
          dialog.line2.setText(R.string.nao_foi_possivel_verificar_a_licenca);


        // Codes 8 and 7 also open a separate alert. For 7, it lists the order numbers collected in
        // doInBackground, joined by FileConstants.COMMA.
        if (mode == 8) {
          dialog.line2.setText(R.string.e_necessario_sincronizar);
          AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(dialog.activity);
          alertDialogBuilder.setTitle(R.string.sincronizacao_necessaria);
          alertDialogBuilder.setMessage(R.string.e_necessario_sincronizar_para_realizar_a_publicacao);
          alertDialogBuilder.setPositiveButton(android.R.string.ok, (DialogInterface.OnClickListener) null);
          AlertDialog alertDialog = alertDialogBuilder.create();
          alertDialog.show();
        } else if (mode == 7) {
          dialog.line2.setText(R.string.existem_pedidos_pendentes);

          AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(dialog.activity);
          alertDialogBuilder.setTitle("Existem pedidos pendentes");
          String message = String.format(
              "Antes de publicar é necessário que sejam TRANSMITIDOS ONLINE, APAGADOS ou CANCELADOS os seguintes pedidos: %s.",
              TextUtils.join(FileConstants.COMMA, dialog.logLines)
          );
          alertDialogBuilder.setMessage(message);
          alertDialogBuilder.setPositiveButton(android.R.string.ok, (DialogInterface.OnClickListener) null);
          AlertDialog alertDialog = alertDialogBuilder.create();
          alertDialog.show();
        }
      }
    } finally {
      // The OK button gets its close listener in finally, so it is set for every code even if one
      // of the UI calls above throws.
      dialog.okButton.setOnClickListener(new DismissClickListener2(this));
    }
  }

  @Override
  public void onPreExecute() {
    // Both buttons stay disabled while the task runs, until onPostExecute enables one of them.
    dialog.okButton.setEnabled(false);
    dialog.cancelButton.setEnabled(false);
    dialog.progressBar.setVisibility(View.VISIBLE);
    dialog.okIcon.setVisibility(View.INVISIBLE);
    dialog.infoIcon.setVisibility(View.INVISIBLE);
    dialog.line1.setText(R.string.verificando);
    dialog.line2.setText(R.string.favor_aguarde);
  }

  @Override
  public void onProgressUpdate(String... strings) {
    dialog.line1.setText(R.string.publicando);
    // A single value replaces line2 as it is.
    if (strings.length == 1)
      dialog.line2.setText(strings[0]);
    // With two values, the second is cut to 15 characters and always followed by "...". For
    // example, ("Sending", "ABCDEFGHIJKLMNOPQRST") shows "Sending ABCDEFGHIJKLMNO...". An empty
    // second value leaves line2 unchanged.
    if (strings.length == 2) {
      try {
        if (strings[1].length() > 0) {
          String name = strings[1].substring(0, Math.min(strings[1].length(), 15)) + "...";
          dialog.line2.setText(strings[0] + " " + name);
        }
      } catch (Exception e) {
      }
    }
  }

  /**
   * Lets StringsListenerAdapter hand progress lines to onProgressUpdate (publishProgress is
   * protected).
   */
  public static void publish(PublishTask task, String... values) {
    task.publishProgress(values);
  }

}
