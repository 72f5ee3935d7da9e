/*
 * Gives static access to stored key/value settings through the DatabaseHelper singleton, either
 * globally or scoped to a user id. Booleans are stored as S or N and numbers as their decimal
 * text. Each typed getter therefore reads a string, with its default converted the same way, and
 * parses it back.
 */
package app.sales.db;

import com.lannotro.vendas.VMApp;

public class Prefs {

    public String key;
    public String value;

    public Prefs() {
        key = "";
        value = "";
    }


    public static String getString(String key, String defaultValue) {
        DatabaseHelper db = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext());
        return db.getRecordValue(key, defaultValue); //or default
    }


    public static String getStringForUser(String key, String defaultValue, long userId) {
        DatabaseHelper db = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext());
        return db.getUserRecordValue(key, defaultValue, userId); //or default
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        // Only exactly "S" is true; any other stored text, such as "s" or "true", reads as false.
        String result = getString(key, (defaultValue ? "S" : "N"));
        return result.equals("S");
    }

    public static boolean getBooleanForUser(String key, boolean defaultValue, long userId) {
        String result = getStringForUser(key, (defaultValue ? "S" : "N"), userId);
        return result.equals("S");
    }

    public static double getDouble(String key, double defaultValue) {
        // Stored text that does not parse as a double falls back to defaultValue.
        double resultado = defaultValue;
        try {
            resultado = Double.parseDouble(getString(key, String.valueOf(defaultValue)));
        } catch (Exception e) {
        }
        return resultado;
    }

    public static int getInt(String key) {
        // Falls back to 0 both when the key is absent and when its value does not parse as an int.
        // getIntDefault lets the caller choose the fallback instead.
        int default_value = 0;
        int resultado = default_value;
        try {
            resultado = Integer.parseInt(getString(key, String.valueOf(default_value)));
        } catch (Exception ignored) {

        }
        return resultado;
    }

    public static int getIntDefault(String key, int default_value) {
        int resultado = default_value;
        try {
            resultado = Integer.parseInt(getString(key, String.valueOf(default_value)));
        } catch (Exception ignored) {

        }
        return resultado;
    }


    public static void putString(String key, String value) {
        DatabaseHelper db = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext());
        db.setRegistro(key, value);
    }

    public static void putStringForUser(String key, String value, long userId, String nomeUser) {
        DatabaseHelper db = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext());
        // The user name is stored with the record, and the last saveRecord argument is always
        // empty.
        db.saveRecord(key, value, userId, nomeUser, "");
    }

    public static void putBoolean(String key, boolean status) {
        // Writes S or N, the encoding that getBoolean reads back.
        putString(key, (status ? "S" : "N"));
    }

    public static void putBooleanForUser(String key, boolean status, long userId, String nomeUser) {
        putStringForUser(key, (status ? "S" : "N"), userId, nomeUser);
    }

    public static void putInt(String key, int status) {
        putString(key, String.valueOf(status));
    }
}
