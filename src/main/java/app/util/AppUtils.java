/*
 * Static helpers for an Android sales app. They cover folders in the app's internal storage and
 * external cache, copying, downloading and unzipping files, preference reads and writes, number
 * parsing and formatting, and intents that view or share files through FileProvider URIs. Most
 * methods reach the application context through VMApp.instance, so that field must be set before
 * they run. Shared static state includes cachedFlag, the timings map, the search-type defaults,
 * and the Customer.instance and Seller.instance caches. saveConfig, setSellerId, loadCustomer and
 * prepareLicenseRequest null those caches so the next read reloads them. Timing works in pairs:
 * one or more startTiming calls for a label, then one logTiming call.
 */
package app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.pedido.PedidoVendaActivity2;

import app.sales.db.AppConfig;
import app.sales.db.DatabaseHelper;
import app.sales.db.Prefs;
import app.sales.db.Profile;
import app.sales.db.RegistryStore;
import app.sales.db.Seller;
import app.sales.db.Customer;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import static app.util.FileConstants.COMMA;
import static app.util.FileConstants.DOT;
import static app.util.FileConstants.DOT_MOB2;
import static app.util.FileConstants.EMPTY;
import static app.util.FileConstants.LINE_SEPARATOR;

public class AppUtils {

    /**
     * Both colours are parsed once, when the class loads; highlightText passes highlightColor to
     * highlightMatches as the background of matched words.
     */
    public static final int highlightColor = Color.parseColor("#ffbbdefb");
    public static final int warningColor = Color.parseColor("#fffffae3");
    /**
     * Holds a Boolean once isCachedFlagSet has read it; null means "not read yet", which is the
     * state prepareLicenseRequest puts it back into.
     */
    public static Object cachedFlag;
    /**
     * Mutable static defaults shared by every caller in the process; changing one changes it for
     * all screens that read it.
     */
    public static ProductSearchType productSearchType = ProductSearchType.DS_MAT;
    public static CustomerSearchType customerSearchType = CustomerSearchType.NOME;

    public static boolean isAtLeastLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Null gives null and an empty string reaches the last return and gives "". Any other string
     * has only its first character upper-cased, e.g. "maria" becomes "Maria" and "a" becomes "A";
     * the rest is left as is.
     */
    public static String capitalize(String s) {
        if (s == null) {
            return null;
        }
        if (s.length() == 1) {
            return s.toUpperCase();
        }
        if (s.length() > 1) {
            return s.substring(0, 1).toUpperCase() + s.substring(1);
        }
        return "";
    }

    /**
     * On API 23 and later the overload that takes the app theme is used, so themed colour
     * resources resolve; older versions fall back to the themeless call.
     */
    public static int getColorCompat(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            return VMApp.instance.getResources().getColor(color, VMApp.instance.getTheme());
        else return VMApp.instance.getResources().getColor(color);
    }

