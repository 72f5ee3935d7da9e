/*
 * Represents an operation type with a kind code and billable and stockable flags. It provides a
 * lookup that finds the stored purchase operation, or creates and saves one when none is found.
 */
package app.sales.db;

import android.database.Cursor;

public class OperationType {
    public long id = 0L;
    public String name = "";
    public String kindCode = "V";
    public String billable = "S";
    public String stockable = "S";

    /**
     * Reads the first "operacoes" row with tipo "C" and loads it in full through loadOperacao. The
     * cursor is closed before any save.
     */
    public static OperationType loadOrCreate(DatabaseHelper db) {
        Cursor cursor = db.getReadableDatabase().query("operacoes", new String[]{"idoperacao"}, "tipo=?",
                new String[]{"C"}, null, null, null, null);
        OperationType operation = null;

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                operation = db.loadOperacao(cursor.getLong(cursor.getColumnIndex("idoperacao")));
            }

            cursor.close();
        }

        // Covers both an empty query and a load that returned null. Either way a "COMPRA"
        // operation of kind "C" is saved and returned.
        if (operation == null) {
            operation = new OperationType();
            operation.name = "COMPRA";
            operation.kindCode = "C";
            operation.billable = "S";
            operation.stockable = "S";
            db.saveOperation(operation);
        }
        return operation;
    }
}
