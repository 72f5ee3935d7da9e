/*
 * Deletes a payment method after confirmation, but only when no order uses it. The handler counts
 * pedidos rows whose idcobranca matches the method's id; any count other than zero shows a long
 * toast and keeps the method. Otherwise the matching formas_cobrancas row is deleted and the
 * method is removed from the adapter.
 */
package app.report;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.drawer.HomeLstFormaCobActivity;
import com.lannotro.vendas.global.R;

import app.sales.db.DatabaseHelper;
import app.sales.db.PaymentMethod;
import app.sales.ui.FormaCobrancaAdapter;
import app.ui.AppHelpers;

public class PaymentMethodDeleteListener implements DialogInterface.OnClickListener {
    public final HomeLstFormaCobActivity activity;
    public final PaymentMethod paymentMethod;
    public final FormaCobrancaAdapter adapter;

    public PaymentMethodDeleteListener(HomeLstFormaCobActivity activity, PaymentMethod paymentMethod, FormaCobrancaAdapter adapter) {
        this.activity = activity;
        this.paymentMethod = paymentMethod;
        this.adapter = adapter;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        Context context = activity.getApplicationContext();
        SQLiteOpenHelper db = DatabaseHelper.getInstance(context);
        long idCobranca = paymentMethod.id;
        SQLiteDatabase dbLocal = db.getReadableDatabase();
        // The long id is formatted straight into the SQL text as digits. getInt(0) is read at
        // once, so queryFirst must return a cursor already on its count row.
        Cursor c2 = AppHelpers.queryFirst("SELECT  count(%s) FROM %s where %s = %s", new Object[]{"idcobranca", "pedidos", "idcobranca", idCobranca}, dbLocal, null);
        // flag is true only when the count is zero, that is when no order refers to the method.
        boolean flag = c2.getInt(0) == 0;
        c2.close();
        if (!flag) {
            Toast.makeText(context, VMApp.getResString(R.string.a_forma_de_cobranca_nao_pode_ser_apagada_por_que_esta_sendo_utiliada_em_algum_pedido), Toast.LENGTH_LONG).show();
        } else {
            // Delete and adapter update happen together on this branch only, so a refused delete
            // leaves both table and list unchanged.
            db.getWritableDatabase().delete("formas_cobrancas", "idcobranca = ?", new String[]{String.valueOf(paymentMethod.id)});
            adapter.remove(paymentMethod);
        }
    }
}
