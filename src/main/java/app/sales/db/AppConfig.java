/*
 * Reads and updates the app's configuration row through the DatabaseHelper singleton, and derives
 * license and trial checks from it. The static helpers each call current() to get a config and
 * then read its fields. The lock password and the remote backup time are instead read or written
 * directly in the my_config table, with raw queries and updates that have no WHERE clause. License
 * codes are single letters (P, T, F), and the static and instance checks treat unknown codes
 * differently.
 */
package app.sales.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.DateFormat;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import java.util.Calendar;
import java.util.Date;

import app.ui.AppHelpers;
import app.util.AppDate;
import app.util.AppUtils2;

public class AppConfig {
    // Columns read and written by DatabaseHelper.
    public long id;
    public long loggedUserId;
    public String installationId = "";

    public long configId = 0;
    public String companyName = "";
    public String userName = "";
    public long lastBackup = 0;
    public String deviceId = "";
    public String plan = "";
    public AppDate firstUse = new AppDate();
    public AppDate lastUse = new AppDate();
    public String licenseType = "F"; // F=Free, T= Trial, P = Pro
    public String email = "";
    public String phone = "";
    public String document = "";
    public String address = "";
    public String notifyFlag = "N";
    public String syncFlag = "N";
    public String linkCode = "";
    public AppDate createdOn = AppDate.empty();
    public String reference = "";
    public long trialStart = 0;
    public long trialEnd = 0;

    /**
     * Variant builds with a non-zero flag run the simple mode (map markers only show their title).
     */
    public static boolean isSimpleMode() {
        return app.util.AppUtils.BUILD_VARIANT != 0;
    }

