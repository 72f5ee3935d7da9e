/*
 * Shows the shared drawer menu's shortcuts as a grid of tappable cells, five per row. Entries
 * whose key matches the home or finance panel activity are left out. loadShortcuts rebuilds the
 * grid from DrawerMenu.instance on each refresh, on each null-payload notification while the panel
 * is visible, and after each save in the quick-access dialog opened by the details button.
 */
package com.lannotro.vendas.finan;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannotro.vendas.drawer.HomeContasActivity;
import com.lannotro.vendas.drawer.PainelFinanActivity;
import com.lannotro.vendas.global.R;

import app.listener.SaveCallback;
import app.drawer.menu.DrawerMenu;
import app.drawer.menu.ShortcutItem;
import app.util.AppUtils;
import app.dialogs.AcessoRapidoDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

public class FinanView9Atalhos extends FinanViewBase {
    public View btnShowHide;
    public View btnDetails;
    public LinearLayout shortcutContainer;

    /**
     * Compared against each ShortcutItem's key, so entries keyed by these simple class names are
     * never drawn.
     */
    public String[] excludedActivityNames = new String[]{HomeContasActivity.class.getSimpleName(), PainelFinanActivity.class.getSimpleName()};

    public FinanView9Atalhos(Context context) {
        super(context);
    }

    public FinanView9Atalhos(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewId = 9;
        title = context.getString(R.string.atalhos_de_cadastros);
        iconRes = R.drawable.painel_atalhos;
        order = 90;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.finan_view_9_atalhos, this, true);
        btnShowHide = findViewById(R.id.btnShowHide);
        btnShowHide.setOnClickListener(btnShowHideListener);
        btnDetails = findViewById(R.id.btnDetails);
        btnDetails.setOnClickListener(btnDetailsListener);

        shortcutContainer = (LinearLayout) findViewById(R.id.ll_container);

        // A menu is built here, but loadShortcuts replaces this field with the shared
        // DrawerMenu.instance before reading any items.
        this.shortcutManager = new DrawerMenu(getContext(), null);
        this.shortcutManager.buildSections();
    }

    public DrawerMenu shortcutManager;

    public View.OnClickListener btnShowHideListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            toggleVisibility();
        }
    };

    public View.OnClickListener btnDetailsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Activity context = (Activity) getContext();

            // Rebuilding the grid once the dialog saves makes changed shortcuts appear at once.
            AcessoRapidoDialog dialog = new AcessoRapidoDialog(context, new SaveCallback() {
                @Override
                public void onSaved() {
                    loadShortcuts();
                }
            });
            dialog.dialog.show();
        }
    };

    @Override
    public void refresh() {

        super.refresh();
        loadShortcuts();
    }

    /**
     * When no shared menu instance exists, the field becomes null and the method returns, leaving
     * the current grid in place.
     */
    public void loadShortcuts() {
        DrawerMenu shortcutManager = DrawerMenu.instance;
        this.shortcutManager = shortcutManager == null ? null : shortcutManager;
        if (this.shortcutManager == null)
            return;

        List<ShortcutItem> items = this.shortcutManager.adapter.getItems();
        // Clearing first keeps repeated calls from stacking duplicate rows.
        shortcutContainer.removeAllViews();
        final int columnCount = 5;
        LinearLayout ll = null;
        List<String> excludedClasses = new ArrayList<>(Arrays.asList(excludedActivityNames));

        for (int i = 0; i < items.size(); i++) {

            ShortcutItem item = items.get(i);

            // Rows are opened by item index, and excluded items count too: with 8 items where item
            // 2 is excluded, the first row gets items 0, 1, 3 and 4 and the second gets items 5, 6
            // and 7.
            if (i % columnCount == 0) {
                ll = new LinearLayout(getContext());
                ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                shortcutContainer.addView(ll);
            }
            LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
            View acessoRapidoRow = inflater.inflate(R.layout.row_entity_start_acesso_rapido, null);
            TextView txt = (TextView) acessoRapidoRow.findViewById(R.id.txt_entity_acesso_rapido_nome);
            AppUtils.setDrawables(txt, null, getContext().getResources().getDrawable(item.iconRes), null, null);
            txt.setText(item.label);
            acessoRapidoRow.setOnClickListener(item.clickListener);
            // Each cell gets a weight of 1/5 = 0.2 in its row.
            acessoRapidoRow.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1f / columnCount));

            // An excluded item is inflated but never added to a row.
            if (!excludedClasses.contains(item.key))
                ll.addView(acessoRapidoRow);
        }
    }

    /**
     * Runs the same steps as refresh, but only while the panel is visible and only for a null
     * payload.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (!isVisible())
            return;
        if (data != null)
            return;
        super.refresh();
        loadShortcuts();
    }

    @Override
    public void updateTitle() {
    }
}
