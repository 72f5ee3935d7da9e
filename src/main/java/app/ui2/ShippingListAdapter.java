/*
 * Binds ListaEnvio objects to list rows, showing each description and a label for its send type,
 * and gives each row an overflow menu to edit, duplicate or delete the list. A
 * ShippingListMenuListener created on each bind holds the row's ListaEnvio. Editing and deletion
 * go through dialogs handled by ShippingListEditListener and ShippingListDeleteListener, while
 * duplication writes directly. After each change, the SaveCallback is called when it is non-null.
 */
package app.ui2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.sales.db.DatabaseHelper;
import app.sales.db.ListaEnvio;
import app.sales.db.ListaEnvioDestino;
import app.listener.SaveCallback;

import java.util.List;

public class ShippingListAdapter extends ArrayAdapter<ListaEnvio> {

    /**
     * Must be an Activity, because the menu code casts it to get its inflaters.
     */
    public final Context context;
    public LayoutInflater inflater;
    /**
     * May be null. All callers check it before calling onSaved.
     */
    public final SaveCallback callback;

    /**
     * The constructor's adapter argument is not stored. Context and callback come from the
     * enclosing adapter.
     */
    public class ShippingListMenuListener implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {

        public ListaEnvio shippingList;

        public ShippingListMenuListener(ShippingListAdapter adapter, ListaEnvio shippingList) {
            this.shippingList = shippingList;
        }

        // Adapter that created this listener
        public ShippingListAdapter getAdapter() {
            return ShippingListAdapter.this;
        }

        @Override
        public void onClick(View v) {
            PopupMenu popup = new PopupMenu(ShippingListAdapter.this.context, v);
            MenuInflater inflater = ((Activity) ShippingListAdapter.this.context).getMenuInflater();
            inflater.inflate(R.menu.menu_opcoes_lista_envio, popup.getMenu());
            popup.setOnMenuItemClickListener(this);
            popup.show();
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // One helper instance serves every branch. Each handled item returns true; any other
            // returns false.
            DatabaseHelper h = DatabaseHelper.getInstance(ShippingListAdapter.this.context);
            switch (item.getItemId()) {

                case R.id.action_le_alterar:
                    AlertDialog.Builder builder = new AlertDialog.Builder(ShippingListAdapter.this.context);
                    LayoutInflater inflater =  ((Activity) ShippingListAdapter.this.context).getLayoutInflater();
                    View v = inflater.inflate(R.layout.activity_dialog_lista_envio, null);
                    builder.setView(v);
                    builder.setTitle(R.string.catalogo);
                    EditText edt = v.findViewById(R.id.txt_le_ds_le);
                    // The field is prefilled with the current description. OK hands the same
                    // ListaEnvio to ShippingListEditListener.
                    edt.setText(shippingList.description);
                    builder.setPositiveButton(android.R.string.ok, new ShippingListEditListener(this, shippingList, edt, h));
                    builder.setNegativeButton(android.R.string.cancel, null);
                    builder.show();
                    return true;

                case R.id.action_le_duplicar:
                    // Destinations are read while id still holds the source list's id. Reading
                    // them after the reset would query id 0 instead.
                    List<ListaEnvioDestino> dlist = h.getListaEnvioDestinos(shippingList.id);
                    // The row's own ListaEnvio object becomes the copy: its id is set to 0, "
                    // cópia" is appended and order goes up by one. For example, "Clientes" at
                    // order 2 is saved as "Clientes cópia" at order 3. The adapter's item is this
                    // same object, so it now holds the copy's fields.
                    shippingList.id = 0;
                    shippingList.description = shippingList.description + " cópia";
                    shippingList.order++;
                    h.saveListaEnvio(shippingList);
                    for (ListaEnvioDestino d : dlist) {
                        // saveListaEnvio must have set shippingList.id to the copy's id.
                        long copyId = shippingList.id;
                        // Only the company is carried over. Send status, message and date start
                        // empty.
                        long companyId = d.companyId;
                        SQLiteDatabase db = h.getWritableDatabase();
                        ContentValues values = new ContentValues();
                        values.put("idle", copyId);
                        values.put("idempresa", companyId);
                        values.put("status_envio", "");
                        values.put("msg_envio", "");
                        values.put("dh_envio", "");
                        // Each destination row takes its own id from nextSequence.
                        values.put("idledest", h.nextSequence("listas_envio_dest", true));
                        db.insert("listas_envio_dest", null, values);
                    }
                    // The toast and callback run once, after every destination is inserted.
                    Toast.makeText(context, context.getString(R.string.processo_finalizado), Toast.LENGTH_SHORT).show();
                    if (ShippingListAdapter.this.callback != null) {
                        ShippingListAdapter.this.callback.onSaved();
                    }
                    return true;

                case R.id.action_le_excluir:
                    // Deletion waits for the user to confirm in this dialog.
                    new AlertDialog.Builder(ShippingListAdapter.this.context)
                            .setTitle(VMApp.getResString(R.string.excluir_catalogo))
                            .setMessage(VMApp.getResString(R.string.deseja_excluir_o_catalogo))
                            .setPositiveButton(android.R.string.ok, new ShippingListDeleteListener(this, h, shippingList))
                            .setNegativeButton(android.R.string.cancel, null).show();
                    return true;

                default:
                    break;
            }
            return false;
        }
    }

    /**
     * Cached in each row's tag, so recycled rows skip the lookups.
     */
    public static class ShippingListHolder {
        public TextView descView;
        public TextView hintView;
        public ImageView menuView;
    }

    public ShippingListAdapter(Context context, SaveCallback callback) {
        // getView is overridden, so resource id 0 is never used to build rows.
        super(context, 0);
        this.context = context;
        this.callback = callback;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ListaEnvio item = getItem(position);
        // A null item returns convertView as is, which may be null.
        if (item == null) {
            return convertView;
        }

        ShippingListHolder holder;
        if (convertView == null) {

            convertView = this.inflater.inflate(R.layout.row_lista_envio, parent, false);

            holder = new ShippingListHolder();
            holder.descView = convertView.findViewById(R.id.txt_row_ds_lista_envio);
            holder.hintView = convertView.findViewById(R.id.txt_row_toque_incluir);
            holder.menuView = convertView.findViewById(R.id.img_menu_overflow_lista_envio);

            convertView.setTag(holder);
        } else {
            holder = (ShippingListHolder) convertView.getTag();
        }

        // The listener is rebound every time, because a recycled row may show another list.
        holder.menuView.setOnClickListener(new ShippingListMenuListener(this, item));

        holder.descView.setText(item.description);
        TextView textView = holder.hintView;
        String text;
        // sendType must be non-null, since a switch on a null String throws NullPointerException.
        // Each known code picks its own string resource; any other value shows the no-type text.
        switch (item.sendType) {
            case "A":
                text = VMApp.getResString(R.string.envio_de_arquivo);
                break;
            case "T":
                text = VMApp.getResString(R.string.tabela_de_preco);
                break;
            case "PS":
                text = VMApp.getResString(R.string.selecao_de_produtos_do_cadastro);
                break;
            case "PT":
                text = VMApp.getResString(R.string.cadastro_de_produtos2);
                break;
            default:
                text = VMApp.getResString(R.string.nenhum_tipo_de_envio_definido);
                break;
        }
        textView.setText(text);

        return convertView;
    }
}
