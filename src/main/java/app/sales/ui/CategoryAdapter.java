/*
 * Shows categories as rows with their reference and description, in both list and dropdown form.
 * Each row can carry an overflow menu, and that menu's delete action is passed to deleteListener
 * together with the row's category.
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

import com.lannotro.vendas.global.R;

import app.listener.ValueListener;
import app.sales.db.Category;

public class CategoryAdapter extends ArrayAdapter<Category> {

    public Context context;
    /**
     * Receives R.id.action_excluir and the category chosen through a row's overflow menu.
     */
    public ValueListener deleteListener;

    /**
     * One instance is created per bound row and holds that row's category, so the popup acts on
     * the row that was tapped.
     */
    public class CategoryMenuListener implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
        public Object item;

        public CategoryMenuListener(Object obj) {
            this.item = obj;
        }

        @Override public void onClick(View view) {
            PopupMenu popupMenu = new PopupMenu(getContext(), view);
            ((Activity) getContext()).getMenuInflater().inflate(R.menu.menu_opcoes_cond_pagto, popupMenu.getMenu());
            popupMenu.setOnMenuItemClickListener(this);
            popupMenu.show();
        }

        @Override public boolean onMenuItemClick(MenuItem menuItem) {
            if (menuItem.getItemId() == R.id.action_excluir)
                deleteListener.onValueChanged(R.id.action_excluir, item);

            // Returning false reports the click as not consumed, whichever item was chosen.
            return false;
        }
    }

    /**
     * layout goes only to the base adapter; bindView always inflates row_categoria.
     */
    public CategoryAdapter(Context context, int layout) {
        super(context, layout);
        this.context = context;
    }

    public View bindView(final int position, View convertView, final ViewGroup parent) {
        final View view;
        // A recycled row is reused as it is, and its children are looked up again with
        // findViewById on every bind.
        if (convertView == null)
            view = LayoutInflater.from(context).inflate(R.layout.row_categoria, parent, false);
        else
            view = convertView;

        Category item = getItem(position);
        if (item == null)
            return view;

        TextView category = view.findViewById(R.id.txt_codigo_categ);
        category.setText(String.valueOf(item.reference));

        TextView description = view.findViewById(R.id.txt_ds_categ);
        // String.valueOf turns a null description into the text "null".
        description.setText(String.valueOf(item.description));

        // the options menu is only offered when a listener is set
        ImageView optionsMenu = view.findViewById(R.id.img_menu_overflow);
        optionsMenu.setVisibility(deleteListener == null ? View.GONE : View.VISIBLE);
        // A fresh listener on each bind ties the menu to the category a recycled row now shows.
        optionsMenu.setOnClickListener(new CategoryMenuListener(item));

        parent.setTag(item);
        return view;
    }

    /**
     * Dropdown and closed views share bindView and so use the same row_categoria layout.
     */
    @Override public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent);
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent);
    }
}
