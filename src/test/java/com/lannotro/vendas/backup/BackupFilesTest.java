/*
 * Exercises the local side of backups in Robolectric. It covers restoring a backup zip handed over
 * by another app, and the manual export that zips the data, shares it and prunes older backup
 * files. It also covers the backup log screen and the daily backup scheduled through the alarm
 * manager. Every test starts the app with AppStart. The daily backup test points the
 * drive.standin.dir property at a temporary folder and signs in a test account; the @After method
 * clears both, so later tests start signed out.
 */
package com.lannotro.vendas.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;
import com.lannotro.backup.google.GDriveBackupService;
import com.lannotro.backup.google.GDriveConfigurarActivity;
import com.lannotro.backup.google.RestoreFileActivity;
import com.lannotro.vendas.BackupRestoreLogBackupActivity;
import com.lannotro.vendas.drawer.MainActivity;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.testing.AppStart;
import com.lannotro.vendas.testing.Wait;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.Calendar;

import app.backup.BackupTask;
import app.sales.db.Company2;
import app.sales.db.DatabaseHelper;
import app.util.AppUtils;
import net.lingala.zip4j.core.ZipFile;

/** The backup files kept on the device, the backup log and the daily backup. */
@RunWith(RobolectricTestRunner.class)
public class BackupFilesTest {

    /**
     * Temporary root under which the daily backup test expects the upload, inside a folder named
     * after the signed-in account.
     */
    @Rule
    public TemporaryFolder drive = new TemporaryFolder();

    @After
    public void signOut() {
        GoogleSignIn.setSignedInAccountForTest(null);
        System.clearProperty("drive.standin.dir");
    }

    /**
     * Opens the backup settings screen by tapping its drawer entry, found by the activity's simple
     * class name, then builds the activity from the intent that tap produced.
     */
    private static GDriveConfigurarActivity backupScreen(MainActivity main) {
        return AppStart.open(GDriveConfigurarActivity.class,
                AppStart.tapDrawerEntry(main, GDriveConfigurarActivity.class.getSimpleName()));
    }

    @Test
    public void aBackupZipOpenedFromAnotherAppIsRestored() throws Exception {
        MainActivity main = AppStart.start();
        DatabaseHelper db = DatabaseHelper.getInstance(main);
        Company2 kept = new Company2();
        kept.name = "Mercado Antigo";
        db.saveCompany(kept);
        // doInBackground is called directly so the backup is written synchronously; backupFile
        // then names the zip the restore screen will open.
        BackupTask backup = new BackupTask(main, false);
        assertTrue(backup.doInBackground(new Object[0]));
        // Deleting after the backup makes the final lookup prove the company came back from the
        // zip and not from the live database.
        db.deleteCompany(kept);

        // The backup is opened through a file Uri, so the read permission is granted before the
        // restore screen starts.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        RestoreFileActivity screen = AppStart.open(RestoreFileActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(backup.backupFile)));
        screen.findViewById(R.id.btnRestore).performClick();
        Backups.submitLatestDialog(true);  // "todos os dados serão substituídos": understood
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new Backups.NoExit());
        try {
            Backups.submitLatestDialog(false);  // images: as they are
            // Gives the restore up to 500 rounds of 20 ms, about 10 seconds, to reach System.exit,
            // which NoExit turns into ExitCalled.
            for (int i = 0; i < 500; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
            fail("the restore did not end the process");
        } catch (Backups.ExitCalled expected) {
            // the restore ends the process so that the app opens again on the restored data
        } finally {
            System.setSecurityManager(before);
        }
        AppStart.host();
        Company2 back = DatabaseHelper.getInstance(main).getEmpresa(kept.companyId);
        assertNotNull(back);
        assertEquals("Mercado Antigo", back.name);
    }

