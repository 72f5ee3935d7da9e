/*
 * Binds Rota objects to list rows and gives each row an overflow menu to edit the route, toggle
 * quick access, duplicate it or delete it. getView reuses row views through RouteHolder and
 * attaches a fresh RouteMenuListener that holds the row's Rota. The menu actions check
 * permissions, then either write to the database directly or open a dialog whose OK button is
 * handled by RouteEditListener or RouteDeleteListener. After an edit, duplicate or delete, the
 * SaveCallback given to the constructor is called when it is non-null, so the owner can refresh.
 */
package app.ui2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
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

import app.common.CommonUtils;
import app.sales.db.Activity2;
import app.sales.db.DatabaseHelper;
import app.sales.db.Permissions;
import app.sales.db.Rota;
import app.listener.SaveCallback;
import app.util.AppDate;
import app.util.AppUtils;

import java.util.List;
import java.util.Locale;

public class RouteAdapter extends ArrayAdapter<Rota> {

    /**
     * Must be an Activity, because the menu and dialog code casts it to get inflaters and to show
     * alerts.
     */
    public final Context context;
    public LayoutInflater inflater;
    /**
     * May be null. Every caller checks it before calling onSaved.
     */
    public final SaveCallback callback;

    /**
     * One instance is created per bound row. Clicking the overflow icon shows the popup, and the
     * chosen item acts on the Rota captured at bind time. The dialog listeners reach the context
     * and callback through the adapter field.
     */
    public class RouteMenuListener implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {

        public Rota route;
        public RouteAdapter adapter;

        public RouteMenuListener(RouteAdapter adapter, Rota route) {
            this.route = route;
            this.adapter = adapter;
        }

        @Override
        public void onClick(View view) {
            PopupMenu popup = new PopupMenu(RouteAdapter.this.context, view);
            MenuInflater inflater = ((Activity) RouteAdapter.this.context).getMenuInflater();
            inflater.inflate(R.menu.menu_opcoes_rota, popup.getMenu());
            MenuItem item = popup.getMenu().findItem(R.id.action_rota_acesso_rapido);
            if (item != null) {
                // quickAccess must be non-null. "S" means the route is already on quick access, so
                // the item offers to remove it; any other value offers to add it.
                item.setTitle((route.quickAccess.equals("S")) ? "Tirar acesso rápido" : "Acesso rápido");
            }
            popup.setOnMenuItemClickListener(this);
            popup.show();
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // One helper from getInstance serves every branch below.
            DatabaseHelper h = DatabaseHelper.getInstance(RouteAdapter.this.context);

            // Each handled item returns true to mark the click consumed. Unknown ids fall through
            // to return false.
            switch (item.getItemId()) {

                case R.id.action_rota_alterar:

                    Rota route = this.route;

                    // Editing is blocked by either of two checks on PERM_CAD_ROTA, each with its
                    // own alert text. The edit dialog opens only when both checks pass.
                    if (CommonUtils.isNotRecognized("PERM_CAD_ROTA")) {
                        AppUtils.showAlert((Activity) RouteAdapter.this.context,
                                RouteAdapter.this.context.getString(R.string.acesso_bloqueado_titulo),
                                RouteAdapter.this.context.getString(R.string.acesso_bloqueado));
                    } else if (Permissions.isNotAllowed("PERM_CAD_ROTA")) {
                        AppUtils.showAlert((Activity) context, context.getString(R.string.acesso_bloqueado_titulo), context.getString(R.string.acesso_bloqueado_site));
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(RouteAdapter.this.context);
                        LayoutInflater inflater = ((Activity) RouteAdapter.this.context).getLayoutInflater();
                        View v = inflater.inflate(R.layout.activity_dialog_rota, null);
                        builder.setView(v);
                        builder.setTitle("Rota");
                        EditText descriptionField = v.findViewById(R.id.txt_rota_ds_rota);
                        // The field starts with the current description. RouteEditListener reads
                        // it on OK and saves the same Rota object.
                        descriptionField.setText(route.description);
                        builder.setPositiveButton(android.R.string.ok, new RouteEditListener(this, route, descriptionField, h));
                        builder.setNegativeButton(android.R.string.cancel, null);
                        builder.show();

                    }
                    return true;

                case R.id.action_rota_acesso_rapido:

                    route = this.route;
                    // Toggles between "S" and "N"; any value other than "S" becomes "S". The
                    // in-memory item changes and the list is redrawn before the row in rotas is
                    // updated. No callback runs here.
                    route.quickAccess = (route.quickAccess.equals("S")) ? "N" : "S";
                    adapter.notifyDataSetChanged();
                    long id = route.id;
                    String value = route.quickAccess;
                    ContentValues values = new ContentValues();
                    values.put("acesso_rapido", value);
                    // Only the acesso_rapido column is written, matched by idrota. If no row has
                    // that id, the update changes nothing.
                    h.getWritableDatabase().update("rotas", values, "idrota=?", new String[]{String.valueOf(id)});
                    return true;

                case R.id.action_rota_duplicar:
                    route = this.route;
                    // The copy keeps quick access and userId, appends " cópia" to the description
                    // and takes the next order. For example, "Centro" at order 4 becomes "Centro
                    // cópia" at order 5.
                    Rota copy = new Rota();
                    copy.description = route.description + " cópia";
                    copy.quickAccess = route.quickAccess;
                    copy.userId = route.userId;
                    copy.order = route.order + 1;
                    h.saveRota(copy);

                    // This is read after saveRota, so saving must have set copy.id. Every copied
                    // item uses it as routeId.
                    long idrotadest = copy.id;
                    // Items are read from the source route's id, and each one is saved as a new
                    // item of the copy.
                    List<Activity2> itemlist = h.getRotaItens(this.route.id);
                    for (Activity2 sourceItem : itemlist) {
                        Activity2 itemCopy = new Activity2();
                        itemCopy.id = 0L;
                        itemCopy.routeId = 0L;
                        itemCopy.companyId = sourceItem.companyId;
                        itemCopy.label = sourceItem.label;
                        itemCopy.origin = sourceItem.origin;
                        itemCopy.note = sourceItem.note;
                        itemCopy.instructions = sourceItem.instructions;
                        itemCopy.latitude = sourceItem.latitude;
                        itemCopy.orderId = sourceItem.orderId;
                        itemCopy.longitude = sourceItem.longitude;
                        // Each copied item moves one position later and gets visited flag "N".
                        // Closing and pending become empty AppDate values and opening becomes now.
                        // Company, texts, location, order id and agent are kept.
                        itemCopy.position = sourceItem.position + 1;
                        itemCopy.visitedFlag = "N";
                        itemCopy.closing = new AppDate();
                        itemCopy.pending = new AppDate();
                        itemCopy.opening = new AppDate(AppDate.now());
                        itemCopy.agentSid = sourceItem.agentSid;
                        itemCopy.id = 0L;
                        itemCopy.routeId = idrotadest;
                        h.saveRouteItem(itemCopy);
                    }
                    // The toast and callback run once, after every item is saved.
                    Toast.makeText(RouteAdapter.this.context, "Processo finalizado.", Toast.LENGTH_SHORT).show();

                    if (callback != null) {
                        callback.onSaved();
                    }
                    return true;

                case R.id.action_rota_excluir:

                    //verifica se é rota do web
                    route = this.route;
                    // The isNotRecognized check applies only to routes with a non-empty sidRota,
                    // and only when the active profile's isNotTipoAtivo is true. If it fails, the
                    // alert shows and the branch returns before the permission check.
                    if ((AppUtils.getActiveProfile().isNotTipoAtivo()) && (!TextUtils.isEmpty(route.sidRota))) {

                        if (CommonUtils.isNotRecognized("PERM_CAD_ROTA")) {
                            AppUtils.showAlert((Activity) RouteAdapter.this.context,
                                    RouteAdapter.this.context.getString(R.string.acesso_bloqueado_titulo),
                                    RouteAdapter.this.context.getString(R.string.acesso_bloqueado));
                            return true;
                        }

                    }

                    // This check applies to every route. When it passes, deletion still waits for
                    // confirmation, which RouteDeleteListener handles.
                    if (Permissions.isNotAllowed("PERM_CAD_ROTA")) {
                        AppUtils.showAlert((Activity) context, context.getString(R.string.acesso_bloqueado_titulo), context.getString(R.string.acesso_bloqueado_site));
                    } else {
                        new AlertDialog.Builder(RouteAdapter.this.context)
                                .setTitle(VMApp.getResString(R.string.excluir_rota))
                                .setMessage(VMApp.getResString(R.string.deseja_excluir_a_rota))
                                .setPositiveButton(android.R.string.ok, new RouteDeleteListener(this, h, route))
                                .setNegativeButton(android.R.string.cancel, null).show();
                    }
                    return true;

                default:
                    break;
            }
            return false;
        }
    }

