/*
 * Offers three fixed freight statuses, without freight, pending and delivered, as icon-and-text
 * rows for a list or a dropdown. Each row's icon is chosen from the entry's key.
 */
package app.sales.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.sales.db.KeyValue;

public class StatusFreteAdapter extends ArrayAdapter<KeyValue> {

  public LayoutInflater inflater;

  public StatusFreteAdapter(Context context, int textViewResourceId) {

    // The resource id goes to ArrayAdapter, but rows are inflated from row_status_frete in
    // buildRowView.
    super(context, textViewResourceId);

    inflater = LayoutInflater.from(context);

    add(new KeyValue("SF", VMApp.getResourceString(R.string.sem_frete)));
    add(new KeyValue("PE", VMApp.getResourceString(R.string.pendente)));
    add(new KeyValue("EN", VMApp.getResourceString(R.string.entregue)));
  }


  /**
   * Reuses convertView when given, and any key other than SF or PE gets the delivered icon. Each
   * build sets the parent's tag to its item, so the tag holds whichever item was built last.
   */
  public View buildRowView (int position, View convertView, ViewGroup parent) {

    int imageRes;

    KeyValue item = this.getItem(position);

    if (item == null) {
      return convertView;
    }


    if (convertView == null) {
      convertView = inflater.inflate(R.layout.row_status_frete, parent, false);
    }

    if (item.key.equals("SF")) {
      imageRes = R.drawable.img_sem_frete;
    } else if (item.key.equals("PE")) {
      imageRes = R.drawable.img_frete_pendente;
    } else {
      imageRes = R.drawable.img_frete_entregue;
    }

    ImageView iconImg = (ImageView) convertView.findViewById(R.id.img_status_frete);

    iconImg.setImageResource(imageRes);

    TextView descTxt = (TextView) convertView.findViewById(R.id.txt_status_frete_desc);
    descTxt.setText(String.valueOf(item.value));

    parent.setTag(item);

    return convertView;
  }


  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    return buildRowView(position, convertView, parent);

  }

  @Override
  public View getDropDownView(int position, View convertView, ViewGroup parent) {

    return buildRowView(position, convertView, parent);
  }


}
