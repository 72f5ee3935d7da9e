/*
 * Extends PaymentAdapter's settlement rows with a per-row action menu. getView lets the parent
 * build and bind the row, then replaces the avatar's click listener with one that opens a
 * PopupMenu holding receipt and delete entries. The chosen entry is passed, together with that
 * row's settlement, to the OrderTransmitListener given at construction.
 */
package app.ui2;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import com.lannotro.vendas.global.R;

import app.listener.OrderTransmitListener;
import app.sales.db.PaymentSettlement;

/**
 * Settlement rows (the same rows as PaymentAdapter) for screens that act on each settlement:
 * a tap on the row's avatar opens a menu with the receipt, which goes to
 * transmitListener.onShowReceipt, and the deletion, which goes to onDeleteSettlement.
 */
public class PaidTitlesAdapter extends PaymentAdapter {

    /**
     * These are the menu item ids. Any id other than MENU_RECEIPT is handled as delete.
     */
    public static final int MENU_RECEIPT = 1;
    public static final int MENU_DELETE = 2;

    public final OrderTransmitListener transmitListener;

    public PaidTitlesAdapter(Context context, OrderTransmitListener listener) {
        super(context, null);
        this.transmitListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        final PaymentSettlement payment = getPayment(position);
        // Rows the parent did not build, or positions with no settlement, are returned untouched.
        if (row == null || payment == null) {
            return row;
        }

        // Replaces the click set by PaymentAdapter, which has no listener here. A new listener is
        // set on every bind, so a recycled row acts on the settlement it shows now.
        View avatar = row.findViewById(R.id.img_row_avatar);
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener, the avatar tap does nothing instead of opening a menu with
                // no target.
                if (transmitListener == null) {
                    return;
                }
                PopupMenu menu = new PopupMenu(context, v);
                menu.getMenu().add(0, MENU_RECEIPT, 0, R.string.recibo);
                // The order values 0 and 1 put the receipt entry above the delete entry.
                menu.getMenu().add(0, MENU_DELETE, 1, R.string.excluir);
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == MENU_RECEIPT) {
                            transmitListener.onShowReceipt(payment);
                        } else {
                            transmitListener.onDeleteSettlement(payment);
                        }
                        // Returning true marks the menu click as handled.
                        return true;
                    }
                });
                menu.show();
            }
        });
        return row;
    }
}