    /**
     * From API 24 a content URI is built through the FileProvider authority, and FileProvider
     * throws IllegalArgumentException if the file lies outside the paths that provider exposes.
     * Older versions get a plain file URI.
     */
    public static Uri getFileUri(File file) {
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(VMApp.instance.getApplicationContext(), "com.example.vendas.global.myfileprovider", file);
        } else {
            return Uri.fromFile(file);
        }

    }

    public static Intent createOrderIntent(Context context) {
        return new Intent(context, PedidoVendaActivity2.class);
    }

    /**
     * Lazy cache: the first call compares AppConfig.current().notifyFlag with "S" and stores the
     * result; later calls return the stored value without reading the config again until
     * cachedFlag is reset to null.
     */
    public static boolean isCachedFlagSet() {
        if (cachedFlag == null) {
            cachedFlag = AppConfig.current().notifyFlag.equals("S");
        }
        //noinspection ConstantConditions
        return (boolean) cachedFlag;
    }

    /**
     * Open timing sessions keyed by label; startTiming adds to an entry and logTiming prints it
     * and removes it.
     */
    public static final Map<String, TimedLabel> timings = new HashMap<>();

    /**
     * The first call for a label creates its TimedLabel. Later calls append the current
     * elapsedRealtime together with the detail text, so times and labels grow in step and
     * logTiming can pair times[i] with labels[i].
     */
    public static void startTiming(String label, String detail) {
        if (!timings.containsKey(label)) {
            timings.put(label, new TimedLabel(label, detail));
        }
        else {
            TimedLabel l = timings.get(label);
            l.times.add(SystemClock.elapsedRealtime());
            l.labels.add(detail);
        }
    }

    /**
     * Logs the gap between each recorded time and the one before it, then the total since element
     * 0. Example: times 100, 150 and 400 log "50 ms", "250 ms" and "end, 300 ms". With a single
     * time the loop is skipped and cur stays at begin, so the total is 0 ms. Unknown labels are
     * ignored, and the entry is removed afterwards so the same label can be timed again.
     */
    public static void logTiming(String label) {
        if (!timings.containsKey(label)) return;
        TimedLabel l = timings.get(label);
        Log.d(l.name, l.detail + ": begin");
        long begin = l.times.get(0);
        long prev = begin;
        long cur = begin;
        for (int i = 1; i < l.times.size(); i++) {
            cur = l.times.get(i);
            String label2 = l.labels.get(i);
            prev = l.times.get(i - 1);
            Log.d(l.name, l.detail + ":      " + (cur - prev) + " ms, " + label2);
        }
        Log.d(l.name, l.detail + ": end, " + (cur - begin) + " ms");
        timings.remove(label);
    }

    /**
     * An unset preference defaults to "1", which is Wi-Fi only; "2" allows Wi-Fi and mobile data;
     * any other stored value turns media download off.
     */
    public static DownloadMode getDownloadMode() {
        String pref = Prefs.getString("download_de_midia", "1");
        switch (pref) {
            case "1":
                return DownloadMode.wifi;
            case "2":
                return DownloadMode.wifi_mobile;
            default:
                return DownloadMode.desativado;
        }
    }

    //region Sandbox Paths
    public static File getFilesSubdir(String subdir) {
        // Returns a subfolder of the internal files dir and creates it on demand. Callers pass
        // names with a leading slash, and File(parent, child) still resolves them under the
        // parent. If mkdirs fails, an Error is thrown instead of an Exception, so ordinary catch
        // (Exception) blocks will not catch it.
        Context ctx = VMApp.instance.getApplicationContext();
        File dir = new File(ctx.getFilesDir(), subdir);
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                throw new Error("cant create dir for contacts");
            }
        }
        return dir;
    }

    /**
     * The internal cache dir, returned without creating or checking anything.
     */
    public static File getTempDir() {
        Context ctx = VMApp.instance.getApplicationContext();
        return ctx.getCacheDir();

    }

    /**
     * A "Shared" folder in the external cache dir. The File is returned whether or not mkdirs
     * succeeded, because the getCacheDir result in the failure branch is not used. getDocsDir and
     * getBackupDir then create their own subfolders below it and throw Error if that fails.
     */
    public static File getSharedDir() {
        Context ctx = VMApp.instance.getApplicationContext();
        File dir = new File(ctx.getExternalCacheDir(), "Shared");
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                ctx.getCacheDir();
            }
        }
        return dir;
    }

    /**
     * Each of the next four getters names one subfolder of the internal files dir and lets
     * getFilesSubdir create it.
     */
    public static File getArqDir() {
        return getFilesSubdir("/arq");
    }

    public static File getLogoDir() {
        return getFilesSubdir("/logo");
    }

    public static File getContactsDir() {
        return getFilesSubdir("/contatos");
    }

    public static File getProductsDir() {
        return getFilesSubdir("/produtos");
    }

    /**
     * The docs subfolder sits under the external Shared folder and not in internal storage, so
     * files placed here can be handed to other apps.
     */
    public static File getDocsDir() {
        File dir = new File(getSharedDir(), "docs");
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                throw new Error("cant create dir");
            }
        }
        return dir;
    }

    /**
     * Backups go under the external Shared folder as well, and creation failure raises Error just
     * as in getDocsDir.
     */
    public static File getBackupDir() {
        File dir = new File(AppUtils.getSharedDir(), "backups");
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                throw new Error("cant create dir");
            }
        }
        return dir;
    }
    //endregion

    public static void copyFile(File src, File dst)
            throws IOException {
        // Copies the whole source in a single channel transfer starting at position 0.
        // FileOutputStream creates dst, or truncates it if it already exists.
        FileInputStream inStream = new FileInputStream(src);
        FileOutputStream outStream = new FileOutputStream(dst);
        FileChannel inChannel = inStream.getChannel();
        FileChannel outChannel = outStream.getChannel();
        inChannel.transferTo(0, inChannel.size(), outChannel);
        inChannel.close();
        outChannel.close();
    }

    public static String padWith(String s, char symbol, int len) {
        // Left-pads to len using a space-padded format, then turns every space into symbol.
        // padWith("42", '0', 5) gives "   42" and then "00042". Spaces already inside s are
        // replaced too, and strings longer than len come back unpadded.
        String paddedStr = String.format("%1$" + len + "s", s);
        return paddedStr.replace(' ', symbol);
    }

    /**
     * Left-aligns s in a field of n characters by appending spaces; longer strings are returned
     * whole.
     */
    public static String padRight(String s, int n) {
        return String.format("%1$-" + n + "s", s);
    }

    /**
     * Pads on the right to n, then cuts to exactly n characters. ("ab", 4) gives "ab  " and
     * ("abcdef", 3) gives "abc", so the result length is always n.
     */
    public static String padAndTrim(String s, int n) {
        String padded = String.format("%1$-" + n + "s", s);
        String cropped = padded.substring(0, n);
        return cropped;
    }

    /**
     * A random UUID with its hyphens removed, so always 32 hexadecimal characters.
     */
    public static String randomUuid() {
        String uuid = UUID.randomUUID().toString();
        return uuid.replaceAll("-", "");
    }

    /**
     * Makes dst writable for the owner, then copies in 1 KB chunks until read returns 0 or -1.
     * Both streams are closed at the end, so the caller must not use input afterwards.
     */
    public static void writeStreamToFile(InputStream input, File dst)
            throws IOException {
        int readBytes;
        byte[] buffer = new byte[1024];

        dst.setWritable(true, true);
        OutputStream output = new FileOutputStream(dst);
        while ((readBytes = input.read(buffer)) > 0) {
            output.write(buffer, 0, readBytes);
        }

        output.close();
        input.close();
    }

    /**
     * JPEG quality 90; the file is created or truncated before compression and closed after
     * flushing.
     */
    public static void saveBitmapAsJpeg(Bitmap bitmap, File file) throws IOException {
        FileOutputStream output = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, output);
        output.flush();
        output.close();
    }

    /**
     * Reads the whole asset into a buffer sized from available() and decodes it with the platform
     * default charset. Any IOException, such as a missing asset, yields "".
     */
    public static String readAssetFile(String fileName) {
        String content = "";
        try {
            InputStream input = VMApp.instance.getApplicationContext().getAssets().open(fileName);
            byte[] buffer = new byte[input.available()];
            input.read(buffer);
            input.close();
            content = new String(buffer);
        }
        catch (IOException e) {
        }
        return content;
    }

    /**
     * Strips everything but ASCII digits, e.g. "(11) 9876-5432" becomes "1198765432".
     */
    public static String keepDigits(String s) {
        return s.replaceAll("[^0-9]", "");
    }

    /**
     * Keeps digits, commas and dots, so "abc 1.234,56" becomes "1.234,56"; no check is made on how
     * the separators are placed.
     */
    public static String keepDigitsAndSeparators(String s) {
        return s.replaceAll("[^0-9,.]", "");
    }

    /**
     * The second parameter is the file the download is written to, not a folder. The GET body is
     * saved there, opened as a zip, and extracted into that file's parent directory. Any exception
     * along the way is printed and turns into false, including an HTTP error status surfacing from
     * getInputStream and an entry rejected by unzip. The archive file itself stays in place.
     */
    public static boolean downloadFile(String fileUrl, File directory) {
        try {
            FileOutputStream f = new FileOutputStream(directory);
            URL u = new URL(fileUrl);
            HttpURLConnection c = (HttpURLConnection) u.openConnection();
            c.setRequestMethod("GET");
            c.setDoOutput(false);
            c.connect();

            InputStream in = c.getInputStream();

            final int BUFFER_SIZE = 1024;
            byte[] buffer = new byte[BUFFER_SIZE];
            int bufferLength;

            while ((bufferLength = in.read(buffer)) != -1) {
                f.write(buffer, 0, bufferLength);
            }
            f.close();
            in.close();

            unzip(directory, directory.getParentFile());

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Extracts every entry of the archive into targetDirectory, overwriting files that already
     * exist.
     */
    public static void unzip(File zipFile, File targetDirectory) throws IOException {
        ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile));
        ZipEntry ze;
        int count;
        byte[] buffer = new byte[1024];
        // Entries must stay inside the target directory
        String targetPath = targetDirectory.getCanonicalPath() + File.separator;
        while ((ze = zis.getNextEntry()) != null) {
            File file = new File(targetDirectory, ze.getName());
            if (!file.getCanonicalPath().startsWith(targetPath))
                throw new SecurityException();
            // Directory entries only create folders; the entry is closed and the loop moves on to
            // the next one.
            if (ze.isDirectory()) {
                file.mkdirs();
                zis.closeEntry();
                continue;
            }
            // Archives may list files without their directory entries, so each file's parent
            // folder is created before it is written.
            file.getParentFile().mkdirs();
            FileOutputStream fout = new FileOutputStream(file);
            BufferedOutputStream bufout = new BufferedOutputStream(fout);
            while ((count = zis.read(buffer)) != -1) {
                bufout.write(buffer, 0, count);
            }
            zis.closeEntry();
            bufout.close();
            fout.close();
        }
        zis.close();
    }

    //region Preferences
    public static void putBoolPref(String key, boolean value) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a read straight after sees the new value.
        Context context = VMApp.instance.getApplicationContext();
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * A missing key gives "" rather than null; the overload below lets the caller choose the
     * default.
     */
    public static String getPref(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }

    public static String getPref(Context context, String key, String defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defValue);
    }

    public static int getIntPref(Context context, String key, int defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defValue);
    }

    /**
     * Same lookup as getPref, but through the application context, so it can be called without an
     * Activity.
     */
    public static String getAppPref(String key) {
        Context context = VMApp.instance.getApplicationContext();
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }

    public static String getAppPrefWithDefault(String key, String defValue) {
        Context context = VMApp.instance.getApplicationContext();
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defValue);
    }

    /**
     * Stored as a long; a key written with a different type will make the matching getter throw
     * ClassCastException.
     */
    public static void putLongPref(String key, long value) {
        Context context = VMApp.instance.getApplicationContext();
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static long getLongPref(String key, long defValue) {
        Context context = VMApp.instance.getApplicationContext();
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(key, defValue);
    }

    /**
     * The int setters and getters share the default preferences file with the String and long
     * ones, so each key must be used with only one type.
     */
    public static void putIntPref(Context context, String key, int value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static void putIntPrefAppContext(String key, int value) {
        Context context = VMApp.instance.getApplicationContext();
        putIntPref(context, key, value);
    }

    public static int getIntAppPref(String key, int defValue) {
        Context context = VMApp.instance.getApplicationContext();
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defValue);
    }

    public static void putStringPref(String key, String value) {
        Context context = VMApp.instance.getApplicationContext();
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Report model key, default "1" when unset.
     */
    public static String getReportModel() {
        return Prefs.getString("modelo_relatorio", "1");
    }

    /**
     * Stored values "3" and "5" are both read as model "1". When the key is unset, the "-1x-1"
     * default is returned unchanged.
     */
    public static String getImageModel() {
        String model = Prefs.getString("imagens_rel_modelo_1", "-1x-1");
        if (model.equals("3") || model.equals("5")) {
            model = "1";
        }
        return model;
    }

    /**
     * These getters read through Prefs.getIntDefault with a fallback of 1, 3 or 3.
     */
    public static int getReportItemOrder() {
        return Prefs.getIntDefault("ordenacao_items_relatorios", 1);
    }

    /**
     * Returns the raw stored code, default "2"; it is not mapped to ProductSearchType here.
     */
    public static String getProductSearchTypeSetting() {
        return Prefs.getString("tipo_busca_produto", "2");
    }

    /**
     * "1" and an unset key give NOME, and "2" gives FANTASIA. Every other value gives REFERENCIA,
     * so ENDERECO, CIDADE and FONE are never returned by this method.
     */
    public static CustomerSearchType getCustomerSearchType() {
        String mode = Prefs.getString("tipo_busca_cliente", "1");
        if (mode.equals("1")) {
            return CustomerSearchType.NOME;
        }
        if (mode.equals("2")) {
            return CustomerSearchType.FANTASIA;
        }
        else {
            return CustomerSearchType.REFERENCIA;
        }

    }

    public static int getBluetoothFeedLines() {
        return Prefs.getIntDefault("nro_linhas_avanco_fim_bluetooth", 3);
    }

    public static int getValidityDays() {
        return Prefs.getIntDefault("nro_dias_validade_orcamento", 3);
    }

    /**
     * Off unless the registry entry says otherwise.
     */
    public static boolean isExtraOptionsEnabled() {
        //noinspection ConstantConditions
        return RegistryStore.readBoolean(RegistryStore.RegistryKey.OPCOES_EXTRAS, false);
    }

    //endregion

    //region Configs
    public static int getPriceDecimals() {
        // Price decimals come from the decimals field of the cached Customer and quantity decimals
        // from its rank field, so both follow whatever user Customer.getInstance currently holds.
        return Customer.getInstance().decimals;
    }

    /**
     * Reads the decimals of an explicit user row instead of the cached logged-in user.
     */
    public static int getPriceDecimalsById(long userId) {
        Customer user = DatabaseHelper.getInstanceFromApp().getUsuario(userId);
        return user.decimals;
    }


    public static int getQuantityDecimals() {
        return Customer.getInstance().rank;
    }

    /**
     * Two steps: find the id of the logged-in user, then load that user's row. getCurrentConfig
     * below does the same with the application context.
     */
    public static Customer getConfig(Context context) {
        DatabaseHelper db = DatabaseHelper.getInstance(context);
        return db.getUsuario(AppUtils.getLoggedUserId(context));
    }

    public static Customer getCurrentConfig() {
        Context ctx = VMApp.instance.getApplicationContext();
        DatabaseHelper db = DatabaseHelper.getInstance(ctx);
        return db.getUsuario(AppUtils.getLoggedUserId(ctx));
    }

    /**
     * Fills the localized backup-name pattern with the last-backup value from AppConfig and the
     * DOT_MOB2 extension constant.
     */
    public static String getBackupName() {
        long lastBackupTime = AppConfig.current().lastBackup;
        return String.format(VMApp.getResString(R.string.backup_vendas_mobile_s_s), lastBackupTime, DOT_MOB2);
    }

    /**
     * Backup time as a text value, "17:00" when none is stored.
     */
    public static String getBackupTime() {
        String defaultTime = "17:00";
        return RegistryStore.readString(RegistryStore.RegistryKey.HORA_BACKUP, defaultTime);
    }

    public static String getBluetoothPrinterName() {
        return RegistryStore.readString(RegistryStore.RegistryKey.NOME_IMPRESSORA_BLUETOOTH, "");
    }

    /**
     * A null cfg records user 0 and profile 0, which logs out. Otherwise the customer id and
     * profile reference are stored. The Customer cache is cleared in both cases so the next read
     * reflects the change.
     */
    public static void saveConfig(Customer cfg) {
        Context context = VMApp.instance.getApplicationContext();
        DatabaseHelper db = DatabaseHelper.getInstance(context);
        if (cfg == null) {
            db.setLoggedUser(0, 0);
        }
        else {
            db.setLoggedUser(cfg.customerId, cfg.profileRef);
        }
        Customer.instance = null; //Cache invalidation
    }

    /**
     * Defaults to true when the registry has no value.
     */
    public static boolean isFinancePanelUsed() {
        return RegistryStore.readBoolean(RegistryStore.RegistryKey.USA_PAINEL_FINANCEIRO_FRAGMENT, true);
    }
    //endregion

    public static long getLoggedUserId(Context context) {
        // The logged-in user id comes from the database helper, not from preferences.
        DatabaseHelper db = DatabaseHelper.getInstance(context);
        return db.findLoggedUserId();
    }

    public static long getLoggedSellerId() {
        return DatabaseHelper.getInstanceFromApp().getLoggedVendorId();
    }

    /**
     * Only exactly 1 gives the singular resource; 0 and negative counts get the plural.
     */
    public static String getDayLabel(long days) {
        return VMApp.getResString(days == 1 ? R.string.dia : R.string.dias);
    }


    /**
     * The MIME type comes from the lower-cased text after the last dot of the file name. A name
     * without a dot returns silently, and an unknown extension passes a null type. The email
     * argument travels as EXTRA_TEXT with no recipients and an empty subject. When no app can take
     * the share, a toast tells the user to install a PDF reader.
     */
    public static void shareFile(Activity activity, File file, String email) {
        try {
            MimeTypeMap myMime = MimeTypeMap.getSingleton();
            String mimeType;
            int pos = file.getName().lastIndexOf(DOT);
            String ext = "";
            if (pos != -1) {
                ext = file.getName().substring(pos + 1).toLowerCase();
                mimeType = myMime.getMimeTypeFromExtension(ext);
            } else {
                return;
            }

            Intent galleryIntent = new Intent(Intent.ACTION_SEND);
            galleryIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri;
            int sdk = Build.VERSION.SDK_INT;
            if (sdk < Build.VERSION_CODES.N){
                uri = Uri.fromFile(file);
            } else {
                uri = FileProvider.getUriForFile(VMApp.instance.getApplicationContext(), "com.example.vendas.global.myfileprovider", file);
            }
            ShareCompat.IntentBuilder shareNewsIntentBuilder = ShareCompat.IntentBuilder.from(activity);
            shareNewsIntentBuilder.setType(mimeType);
            shareNewsIntentBuilder.getIntent().putExtra(Intent.EXTRA_TEXT, (CharSequence) email);
            shareNewsIntentBuilder.setEmailTo(new String[]{});
            shareNewsIntentBuilder.getIntent().putExtra(Intent.EXTRA_SUBJECT, "");

            shareNewsIntentBuilder.addStream(uri)
                    .startChooser();
        } catch (ActivityNotFoundException e) {
            String message = activity.getString(R.string.nenhum_leitor_de_pdf_instalado_procure_e_instale_um_leitor_pelo_google_playstore);
            Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * context is cast to Activity, so passing any other Context throws ClassCastException. The
     * subject and text extras are empty and no recipients are set.
     */
    public static void openPdfFile(Context context, File file) {
        openPdfIntent((Activity) context,
                file,
                EMPTY,
                EMPTY,
                null);
    }

    /**
     * Opens the file with the app chosen for its extension's MIME type. The activity starts from
     * the application context, which is why FLAG_ACTIVITY_NEW_TASK is set, and the read grant lets
     * the viewer open a content URI. A name without a dot does nothing; with no matching viewer, a
     * toast names the extension.
     */
    public static void openFile(Context context, File file) {
        String ext = "";
        try {
            MimeTypeMap myMime = MimeTypeMap.getSingleton();
            int pos = file.getName().lastIndexOf(DOT);
            if (pos == -1) return;
            ext = file.getName().substring(pos + 1).toLowerCase();
            String mimeType = myMime.getMimeTypeFromExtension(ext);
            Intent newIntent = new Intent(Intent.ACTION_VIEW);
            newIntent.setDataAndType(getFileUri(file), mimeType);
            newIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);

            Context appContext = VMApp.instance.getApplicationContext();
            appContext.startActivity(newIntent);
        } catch (ActivityNotFoundException e) {
            String message = context.getString(R.string.nenhum_leitor_s_instalado_procure_e_instale_um_leitor_pelo_google_playstore, ext);
            Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Probes for the converter package with getPackageInfo. app_installed is set to true before
     * the probe, so only NameNotFoundException turns it false. When the package is missing, a
     * dialog offers to open its store page.
     */
    public static void sendToConverter(final Context context, File source, String var, String[] to, String subject) {
        PackageManager pm = VMApp.instance.getPackageManager();
        boolean app_installed = false;
        try {
            app_installed = true;
            pm.getPackageInfo("com.example.conversor", PackageManager.GET_META_DATA);
        }
        catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
            e.printStackTrace();
        }

        if (!app_installed) {
            new AlertDialog.Builder(context)
                    .setTitle(VMApp.getResString(R.string.conversor_pdf_para_imagem))
                    .setMessage(VMApp.getResString(R.string.e_necessario_instalar_o_conversor_gratuito_pela_playstore_para_utilizar_esta_funcionalidade))
                    .setPositiveButton(VMApp.getResString(R.string.instalar), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.example.conversor"));
                            context.startActivity(marketIntent);

                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        }
        else {

            try {
                Context appContext = VMApp.instance.getApplicationContext();
                Uri sourceUri = getFileUri(source);
                // Read access to the content URI is granted to the converter package by name, as
                // well as through the intent flag, before it is started.
                appContext.grantUriPermission("com.example.conversor", sourceUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);


                // Explicit intent to the converter's own action, carrying the PDF stream, the
                // recipients, the subject, and a body made of the subject, a line separator and
                // var.
                Intent newIntent = new Intent("com.example.conversor.SEND");
                newIntent.setType("application/pdf");
                newIntent.putExtra(Intent.EXTRA_STREAM, sourceUri);
                newIntent.putExtra("IS_PREMIUM", true);
                newIntent.putExtra(Intent.EXTRA_EMAIL, to);
                newIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
                newIntent.putExtra(android.content.Intent.EXTRA_TEXT, subject + LINE_SEPARATOR + var);
                newIntent.setPackage("com.example.conversor");
                newIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(newIntent);
            }
            catch (ActivityNotFoundException e) {
                String message = VMApp.getResString(R.string.o_app_conversor_de_pdf_em_imagem_nao_esta_instalado_no_aparelho);
                Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Despite its name, "to" fills EXTRA_TEXT. EXTRA_EMAIL is added only when emails is non-null.
     * The viewer starts from the application context, so activity is used only to build the error
     * toast.
     */
    public static void openPdfIntent(Activity activity, File file, String to, String subject, String[] emails) {
        try {
            Intent newIntent = new Intent(Intent.ACTION_VIEW);
            if (emails != null)
                newIntent.putExtra(android.content.Intent.EXTRA_EMAIL, emails);
            newIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
            newIntent.putExtra(android.content.Intent.EXTRA_TEXT, to);
            newIntent.setDataAndType(getFileUri(file), "application/pdf");
            newIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);

            Context appContext = VMApp.instance.getApplicationContext();
            appContext.startActivity(newIntent);
        } catch (ActivityNotFoundException e) {
            String message = activity.getString(R.string.nenhum_leitor_de_pdf_instalado_procure_e_instale_um_leitor_pelo_google_playstore);
            Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns value when add is true and 0 otherwise, so disabled amounts drop out of a sum.
     */
    public static double valueIfEnabled(boolean add, double value) {
        if (!add) {
            return 0;
        }
        return value;
    }

    /**
     * Shares with no recipients and an empty subject, putting the email text in the body.
     */
    public static void sharePdf(Activity activity, File docsFile, String email) {
        sharePdfWithOptions(activity, docsFile, email, new String[]{}, "");
    }

    /**
     * Chooser-based share of a PDF with subject, body text and recipients. The stream URI comes
     * from getFileUri, so its form follows the SDK level.
     */
    public static void sharePdfWithOptions(Activity activity, File file, String body, String[] emailTo, String emailSubject) {
        try {
            Uri uri = AppUtils.getFileUri(file);
            ShareCompat.IntentBuilder shareNewsIntentBuilder = ShareCompat.IntentBuilder.from(activity);
            shareNewsIntentBuilder.setType("application/pdf");
            shareNewsIntentBuilder.getIntent().putExtra(Intent.EXTRA_SUBJECT, emailSubject);
            shareNewsIntentBuilder.getIntent().putExtra(Intent.EXTRA_TEXT, (CharSequence) body);
            shareNewsIntentBuilder.setEmailTo(emailTo);

            shareNewsIntentBuilder.addStream(uri).startChooser();
        }
        catch (ActivityNotFoundException e) {
            String message = activity.getString(R.string.nenhum_leitor_de_pdf_instalado_procure_e_instale_um_leitor_pelo_google_playstore);
            Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Missing connectivity service or no active network both count as offline. Otherwise the
     * active network's isConnected state decides.
     */
    public static boolean isNetworkConnected() {
        ConnectivityManager conMgr = (ConnectivityManager) VMApp.instance.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conMgr == null) return false;
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        if (netInfo == null) return false;

        return (netInfo.isConnected());
    }

    /**
     * Null or empty gives false before the Android email pattern is applied to the whole string.
     */
    public static boolean isValidEmail(String email) {
        return (!TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches());
    }

    /**
     * Clears the Seller cache first, then updates the in-memory id on the database helper. The id
     * is also persisted as a string in the registry so it survives a restart.
     */
    public static void setSellerId(long id) {
        Seller.instance = null; //cache invalidation
        DatabaseHelper.getInstanceFromApp().loggedVendorId = id;
        RegistryStore.writeString(RegistryStore.RegistryKey.IDVENDEDOR_LOGADO, String.valueOf(id));
    }

    /**
     * Loads the profile whose id the database marks as current; the result may be null, which
     * getActiveProfileId turns into 0.
     */
    public static Profile getActiveProfile() {
        DatabaseHelper db = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext());
        return db.loadProfile(db.getCurrentProfileId());
    }

    public static long getActiveProfileId() {
        Profile profile = getActiveProfile();
        // Gives 0 when no active profile is found.
        if (profile == null) return 0;
        return profile.localId;
    }

    /**
     * Any failure leaves the name as "".
     */
    public static String getAppVersionName() {
        String versionName = "";
        try {
            Context ctx = VMApp.instance.getApplicationContext();
            PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            versionName = packageInfo.versionName;
        }
        catch (Exception e) {
        }
        return versionName;
    }

    /**
     * Uses the legacy int versionCode field; any failure gives 0.
     */
    public static int getAppVersionCode() {
        int versionCode = 0;
        try {
            Context ctx = VMApp.instance.getApplicationContext();
            PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        }
        catch (Exception e) {
        }
        return versionCode;
    }

    /**
     * From API 17 the start and end drawables follow the layout direction. Older versions put
     * start on the left and end on the right.
     */
    public static void setDrawables(TextView v, Drawable start, Drawable top, Drawable end, Drawable bottom) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) v.setCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom);
        else v.setCompoundDrawablesWithIntrinsicBounds(start, top, end, bottom);
    }

    /**
     * Puts the expand or collapse image at the end of the text. The view must be a TextView, since
     * it is cast; expanded true shows img_expand.
     */
    public static void setExpandIcon(boolean expanded, View textView) {
        // Load the image
        Resources res = textView.getContext().getResources();
        int drawable = expanded ? R.drawable.img_expand : R.drawable.img_collapse;
        Drawable icon = res.getDrawable(drawable);

        // Set the drawables
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            ((TextView) textView).setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, icon, null);
        }
        else {
            ((TextView) textView).setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
        }
    }
    //region --- String ---
    public static List<Integer> toIntegerList(int[] myIntArray) {
        // Boxes each int into a new mutable list, keeping the order.
        List<Integer> myIntList = new ArrayList<>();
        for (int i : myIntArray) {
            myIntList.add(i);
        }
        return myIntList;
    }

    /**
     * Returns a if it is non-empty, otherwise b if it is non-empty, otherwise "". So ("", null)
     * gives "" and (null, "x") gives "x".
     */
    public static String firstNonEmpty(String a, String b) {
        return TextUtils.isEmpty(a) ? (TextUtils.isEmpty(b) ? "" : b) : a;
    }
    //endregion

    //region --- Conversors ---
    public static int parseIntOr(String text, int defaultValue) {
        // Any failure, null input included, gives defaultValue. No trimming is done, so " 5" also
        // falls back.
        try {
            return Integer.parseInt(text);
        }
        catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Any failure gives 0.0, so the boxed result from this method is never null.
     */
    public static Double parseDoubleOrNull(String text) {
        try {
            return Double.parseDouble(text);
        }
        catch (Exception e) {
            return 0.0;
        }
    }

    /**
     * These two parsers return 0 on any failure, null input included. Unlike parseInt and toLong
     * further down, they do not trim the text.
     */
    public static long parseLongOrNull(String text) {
        try {
            return Long.parseLong(text);
        }
        catch (Exception e) {
            return 0;
        }
    }

    public static int parseIntOrNull(String text) {
        try {
            return Integer.parseInt(text);
        }
        catch (Exception e) {
            return 0;
        }
    }

    /**
     * Splits on COMMA and keeps only the pieces that parse as long; empty or non-numeric pieces
     * are dropped without notice, so the list can be shorter than the number of pieces.
     */
    public static List<Long> splitToLongList(String listStr) {
        String[] listAsStringArray = listStr.split(COMMA);
        ArrayList<Long> longList = new ArrayList<>();
        for (int i = 0; i < listAsStringArray.length; i++) {
            try {
                longList.add(Long.parseLong(listAsStringArray[i]));
            }
            catch (Exception e) {
            }
        }
        return longList;
    }

    /**
     * Joins the ids with commas, e.g. [3, 7, 9] becomes "3,7,9" and an empty list becomes "". A
     * null element appears as the text "null".
     */
    public static String joinIds(List<Long> ids) {
        String[] strValues = new String[ids.size()];
        for (int i = 0; i < strValues.length; ++i) {
            strValues[i] = String.valueOf(ids.get(i));
        }
        String glue = ",";
        String result = TextUtils.join(glue, strValues);
        return result;
    }
    //endregion

    public static String[] fillArray(String value, int length) {
        // Every slot holds the same value reference; length 0 gives an empty array.
        String[] result = new String[length];
        for (int i = 0; i < length; i++) {
            result[i] = value;
        }
        return result;
    }

    public enum ProductSearchType { DS_MAT, REF_FORN, REFERENCIA }

    /**
     * Each of \ / : * ? " < > | becomes an underscore, e.g. "pedido 1/2:a" becomes "pedido 1_2_a";
     * spaces and other characters stay.
     */
    public static String sanitizeFileName(String nomeArquivo) {
        return nomeArquivo.replaceAll("[\\\\/:*?\"<>|]", "_");
    }

    public enum CustomerSearchType { NOME, FANTASIA, ENDERECO, CIDADE, REFERENCIA, FONE }

    public static long getFreeSpaceKb() {
        // Free space of the data partition is available blocks times block size, divided by 1024
        // and rounded down. Before API 18 both int getters are widened to long before multiplying,
        // so large partitions do not overflow int.
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long bytesAvailable;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            bytesAvailable = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
        }
        else {
            bytesAvailable = (long) stat.getBlockSize() * (long) stat.getAvailableBlocks();
        }
        return bytesAvailable / 1024;
    }

    public enum SyncResult {Nenhum, Atualizado, Erro}

    public enum DownloadMode {wifi, wifi_mobile,desativado}

    /**
     * Concatenates s i times; zero or a negative i gives "".
     */
    public static String repeat(String s, int i) {
        StringBuilder b = new StringBuilder();
        for(int j = 0; j < i; ++ j) {
            b.append(s);
        }
        return b.toString();
    }

    public static double truncateDecimal(double x, int numberofDecimals) {
        // The cast to long drops the fraction toward zero, so this truncates rather than rounds.
        // For example, truncateDecimal(1.239, 2) gives 123.9, then 123, then 1.23, and -1.239
        // gives -1.23.
        double truncated = (long) (Math.pow(10.0, numberofDecimals) * x);
        return truncated / Math.pow(10.0, numberofDecimals);
    }

    /**
     * new BigDecimal(double) uses the exact binary value, so HALF_UP works on that value.
     * round(2.675, 2) gives 2.67 because 2.675 is stored slightly below it. A negative d throws
     * IllegalArgumentException, and NaN or an infinite value makes the BigDecimal constructor
     * throw NumberFormatException.
     */
    public static double round(double a, int d) {
        if (d < 0) throw new IllegalArgumentException();
        return new BigDecimal(a).setScale(d, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Formats with at most 8 fraction digits and US symbols, so the separator is always '.', and
     * trailing zeros are dropped. The digits after the dot are then counted: 1.50 gives "1.5" and
     * so 1, and 3.0 gives "3" and so 0. Values with more digits are rounded to 8 first.
     */
    static public int decimalPlaces(double n) {
        String[] s = new DecimalFormat("0.########", new DecimalFormatSymbols(Locale.US))
                .format(n).split("\\.");
        if (s.length == 2) {
            int afterDecimalLen = s[1].length();
            return afterDecimalLen;
        }
        return 0;
    }

    /**
     * The filter is split on single spaces, and the empty pieces left by repeated spaces are
     * skipped. Every non-overlapping, case-insensitive occurrence of each word gets its own
     * background span; positions are found in a lower-cased copy of the text. Example: "Café Bom"
     * with filter "bo" highlights characters 5 to 7. A null or empty filter returns str unchanged.
     */
    public static CharSequence highlightMatches(String str, String filter, int bgColor) {
        if (filter == null || filter.isEmpty()) return str;
        String text = str;
        SpannableString ss = new SpannableString(text);
        textToHighlight : {
            String[] words = filter.split(" ");
            for (String word : words) {
                if (!word.isEmpty()) {
                    String tvt = ss.toString().toLowerCase();
                    int ofe = TextUtils.indexOf(tvt, word.toLowerCase());
                    while (ofe >= 0) {
                        ss.setSpan(new BackgroundColorSpan(bgColor), ofe, ofe + word.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ofe = TextUtils.indexOf(tvt, word.toLowerCase(), ofe + word.length());
                    }
                }
            }
        }
        return ss;
    }

    public static CharSequence highlightText(String str, String filter) {
        return highlightMatches(str, filter, AppUtils.highlightColor);
    }

    public static void showAlert(Activity activity, String title, String message) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create()
                .show();
    }

    /**
     * Like showAlert but without a title, and it accepts any Context.
     */
    public static void showMessage(Context activity, String message) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create()
                .show();
    }

    public static String formatCurrency(double value) {
        DecimalFormat formatter = AppUtils2.getDecimalFormat("\u00a4 #,##0.00");
        return formatter.format(value);
    }

    /**
     * The prefix is used as a regular expression and the "*" applies only to its last character.
     * removePrefix("000123", "0") gives "123", removePrefix("abbbc", "ab") gives "c", and
     * removePrefix("ac", "ab") also gives "c".
     */
    public static String removePrefix(String value, String prefix) {
        return value.replaceAll("^" + prefix + "*", "");
    }

    public static String formatDecimal(double value) {
        return AppUtils2.getDecimalFormat("#,##0.00").format(value);
    }

    /**
     * Null gives "". Longer text is cut to its first length characters, and shorter text is
     * returned unchanged.
     */
    public static String truncate(String text, int length) {
        if (text == null) {
            return "";
        }
        if (text.length() > length) {
            text = text.substring(0, length);
        }
        return text;
    }

    /**
     * When length is 3 or more the result fits in length characters with the dots included:
     * ("abcdefgh", 5) gives "ab...". Below 3 the dots are added on top: ("abcdef", 2) gives
     * "ab...". Text no longer than length is untouched.
     */
    public static String truncateWithEllipsis(String text, int length) {
        if (text == null) {
            return "";
        }
        int truncLen = (length < 3) ? length : length - 3;
        if (text.length() > length) {
            text = text.substring(0, truncLen) + "...";
        }
        return text;
    }
    /**
     * Builds the pattern from the decimal count, e.g. 3 gives "#,##0.000", so 1234.5 shows three
     * fraction digits. Grouping and decimal symbols come from the DecimalFormat that AppUtils2
     * returns.
     */
    public static String formatNumber(double value, int decimals) {
        if (decimals == 0) return AppUtils2.getDecimalFormat("#,##0").format(value);
        String s = new StringBuilder("#,##0.").append(repeat("0", decimals)).toString();
        return AppUtils2.getDecimalFormat(s).format(value);
    }

    /**
     * Same pattern building as formatNumber, with the currency placeholder in front.
     */
    public static String formatCurrencyDecimals(double value, int decimals) {
        if (decimals == 0) return AppUtils2.getDecimalFormat("\u00a4 #,##0").format(value);
        String s = new StringBuilder("\u00a4 #,##0.").append(repeat("0", decimals)).toString();
        return AppUtils2.getDecimalFormat(s).format(value);
    }

    /**
     * The value is not multiplied by 100: 12.5 with 1 decimal is formatted as 12.5 followed by the
     * localized percent sign.
     */
    public static String formatPercent(double value, int decimals) {
        return formatNumber(value, decimals) + VMApp.getResString(R.string.perc_sign);
    }

    public static String formatWithPattern(double v, String numericPattern) {
        return AppUtils2.getDecimalFormat(numericPattern).format(v);
    }

    /** The build variant flag (0 in this build). */
    public static final int BUILD_VARIANT = 0;

    /**
     * Trims the text and turns a decimal comma into a dot, so " 12,5 " gives 12.5. Text with both
     * separators, such as "1.234,56", becomes "1.234.56", which fails to parse and gives 0, as
     * does null.
     */
    public static double parseDouble(String text) {
        try {
            return Double.parseDouble(text.trim().replace(',', '.'));
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * These two trim before parsing and give 0 on null or unparsable text.
     */
    public static int parseInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static long toLong(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    // BUILD_VARIANT under the names the licence-recovery and trial screens still read
    public static final int appMode = BUILD_VARIANT;
    public static final int logLevel = BUILD_VARIANT;

    /** Drops the cached user and reads it again from the database; null when nobody is logged in. */
    public static Customer loadCustomer(Context activity) {
        // getConfig reads straight from the database. Clearing Customer.instance matters for later
        // readers of the cache such as getPriceDecimals and getQuantityDecimals.
        Customer.instance = null;
        return getConfig(activity);
    }

    /** The active profile (the company the seller represents), from the perfis table. */
    public static Profile getProfile(Context context) {
        // Same lookup as getActiveProfile, but through the caller's context instead of the
        // application context.
        DatabaseHelper db = DatabaseHelper.getInstance(context);
        return db.loadProfile(db.getCurrentProfileId());
    }

    /** The active profile, whose token is the one saved when the seller code was activated online. */
    public static Profile getLoginToken() { return getActiveProfile(); }

    /** getActiveProfile under the name OnlineSyncTask's licence check calls. */
    public static Profile getActiveBalanceRecord() { return getActiveProfile(); }

    /**
     * Before asking the server for a licence: forgets the values cached from the previous one
     * (user, seller, notification flag), so they are read again once the new licence is stored.
     */
    public static void prepareLicenseRequest() {
        // Clearing cachedFlag makes the next isCachedFlagSet read AppConfig again.
        Customer.instance = null;
        Seller.instance = null;
        cachedFlag = null;
    }

    /**
     * The ledger entries (contas_lanc) that received the payments of an order: those linked to
     * each settlement (titulos_baixas) of the order. Read before the settlements are deleted, so
     * they can be reversed.
     */
    public static List<app.sales.db.Transaction> getReceiptsForAccount(DatabaseHelper db, long orderId) {
        // For each settlement of the order, the ledger entries whose idbaixa column equals that
        // settlement's recordId are collected. They are appended in settlement order, and an order
        // without settlements gives an empty list.
        List<app.sales.db.Transaction> result = new ArrayList<>();
        for (app.sales.db.PaymentSettlement settlement : db.loadSettlements(orderId)) {
            result.addAll(db.findEntriesByColumn("idbaixa", settlement.recordId));
        }
        return result;
    }

    /** Shows an error message in a dialog with an OK button. */
    public static void showErrorDialog(Activity activity, String message) {
        // The title is the localized error string; OK simply dismisses the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.erro))
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
