/*
 * Applies the option picked in a dialog to the entries of a subcategory. It then reloads the
 * parent screen, refreshes the account loader and dismisses the dialog.
 */
package app.report;

import android.app.Activity;
import android.content.DialogInterface;

import com.lannotro.vendas.drawer.HomeLancSubCategoriasActivity;

import app.core.period.AccountLoader;
import app.sales.db.DatabaseHelper;
import app.ui.AppHelpers;
import app.util.AppUtils;

public class MoveLancamentosDialogListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final long categoryId;
    public final long newCategoryId;
    public final HomeLancSubCategoriasActivity.ItemActionListener parent;
    public final long subcategoryId;

    public MoveLancamentosDialogListener(HomeLancSubCategoriasActivity.ItemActionListener listener, Activity activity, long idCategoria, long idSubcategoria, long idCategoriaNova) {
        this.parent = listener;
        this.activity = activity;
        this.categoryId = idCategoria;
        this.subcategoryId = idSubcategoria;
        this.newCategoryId = idCategoriaNova;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DatabaseHelper db = DatabaseHelper.getInstance(this.activity);
        // Index 0 calls setLancCatFinanceira with the category and subcategory ids. Any other
        // index runs a raw update restricted to idconta values listed in the parent activity's
        // categoryIds.
        if (which == 0) {
            db.setLancCatFinanceira(this.categoryId, this.subcategoryId);
        } else {
            StringBuilder builder = AppHelpers.newBuilderOf("update contas_lanc set idcatfinan = ?, idsubcatfinan = null where idconta in (");
            // The first placeholder binds subcategoryId as the new idcatfinan and the second binds
            // newCategoryId as the filter, and idsubcatfinan is cleared. For example, ids 7 and 3
            // set idcatfinan to 7 where it was 3.
            db.getWritableDatabase().execSQL(builder.append(AppUtils.joinIds(this.parent.activity.categoryIds)).append(") and idcatfinan=?").toString(), new String[]{String.valueOf(this.subcategoryId), String.valueOf(this.newCategoryId)});
        }
        this.parent.activity.reloadItems();
        AccountLoader.refresh();
        dialog.dismiss();
    }
}
