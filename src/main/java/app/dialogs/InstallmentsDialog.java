/*
 * Builds a non-cancelable dialog titled with the installments label, with a cancel button and a
 * list bound to a TitleRowAdapter over the given BillTitle. The constructor only creates the
 * dialog, so the caller must call dialog.show() itself.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.lannotro.vendas.global.R;

import app.listener.ChangeListener;
import app.listener.InstallmentListener;
import app.sales.db.BillTitle;
import app.sales.db.PaymentTotals;
import app.util.AppUtils;

public class InstallmentsDialog implements ChangeListener, InstallmentListener {


    public final Activity activity;

    public AlertDialog dialog;
    public ListView listView;
    public TitleRowAdapter adapter;
    public BillTitle installments;

    public InstallmentsDialog(Activity activity, BillTitle installments) {
        this.activity = activity;
        AppUtils.getActiveProfileId();
        this.installments = installments;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setCancelable(false)
                .setNegativeButton(android.R.string.cancel, null)
                .setTitle(activity.getString(R.string.parcelas));
        dialog = builder.create();
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_parcelas_e_baixas, null);
        dialog.setView(view);
        adapter = new TitleRowAdapter(activity, installments);
        listView = (ListView) view.findViewById(R.id.lv);
        listView.setAdapter(adapter);
        // ListLoader runs on its own thread and receives this instance after the adapter and
        // listView are assigned, so both are ready when it starts.
        new Thread(new ListLoader(this)).start();
    }

    @Override
    public void onChanged(Object value) {

    }

    @Override
    public void onInstallmentChanged(PaymentTotals totals) {

    }
}
