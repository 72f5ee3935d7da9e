/*
 * Shows Customer profiles for selection, using one binding routine for both the collapsed view and
 * the drop-down rows. A marker appears on the profile whose customerId equals the current Customer
 * instance's id, read at construction. Each row is coloured from UserAdapter.colors by the
 * first-seen order of profileRef, tracked in this adapter's own selectedIds. The avatar is read
 * straight from the thumbnail file when it exists, with a placeholder otherwise.
 */
package app.ui2;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannotro.vendas.global.R;

import app.sales.db.Customer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UserSelectionAdapter extends ArrayAdapter<Customer> {

    public final Context context;
    public List<Long> selectedIds = new ArrayList<>();
    /**
     * Read once in the constructor, so a later change of Customer.getInstance() moves the marker
     * only if this field is updated.
     */
    public long currentUserId;

    public UserSelectionAdapter(Context context) {
        super(context, R.layout.row_usuario_selecao);
        this.context = context;
        this.currentUserId = Customer.getInstance().customerId;
    }

    public View createRowView(int position, View convertView, ViewGroup parent) {
        Customer item = getItem(position);
        if (item == null)
            return convertView;

        final View row;
        final UserSelectionViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater =
                    (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.row_usuario_selecao, parent, false);

            holder = new UserSelectionViewHolder();
            holder.avatar = row.findViewById(R.id.img_usuario_selecao);
            holder.reference = row.findViewById(R.id.usuario_referencia);
            holder.name = row.findViewById(R.id.usuario_nome_selecao);

            holder.siteBadge = row.findViewById(R.id.img_integrado_site);
            holder.marker = row.findViewById(R.id.vw_left_marker);
            holder.colorView = row.findViewById(R.id.vw_left_color);
            holder.debugInfo = row.findViewById(R.id.txt_debug_info);

            row.setTag(holder);
        } else {
            row = convertView;
            holder = (UserSelectionViewHolder) row.getTag();
        }

        // This list is separate from UserAdapter's, so a profile can get a different colour here
        // if the profiles are first shown in a different order.
        if (!selectedIds.contains(item.profileRef))
            selectedIds.add(item.profileRef);

        // INVISIBLE keeps the marker's space on other rows so they stay aligned.
        holder.marker.setVisibility(item.customerId == currentUserId
                ? View.VISIBLE : View.INVISIBLE);

        int index = selectedIds.indexOf(item.profileRef);
        // The same clamp as UserAdapter: indexes past the end use the last colour.
        int safeIndex = Math.min(index, UserAdapter.colors.length - 1);
        holder.colorView.setBackgroundColor(UserAdapter.colors[safeIndex]);

        holder.reference.setText(String.valueOf(item.representedName));
        holder.name.setText(item.getDisplayName());

        // Informação de depuração (sempre oculta)
        holder.debugInfo.setVisibility(View.GONE);
        holder.debugInfo.setText(String.format("%s - %s/%s",
                item.profileRef, item.agentGroupId, item.agentId));

        holder.siteBadge.setVisibility(item.getAgentVisibility());

        // Avatar
        File f = Customer.getThumbFile(item.customerId);
        // The file is decoded directly by setImageURI without Picasso's cache. A missing file
        // falls back to the placeholder.
        if (f.exists())
            holder.avatar.setImageURI(Uri.fromFile(f));
        else
            holder.avatar.setImageResource(R.drawable.avatar_representada);

        return row;
    }

    /**
     * Both the drop-down and collapsed views go through createRowView, so they share one layout
     * and holder type.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createRowView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createRowView(position, convertView, parent);
    }

    public static class UserSelectionViewHolder {
        public TextView reference;
        public TextView name;
        public TextView debugInfo;
        public ImageView siteBadge;
        public ImageView avatar;
        public View marker;
        public View colorView;
    }
}
