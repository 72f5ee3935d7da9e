/*
 * Renders the sales screen's OrderItem3 entries from the itens list given to the constructor, not
 * from ArrayAdapter's own storage, which is why getCount and getItem are overridden. Each row
 * shows prices, quantity, totals, discount and flex values, product reference, grade and a
 * Picasso-loaded thumbnail, plus flags for items not integrated with the site or inactive. Tapping
 * the thumbnail opens a ProductInfoDialog. Tapping the menu icon opens a popup whose delete and
 * duplicate actions confirm through an AlertDialog and hand off to RemoveItemListener or
 * PedidoItemCopyListener. Both paths cast the context to PedidoVendaActivity2, so the adapter must
 * be built with that activity.
 */
package app.ui2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.pedido.PedidoVendaActivity2;

import app.dialogs.ProductInfoDialog;
import app.listener.SyncMarker;
import app.sales.db.Attachment;
import app.sales.db.Customer;
import app.sales.db.Grade;
import app.sales.db.OrderItem3;
import app.sales.ui.FlexHelper;
import app.sales.ui.PedidoItemCopyListener;
import app.sales.ui.RemoveItemListener;
import app.util.AppUtils;

import java.io.File;
import java.util.List;

/**
 * Adaptador de lista para itens do pedido.
 */
public class PedidoItemAdapter extends ArrayAdapter {

  /**
   * Digit count passed to formatNumber for the unit price only; the other values use fixed
   * patterns.
   */
  public final int decimalPlaces;
  public final Context context;
  public SyncMarker listener = null;
  public List<OrderItem3> itens;
  public LayoutInflater inflater;

  public PedidoItemAdapter(Context context, SyncMarker listener,
          List<OrderItem3> itens,
          int showThumbs, int decimalPlaces) {
    // No list is given to super; all rows come from itens, so ArrayAdapter's add or clear do not
    // change what is shown.
    super(context, 0);
    this.context = context;
    this.listener = listener;
    inflater = LayoutInflater.from(context);
    this.itens = itens;
    this.decimalPlaces = decimalPlaces;
  }

  @Override
  public int getCount() {
    return itens.size();
  }

  @Override
  public Object getItem(int i) {
    return itens.get(i);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    final OrderItem3 item = itens.get(position);

    PedidoItemViewHolder holder;

    // Every child view is found once here and cached in the holder; recycled rows take the holder
    // back from their tag.
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.row_pedido_item_sim, parent, false);
      holder = new PedidoItemViewHolder();

      holder.itemImageView = (ImageView) convertView.findViewById(R.id.txt_nota_item_img);
      holder.menuImageView = (ImageView) convertView.findViewById(R.id.img_nota_item_menu);
      holder.naoIntegradoView = convertView.findViewById(R.id.txt_nao_integrado_site);
      holder.produtoInativoView = convertView.findViewById(R.id.txt_produto_inativo);
      // nome materiais
      holder.referenciaView = (TextView) convertView.findViewById(R.id.txt_nota_item_refer);
      holder.descricaoView = (TextView) convertView.findViewById(R.id.txt_nota_item_ds_mat);
      holder.refFornecedorView = (TextView) convertView.findViewById(R.id.txt_nota_item_refer_forn);
      // campo grades
      holder.gradeView = (TextView) convertView.findViewById(R.id.txt_nota_item_grade);
      // totais
      holder.valorTotalView = (TextView) convertView.findViewById(R.id.txt_nota_item_valor_total_item);
      holder.qtdeView = (TextView) convertView.findViewById(R.id.txt_nota_item_qtde);

      holder.vlrFlexView = (TextView) convertView.findViewById(R.id.txt_prod_vlr_flex);
      holder.vlrUnitView = (TextView) convertView.findViewById(R.id.txt_prod_vlr_unit);
      holder.vlrBrutoView = (TextView) convertView.findViewById(R.id.txt_prod_vlr_bruto);
      // desconto
      holder.descontoMsgView = (TextView) convertView.findViewById(R.id.txt_msg_desconto);
      holder.descontoRowView = convertView.findViewById(R.id.row_desconto);
      holder.flexRowView = convertView.findViewById(R.id.row_flex);

