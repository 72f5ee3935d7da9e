/*
 * Deletes a brand after the user confirms, but only when no product still references it. The count
 * query runs against the readable database, and its cursor is closed before the writable database
 * is used. When the delete goes ahead, the row is removed from the "marcas" table and the same
 * Brand object is removed from the list adapter, so the screen matches the table.
 */
package app.report;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.drawer.HomeLstMarcasActivity;
import com.lannotro.vendas.global.R;

import app.sales.ui.BrandAdapter;
import app.sales.db.Brand;
import app.sales.db.DatabaseHelper;
import app.ui.AppHelpers;

public class BrandDeleteListener implements DialogInterface.OnClickListener {
    public final HomeLstMarcasActivity activity;
    public final Brand brand;
    public final BrandAdapter brandList;

    public BrandDeleteListener(HomeLstMarcasActivity activity, Brand brand, BrandAdapter brandList) {
        this.activity = activity;
        this.brand = brand;
        this.brandList = brandList;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Context context = activity.getApplicationContext();
        DatabaseHelper db = DatabaseHelper.getInstance(context);
        long brandId = brand.id;

        SQLiteDatabase database = db.getReadableDatabase();
        // Counts rows in "produtos" whose idmarca equals the brand id. The id is formatted
        // straight into the SQL as a number, e.g. brand 7 gives "... where idmarca = 7".
        Cursor cursor = AppHelpers.queryFirst(
                "SELECT  count(%s) FROM %s where %s = %s",
                new Object[]{"idmarca", "produtos", "idmarca", brandId},
                database,
                null);

        // Column 0 of the returned row holds the count, and the cursor is released before any
        // write happens.
        int productCount = cursor.getInt(0);
        cursor.close();

        // A marca não pode ser apagada enquanto algum produto a utiliza
        boolean blocked = productCount != 0;

        if (blocked) {
            Toast.makeText(
                    context,
                    VMApp.getResourceString(R.string.a_marca_nao_pode_ser_apagada_por_que_esta_sendo_utiliada_em_algum_produto),
                    Toast.LENGTH_LONG
            ).show();
        } else {
            SQLiteDatabase writableDb = db.getWritableDatabase();
            writableDb.delete("marcas", "idmarca = ?", new String[]{String.valueOf(brand.id)});
            // The adapter entry is removed only after the delete call, which keeps the list in
            // step with the table.
            brandList.remove(brand);
        }
    }
}
