/*
 * Binds Conta items into spinner rows, using one row layout for both the closed spinner and its
 * drop-down list. Items are added through the inherited ArrayAdapter methods. The resource id 0
 * passed to super is never used, because both view methods are overridden to go through bindView.
 */
package app.sales.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannotro.vendas.dao.Conta;
import com.lannotro.vendas.global.R;

public class ContaSpinnerAdapter extends ArrayAdapter<Conta> {

    public Context context;

    public ContaSpinnerAdapter(Context context) {
        super(context, 0);
        this.context = context;
    }

    /**
     * Reuses convertView when one is given, otherwise inflates row_conta_sel, then fills the icon,
     * the formatted name and the motivacao text. A null item returns the row untouched, so it
     * keeps whatever an earlier binding left in it.
     */
    public View bindView(int position, View convertView, ViewGroup parent) {

        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.row_conta_sel, parent, false);

        Conta item = getItem(position);
        if (item == null)
            return convertView;

        ImageView imgIcon = (ImageView) convertView.findViewById(R.id.img_icon);
        imgIcon.setImageResource(item.getImagemResId());
        TextView edtDsSpinner = (TextView) convertView.findViewById(R.id.edtDsSpinner);
        edtDsSpinner.setText(item.getNomeFormatado());
        TextView txtGrupo = (TextView) convertView.findViewById(R.id.txt_row_conta_grupo);
        txtGrupo.setText(item.motivacao);
        parent.setTag(item);

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent);
    }
}
