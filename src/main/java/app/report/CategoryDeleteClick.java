/*
 * Deletes one category once the user confirms a dialog. The row is removed from the categorias
 * table by its id, and then the same object is dropped from the list adapter so the screen shows
 * what the database now holds.
 */
package app.report;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.sales.db.Category;
import app.sales.db.DatabaseHelper;
import app.sales.ui.CategoryAdapter;

import com.lannotro.vendas.drawer.HomeLstCategoriasActivity;

public class CategoryDeleteClick implements DialogInterface.OnClickListener {
    public final HomeLstCategoriasActivity activity;
    public final Category category;
    public final CategoryAdapter adapter;

    public CategoryDeleteClick(HomeLstCategoriasActivity activity, Category categoria, CategoryAdapter categoryAdapter) {
        this.activity = activity;
        category = categoria;
        adapter = categoryAdapter;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        SQLiteOpenHelper dbHelper = DatabaseHelper.getInstance(activity.getApplicationContext());

        final SQLiteDatabase db = dbHelper.getWritableDatabase(); // writable
        // The id is passed as a bound argument. If no row matches, the delete changes nothing, and
        // the adapter still removes the item on the next line.
        db.delete("categorias", "idcategoria = ?", new String[]{String.valueOf(category.id)});
        adapter.remove(category);
    }
}
