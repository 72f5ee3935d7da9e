/*
 * Binds seller rows from a cursor whose first column holds the seller id. Each bind reloads the
 * full Seller from the DatabaseHelper singleton and fills texts, badges, buttons and an
 * integration icon from it. All action buttons share one listener type: edit, share and delete go
 * straight to the ValueListener with the view id, while the options button opens a popup whose
 * choices go to the same listener with the menu item id. The callback field must be set before any
 * button is tapped, and the context must be an Activity for the popup.
 */
package app.sales.ui;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.listener.ValueListener;
import app.sales.db.Customer;
import app.sales.db.DatabaseHelper;
import app.sales.db.Seller;

public class SellerCursorAdapter extends SimpleCursorAdapter {

    public final DatabaseHelper database;
    public ValueListener callback;
    public Context context;

    public SellerCursorAdapter(Context context) {
        // The from array names only _ID and the to array is null, so no columns are bound
        // automatically; bindView fills every view itself.
        super(context, R.layout.row_vendedor, null, new String[]{BaseColumns._ID}, null, 0);
        database = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext());
        this.context = context;
    }

    @Override
    public void bindView(View view, Context context, final Cursor cursor) {
        // A closed cursor, or an id with no matching seller, returns early and leaves the row's
        // views as they were last bound.
        if (cursor.isClosed()){
            return;
        }
        // Column 0 is read as the id, so the cursor's query must put the id first.
        long id = cursor.getLong(0);
        Seller seller = database.loadSellerById(id);
        if (seller==null){
            return ;
        }

        TextView txtTitle = view.findViewById(R.id.txt_codigo_marca);
        TextView txtDescricao = view.findViewById(R.id.txt_dsmarca);
        TextView txtTipo = view.findViewById(R.id.txt_tipo);
        TextView txtInativo = view.findViewById(R.id.txt_row_inativo);
        ImageView imgMobile = view.findViewById(R.id.img_integrado_site);

        View viewBtnEdit = view.findViewById(R.id.btn_edit);
        View viewBtnDelete = view.findViewById(R.id.btn_delete);
        View viewBtnOpcoes = view.findViewById(R.id.btn_opcoes);
        View viewBtnShare = view.findViewById(R.id.btn_share);
        View viewTagBloqueio = view.findViewById(R.id.tag_bloqueio);

        txtTitle.setText(seller.title);
        txtDescricao.setText(seller.fullName());
        txtTipo.setBackgroundResource(seller.iconResource());
        txtTipo.setText(seller.roleName());
        txtInativo.setVisibility(seller.isActive() ? View.GONE : View.VISIBLE);

        viewBtnEdit.setOnClickListener(new SellerActionListener(seller));
        viewBtnShare.setOnClickListener(new SellerActionListener(seller));
        viewBtnOpcoes.setOnClickListener(new SellerActionListener(seller));
        viewBtnDelete.setOnClickListener(new SellerActionListener(seller));
        viewBtnShare.setVisibility(seller.visibility());
        viewBtnOpcoes.setVisibility(seller.visibility());
        // Seller.address is compared with equals, so it must not be null.
        imgMobile.setVisibility(!seller.address.equals("") ? View.VISIBLE : View.GONE);
        // A row is fully opaque when the address is "TC" or empty, and dimmed to 0.6 otherwise.
        view.setAlpha(seller.address.equals("TC") || seller.address.equals("") ? 1f : 0.6f);
        viewTagBloqueio.setVisibility(seller.isBlocked() ? View.VISIBLE : View.GONE);
        imgMobile.setVisibility(seller.visibility());

        // "TP" gives the pending drawable, and "TC" or a seller with commission gets the
        // integrated one. Otherwise res stays 0 and no image is set.
        int res = 0;
        if (seller.address.equals("TP")) {
            res = R.drawable.img_integrado_site_pend;
        } else if (seller.address.equals("TC") || seller.hasCommission()) {
            res = R.drawable.img_integrado_site;
        }
        imgMobile.setImageResource(res);
    }

    public class SellerActionListener implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {

        public Seller seller;

        public SellerActionListener(Seller seller) {
            this.seller = seller;
        }

        @Override
        public void onClick(View view) {
            // Only the options button reaches the popup code below; the three direct buttons
            // return right after notifying.
            if (view.getId() == R.id.btn_edit
                    || view.getId() == R.id.btn_share
                    || view.getId() == R.id.btn_delete
            ) {
                callback.onValueChanged(view.getId(), seller);
                return;
            }
            //click no 3 pontinhos
            PopupMenu popupMenu = new PopupMenu(context, view);
            MenuInflater menuInflater = ((Activity) context).getMenuInflater();
            menuInflater.inflate(R.menu.menu_opcoes_vendedor, popupMenu.getMenu());
            MenuItem menuItem = popupMenu.getMenu().findItem(R.id.action_bloquear);
            if (menuItem != null) {
                menuItem.setTitle(seller.isBlocked() ? context.getString(R.string.desbloquear) : context.getString(R.string.bloquear));
                // The block and copy entries are shown only when the current Customer has an
                // agent. The block entry's title switches between block and unblock according to
                // the seller's state.
                menuItem.setVisible(Customer.getInstance().hasAgent());
            }
            MenuItem menuItemCopiar = popupMenu.getMenu().findItem(R.id.action_copiar);
            if (menuItemCopiar != null) {
                menuItemCopiar.setVisible(Customer.getInstance().hasAgent());
            }
            popupMenu.setOnMenuItemClickListener(this);
            popupMenu.show();
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Every menu choice is forwarded with its item id, and returning false reports the
            // click as not consumed.
            callback.onValueChanged(item.getItemId(), seller);
            return false;
        }
    }
}