    /**
     * Cached in each row's tag, so recycled rows skip findViewById.
     */
    public static class RouteHolder {
        public TextView descView;
        public TextView hintView;
        public TextView countView;
        public ImageView quickAccessView, menuView, webView;
    }

    public RouteAdapter(Context context, SaveCallback callback) {
        // getView is overridden, so the resource id 0 given to the base adapter is never used for
        // rows.
        super(context, 0);
        this.context = context;
        this.callback = callback;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Rota item = getItem(position);
        // A null item returns convertView unchanged, which may itself be null.
        if (item == null) {
            return convertView;
        }

        RouteHolder holder;
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.row_rota, parent, false);

            holder = new RouteHolder();
            holder.descView = convertView.findViewById(R.id.txt_row_ds_rota);
            holder.hintView = convertView.findViewById(R.id.txt_row_toque_incluir);
            holder.countView = convertView.findViewById(R.id.txt_visitados);
            holder.quickAccessView = convertView.findViewById(R.id.img_rota_acesso_rapido);
            holder.menuView = convertView.findViewById(R.id.img_menu_overflow_rota);
            holder.webView = convertView.findViewById(R.id.img_integrado_web);

            convertView.setTag(holder);
        } else {
            holder = (RouteHolder) convertView.getTag();
        }

        // A new listener is set on every bind, because a recycled row may now show a different
        // Rota.
        holder.menuView.setOnClickListener(new RouteMenuListener(this, item));

        holder.descView.setText(item.description);
        // The hint appears only when the route has no items.
        holder.hintView.setVisibility((item.totalCount == 0) ? View.VISIBLE : View.GONE);
        // Shows visited over total; for example, 3 visited of 10 gives "3/10". Locale.US fixes the
        // number formatting regardless of the device locale.
        holder.countView.setText(String.format(Locale.US, "%d/%d", item.visitedCount, item.totalCount));
        // INVISIBLE keeps the icon's space so the row layout does not shift. quickAccess must be
        // non-null.
        holder.quickAccessView.setVisibility((item.quickAccess.equals("S")) ? View.VISIBLE : View.INVISIBLE);
        // sidRota (the web id) must be non-null. Empty hides the web icon.
        holder.webView.setVisibility((item.sidRota.equals("")) ? View.GONE : View.VISIBLE);

        return convertView;
    }

}
