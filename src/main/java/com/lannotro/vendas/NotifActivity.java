package com.lannotro.vendas;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lannotro.vendas.global.R;

import app.ui2.ConnectionCheckTask;
import app.ui2.NotifMarkListener;
import app.ui2.NotifUpdateTask;
import app.sales.db.DatabaseHelper;
import app.sales.db.SalesFilter;
import app.listener.NotifListener;
import app.dialogs.MarcarNotificacaoLidaTask;
import app.sales.ui.SupportNotificationAdapter;
import app.util.AppUtils;

import java.util.Locale;

/**
 * Lists unread notifications and lets each be marked read or unread or removed. Items with
 * sortOrder "L" change only the local database. All others go through background tasks.
 */
public class NotifActivity extends AppCompatActivity implements NotifListener {

    public View emptyView;
    public View noWifiView;
    public SupportNotificationAdapter adapter;

    /**
     * Requires adapter and emptyView to be set. The empty placeholder shows exactly when the
     * reloaded list has no items.
     */
    public void refreshList() {
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(this);

        adapter.clear();
        adapter.addAll(dbHelper.getUnreadNotifs());

        emptyView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * The local path refreshes at once. The task path refreshes only when the task reports 0.
     */
    public void updateNotif(final SalesFilter notif, String lido) {
        if (notif.sortOrder.equals("L")) {
            DatabaseHelper dbHelper = DatabaseHelper.getInstance(this);

            dbHelper.updateNotifLido(notif.name, lido);
            refreshList();
        } else {
            new MarcarNotificacaoLidaTask(notif.name, lido) {
                @Override
                public void onPostExecute(Integer result) {
                    // Result codes: 2 shows the connection message, 0 reloads the list, and any
                    // other value shows the update error.
                    Integer resultID = (Integer) result;
                    if (resultID == 2) {
                        Toast.makeText(NotifActivity.this, NotifActivity.this.getString(R.string.problemas_na_conexao_de_internet), Toast.LENGTH_LONG).show();
                    } else {
                        if (resultID == 0) {             // NO ERROR
                            refreshList();
                        } else {                         // ERROR
                            Toast.makeText(NotifActivity.this, VMApp.getStringRes(R.string.erro_ao_atualizar_a_notificacao), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }.execute();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notif);
        adapter = new SupportNotificationAdapter(this, this);
        emptyView = findViewById(R.id.ll_notfi_no_data);
        noWifiView = findViewById(R.id.txt_notfi_no_wifi);
        ListView lvNotifSuporte = findViewById(R.id.lvNotifSuporte);

        // Even without the list view, the adapter is still filled, so the empty placeholder
        // reflects the count.
        if (lvNotifSuporte != null) {
            lvNotifSuporte.setAdapter(adapter);
        }

        // Runs after adapter and emptyView are assigned, since refreshList uses both.
        refreshList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_lst_notif, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_atualizar_notif:
                new ConnectionCheckTask(this).execute();
                break;

            case R.id.action_todos_lidos:
                // Only items whose isIncludeCanceled is false are marked "S".
                for (int i = 0; i < adapter.getCount(); i++) {
                    SalesFilter notif = adapter.getItem(i);

                    if (notif != null && !notif.isIncludeCanceled()) {
                        updateNotif(notif, "S");
                    }
                }

                // The badge count is stored as a string preference. The broadcast tells listeners
                // to reread it.
                DatabaseHelper dbHelper = DatabaseHelper.getInstance(this);
                AppUtils.putStringPref("TMP_BADGE_NOTIF_AVISOS", String.valueOf(dbHelper.getUnreadNotifs().size()));
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.lannotro.vendas.UPDATE_UNREAD"));
                Toast.makeText(this, VMApp.getStringRes(R.string.avisos_marcados_como_lidos), Toast.LENGTH_LONG).show();
                break;
        }
        return true;
    }

    @Override
    public void onMarkRead(SalesFilter item) {
        // The dialog offers the opposite of the item's current state: "nao_lida" when
        // isIncludeCanceled is true, "lida" otherwise.
        String mark = VMApp.getStringRes(item.isIncludeCanceled() ? R.string.nao_lida : R.string.lida);
        new AlertDialog.Builder(this)
                .setMessage(String.format(Locale.getDefault(), VMApp.getStringRes(R.string.marcar_como_s), mark))
                .setPositiveButton(android.R.string.ok, new NotifMarkListener(this, item))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    public void onDelete(SalesFilter notif) {
        // Same split as updateNotif: "L" items are deleted locally and refreshed at once, and
        // others go to NotifUpdateTask.
        if (notif.sortOrder.equals("L")) {
            DatabaseHelper.getInstance(this).deleteNotificacao(notif.name);
            refreshList();
        } else {
            new NotifUpdateTask(this, notif.name).execute();
        }
    }
}
