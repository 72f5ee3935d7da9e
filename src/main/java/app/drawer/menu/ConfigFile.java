/*
 * Keeps one process-wide Properties copy of the config file, loaded lazily on the first read or
 * write and written back in full on every putValue. The methods that touch the map or the file are
 * synchronized on the class, so reads and writes do not interleave. The file path needs
 * VMApp.instance to be set.
 */
package app.drawer.menu;

import android.content.Context;

import com.lannotro.vendas.VMApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Small key/value file kept in the app's private files directory ("config.properties"). The
 * licence screens create and load it before talking to the licence server and store values from
 * its reply (e.g. "time_stamp_install").
 */
public class ConfigFile {

    public static final String FILE_NAME = "config.properties";

    public static final Properties values = new Properties();
    /**
     * Set only after a successful load; getValue and putValue load first while it is false.
     */
    public static boolean loaded = false;

    public static File getFile() {
        Context context = VMApp.instance.getApplicationContext();
        return new File(context.getFilesDir(), FILE_NAME);
    }

    /** Creates the file (empty) when it does not exist yet. */
    public static synchronized void ensureConfigFile() throws IOException {
        File file = getFile();
        if (!file.exists()) {
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            // Writes whatever is in memory, which is empty unless values were set before the file
            // existed.
            save();
        }
    }

    /** Same as {@link #ensureConfigFile()}. */
    public static void init() throws IOException {
        ensureConfigFile();
    }

    /** Reads the file into memory, replacing what was loaded before. */
    public static synchronized void loadConfig() throws IOException {
        // Cleared first, so keys deleted from the file vanish; if reading then fails, the map
        // stays empty or partial and loaded stays false, so the next read retries.
        values.clear();
        File file = getFile();
        if (file.exists()) {
            InputStream in = new FileInputStream(file);
            try {
                values.load(in);
            } finally {
                in.close();
            }
        }
        loaded = true;
    }

    /** Same as {@link #loadConfig()}. */
    public static void refresh() throws IOException {
        loadConfig();
    }

    public static synchronized String getValue(String key, String defaultValue) {
        if (!loaded) {
            try {
                loadConfig();
            } catch (IOException e) {
                // A failed load is only logged; the lookup then answers from memory, often with
                // the default.
                e.printStackTrace();
            }
        }
        return values.getProperty(key, defaultValue);
    }

    /** Stores one value and writes the whole file at once. */
    public static synchronized void putValue(String key, String value) throws IOException {
        if (!loaded) {
            loadConfig();
        }
        // Properties rejects null values, so null is stored as an empty string.
        values.setProperty(key, value == null ? "" : value);
        save();
    }

    public static synchronized void save() throws IOException {
        OutputStream out = new FileOutputStream(getFile());
        try {
            values.store(out, null);
        } finally {
            out.close();
        }
    }
}
