/*
 * Shows StockMovement2 records in row_es_estoque rows, each with reference, material name,
 * quantity and an optional thumbnail. getView inflates a row only when none is recycled and
 * otherwise reuses the EstoqueViewHolder stored in its tag. getEstoque gives typed access to the
 * same items that getItem returns.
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
import app.sales.db.StockMovement2;

/**
 * Adaptador de lista para estoques.
 */
public class EstoqueAdapter extends ArrayAdapter {

  public final Context context;

  public EstoqueAdapter(Context context) {
    super(context, 0);
    this.context = context;
  }

  public StockMovement2 getEstoque(int position) {
    return (StockMovement2) super.getItem(position);
  }

  @Override
  public Object getItem(int i) {
    return (StockMovement2) super.getItem(i);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    StockMovement2 item = (StockMovement2) super.getItem(position);
    EstoqueViewHolder holder;
    if (convertView == null) {
      LayoutInflater inflater = (LayoutInflater) context.getSystemService(
              Context.LAYOUT_INFLATER_SERVICE);
      // New rows are inflated only when no recycled view is passed in; the holder then caches the
      // lookups for later binds.
      convertView = inflater.inflate(R.layout.row_es_estoque, parent, false);
      holder = new EstoqueViewHolder();
      holder.referenciaView = (TextView) convertView.findViewById(R.id.txt_es_estoque_item_refer);
      holder.descricaoView = (TextView) convertView.findViewById(R.id.txt_es_estoque_item_ds_mat);
      holder.quantidadeView = (TextView) convertView.findViewById(R.id.txt_es_estoque_item_qtde);
      holder.imageView = (ImageView) convertView.findViewById(R.id.txt_es_estoque_item_img);
      convertView.setTag(holder);
    } else {
      holder = (EstoqueViewHolder) convertView.getTag();
    }

    holder.referenciaView.setText(item.reference);
    holder.descricaoView.setText(item.materialName);
    // String.valueOf prints the quantity in its plain Java form, with no grouping or locale
    // formatting.
    holder.quantidadeView.setText(String.valueOf(item.quantity));
    // Hiding and clearing the image before the check keeps a recycled row from showing the
    // previous movement's picture.
    holder.imageView.setVisibility(View.GONE);
    holder.imageView.setImageBitmap(null);
    // imageId must be positive for a thumbnail to load; zero or less leaves the image hidden.
    if (item.imageId > 0) {
      holder.imageView.setVisibility(View.VISIBLE);
      holder.imageView.setImageURI(Uri.parse(Attachment.thumbnailPathFor(item.imageId)));
    }
    return convertView;
  }

  public static class EstoqueViewHolder {

    public TextView referenciaView;
    public TextView descricaoView;
    public TextView quantidadeView;
    public ImageView imageView;
  }
}