    @Test
    public void theLocalExportZipsTheDataSharesItAndKeepsOnlyTheNewestBackups() throws Exception {
        MainActivity main = AppStart.start();
        // the device has room for the backup (1 GB free)
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 262_144, 262_144, 262_144);
        File dir = AppUtils.getBackupDir();
        // Six older backup files, each one day (86,400,000 ms) newer than the one before. That
        // makes antigo0 the oldest, and it is the only one the test expects the export to delete.
        for (int i = 0; i < 6; i++) {
            File old = new File(dir, "antigo" + i + ".mob2");
            assertTrue(old.createNewFile());
            assertTrue(old.setLastModified(1_600_000_000_000L + i * 86_400_000L));
        }
        GDriveConfigurarActivity config = backupScreen(main);
        config.manualBackupButton.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // "somente dados, sem imagens"
        Intent[] chooser = new Intent[1];
        Wait.until(() -> {
            // the screens opened meanwhile: the first run's intro may still be queued before the share
            for (Intent next; chooser[0] == null && (next = shadowOf(config).getNextStartedActivity()) != null; ) {
                if (Intent.ACTION_CHOOSER.equals(next.getAction())) chooser[0] = next;
            }
            return chooser[0] != null;
        });
        // The chooser wraps the actual share intent, whose stream extra must carry the new backup.
        Intent share = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertFalse(new File(dir, "antigo0.mob2").exists());
        assertTrue(new File(dir, "antigo1.mob2").exists());
        // Every file not named antigo is what the export wrote. Exactly one is expected, and it
        // must be a valid zip holding the database file arq/CatalogoQuard.
        File[] made = dir.listFiles((d, n) -> !n.startsWith("antigo"));
        assertEquals(1, made.length);
        ZipFile zip = new ZipFile(made[0]);
        assertTrue(zip.isValidZipFile());
        assertNotNull(zip.getFileHeader("arq/CatalogoQuard"));
    }

    @Test
    public void theBackupLogListsWhatWasLogged() throws Exception {
        MainActivity main = AppStart.start();
        // The row's status column is expected to show the platform OK string for this logged
        // status.
        DatabaseHelper.getInstance(main).insertBackupLog("O", "Backup enviado");
        GDriveConfigurarActivity config = backupScreen(main);
        shadowOf(config).clickMenuItem(R.id.action_backup_log);
        BackupRestoreLogBackupActivity log = AppStart.open(BackupRestoreLogBackupActivity.class,
                shadowOf(config).getNextStartedActivity());
        ListView list = log.findViewById(R.id.lvLogBackup);
        // The list fills asynchronously, so the test waits for the single logged row before
        // inflating it.
        Wait.until(() -> list.getAdapter().getCount() == 1);
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("Backup enviado", ((TextView) row.findViewById(R.id.txt_log_bk_obs)).getText().toString());
        assertEquals(main.getString(android.R.string.ok), ((TextView) row.findViewById(R.id.txt_log_bk_status)).getText().toString());
    }

    @Test
    public void theDailyBackupRunsAtTheChosenTimeAndLandsInDrive() throws Exception {
        System.setProperty("drive.standin.dir", drive.getRoot().getPath());
        MainActivity main = AppStart.start();
        GoogleSignIn.setSignedInAccountForTest(GoogleSignInAccount.createForTest("vendedor@example.com", "Vendedor",
                new Scope("https://www.googleapis.com/auth/drive.appdata")));
        GDriveConfigurarActivity config = backupScreen(main);
        shadowOf(config).clickMenuItem(R.id.action_hora_backup);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Setting 9:05 and confirming must both store the time as zero-padded text and schedule
        // the next alarm at that hour and minute.
        picker.updateTime(9, 5);
        picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        assertEquals("09:05", AppUtils.getBackupTime());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(android.content.Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(9, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(5, at.get(Calendar.MINUTE));

        // the alarm fires: the receiver starts the backup service
        alarm.operation.send();
        ShadowLooper.idleMainLooper();
        Intent start = shadowOf(main.getApplication()).getNextStartedService();
        assertEquals(GDriveBackupService.class.getName(), start.getComponent().getClassName());
        // Robolectric does not run started services by itself, so the service is built from the
        // captured intent and given one start command.
        Robolectric.buildService(GDriveBackupService.class, start).create().startCommand(0, 1);
        File account = new File(drive.getRoot(), "vendedor@example.com");
        // The wait ends when exactly one .bin file sits in the account folder; listFiles returns
        // null until that folder exists, hence the null check.
        Wait.until(() -> account.listFiles((d, n) -> n.endsWith(".bin")) != null
                && account.listFiles((d, n) -> n.endsWith(".bin")).length == 1);
    }
}
