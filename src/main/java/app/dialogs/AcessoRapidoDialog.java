/*
 * Builds and immediately shows a non-cancelable dialog for choosing quick-access shortcuts from
 * the drawer menu held in DrawerMenu.instance. Tapping a row toggles that shortcut in the drawer
 * menu's adapter, and the search field filters the rows. OK persists the drawer adapter and then
 * notifies the callback. Cancel only closes the dialog, so persist is not called.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.lannotro.vendas.global.R;

import app.drawer.menu.DrawerMenu;
import app.drawer.menu.ShortcutItem;
import app.listener.AdapterCallback;
import app.listener.SaveCallback;
import app.sales.ui.AdapterFilter;
import app.sales.ui.SelectableItemAdapter;

public class AcessoRapidoDialog {

    public final Dialog dialog;
    public ListView listView;
    public SelectableItemAdapter adapter;

    public AcessoRapidoDialog(final Activity activity, final SaveCallback callback) {
        final DrawerMenu drawerMenu = DrawerMenu.instance;

        View view = LayoutInflater.from(activity).inflate(R.layout.activity_dialog_acesso_rapido, null);

        // The dialog is shown before the list is wired up, so a missing drawer menu still leaves a
        // visible, empty dialog.
        dialog = new AlertDialog.Builder(activity)
            .setCancelable(false)
            .setView(view)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // With no drawer menu nothing is persisted and the callback is not called, but
                    // the standard AlertDialog button still closes the dialog.
                    if (drawerMenu == null) return;
                    drawerMenu.adapter.persist();
                    if (callback != null) {
                        callback.onSaved();
                    }
                    dialog.dismiss();
                }
            })
            .setNegativeButton(android.R.string.cancel, null)
            .show();


        listView = (ListView) view.findViewById(R.id.lvAcessoRapido);
        // Returning here leaves the list without an adapter, and the search field never gets its
        // listener.
        if (drawerMenu == null) return;

        adapter = new SelectableItemAdapter(
            activity,
            drawerMenu,
            drawerMenu.getHighlightedItems(),
            new ProductDialogHolder(this));

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ShortcutItem item = (ShortcutItem) parent.getItemAtPosition(position);
                if (item == null) return;

                // Membership is tested by key: a present key is removed straight from the entries
                // map, and an absent item is added through the adapter's add method.
                if (drawerMenu.adapter.contains(item.key)) {
                    String key = item.key;
                    if (key != null) {
                        drawerMenu.adapter.entries.remove(key);
                    }
                } else {
                    drawerMenu.adapter.add(item);
                }

                // Rows are redrawn so each row's selected state matches the updated entries.
                listView.invalidateViews();
            }
        });

        EditText txtBuscaAtalho = (EditText) view.findViewById(R.id.txt_busca_atalho);
        txtBuscaAtalho.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke builds a new filter over the same adapter with the full current
                // text.
                new AdapterFilter(adapter).filter(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
}
