/*
 * Shows the notifications stored for the current profile and lets the user open, mark or delete
 * them. refreshList reloads the adapter from the database; with its flag set it also recounts
 * unread items and broadcasts an update. The fragment listens for that broadcast only between
 * onResume and onPause. Adapter callbacks and the options menu change the database and then call
 * refreshList, so the list and badge follow the stored state.
 */
package app.report;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.listener.NotifListener;
import app.sales.db.DatabaseHelper;
import app.sales.db.SalesFilter;
import app.sales.ui.SupportNotificationAdapter;
import app.ui.AppHelpers;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NotificationsFragment extends Fragment implements NotifListener {
    public SupportNotificationAdapter adapter;
    public View emptyView;
    public View noWifiView;

    /**
     * Calls refreshList(false) so that handling the broadcast does not send it again; with true,
     * updateUnreadBadge would send the same action and this receiver would keep answering itself.
     */
    public final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshList(false);
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        Activity parent = getActivity();
        // Registering here and unregistering in onPause keeps the receiver active only while the
        // fragment is resumed; the refresh in onCreateView runs before this, so its own broadcast
        // does not come back here.
        if(parent != null)
            LocalBroadcastManager.getInstance(parent).registerReceiver(updateReceiver, new IntentFilter("com.lannotro.vendas.UPDATE_UNREAD"));
    }

    @Override
    public void onPause() {
        super.onPause();

        Activity parent = getActivity();
        if(parent != null)
            LocalBroadcastManager.getInstance(parent).unregisterReceiver(updateReceiver);
    }

    /**
     * Throws AssertionError when no profile is set, so callers need a positive profileId. Ids are
     * read newest first by the seconds value of a prefix of dh_cadastro, each is loaded in full
     * through loadNotif, and whatever loadNotif returns is added.
     */
    public void refreshList(boolean updateUnreadBadge){
        DatabaseHelper db = DatabaseHelper.getInstance(getActivity());
        // Cleared first, so the adapter holds nothing old even when the query returns no rows.
        adapter.clear();

        if (db.profileId > 0) {
            SQLiteDatabase conn = db.getReadableDatabase();
            List<SalesFilter> result = new ArrayList<SalesFilter>();
            String[] fields = {"sidnotif"};
            String strProfileId = Long.toString(db.profileId);
            String[] arrProfileId = {strProfileId};

            Cursor c = conn.query("notif", fields, "idperfil=?", arrProfileId, null, null, " strftime('%s', substr(dh_cadastro,0,20)) desc ", null);

            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        SalesFilter notif = db.loadNotif(c.getString(c.getColumnIndex("sidnotif")));
                        result.add(notif);

                    } while (c.moveToNext());
                }

                c.close();
            }

            adapter.addAll(result);

            // emptyView must already be set, which is why onCreateView looks it up before its
            // first refresh.
            emptyView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);

            if(updateUnreadBadge)
                updateUnreadBadge();
        } else {
            throw new AssertionError("Nenhum perfil definido.");
        }
    }

    public void updateUnreadBadge(){
        // The unread count is stored as a string preference before the broadcast goes out, so it
        // is in place when the broadcast is sent.
        int count = DatabaseHelper.getInstance(getActivity()).getUnreadNotifs().size();
        AppUtils.putStringPref("TMP_BADGE_NOTIF_AVISOS", String.valueOf(count));

        //sendIntentLocal
        AppHelpers.sendIntent("com.lannotro.vendas.UPDATE_UNREAD", LocalBroadcastManager.getInstance(getActivity()));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        getActivity().getMenuInflater().inflate(R.menu.menu_lst_notif, menu);
        menu.findItem(R.id.action_atualizar_notif).setVisible(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        // Inflated without a parent, so container's layout parameters are not applied to the root
        // view.
        final View view = inflater.inflate(R.layout.avisos_fragment, null);

        // The adapter must exist before refreshList, which clears and fills it.
        adapter = new SupportNotificationAdapter(getActivity(), this);

        setHasOptionsMenu(true);

        emptyView = view.findViewById(R.id.ll_notfi_no_data);
        noWifiView = view.findViewById(R.id.txt_notfi_no_wifi);

        ListView list = (ListView) view.findViewById(R.id.lvNotifSuporte);

        if(list != null){
            list.setAdapter(adapter);

            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    SalesFilter notif = (SalesFilter) parent.getItemAtPosition(position);

                    if(notif != null)
                        showNotification(notif);
                }
            });
        }

        refreshList(true);
        return view;
    }

    /**
     * Only a notification with page 1 does anything: it opens the URL from VMApp.getPlayStoreUrl
     * in a viewing activity; other page values are ignored.
     */
    private void showNotification(SalesFilter notif){
        if(notif.page == 1){
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(VMApp.getPlayStoreUrl()));
            Activity parent = getActivity();
            if(parent != null){
                parent.startActivity(intent);
            }
        }
    }

    @Override
    public void onMarkRead(final SalesFilter notif){
        // isIncludeCanceled serves as the read flag here: when true the dialog offers to mark the
        // notification unread, otherwise read; the change itself is left to ItemStatusDialogClick
        // on OK, and cancel does nothing.
        final boolean toUnread = notif.isIncludeCanceled();
        String action = VMApp.getResourceString(toUnread ? R.string.nao_lida : R.string.lida);

        new AlertDialog.Builder(getActivity())
                .setMessage(String.format(Locale.getDefault(), VMApp.getResourceString(R.string.marcar_como_s), action))
                .setPositiveButton(android.R.string.ok, new ItemStatusDialogClick(this, notif))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    public void onDelete(SalesFilter notif){
        DatabaseHelper db = DatabaseHelper.getInstance(getActivity());
        // Notifications are keyed by name in these database calls.
        db.deleteNotificacao(notif.name);

        refreshList(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuitem){
        DatabaseHelper db = null;
        SalesFilter notif = null;
        int itemId = menuitem.getItemId();

        if(itemId == R.id.action_atualizar_notif){
            new ConnectionCheckTask(this).execute();
        } else if(itemId == R.id.action_excluir_notif_local){
            db = DatabaseHelper.getInstance(getActivity());

            // Every listed item is deleted first, and the list is refreshed once at the end.
            for(int i = 0; i < adapter.getCount(); ++i){
                notif = adapter.getItem(i);

                if(notif != null)
                    db.deleteNotificacao(notif.name);
            }

            refreshList(true);
        } else if(itemId == R.id.action_todos_lidos){
            db = DatabaseHelper.getInstance(getActivity());

            // Only items not yet read are set to S; refreshList runs after each update and reloads
            // the adapter this loop is indexing, so later passes read freshly loaded items.
            for(int i = 0; i < adapter.getCount(); ++i){
                notif = adapter.getItem(i);

                if(notif != null && !notif.isIncludeCanceled()){
                    db.updateNotifLido(notif.name, "S");
                    refreshList(true);
                }
            }

            // Sent once more after the loop, so the badge is refreshed even when nothing was
            // unread.
            updateUnreadBadge();

            Toast.makeText(getActivity(), VMApp.getResourceString(R.string.avisos_marcados_como_lidos), Toast.LENGTH_LONG).show();
        }

        // Returns true for every item, so the selection counts as handled even for ids not matched
        // above.
        return true;
    }

}