    /**
     * Delegates to DatabaseHelper.loadConfig with a null argument. Each static helper below calls
     * this again rather than holding on to a config.
     */
    public static AppConfig current() {
        DatabaseHelper db = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext());
        return db.loadConfig(null);
    }

    /**
     * True only when daysLeft returns 2 or more.
     */
    public static boolean hasDaysLeft() {
        return AppConfig.current().daysLeft() > 1;
    }

    /**
     * Counts days between local midnight today and the last-use date through
     * AppUtils2.daysBetween, with today passed as the first argument.
     */
    public static long daysSinceStart() {
        AppConfig config = AppConfig.current();
        long days = AppUtils2.daysBetween(AppDate.startOfToday(), config.lastUse.date);
        return days;
    }

    public static boolean isTrialEnding() {
        // True whenever that count is 10 or less, including zero and negative values.
        return daysSinceStart() <= 10;
    }

    /**
     * Anything other than P or T counts as free here, including an empty or unknown code. The
     * instance method isFree, by contrast, matches only F.
     */
    public static boolean isFreeLicense() {
        AppConfig config = AppConfig.current();
        return (!config.licenseType.equals("P")) && (!config.licenseType.equals("T"));
    }

    public long daysLeft() {
        // Uses createdOn when it is set and falls back to firstUse otherwise. Because reference is
        // the field's own AppDate, setTimeOfDay resets that field to midnight in place before
        // counting days from it to today's midnight.
        AppDate reference = createdOn.isEmpty() ? firstUse : createdOn;
        reference.setTimeOfDay(0, 0, 0);
        return AppUtils2.daysBetween(reference.date, AppDate.startOfToday());
    }

    public boolean isPro() {
        return licenseType.equals("P");
    }

    public boolean isFree() {
        return licenseType.equals("F");
    }

    public boolean isFreeOrTrial() {
        return isFree() || licenseType.equals("T");
    }

    /**
     * Picks between two fixed payment links: the first until a hard-coded cutoff, the second once
     * the current time is after it.
     */
    public static String nubankLink() {
        String linkNubank = "https://payments.example/pagar/plan-a";

        Calendar dataLimite = AppHelpers.calendarWithFields(Calendar.HOUR_OF_DAY, 0, Calendar.MINUTE, 0);
        // Zeroing the seconds and milliseconds as well as the hour and minute makes the switch
        // happen exactly at local midnight of the cutoff day.
        dataLimite.set(Calendar.SECOND, 0);
        dataLimite.set(Calendar.MILLISECOND, 0);
        dataLimite.set(Calendar.YEAR, 2022);
        dataLimite.set(Calendar.MONTH, 2);
        dataLimite.set(Calendar.DAY_OF_MONTH, 1);

        if (new Date().after(dataLimite.getTime())) {
            linkNubank = "https://payments.example/pagar/plan-b";
        }

        return linkNubank;
    }

    /**
     * Reads the lock password column from the first my_config row. Returns an empty string when
     * the query yields no cursor, no row, or a null value.
     */
    public static String lockPassword() {
        AppConfig config = AppConfig.current();
        DatabaseHelper db = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext());
        String[] colunas = {"senha_bloqueio"};
        String senha = "";
        Cursor cursor = db.getReadableDatabase().query("my_config",
                colunas, null, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                String aux = cursor.getString(0);
                if (aux != null) {
                    senha = aux;
                }
            }
            cursor.close();
        }
        return senha;

    }

    public static void saveLockPassword(String lockPassword) {
        AppConfig config = AppConfig.current();

        DatabaseHelper db = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext());
        SQLiteDatabase database = db.getWritableDatabase();
        ContentValues values = AppHelpers.newValues("senha_bloqueio", lockPassword);

        // The update has no WHERE clause, so every my_config row gets the new value.
        database.update("my_config", values, null, null);
    }

    /**
     * Maps T, F and P to localized plan names and any other code to the not-available string. A
     * null code throws, as any switch on a null String does.
     */
    public static String planLabel(String s) {
        String label = VMApp.getResourceString(R.string.n_d);
        switch (s) {
            case "T":
                label = VMApp.getResourceString(R.string.avaliacao);
                break;
            case "F":
                label = VMApp.getResourceString(R.string.free);
                break;
            case "P":
                label = VMApp.getResourceString(R.string.pro);
                break;
        }
        return label;
    }

    //region Comandos Debug
    public enum DebugCommand {
        /**
         * These commands are enabled by putting their name in the config's plan text; isPlan
         * performs the test.
         */
        CMD_EXP_BANCO,
        CMD_TEST_REFERRAL
    }

    /**
     * @return true quando o plano contém o nome do comando
     */
    public static boolean isPlan(DebugCommand command) {
        // The test is case-insensitive and looks for a substring. For example, a plan of "x
        // cmd_test_referral" enables CMD_TEST_REFERRAL.
        AppConfig config = AppConfig.current();
        String condicao = config.plan.toLowerCase();
        String textoCmd = command.name().toLowerCase();
        return condicao.contains(textoCmd);
    }

    /**
     * Stores the remote backup time as two days before now, written to every my_config row because
     * the update has no WHERE clause.
     */
    public static void markBackupDone() {
        DatabaseHelper db = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext());
        SQLiteDatabase database = db.getWritableDatabase();
        ContentValues valores = new ContentValues();

        Date dataAtual = new Date();
        // registra o backup como feito dois dias atrás
        Calendar dataAlterada = Calendar.getInstance();
        dataAlterada.setTime(dataAtual);
        dataAlterada.add(Calendar.DATE, -2);
        dataAtual = dataAlterada.getTime();

        String dataFormatada = "";
        if (dataAtual != null) {
            try {
                // If formatting throws, the exception is swallowed and an empty string is stored
                // instead.
                CharSequence date = DateFormat.format("yyyy-MM-dd'T'kk:mm:ssz", dataAtual);
                dataFormatada = date.toString();
            } catch (Exception ignored) {
            }
        }

        valores.put("dh_ult_backup_remoto", dataFormatada);
        database.update("my_config", valores, null, null);
    }
    //endregion
}
