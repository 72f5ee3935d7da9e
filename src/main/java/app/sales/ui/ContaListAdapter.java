/*
 * Binds account (Conta) rows, showing each name and formatted balance and marking negative
 * balances in bold red. Every bind gives the row's overflow icon a fresh ContaMenuListener, which
 * opens a popup menu: edit opens the account dialog and delete opens a confirm dialog. The
 * adapter's SaveCallback is the shared hook that ContaRefreshCallback reaches through the
 * listener's adapter field after an edit. The context passed in must be an Activity, since the
 * menu and dialog code casts it.
 */
package app.sales.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.dao.Conta;
import com.lannotro.vendas.drawer.HomeContasActivity;
import com.lannotro.vendas.global.R;

import app.dialogs.ConfirmCheckDialog;
import app.listener.SaveCallback;
import app.util.AppUtils;

public class ContaListAdapter extends ArrayAdapter<Conta> {

    public final int normalColor;
    public final int overdrawnColor;
    public final SaveCallback callback;

    public LayoutInflater inflater;
    public Context context;

    public ContaListAdapter(Context context, SaveCallback callback) {
        super(context, 0);
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.callback = callback;
        // The default text colour is read from a throwaway TextView, so a recycled row can be
        // reset to the theme colour once its balance is no longer negative.
        this.normalColor = new TextView(context).getCurrentTextColor();
        // Opaque red in ARGB form, used only for balances below zero.
        this.overdrawnColor = 0xFFFF0000;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled through the ContaViewHolder kept in the view tag, and a null item
        // returns the convert view unchanged.
        Conta item = getItem(position);
        if (item == null) {
            return convertView;
        }
        ContaViewHolder holder;
        View view = convertView;
        if (view == null) {
            view = this.inflater.inflate(R.layout.row_conta, parent, false);
            holder = new ContaViewHolder();
            holder.nameView = view.findViewById(R.id.txt_row_conta_nome);
            TextView hintView = view.findViewById(R.id.txt_row_toque_incluir);
            holder.balanceView = view.findViewById(R.id.txt_saldo);
            holder.menuView = view.findViewById(R.id.img_menu_overflow_conta);
            view.setTag(holder);
        } else {
            holder = (ContaViewHolder) view.getTag();
        }
        holder.nameView.setText(item.nome);
        holder.balanceView.setText(AppUtils.formatCurrency(item.vlrSaldo));
        // Only strictly negative balances switch style: -0.01 gives red bold, while 0 and 12.50
        // get the normal colour and typeface. Both setters run on every bind, so a recycled row
        // never keeps the previous item's style.
        holder.balanceView.setTextColor(item.vlrSaldo < 0 ? overdrawnColor : normalColor );
        holder.balanceView.setTypeface(null, item.vlrSaldo < 0 ? Typeface.BOLD : Typeface.NORMAL);
        // A new listener on each bind replaces the one from the row's previous item, so the menu
        // always acts on the account now shown.
        holder.menuView.setOnClickListener(new ContaMenuListener(this, item));
        return view;
    }

    public static class ContaViewHolder {
        public TextView nameView;
        public TextView balanceView;
        public ImageView menuView;
    }

    public class ContaMenuListener implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
        public final ContaListAdapter adapter;
        public Conta conta;

        public ContaMenuListener(ContaListAdapter adapter, Conta conta) {
            this.adapter = adapter;
            this.conta = conta;
        }

        @Override
        public void onClick(View view) {
            PopupMenu popupMenu = new PopupMenu(getContext(), view);
            // The context is cast to Activity here, so an adapter built from a non-Activity
            // context fails with a ClassCastException on tap.
            MenuInflater menuInflater = ((Activity) context).getMenuInflater();
            menuInflater.inflate(R.menu.menu_opcoes_conta, popupMenu.getMenu());
            popupMenu.setOnMenuItemClickListener(this);
            popupMenu.show();
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_conta_alterar:
                    // The refresh callback wraps this listener, so the dialog's outcome can reach
                    // the adapter's SaveCallback.
                    HomeContasActivity.showAccountDialog((Activity) context, conta, new ContaRefreshCallback(this));
                    return true;
                case R.id.action_conta_excluir:
                    // The account and activity are captured in final locals and handed to the
                    // delete callback, which runs later when the dialog is confirmed.
                    final Conta conta = this.conta;
                    final Activity activity = (Activity) getContext();
                    ConfirmCheckDialog alertInterface = new ConfirmCheckDialog(activity);
                    alertInterface.messageView.setText(VMApp.getStringRes(R.string.deseja_excluir_a_conta));
                    alertInterface.checkBox.setText(VMApp.getStringRes(R.string.excluir_todos_os_lancamentos));
                    // Submit starts disabled, and the check box is shown and marked required, all
                    // before the dialog is shown.
                    alertInterface.setSubmitEnabled(false);
                    alertInterface.submitButton.setText(VMApp.getStringRes(R.string.excluir));
                    alertInterface.setCheckVisible(true);
                    alertInterface.setRequireCheck(true);
                    alertInterface.submitCallback = new DeleteConfirmCallback(this, conta, activity);
                    alertInterface.dialog.show();
                    return true;
                default:
                    // Returning false leaves any other menu item unhandled.
                    return false;
            }
        }
    }
}
