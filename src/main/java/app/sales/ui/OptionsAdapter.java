/*
 * Adapter for classification records that uses the same row, a code and a description with an
 * overflow icon, for both the closed view and the drop-down view. The icon appears only when a
 * ValueListener is set. Tapping it opens a popup menu whose delete entry reports the row's item to
 * that listener.
 */
package app.sales.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import app.listener.ValueListener;
import app.sales.db.Classificacao;

import com.lannotro.vendas.global.R;

public class OptionsAdapter extends ArrayAdapter<Classificacao> {

    public ValueListener listener;

    public Context context;

    public OptionsAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        this.context = context;
    }

    /**
     * Reuses convertView when one is given and inflates row_classificacao otherwise; a null item
     * returns the row with its old contents.
     */
    public View getRowView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if(row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.row_classificacao, parent, false);
        }
        Classificacao item = getItem(position);
        if(item == null) return row;
        ((TextView) row.findViewById(R.id.txt_codigo_classif)).setText(String.valueOf(item.reference));
        ((TextView) row.findViewById(R.id.txt_ds_classif)).setText(String.valueOf(item.description));
        ImageView img = (ImageView) row.findViewById(R.id.img_menu_overflow);
        img.setVisibility(listener == null ? View.GONE : View.VISIBLE);
        img.setOnClickListener(new OptionsMenuListener(item));

        // The parent view is tagged with the item just bound, so after a layout pass it holds the
        // last bound row's item.
        parent.setTag(item);

        return row;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getRowView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getRowView(position, convertView, parent);
    }

    // menu de opções
    public class OptionsMenuListener implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {

        public Object item;
        public OptionsMenuListener(Object item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            // The menu inflater comes from casting the adapter's context to Activity, so the
            // adapter must be built with an Activity context.
            PopupMenu menu = new PopupMenu(getContext(), v);
            ((Activity)getContext())
                .getMenuInflater()
                .inflate(R.menu.menu_opcoes_cond_pagto, menu.getMenu());
            menu.setOnMenuItemClickListener(this);
            menu.show();
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {

            if(item.getItemId() == R.id.action_excluir) {
                // Passes the action id and the row's classification, not the clicked MenuItem, to
                // the listener.
                listener.onValueChanged(R.id.action_excluir, this.item);
            }
            return false;
        }
    }
}
