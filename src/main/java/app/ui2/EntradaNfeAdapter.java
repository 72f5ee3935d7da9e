/*
 * Shows the items of an incoming invoice, one row each, with quantities, prices, an optional
 * discount block and the item's product association status. Each row's association button opens a
 * product picker whose callback receives the listener and the row's item, so choosing a product is
 * handled outside this adapter. A headerId of 0 marks an item without an associated product.
 */
package app.ui2;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.drawer.HomeEntradaNFeFragment;
import com.lannotro.vendas.global.R;

import app.dialogs.ClearTextListener2;
import app.dialogs.ProductPickerDialog2;
import app.listener.ItemListener;
import app.report.EntradaNFeCallback;
import app.sales.db.OrderItem2;
import app.sales.ui.ProductSearchAdapter2;
import app.sales.ui.ProductSearchAdapter2.ProductSearchFilter;
import app.util.AppUtils;

public class EntradaNfeAdapter extends ArrayAdapter<OrderItem2> {

    public final LayoutInflater inflater;
    /**
     * Held as an ItemListener, but the association button uses it only as a
     * HomeEntradaNFeFragment.NFeItemHandler.
     */
    public final ItemListener listener;

    public EntradaNfeAdapter(Context context, ItemListener listener) {
        super(context, 0);
        this.listener = listener;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) { // get the data item for this position
        final OrderItem2 item = getItem(position);
        if (item == null) {
            return convertView;
        }

        final EntradaNfeViewHolder holder;

        // Views are looked up once when a row is inflated and cached in its tag; recycled rows
        // reuse that holder.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.row_entrada_nfe, parent, false);

            holder = new EntradaNfeViewHolder();
            holder.sequence = (TextView) convertView.findViewById(R.id.txt_entr_nfe_seq);
            holder.reference = (TextView) convertView.findViewById(R.id.txt_entr_nfe_item_refer);
            holder.description = (TextView) convertView.findViewById(R.id.txt_entr_nfe_item_ds_mat);
            holder.quantity = (TextView) convertView.findViewById(R.id.txt_nota_item_qtde);
            holder.totalValue = (TextView) convertView.findViewById(R.id.txt_nota_item_valor_total_item);
            holder.unitPrice = (TextView) convertView.findViewById(R.id.txt_prod_vlr_unit);
            holder.unitCost = (TextView) convertView.findViewById(R.id.txt_nota_item_custo_unit);
            holder.profitPercent = (TextView) convertView.findViewById(R.id.txt_prod_perc_lucro);
            holder.salePrice = (TextView) convertView.findViewById(R.id.txt_nota_item_valor_venda);
            holder.grossValue = (TextView) convertView.findViewById(R.id.txt_nota_item_vlr_bruto);
            holder.discountPercent = (TextView) convertView.findViewById(R.id.txt_nota_item_perc_desc);
            holder.discountValue = (TextView) convertView.findViewById(R.id.txt_nota_item_vlr_desc);
            holder.discountRow = convertView.findViewById(R.id.row_desconto);
            holder.associationMessage = (TextView) convertView.findViewById(R.id.txt_entr_nfe_item_msg_assoc);
            holder.image = (ImageView) convertView.findViewById(R.id.txt_entr_nfe_item_img);
            holder.associateButton = (ImageView) convertView.findViewById(R.id.btn_row_entr_nfe_associar);

            convertView.setTag(holder);

        } else {

            holder = (EntradaNfeViewHolder) convertView.getTag();

        }

        // The sequence is the 1-based list position, not a stored field: the third row shows 3,
        // and the number changes if rows are reordered.
        holder.sequence.setText(String.valueOf(position + 1));
        holder.reference.setText(item.productCode);
        holder.description.setText(item.productName);
        // Quantity and profit percent show up to four decimals, unit price and unit cost two to
        // four: a quantity of 2 shows as 2, a unit price of 2 as 2.00.
        holder.quantity.setText(AppUtils.formatWithPattern(item.quantity, "#,###,##0.####"));
        holder.unitPrice.setText(AppUtils.formatWithPattern(item.unitPrice, "#,###,##0.00##"));
        holder.totalValue.setText(AppUtils.formatCurrency(item.netValue));
        holder.unitCost.setText(AppUtils.formatWithPattern(item.baseValue, "#,###,##0.00##"));
        holder.profitPercent.setText(AppUtils.formatWithPattern(item.listPrice, "#,###,##0.####"));
        holder.salePrice.setText(AppUtils.formatDecimal(item.taxValue));

        // No picture is used; hiding the view and clearing its bitmap keeps a recycled row from
        // showing an earlier one.
        holder.image.setVisibility(View.GONE);
        holder.image.setImageBitmap(null);

        // Discount texts are set only when a discount exists; for other rows the whole discount
        // row is hidden, so stale text from a recycled row is never visible.
        holder.discountRow.setVisibility(item.discountValue > 0 ? View.VISIBLE: View.GONE);

        if (item.discountValue > 0) {
            holder.grossValue.setText(AppUtils.formatDecimal(item.grossValue));
            holder.discountPercent.setText(AppUtils.formatWithPattern(item.discountPercent, "#,###,##0.####"));
            holder.discountValue.setText(AppUtils.formatDecimal(item.discountValue));
        }

        // A new listener on each bind keeps the button tied to the item currently shown in this
        // row.
        holder.associateButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // The listener must be a HomeEntradaNFeFragment.NFeItemHandler, or the
                // cast below throws ClassCastException.
                if (listener != null) {
                    // open the product picker to associate this item
                    HomeEntradaNFeFragment.NFeItemHandler associationListener =
                            (HomeEntradaNFeFragment.NFeItemHandler) listener;
                    // The picker opens with empty search text, and its adapter is filtered with an
                    // empty string so a search is already started when the dialog shows; the clear
                    // button gets a ClearTextListener2 bound to this picker.
                    ProductPickerDialog2 picker = new ProductPickerDialog2(
                            associationListener.outer, "", new EntradaNFeCallback(associationListener, item));
                    ProductSearchAdapter2 searchAdapter = picker.adapter;
                    searchAdapter.new ProductSearchFilter().filter("");
                    picker.clearButton.setOnClickListener(new ClearTextListener2(picker));
                    picker.dialog.show();
                }
            }

        });

        // A headerId of 0 means no product is associated: a fixed message on the hint color
        // background. Otherwise the message names the product's reference and its description cut
        // by padAndTrim to 10.
        if (item.headerId == 0) {

            holder.associationMessage.setText(VMApp.resString(R.string.produto_nao_associado));
            holder.associationMessage.setBackgroundResource(R.color.hint_color);

        } else {

            // The associated text needs the loaded product record; without it, only the background
            // changes.
            if (item.productRecord != null) {
                holder.associationMessage.setText(
                        String.format(
                                VMApp.resString(R.string.associado_com_s_s),
                                item.productRecord.reference,
                                AppUtils.padAndTrim(item.productRecord.description, 10)
                        ));
            }

            // The white background replaces the hint color that a recycled, unassociated row may
            // carry.
            holder.associationMessage.setBackgroundColor(Color.WHITE);
        }

        return convertView;
    }

    public static class EntradaNfeViewHolder {
        public TextView sequence;
        public TextView reference;
        public TextView description;
        public TextView quantity;
        public TextView totalValue;
        public TextView unitPrice;
        public TextView unitCost;
        public TextView profitPercent;
        public TextView salePrice;
        public TextView grossValue;
        public TextView discountPercent;
        public TextView discountValue;
        public View discountRow;
        public TextView associationMessage;
        public ImageView image;
        public ImageView associateButton;
    }

}
