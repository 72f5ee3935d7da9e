/*
 * Lists customers for the ordering screen, giving each row a color stripe, a combined name label
 * and a left marker for the row at selectedIndex. Colors are assigned by first appearance:
 * selectedIds records each profileRef the first time getView binds it, and its index in that list
 * picks a palette entry. Colors therefore depend on bind order and stay fixed while the adapter
 * lives.
 */
package app.ui2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannotro.vendas.global.R;

import app.sales.db.Customer;

import java.util.ArrayList;
import java.util.List;

/**
 * Adaptador de lista para ordenação de usuários
 */
public class UsuarioOrdenacaoAdapter extends BaseAdapter {

  /**
   * Palette taken from the charting library's ColorTemplate; indexes past its end reuse the last
   * color.
   */
  public final static int[] colorPalette = com.github.mikephil.charting.utils.ColorTemplate.VORDIPLOM_COLORS;
  public final List<Customer> items;
  public LayoutInflater inflater;
  /**
   * Grows with each new profileRef bound and nothing in this class removes entries; it is public,
   * so callers can read or reset it.
   */
  public List<Long> selectedIds;
  public int selectedIndex;

  public UsuarioOrdenacaoAdapter(Context context,
                                 List<Customer> items) {
    selectedIds = new ArrayList<Long>();
    selectedIndex = -1;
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
    return i;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    final Customer item = items.get(position);
    if (item == null) {
      return convertView;
    }

    UsuarioOrdenacaoViewHolder holder;

    if (convertView == null) {
      convertView = inflater.inflate(R.layout.row_usuario_ordenacao, parent,
              false);
      holder = new UsuarioOrdenacaoViewHolder();
      holder.markerView = convertView.findViewById(R.id.vw_left_marker);
      holder.descricaoView = (TextView) convertView.findViewById(
              R.id.txt_row_ds);
      holder.corView = convertView.findViewById(R.id.vw_left_color);
      convertView.setTag(holder);
    } else {
      holder = (UsuarioOrdenacaoViewHolder) convertView.getTag();
    }
    // Ids are recorded on every bind, also for items bound into a recycled row.
    if (!selectedIds.contains(item.profileRef)) {
      selectedIds.add(item.profileRef);
    }

    // indexOf cannot return -1 because the id was added just above; with a five-color palette, the
    // sixth distinct id gets index 5, which Math.min clamps to 4, the last color.
    int color = selectedIds.indexOf(item.profileRef);
    holder.corView.setBackgroundColor(
            colorPalette[Math.min(color, colorPalette.length - 1)]);
    // The label is the represented name, a space, then the display name.
    holder.descricaoView.setText(
            String.format("%s %s", item.representedName, item.getDisplayName()));
    // Only the row at selectedIndex shows the marker; -1 at start means none does.
    holder.markerView.setVisibility(position != selectedIndex ? View.INVISIBLE
            : View.VISIBLE);
    return convertView;
  }

  public static class UsuarioOrdenacaoViewHolder {

    public TextView descricaoView;
    public View markerView;
    public View corView;
  }
}
