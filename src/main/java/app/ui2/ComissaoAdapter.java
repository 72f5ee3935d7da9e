/*
 * Lists Sale objects in row_comissao_analitico rows, reusing recycled rows through a
 * ComissaoViewHolder kept in the view tag. getView writes the sale's status, total, note, code and
 * discount, tax and freight values into the row's text views. It shows the customer name only when
 * an order is attached and a thumbnail only for a positive dueDate. getComissao and getItem both
 * return the element at a position cast to Sale.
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

import app.sales.db.Attachment;
import app.sales.db.Sale;

/**
 * Adaptador de lista para comissões.
 */
public class ComissaoAdapter extends ArrayAdapter {

  public final Context context;

  public ComissaoAdapter(Context context) {
    super(context, 0);
    this.context = context;
  }

  /**
   * Typed accessor over the adapter's own storage, so callers get a Sale without casting.
   */
  public Sale getComissao(int position) {
    return (Sale) super.getItem(position);
  }

  @Override
  public Object getItem(int i) {
    return (Sale) super.getItem(i);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    Sale item = (Sale) super.getItem(position);
    ComissaoViewHolder holder;
    // The inflater is fetched only when no recycled row is available and a new one must be built.
    if (convertView == null) {
      LayoutInflater inflater = (LayoutInflater) context.getSystemService(
              Context.LAYOUT_INFLATER_SERVICE);
      convertView = inflater.inflate(R.layout.row_comissao_analitico, parent,
              false);
      holder = new ComissaoViewHolder();
      holder.nroPedidoView = (TextView) convertView.findViewById(R.id.txt_comissao_nro_pedido);
      holder.dataView = (TextView) convertView.findViewById(R.id.txt_comissao_dt_pedido);
      holder.nomeView = (TextView) convertView.findViewById(R.id.txt_comissao_nome);
      holder.referenciaView = (TextView) convertView.findViewById(R.id.txt_comissao_refer);
      holder.descricaoView = (TextView) convertView.findViewById(R.id.txt_comissao_ds_mat);
      holder.valorVendaView = (TextView) convertView.findViewById(R.id.txt_comissao_vlr_venda);
      holder.percentualView = (TextView) convertView.findViewById(R.id.txt_comissao_perc_comissao);
      holder.valorComissaoView = (TextView) convertView.findViewById(R.id.txt_comissao_vlr_comissao);
      holder.imagemView = (ImageView) convertView.findViewById(R.id.txt_comissao_img_mat);
      convertView.setTag(holder);
    } else {
      holder = (ComissaoViewHolder) convertView.getTag();
    }

    // The customer name is shown only when the sale has an order; otherwise it is cleared.
    if (null != item.order) {
      holder.nomeView.setText(item.customerName);
    } else {
      holder.nomeView.setText("");
    }
    // Each text field is set on every bind, overwriting whatever a recycled row showed before.
    holder.nroPedidoView.setText(item.status);
    holder.dataView.setText(item.total.toDisplayString());
    holder.referenciaView.setText(item.note);
    holder.descricaoView.setText(item.code);
    // These values are shown through their own toString, with no currency or decimal formatting
    // applied here.
    holder.valorVendaView.setText(item.discountValue.toString());
    holder.percentualView.setText(item.taxValue.toString());
    holder.valorComissaoView.setText(item.freightValue.toString());
    // The image is cleared and hidden first, so a recycled row that showed a thumbnail does not
    // keep it when this sale has none.
    holder.imagemView.setImageBitmap(null);
    holder.imagemView.setVisibility(View.GONE);
    holder.imagemView.setImageBitmap(null);
    // Only a dueDate above zero is used as a thumbnail key; for example 42 loads the URI built by
    // Attachment.thumbnailPathFor(42), while 0 or a negative value leaves the image hidden.
    if (item.dueDate > 0) {
      holder.imagemView.setVisibility(View.VISIBLE);
      holder.imagemView.setImageURI(Uri.parse(Attachment.thumbnailPathFor(item.dueDate)));
    }
    return convertView;
  }

  /**
   * Holds the row's eight text views and image, found once when the row is inflated.
   */
  public static class ComissaoViewHolder {

    public TextView nroPedidoView;
    public TextView dataView;
    public TextView nomeView;
    public TextView referenciaView;
    public TextView descricaoView;
    public TextView valorVendaView;
    public TextView percentualView;
    public TextView valorComissaoView;
    public ImageView imagemView;
  }
}
