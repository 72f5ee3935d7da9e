/*
 * Keeps the selected report field ids as one comma-joined string that is loaded lazily from stored
 * preferences on first use. When nothing is stored, it falls back to the ids 2 through 9. Each
 * membership check splits the cached string again.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;

import app.listener.ErrorListener;
import app.sales.db.Prefs;

import java.util.Arrays;
import java.util.List;

public class BluetoothFields {

    public static String cachedFields;

    public static String[] defaultFields = new String[] {
            "2",
            "3",
            "4",
            "5",
            "6",
            "7",
            "8",
            "9",
    };

    public static void loadFields() {
        if (cachedFields == null) {
            cachedFields = Prefs.getString("campos_relatorio_bluetooth", "");
            // An empty stored value counts as unset, so the defaults are used. The cache is filled
            // once and never reloaded here, so later preference changes are not seen.
            if (cachedFields.equals("")) {
                cachedFields = TextUtils.join(FileConstants.COMMA, defaultFields);
            }
        }
    }

    public static boolean isFieldSelected(String id) {
        loadFields();
        // The match is exact string equality on each comma-separated piece, so "2" matches but "
        // 2" does not.
        List<String> fields = Arrays.asList(cachedFields.split(FileConstants.COMMA));
        return fields.contains(id);
    }

    public static class FieldsConfig {
        public ErrorListener prefs;
        public Context context;

        public FieldsConfig(Context context, ErrorListener prefs) {
            this.context = context;
            this.prefs = prefs;
            loadFields();
        }
    }

}
