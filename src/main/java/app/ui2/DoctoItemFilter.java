/*
 * Searches one document's items by product reference or description on the filter's worker thread,
 * then empties and refills the adapter when the results are published.
 */
package app.ui2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.sales.db.DatabaseHelper;
import app.sales.db.OrderItem2;
import app.sales.db.Product;

public class DoctoItemFilter extends Filter {

    public final DoctoItemAdapter2 outer;

    public DoctoItemFilter(DoctoItemAdapter2 outer) {
        super();
        this.outer = outer;
    }

    @Override
    public CharSequence convertResultToString(Object resultValue) {
        return ((OrderItem2) resultValue).productName;
    }

    @Override
    public FilterResults performFiltering(CharSequence constraint) {

        FilterResults results = new FilterResults();

        // A null constraint returns results with null values, so publishResults empties the list
        // and adds nothing.
        if (constraint == null) {
            return results;
        }

        // Spaces become SQL wildcards and the text is wrapped in %, so "ab cd" becomes %ab%cd% and
        // matches any text with ab followed later by cd.
        String text = constraint.toString().replace(" ", "%");
        // docId is a number formatted into the SQL, while the typed text is only bound through the
        // two ? parameters.
        String query = String.format(Locale.US,
                "select ite.iddocitem from doctos_itens ite join produtos p on p.idmaterial = ite.idmaterial " +
                        "where ite.iddocto = %d and (p.referencia like ? or p.ds_mat like ?)",
                outer.docId);
        String pattern = "%" + text + "%";

        DatabaseHelper database = DatabaseHelper.getInstance(outer.context);
        SQLiteDatabase db = database.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{pattern, pattern});
        List<OrderItem2> resultList = new ArrayList<>();

        if (cursor != null) {

            if (cursor.moveToFirst()) {

                do {

                    OrderItem2 item = database.findDocumentItem(cursor.getLong(cursor.getColumnIndex("iddocitem")));
                    resultList.add(item);

                    // Name and code are replaced from the product found by the item's headerId;
                    // these are the values the row and convertResultToString show.
                    Product product = database.getProduct(item.headerId);
                    item.productName = product.description;
                    item.productCode = product.reference;

                } while (cursor.moveToNext());

            }

            cursor.close();
        }

        results.values = resultList;
        results.count = resultList.size();

        return results;
    }

    @Override
    public void publishResults(CharSequence contraint, FilterResults results) {
        outer.clear();
        if (results.values != null) {
            outer.addAll((List) results.values);
        }
    }

}
