/*
 * Lists Customer profiles with avatar, names, integration badges and a colour bar, and gives each
 * row an overflow menu for deleting the profile or managing its electronic signature. The colour
 * comes from the order in which profileRef values are first bound. selectedIds collects each new
 * profileRef, and its index picks a colour from ColorTemplate.VORDIPLOM_COLORS, clamped to the
 * last colour. UserMenuListener blocks deleting the logged-in profile, confirms a deletion through
 * UserDeleteListener, and reads or writes signatures through DatabaseHelper.
 */
package app.ui2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.dialogs.SignatureDialog;
import app.listener.SignatureCallback;
import app.sales.db.Customer;
import app.sales.db.DatabaseHelper;
import app.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UserAdapter extends ArrayAdapter<Customer> {

    public final Activity activity;
    /**
     * Shared with UserSelectionAdapter, which indexes the same array.
     */
    public static final int[] colors = com.github.mikephil.charting.utils.ColorTemplate.VORDIPLOM_COLORS;
    /**
     * Ordered list of the distinct profileRef values seen so far. It grows across binds and this
     * class never clears it.
     */
    public List<Long> selectedIds = new ArrayList<>();
    public LayoutInflater inflater;

    public UserAdapter(Activity activity) {
        super(activity, R.layout.row_usuario);
        this.activity = activity;
        DatabaseHelper.getInstance(activity);

        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Customer item = getItem(position);
        if (item == null)
            return convertView;

        final View row;
        final UserViewHolder holder;
        if (convertView == null) {
            row = inflater.inflate(R.layout.row_usuario, parent, false);

            holder = new UserViewHolder();
            holder.avatar = row.findViewById(R.id.img_usuario);
            holder.reference = row.findViewById(R.id.usuario_referencia);
            holder.name = row.findViewById(R.id.usuario_nome);
            holder.fullName = row.findViewById(R.id.txt_nome_usu);
            holder.webBadge = row.findViewById(R.id.img_integrado_web);
            holder.siteBadge = row.findViewById(R.id.img_integrado_site);
            holder.menuButton = row.findViewById(R.id.img_menu_overflow_usuario);
            holder.leftColor = row.findViewById(R.id.vw_left_color);
            holder.debugInfo = row.findViewById(R.id.txt_debug_info);

            row.setTag(holder);
        } else {
            row = convertView;
            holder = (UserViewHolder) row.getTag();
        }

        // A profileRef is registered on every bind, also for items bound to a recycled row, so
        // colour order follows the order in which profiles are first shown.
        if (!selectedIds.contains(item.profileRef))
            selectedIds.add(item.profileRef);

        int index = selectedIds.indexOf(item.profileRef);
        // Any index past the end uses the last colour. For example, with a five-entry array, index
        // 6 becomes 4.
        int safeIndex = Math.min(index, colors.length - 1);
        holder.leftColor.setBackgroundColor(colors[safeIndex]);

        holder.reference.setText(item.representedName);
        holder.name.setText(item.getDisplayName());
        holder.fullName.setText(item.userName);

        // Handle popup menu
        holder.menuButton.setOnClickListener(new UserMenuListener(activity, this, item));

        // Handle integrated profile
        holder.webBadge.setVisibility(item.legacyAgentTag.length() > 0
                && AppUtils.isCachedFlagSet() ? View.VISIBLE : View.GONE);

        // Informação de depuração (sempre oculta)
        holder.debugInfo.setVisibility(View.GONE);
        holder.debugInfo.setText(String.format("%s - %s/%s",
                item.profileRef, item.agentGroupId, item.agentId));

        holder.siteBadge.setVisibility(item.getAgentVisibility());

        final File file = Customer.getThumbFile(item.customerId);
        // Invalidating Picasso's cache entry first makes each bind reload the thumbnail file, so a
        // replaced avatar is not served from a cached bitmap.
        com.squareup.picasso.Picasso.get().invalidate(file);
        com.squareup.picasso.RequestCreator request = com.squareup.picasso.Picasso.get().load(file);
        request.placeholder(R.drawable.avatar_representada);
        request.into(holder.avatar, null);

        return row;
    }

    /**
     * Handle popup menu events
     */
    public class UserMenuListener
            implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {

        /**
         * The same Activity the adapter holds, since getView passes the adapter's own field here.
         */
        public Activity activity;
        public Customer user;

        public UserMenuListener(Activity activity, UserAdapter adapter, Customer item) {
            user = item;
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // The menu is rebuilt from menu_opcoes_usuario on every click, and this listener
            // receives its item clicks.
            PopupMenu popup = new PopupMenu(activity, v); //showing popup menu
            activity.getMenuInflater().inflate(R.menu.menu_opcoes_usuario, popup.getMenu());
            popup.setOnMenuItemClickListener(this);
            popup.show(); //showing popup menu
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_apagar_perfil:
                    // The profile matching the logged-in user id cannot be deleted: a message is
                    // shown and the click is consumed.
                    if (AppUtils.getLoggedUserId(UserAdapter.this.activity) == user.customerId) {
                        AppUtils.showMessage(UserAdapter.this.activity,
                                UserAdapter.this.activity.getString(R.string.nao_e_possivel_apagar_o_perfil_que_esta_em_uso));
                        return true;
                    }

                    // Deletion happens only when OK is pressed, through UserDeleteListener.
                    // Because the dialog is non-cancelable, only a button closes it.
                    AlertDialog.Builder builder = new AlertDialog.Builder(UserAdapter.this.activity);
                    builder.setMessage(UserAdapter.this.activity.getString(R.string.deseja_apagar_representada))
                            .setTitle(VMApp.getResString(R.string.excluir))
                            .setCancelable(false)
                            .setPositiveButton(android.R.string.ok,
                                    new UserDeleteListener(UserAdapter.this, user))
                            .setNegativeButton(android.R.string.cancel, null);
                    builder.create().show();

                    return true;

                case R.id.action_usuario_assinatura_eletr:
                    // The stored signature is loaded and passed to the dialog. The callback writes
                    // the new base64 signature back for the same customerId.
                    String url = DatabaseHelper.getInstance(activity)
                            .getUserSignature(user.customerId);
                    SignatureDialog signatureDialog =
                            new SignatureDialog(activity, url, new SignatureCallback() {
                                @Override
                                public void onSignature(String base64) {
                                    DatabaseHelper.getInstance(activity)
                                            .updateUserSignature(user.customerId, base64);
                                }
                            });
                    signatureDialog.dialog.setTitle(VMApp.getResString(R.string.assinatura));
                    signatureDialog.show();
                    return true;

                case R.id.action_usuario_assinatura_eletr_limpar:
                    // Clears the signature immediately, with no confirmation step.
                    DatabaseHelper.getInstance(activity).clearAssinatura(user.customerId);
                    return true;
            }

            // Returning false marks the item as not handled, so other handlers may process it.
            return false;
        }
    }

    public static class UserViewHolder {
        public TextView reference;
        public TextView name;
        public TextView fullName;
        public TextView debugInfo;
        public View webBadge;
        public View siteBadge;
        public ImageView menuButton;
        public ImageView avatar;
        public View leftColor;
    }
}
