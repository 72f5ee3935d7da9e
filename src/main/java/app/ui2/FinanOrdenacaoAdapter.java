/*
 * Backs the financial ordering list with a caller-supplied list of FinanViewBase items, drawing
 * each with its icon, title, a visibility toggle and a left marker. selectedPosition decides the
 * single row that shows the marker; it starts at -1 and is a public field. Tapping a row's toggle
 * image flips the visibility flag on the shared item object and swaps only that image, without
 * notifying the adapter.
 */
package app.ui2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannotro.vendas.finan.FinanViewBase;
import com.lannotro.vendas.global.R;

import java.util.List;

/**
 * Adaptador de lista para seleção usada na tela de ordenação da página financeiro
 */
public class FinanOrdenacaoAdapter extends BaseAdapter {

  /**
   * The list is held without copying, so caller changes show on the next getView and visibility
   * toggles write into the caller's own objects.
   */
  public final List<FinanViewBase> items;
  public LayoutInflater inflater;
  public int selectedPosition;

  public FinanOrdenacaoAdapter(Context context,
                               List<FinanViewBase> items) {
    // -1 matches no position, so no marker shows until a row index is assigned.
    this.selectedPosition = -1;
    this.items = items;
    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public Object getItem(int i) {
    return items.get(i);
  }

  @Override
  public long getItemId(int i) {
    // The id is just the position, so it changes if the list is reordered.
    return i;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    final FinanViewBase item = items.get(position);
    if (item == null) {
      return convertView;
    }

    OrdenacaoViewHolder holder;

    if (convertView == null) {
      convertView = inflater.inflate(R.layout.row_finanview_ordenacao, parent,
              false);
      holder = new OrdenacaoViewHolder();
      holder.iconeView = (ImageView) convertView.findViewById(
              R.id.img_icone);
      holder.nomeView = (TextView) convertView.findViewById(
              R.id.txt_row_conta_nome);
      holder.markerView = convertView.findViewById(
              R.id.vw_left_marker);
      holder.imageView = (ImageView) convertView.findViewById(
              R.id.img_view);
      convertView.setTag(holder);
    } else {
      holder = (OrdenacaoViewHolder) convertView.getTag();
    }
    // iconeView
    holder.iconeView.setImageResource(item.iconRes);
    holder.nomeView.setText(item.title);
    // Only the row whose position equals selectedPosition shows the marker; INVISIBLE rather than
    // GONE keeps the row's layout the same either way.
    holder.markerView.setVisibility(position != selectedPosition ? View.INVISIBLE
            : View.VISIBLE);
    holder.imageView.setImageResource(item.isVisible() ? R.drawable.img_menu_visible
            : R.drawable.img_menu_invisible);
    // A new listener is attached on every bind, so a recycled row toggles the item now at its
    // position and not the one it first showed.
    holder.imageView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        item.setIsVisible(!item.isVisible());
        ((ImageView) view).setImageResource(item.isVisible() ? R.drawable.img_menu_visible
                : R.drawable.img_menu_invisible);
      }
    });
    return convertView;
  }

  public static class OrdenacaoViewHolder {

    public TextView nomeView;
    public ImageView iconeView;
    public View markerView;
    public ImageView imageView;
  }
}
