/*
 * Resyncs the next-number counters in the sequencias table with the highest numeric key already
 * stored in four tables. The work runs off the UI thread, and a finished message is then shown on
 * the activity.
 */
package app.ui2;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.lannotro.vendas.ConfigProcessosActivity;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.sales.db.DatabaseHelper;
import app.util.AppUtils;

public class SequenceUpdateTask extends AsyncTask<Void, Void, Void>
{
    public final Activity activity;

    public SequenceUpdateTask(ConfigProcessosActivity processosActivity, Activity activity)
    {
        super();
        this.activity = activity;
    }

    public void updateSequence(DatabaseHelper helper, String tableName, String keyColumn)
    {
        // Keys are trimmed and cast to integer before max, so they compare as numbers rather than
        // text. For example, keys '9' and ' 41' give 41, and prox_num becomes 42 in the sequencias
        // row whose nome_seq equals the table name.
        String sql = "select max(cast(trim(" + keyColumn + ") as integer)) from " + tableName;
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);

        if( cursor != null )
        {
            if( cursor.moveToFirst() )
            {
                int maxVal = cursor.getInt(0);

                // A max of zero or less leaves the stored counter unchanged.
                if( maxVal > 0)
                {
                    ContentValues cv = new ContentValues();
                    cv.put("prox_num", maxVal + 1);

                    db.update("sequencias", cv, "nome_seq=?", new String[] { tableName });
                }
            }

            cursor.close();
        }
    }

    @Override
    public Void doInBackground(Void... voids)
    {
        DatabaseHelper helper = DatabaseHelper.getInstance(activity);

        updateSequence(helper, "empresas", "idempresa");
        updateSequence(helper, "produtos", "idmaterial");
        updateSequence(helper, "cond_pagtos", "idcondpagto");
        updateSequence(helper, "formas_cobrancas", "idcobranca");

        return null;
    }

    @Override
    public void onPostExecute(Void aVoid)
    {
        super.onPostExecute(aVoid);

        // onPostExecute runs on the UI thread, where the message can be shown.
        if( activity != null )
        {
            AppUtils.showMessage(activity, VMApp.getResourceString(R.string.processo_finalizado1));
        }
    }
}
