/*
 * Shows Settings2 entries as stock rows. Each row shows the product reference and description from
 * customer, the signed quantity from the company StockMovement2, and an icon or checkbox depending
 * on enabled. Rows reuse their views through a StockHolder kept in the row tag. Each row's
 * checkbox carries its item as its tag, so checkedListener can read the item.
 */
package app.ui2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.sales.db.Settings2;
import app.sales.db.StockMovement2;

public class StockAdapter extends ArrayAdapter<Settings2> {

    public final Context context;
    public static class StockHolder {
        public CheckBox checkBox;
        public TextView refView;
        public TextView materialView;
        public TextView quantityView;
        public ImageView transmittedIcon;
    }

    /**
     * Shared by every row. It finds its item through the checkbox tag set in getView.
     */
    public final CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Settings2 item = ((Settings2) buttonView.getTag());
            StockMovement2 m = item.company;
        }

    };

    public StockAdapter(Context context) {
        super(context, R.layout.row_estoque);
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Settings2 item = getItem(position);
        if (item == null) {
            // A null item returns convertView unchanged, which may be null.
            return convertView;
        }

        StockHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A row is inflated only when no recycled view is given, and its holder is stored in
            // the tag for later binds.
            convertView = inflater.inflate(R.layout.row_consolidar_estoque, parent, false);

            holder = new StockHolder();
            holder.checkBox = convertView.findViewById(R.id.chk_estoque_transmitir);
            holder.refView = convertView.findViewById(R.id.txt_estoque_refef);
            holder.materialView = convertView.findViewById(R.id.txt_estoque_ds_mat);
            TextView statusTV = convertView.findViewById(R.id.txt_estoque_msg_transmitido);
            holder.quantityView = convertView.findViewById(R.id.txt_estoque_qtde);
            holder.transmittedIcon = convertView.findViewById(R.id.img_estoque_transmitido);

            convertView.setTag(holder);
        } else {
            holder = (StockHolder) convertView.getTag();
        }

        // A missing customer shows an empty reference and the sem_produto text instead of a
        // description.
        holder.refView.setText((item.customer == null) ? "" : item.customer.reference);
        holder.materialView.setText((item.customer == null) ? VMApp.getResString(R.string.sem_produto) : item.customer.description);
        // The shown quantity is quantity times sign, for example 5 × 12 = 60.0. It is
        // 0 when the sign is 0. company must be non-null.
        double quantity = 0;
        if(item.company.sign!=0)
            quantity = item.company.quantity * item.company.sign;
        holder.quantityView.setText(String.valueOf(quantity));
        // When enabled is true, the icon shows and the checkbox hides; otherwise the reverse.
        // INVISIBLE keeps each view's space.
        holder.transmittedIcon.setVisibility(item.enabled ? View.VISIBLE : View.INVISIBLE);

        holder.checkBox.setVisibility(!item.enabled ? View.VISIBLE : View.INVISIBLE);
        // The listener is detached while the tag is swapped, then reattached before setChecked.
        // Any change that setChecked makes then reaches it with this row's item, not a recycled
        // one.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setTag(item);
        holder.checkBox.setOnCheckedChangeListener(this.checkedListener);
        // Every checkbox is ticked and disabled, so the user cannot change it.
        holder.checkBox.setChecked(true);
        holder.checkBox.setEnabled(false);

        return convertView;
    }
}
