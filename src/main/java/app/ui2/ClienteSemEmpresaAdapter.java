/*
 * Binds Installment rows into row_cliente_sem_empresa views, reusing recycled rows through a
 * ClienteViewHolder kept in the view tag. Each row takes one of two shapes. With no order
 * attached, it shows a fixed placeholder name, empty texts and a zero currency total, with phones,
 * address and days hidden. Otherwise it shows the order's name, phones and address along with the
 * installment's amount, discount and dueDate values.
 */
package app.ui2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lannotro.vendas.global.R;

import app.sales.db.Installment;
import app.util.AppUtils;

import java.util.Locale;

/**
 * Adaptador de lista para clientes sem empresa.
 */
public class ClienteSemEmpresaAdapter extends ArrayAdapter<Installment> {

  public final Context context;
  public final LayoutInflater inflater;

  public ClienteSemEmpresaAdapter(Context context) {
    super(context, 0);
    this.context = context;
    // The inflater is fetched once here and reused for every row that has to be created.
    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    Installment item = getItem(position);
    // A null item returns whatever row was passed in, without binding it.
    if (item == null) {
      return convertView;
    }

    ClienteViewHolder holder;

    // Views are looked up by id only when a row is first inflated; recycled rows get them back
    // from the tag, so every field must be reset below or it keeps the previous item's text.
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.row_cliente_sem_empresa, parent,
              false);
      holder = new ClienteViewHolder();
      holder.nomeView = (TextView) convertView.findViewById(
              R.id.txt_titulo_cob_nome);
      holder.fonesView = (TextView) convertView.findViewById(
              R.id.txt_titulo_cob_fones);
      holder.enderecoView = (TextView) convertView.findViewById(
              R.id.txt_titulo_cob_endereco);
      holder.ultimaVendaView = (TextView) convertView.findViewById(
              R.id.txt_dt_ult_venda);
      holder.totalView = (TextView) convertView.findViewById(
              R.id.txt_vlr_total);
      holder.diasSemComprasView = (TextView) convertView.findViewById(
              R.id.txt_dias_sem_compras);
      convertView.setTag(holder);
    } else {
      holder = (ClienteViewHolder) convertView.getTag();
    }

    // Esconde ou mostra partes da view conforme o item tenha empresa.
    holder.nomeView.setVisibility(View.VISIBLE);
    // The phones, address and days fields are shown only when the installment has an order.
    holder.fonesView.setVisibility(item.order == null ? View.GONE : View.VISIBLE);
    holder.enderecoView.setVisibility(item.order == null ? View.GONE : View.VISIBLE);
    holder.diasSemComprasView.setVisibility(item.order != null ? View.VISIBLE : View.GONE);

    // Every text view is written in both branches, so a recycled row never shows values left over
    // from an earlier installment.
    if (item.order == null) {
      holder.nomeView.setText(context.getString(R.string.sem_empresa));
      holder.fonesView.setText("");
      holder.enderecoView.setText("");
      holder.ultimaVendaView.setText("");
      holder.totalView.setText(AppUtils.formatCurrency(0.0));
      holder.diasSemComprasView.setText("");
    } else {
      holder.nomeView.setText(item.order.displayNameSimple());
      // The two phones are joined with a slash, for example 1111 and 2222 give 1111/2222.
      holder.fonesView.setText(String.format("%s/%s", item.order.phone,
              item.order.phone2));
      holder.enderecoView.setText(item.order.fullAddress());
      holder.ultimaVendaView.setText(item.amount.toDisplayString());
      holder.totalView.setText(AppUtils.formatCurrency(item.discount));

      // Locale.US keeps the %d digits in plain ASCII whatever the device locale; with dueDate 5
      // the text is 5, a space, then the label getDayLabel returns for 5.
      holder.diasSemComprasView.setText(
              String.format(Locale.US, "%d %s", item.dueDate,
                      AppUtils.getDayLabel(item.dueDate)));
    }
    return convertView;
  }

  /**
   * Caches the six text views found once per inflated row, so rebinding a recycled row skips
   * findViewById.
   */
  public static class ClienteViewHolder {

    public TextView nomeView;
    public TextView fonesView;
    public TextView enderecoView;
    public TextView ultimaVendaView;
    public TextView totalView;
    public TextView diasSemComprasView;
  }
}
