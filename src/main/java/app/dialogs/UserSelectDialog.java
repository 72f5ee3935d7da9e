/*
 * Lets the user pick an entry from the stored user list and switches the app to it. On a tap the
 * code compares the pick's profileRef with the current Customer's. When they differ it announces a
 * profile change and resets the seller id. It then saves the pick as configuration, broadcasts the
 * area change, informs the listener and closes.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lannotro.vendas.global.R;

import app.listener.ErrorListener;
import app.sales.db.Customer;
import app.sales.db.DatabaseHelper;
import app.ui.AppHelpers;
import app.ui2.UserSelectionAdapter;
import app.util.AppUtils;

public class UserSelectDialog {
    
    public AlertDialog dialog;
    
    // Construtor
    public UserSelectDialog(final Activity activity, final ErrorListener listener) {
        final LayoutInflater inflater = activity.getLayoutInflater();
        View localLayout = inflater.inflate(R.layout.dialog_usuario, null);
        // Created but not shown; the caller shows the dialog field. Not cancelable, so only Cancel
        // or a row tap closes it.
        this.dialog = new AlertDialog.Builder(activity).setCancelable(false).setTitle(activity.getString(R.string.selecionar_representada)).setView(localLayout)
                .setNegativeButton(android.R.string.cancel, null).create();
        final UserSelectionAdapter adapter = new UserSelectionAdapter(activity);
        adapter.addAll(DatabaseHelper.getInstance(activity).listUsers());
        ListView listView = (ListView) localLayout.findViewById(R.id.lvUsuario);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Customer item = adapter.getItem(position);
                // A null item is ignored and the dialog stays open.
                if (item == null) {
                    return;
                }
                // Caso tenha uma área de trabalho diferente, envia um Broadcast
                // para atualizar a screen
                if (Customer.getInstance().profileRef != item.profileRef) {
                    androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.lannotro.vendas.CHANGE_PROFILE"));
                    // Reseta o código do vendedor para recarregar para a nova
                    // área de trabalho
                    AppUtils.setSellerId(0L);
                }
                // Salva a empresa
                AppUtils.saveConfig(item);
                // Notifica a mudança de empresa
                AppHelpers.sendIntent("com.lannotro.vendas.CHANGE_AREA_TRAB", androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(activity));
                if (listener != null) {
                    // The chosen item is reported through onError; a null listener skips only this
                    // step.
                    listener.onError(item);
                }
                dialog.dismiss();
            }
        });
    }
    
}
