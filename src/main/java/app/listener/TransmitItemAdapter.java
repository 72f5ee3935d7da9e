/*
 * Renders TransmitItem rows. The checkbox writes back to the item's selected flag, and transmitted
 * items show the already-transmitted text and icon and hide the checkbox. Views are recycled
 * through a ViewHolder kept in the view tag, so every field is rewritten on each bind.
 */
package app.listener;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannotro.vendas.global.R;

public class TransmitItemAdapter extends ArrayAdapter<TransmitItem> {

    public final Context context;

    public TransmitItemAdapter(Context context) {
        super(context, 0);
        // Kept so getView can obtain a LayoutInflater when it inflates a new row.
        this.context = context;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final TransmitItem item = getItem(position);
        // A null item gets no binding; the view passed in is returned unchanged.
        if (item == null) {
            return view;
        }

        ViewHolder holder;
        // Child views are looked up only for a new row; recycled rows reuse the holder from the
        // tag.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.row_sincronizar2, parent, false);
            holder = new ViewHolder();

            holder.checkBox = view.findViewById(R.id.chk_transmitir);
            holder.descText = view.findViewById(R.id.txt_ped_trans_desc);
            holder.messageText = view.findViewById(R.id.txt_ped_trans_msg_transmitido);
            holder.transmittedText = view.findViewById(R.id.txt_msg_ja_transm);
            holder.transmittedIcon = view.findViewById(R.id.img_transmitido);

            view.setTag(holder);
        }
        else {
            holder = (ViewHolder) view.getTag();
        }

        holder.transmittedText.setVisibility(item.transmitted ? View.VISIBLE : View.INVISIBLE);
        holder.transmittedIcon.setVisibility(item.transmitted ? View.VISIBLE : View.INVISIBLE);

        // INVISIBLE keeps the checkbox's space, so transmitted rows keep the same layout as the
        // others.
        holder.checkBox.setVisibility(item.transmitted ? View.INVISIBLE : View.VISIBLE);
        // The listener is replaced before setChecked, so restoring a recycled checkbox updates
        // this row's item rather than the previous one.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                item.selected = isChecked;
            }
        });
        holder.checkBox.setChecked(item.selected);

        holder.descText.setText(item.description);
        holder.messageText.setText(item.observation);

        return view;
    }

    /**
     * Holds the row's child views so findViewById runs once per inflated row.
     */
    public static class ViewHolder {
        public CheckBox checkBox;
        public ImageView transmittedIcon;
        public TextView descText, messageText, transmittedText;
    }

}
