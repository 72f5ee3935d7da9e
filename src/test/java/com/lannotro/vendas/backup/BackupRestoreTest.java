/*
 * Runs a full Drive backup and restore in Robolectric. A company is saved, and the backup service
 * uploads a .bin file into a temporary folder named after the signed-in account. The company is
 * then deleted, and the restore screen lists that backup and starts the restore service. The
 * restore ends the process with System.exit, so a NoExit security manager turns that into an
 * exception. Afterwards the test checks that the next activity is the login screen and that the
 * deleted company is back.
 */
package com.lannotro.vendas.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;
import com.lannotro.backup.google.GDriveBackupService;
import com.lannotro.backup.google.GDriveConfigurarActivity;
import com.lannotro.backup.google.GDriveRestoreActivity;
import com.lannotro.backup.google.GDriveRestoreService;
import com.lannotro.vendas.drawer.MainActivity;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.pedido.LoginActivity;
import com.lannotro.vendas.testing.AppStart;
import com.lannotro.vendas.testing.Wait;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import app.sales.db.Company2;
import app.sales.db.DatabaseHelper;

/**
 * Uses the drive.standin.dir property and a test Google account, both cleared after each test so
 * no other test inherits them.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {

    @Rule
    public TemporaryFolder drive = new TemporaryFolder();

    @After
    public void signOut() {
        GoogleSignIn.setSignedInAccountForTest(null);
        System.clearProperty("drive.standin.dir");
    }

    @Test
    public void aDriveBackupFromTheDrawerIsRestoredAndTheProgramRestartsAtLoginWithTheOldData() throws Exception {
        System.setProperty("drive.standin.dir", drive.getRoot().getPath());
        MainActivity main = AppStart.start();
        GoogleSignIn.setSignedInAccountForTest(GoogleSignInAccount.createForTest("vendedor@example.com", "Vendedor",
                new Scope("https://www.googleapis.com/auth/drive.appdata")));
        DatabaseHelper db = DatabaseHelper.getInstance(main);
        Company2 kept = new Company2();
        kept.name = "Mercado Antigo";
        db.saveCompany(kept);

        // backup: drawer → backup screen → "fazer backup" → the service zips and uploads
        GDriveConfigurarActivity config = AppStart.open(GDriveConfigurarActivity.class,
                AppStart.tapDrawerEntry(main, GDriveConfigurarActivity.class.getSimpleName()));
        // The button only starts the backup service; Robolectric does not run it, so the next
        // lines build it from the captured intent.
        config.backupButton.performClick();
        Intent backup = shadowOf(config).getNextStartedService();
        assertEquals(GDriveBackupService.class.getName(), backup.getComponent().getClassName());
        Robolectric.buildService(GDriveBackupService.class, backup).create().startCommand(0, 1);
        // The check image turning visible marks the end of the upload, after which the success
        // message and the uploaded file are checked.
        Wait.until(() -> config.checkImage.getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.backup_criado_com_sucesso_no_google_drive), config.messageText.getText().toString());
        File[] uploaded = new File(drive.getRoot(), "vendedor@example.com").listFiles((d, n) -> n.endsWith(".bin"));
        assertEquals(1, uploaded.length);
        assertTrue(uploaded[0].length() > 0);

        // the data changes after the backup
        db.deleteCompany(kept);
        assertNull(db.getEmpresa(kept.companyId));

        // restore: drawer → restore screen lists the Drive backup → restore it
        GDriveRestoreActivity restore = AppStart.open(GDriveRestoreActivity.class,
                AppStart.tapDrawerEntry(main, GDriveRestoreActivity.class.getSimpleName()));
        // The restore list loads asynchronously; exactly one entry, the upload made above, is
        // expected.
        Wait.until(() -> restore.adapter.getCount() == 1);
        restore.adapter.getView(0, null, restore.lv).findViewById(R.id.btn_restaurar).performClick();
        // Two confirm dialogs follow the tap: the first is submitted unticked, the second ticked.
        // submitLatestDialog always acts on the newest dialog.
        Backups.submitLatestDialog(false);
        Backups.submitLatestDialog(true);
        Wait.until(() -> shadowOf(restore).peekNextStartedService() != null);
        Intent restoring = shadowOf(restore).getNextStartedService();
        assertEquals(GDriveRestoreService.class.getName(), restoring.getComponent().getClassName());
        // get() returns the created service without starting it, so onStartCommand can be called
        // inside the try where the exit is caught.
        GDriveRestoreService service = Robolectric.buildService(GDriveRestoreService.class, restoring).create().get();
        // the app ends its process after a restore and starts again at the login screen
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new Backups.NoExit());
        try {
            service.onStartCommand(restoring, 0, 1);
            // Waits for the worker to clear; the try expects ExitCalled to leave this block before
            // fail is reached.
            Wait.until(() -> service.workerThread == null);
            fail("the restore did not end the process");
        } catch (Backups.ExitCalled expected) {
            // System.exit(0)
        } finally {
            System.setSecurityManager(before);
        }
        // The restart intent must point at LoginActivity; opening it and reading the company again
        // shows the restored data.
        Intent next = shadowOf(restore).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        AppStart.host();
        AppStart.open(LoginActivity.class, next);
        Company2 back = DatabaseHelper.getInstance(main).getEmpresa(kept.companyId);
        assertNotNull(back);
        assertEquals("Mercado Antigo", back.name);
    }
}