      convertView.setTag(holder);
    } else {
      holder = (PedidoItemViewHolder) convertView.getTag();
    }

    // A null item returns the row view without binding it.
    if (item == null) {
      return convertView;
    }

    // Listeners are replaced on every bind so the captured final item is the one now at this
    // position, not one a recycled row showed earlier.
    holder.itemImageView.setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                // Exibe as informações do produto do item
                PedidoVendaActivity2 activity = (PedidoVendaActivity2) context;
                new ProductInfoDialog(activity, item.materialId, null).dialog.show();
              }
            }
    );

    // Each ItemMenuListener carries this item and position; the duplicate action passes both on to
    // PedidoItemCopyListener.
    holder.menuImageView.setOnClickListener(new ItemMenuListener(this, item, position));
    // The not-integrated flag shows only when a material exists, the Customer instance has an
    // agent and the material's webId is zero or less; for example webId 0 shows it and webId 7
    // hides it.
    holder.naoIntegradoView.setVisibility(item.material == null || !Customer.getInstance().hasAgent() || (item.material.webId > 0) ? View.GONE
            : View.VISIBLE);
    // The inactive flag needs a material whose isActive is false; a missing material hides it.
    holder.produtoInativoView.setVisibility(item.material == null || item.material.isActive() ? View.GONE
            : View.VISIBLE);
    holder.vlrUnitView.setText(AppUtils.formatNumber(item.unitPrice,
            decimalPlaces));
    holder.vlrBrutoView.setText(AppUtils.formatDecimal(item.grossValue));

    // The discount row appears only for a positive discountValue, while the flex row appears for
    // any non-zero flexValue, negative ones included.
    holder.descontoRowView.setVisibility(item.discountValue > 0 ? View.VISIBLE
            : View.GONE);
    holder.flexRowView.setVisibility(item.flexValue != 0 ? View.VISIBLE
            : View.GONE);

    if (item.discountValue > 0) {
      // desc_s_s is filled with the percent from formatDecimal first and the value from
      // formatCurrency second.
      holder.descontoMsgView.setText(
              String.format(context.getString(R.string.desc_s_s),
                      AppUtils.formatDecimal(item.discountPercent),
                      AppUtils.formatCurrency(item.discountValue)));
    }

    // The pattern groups thousands and always keeps two decimals, so 1234.5 becomes 1,234.50 with
    // comma grouping; FlexHelper picks the background from the same flexValue.
    holder.vlrFlexView.setText(AppUtils.formatWithPattern(item.flexValue,
            "#,###,##0.00"));
    holder.vlrFlexView.setBackgroundResource(FlexHelper.backgroundResForValue(item.flexValue));

    // Up to four decimals are kept and trailing zeros dropped, so 2 prints as 2 and 1.25 as 1.25.
    holder.qtdeView.setText(AppUtils.formatWithPattern(item.quantity,
            "#,###,##0.####"));
    holder.valorTotalView.setText(AppUtils.formatCurrency(item.totalValue));

    if (item.order != null) {
      holder.referenciaView.setText(item.order.reference);
      holder.descricaoView.setText(item.order.code);

      // isEmpty is called on supplierReference, so it must be non-null whenever an order is
      // present; an empty value hides the view.
      holder.refFornecedorView.setVisibility(
              item.order.supplierReference.isEmpty() ? View.GONE
                      : View.VISIBLE);
      holder.refFornecedorView.setText(item.order.supplierReference);

      // Grade text is set only when order.active is true; otherwise the view is hidden, so any
      // earlier text stays unseen.
      holder.gradeView.setVisibility(!item.order.active ? View.GONE : View.VISIBLE);
      if (item.order.active) {
        holder.gradeView.setText(Grade.joinItems(item.grades));
      }

      // The thumbnail path comes from order.timestamp, and Picasso shows the placeholder until the
      // file has loaded.
      File imageFile = new File(Attachment.thumbnailPathFor(item.order.timestamp));
      com.squareup.picasso.RequestCreator request = com.squareup.picasso.Picasso.get().load(imageFile);
      request.placeholder(R.drawable.img_avatar_produto_vazio);
      request.into(holder.itemImageView, null);
    } else {
      holder.referenciaView.setText(null);
      holder.descricaoView.setText(null);
      holder.refFornecedorView.setVisibility(View.GONE);
      holder.refFornecedorView.setText(null);
      holder.gradeView.setVisibility(View.GONE);
      holder.gradeView.setText(null);
      // Cancelling before setting the placeholder stops an earlier load, started when this
      // recycled row showed another item, from overwriting it.
      com.squareup.picasso.Picasso.get().cancelRequest(holder.itemImageView);
      holder.itemImageView.setImageResource(R.drawable.img_avatar_produto_vazio);
    }
    return convertView;
  }

  public static class PedidoItemViewHolder {

    public ImageView menuImageView;
    public ImageView itemImageView;
    public View naoIntegradoView;
    public View produtoInativoView;
    public TextView referenciaView;
    public TextView descricaoView;
    public TextView refFornecedorView;
    public TextView gradeView;
    public TextView valorTotalView;
    public TextView qtdeView;
    public TextView vlrUnitView;
    public TextView vlrFlexView;
    public TextView descontoMsgView;
    public TextView vlrBrutoView;
    public View descontoRowView;
    public View flexRowView;
  }

  /**
   * Non-static so it can use the enclosing adapter's context for the popup and for the activity
   * casts.
   */
  public class ItemMenuListener implements View.OnClickListener,
          PopupMenu.OnMenuItemClickListener {

    public OrderItem3 item;
    public int position;

    public ItemMenuListener(PedidoItemAdapter adapter, OrderItem3 item, int position) {
      this.item = item;
      this.position = position;
    }

    @Override
    public void onClick(View view) {
      // Constroi e exibe o menu de contexto de item da venda
      PopupMenu popup = new PopupMenu(context, view);
      // The context must be an Activity to supply its MenuInflater; the popup is anchored to the
      // tapped menu icon.
      MenuInflater inflater = ((Activity) context).getMenuInflater();
      inflater.inflate(R.menu.menu_opcoes_venda_item_sim, popup.getMenu());
      popup.setOnMenuItemClickListener(this);
      popup.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
      switch (menuItem.getItemId()) {
        case R.id.action_venda_item_excluir: {
          PedidoVendaActivity2 activity = (PedidoVendaActivity2) context;
          // Only an editable order gets the confirmation; removal happens in RemoveItemListener
          // when OK is pressed, and Cancel just closes the dialog.
          if (activity.state.isEditable()) {
            new AlertDialog.Builder(activity).setTitle(VMApp.getResString(R.string.excluir_item))
                    .setMessage(activity.getString(R.string.deseja_apagar_o_item))
                    .setPositiveButton(activity.getString(android.R.string.ok),
                            new RemoveItemListener(activity, item))
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
          }
          // True is returned even when the order is not editable, so the click counts as handled
          // although nothing happens.
          return true;
        }
        case R.id.action_venda_item_duplicar: {
          PedidoVendaActivity2 activity = (PedidoVendaActivity2) context;
          // Same editable guard as delete; PedidoItemCopyListener also receives the row position.
          if (activity.state.isEditable()) {
            new AlertDialog.Builder(activity).setTitle(VMApp.getResString(R.string.duplicar))
                    .setMessage(activity.getString(R.string.deseja_duplicar_o_item))
                    .setPositiveButton(activity.getString(android.R.string.ok),
                            new PedidoItemCopyListener(activity, item, position))
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
          }
          return true;
        }
        default:
          break;
      }
      // Unknown menu ids return false, leaving the click to other handlers.
      return false;
    }
  }
}
