/*
 * Confirms deletion of a payment term. It counts the orders in pedidos that use the term's id; if
 * any exist it shows a long toast and stops, otherwise it deletes the cond_pagtos row and removes
 * the term from the adapter. The count is read before any write, and the delete is reached only
 * when the count is zero.
 */
package app.report;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.drawer.HomeLstCondPagtoActivity;
import com.lannotro.vendas.global.R;

import app.sales.db.DatabaseHelper;
import app.sales.db.PaymentTerm;
import app.sales.ui.CondPagtoAdapter;

/**
 * Confirma a exclusão de um prazo de pagamento.
 */
public class DeletePaymentTermListener implements
        DialogInterface.OnClickListener {
    public final HomeLstCondPagtoActivity activity;
    public final PaymentTerm paymentTerm;
    public final CondPagtoAdapter adapter;

    public DeletePaymentTermListener(HomeLstCondPagtoActivity activity, PaymentTerm condPagto,
            CondPagtoAdapter adapter) {
        this.activity = activity;
        this.paymentTerm = condPagto;
        this.adapter = adapter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        Context context =
                activity.getApplicationContext();
        DatabaseHelper db = DatabaseHelper.getInstance(context);

        SQLiteDatabase rdb = db.getReadableDatabase();
        // With the arguments below this becomes "SELECT count(idcondpagto) FROM pedidos where
        // idcondpagto = <termId>", with the id written into the text.
        String fmt = "SELECT count(%s) FROM %s where %s = %s";

        Cursor c =
                rdb.rawQuery(String.format(fmt,
                    "idcondpagto", "pedidos", "idcondpagto", paymentTerm.termId),
                    null);
        // A count query returns one row even when nothing matches, so column 0 holds the number of
        // orders that use the term.
        c.moveToFirst();

        int n = c.getInt(0);
        c.close();
        // loaded is true only when no order refers to the term, the one case that goes on to
        // delete.
        boolean loaded = n == 0;

        if (!loaded) {
            String text =
                VMApp.getResString(R.string
                    .a_condicao_de_pagamento_nao_pode_ser_apagada_por_que_esta_sendo_utiliada_em_algum_pedido);
            Toast.makeText(context, text, Toast.LENGTH_LONG).show();
            return;
        }

        SQLiteDatabase wrdb = db.getWritableDatabase();

        long id = paymentTerm.termId;
        String whereClause = "idcondpagto = ?";
        String whereArg = String.valueOf(id);
        String tableName = "cond_pagtos";
        // Here the id is bound as a parameter, unlike in the count query.
        wrdb.delete(tableName, whereClause, new String[]{whereArg});
        // The adapter removes the same object that was passed in, after the database row is gone.
        adapter.remove(paymentTerm);
    }
}
