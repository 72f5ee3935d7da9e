/*
 * Shows Customer entries both as list rows and as drop-down rows, routing getView and
 * getDropDownView through bindRow so both look the same. bindRow inflates layoutResId when no row
 * is recycled and caches the views in a UsuarioViewHolder. It then loads the customer thumbnail
 * with Picasso and sets the represented name, the display name and the visibility of the
 * integration indicator.
 */
package app.ui2;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannotro.vendas.global.R;

import app.sales.db.Customer;

import java.io.File;

/**
 * Adaptador de lista para uso nos usuários
 */
public class UsuarioAdapter extends ArrayAdapter<Customer> {

  public LayoutInflater inflater;
  /**
   * Public and read at each inflate, so a change affects only rows created afterwards; recycled
   * rows keep the layout they were built with.
   */
  public int layoutResId = R.layout.row_usuario_simple;

  public UsuarioAdapter(Activity context) {
    // The resource given to super is not used for drawing, since both view methods are overridden
    // to call bindRow.
    super(context, R.layout.row_usuario_simple);
    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override
  public View getDropDownView(int position, View convertView, ViewGroup parent) {
    return bindRow(position, convertView, parent);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    return bindRow(position, convertView, parent);
  }

  public View bindRow(int position, View convertView, ViewGroup parent) {
    Customer item = getItem(position);
    // A null item returns the given row without binding it.
    if (item == null) {
      return convertView;
    }

    UsuarioViewHolder holder;

    if (convertView == null) {
      convertView = inflater.inflate(layoutResId, parent, false);
      holder = new UsuarioViewHolder();

      holder.avatarView = (ImageView) convertView.findViewById(R.id.img_usuario);
      holder.referenciaView = (TextView) convertView.findViewById(R.id.usuario_referencia);
      holder.nomeView = (TextView) convertView.findViewById(R.id.usuario_nome);
      holder.integradoView = convertView.findViewById(R.id.img_integrado_site);
      convertView.setTag(holder);
    } else {
      holder = (UsuarioViewHolder) convertView.getTag();
    }

    // The file for customerId is loaded with avatar_representada as placeholder; the null callback
    // means no notice on success or failure.
    File imageFile = Customer.getThumbFile(item.customerId);
    com.squareup.picasso.RequestCreator request = com.squareup.picasso.Picasso.get().load(imageFile);
    request.placeholder(R.drawable.avatar_representada);
    request.into(holder.avatarView, null);

    holder.referenciaView.setText(item.representedName);
    holder.nomeView.setText(item.getDisplayName());
    // getAgentVisibility yields the int visibility value itself, so it is passed straight to
    // setVisibility.
    holder.integradoView.setVisibility(item.getAgentVisibility());
    return convertView;
  }

  public static class UsuarioViewHolder {

    public ImageView avatarView;
    public TextView referenciaView;
    public TextView nomeView;
    public View integradoView;
  }
}
