/*
 * Lets the user sign in to Google Drive, run a backup now, make a manual backup, and set the daily
 * backup time. onCreate binds the views and builds the sign-in client. onResume tries a silent
 * sign-in and registers a local receiver that is unregistered again in onPause. A Drive backup
 * starts only when an account is already signed in: GDriveBackupService does the work and reports
 * back through the local broadcast, which resetViews and resultReceiver turn into progress, check
 * or error views. The backup button's label and the logout menu item both follow isSignedIn, so
 * they are refreshed after each sign-in.
 */
package com.lannotro.backup.google;

import android.accounts.Account;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;

import app.common.CommonUtils;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.android.gms.common.api.Scope;
import com.lannotro.vendas.BackupRestoreLogBackupActivity;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.finan.FinanView50Quest;
import com.lannotro.vendas.global.R;

import androidx.core.app.ShareCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.backup.gdrive.ConfigFailureListener;
import app.backup.gdrive.ConfigSignInSuccessListener;
import app.backup.gdrive.ConfigIgnoreFailureListener;
import app.backup.gdrive.StorageQuotaListener;
import app.backup.gdrive.DisconnectCompleteListener;
import app.backup.gdrive.StorageQuotaCallable;
import app.backup.gdrive.DriveClientHolder;
import app.backup.gdrive.ConfigDialogClickListener;
import app.sales.db.Permissions;
import app.sales.db.AppConfig;
import app.sales.db.RegistryStore;
import app.sales.db.DatabaseHelper;
import app.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.Executor;

public class GDriveConfigurarActivity extends AppCompatActivity {

    public static final int NONE = 0;

    public TextView messageText;
    /**
     * Bound in resetViews rather than directly in onCreate; resultReceiver null-checks it before
     * use.
     */
    public TextView apiErrorText;
    public TextView scheduleText;
    public TextView lastBackupText;
    public TextView quotaUsedText;
    public View moreInfoView;
    public Button backupButton;
    public Button manualBackupButton;
    public ImageView checkImage;
    public View progressBackupView;
    public View freeSpaceLayout;
    public ProgressBar usageProgress;
    /**
     * Built once in onCreate and shared by the silent sign-in in onResume, the interactive sign-in
     * in backupClickListener and the sign-out menu action.
     */
    public GoogleSignInClient signInClient;

    /**
     *  Called after login on Google.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 9001 is the request code passed to startActivityForResult in backupClickListener, so
        // only that sign-in result is handled here.
        if (requestCode == 9001) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException when sign-in failed. On success, the Drive client
                // is built and the button label switches to the backup text, but no backup starts;
                // the user must press the button again.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                connectDrive(account);
                updateButtonText();
            } catch (ApiException e) {
                String errorMessage = e.getMessage();
                // Falls back to the generic error string so the dialog never shows an empty
                // message.
                if (errorMessage == null || errorMessage.isEmpty()) {
                    errorMessage = getString(R.string.erro);
                }
                // sign in cancelled by the user
                if (e.getStatusCode() != GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(errorMessage);
                    builder.setPositiveButton(android.R.string.ok, null);
                    builder.show();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.gdrive_configurar_activity);

        boolean isCallFromBackupNow = false;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
            isCallFromBackupNow = bundle.containsKey("");
        View blMamual = findViewById(R.id.llBackupManual);
        if (isCallFromBackupNow) {
            blMamual.setVisibility(View.GONE);
        } else
            blMamual.setVisibility(View.VISIBLE);

        messageText = findViewById(R.id.txtMsg);
        scheduleText = findViewById(R.id.txtAgendamento);
        lastBackupText = findViewById(R.id.txtUltimoBackup);

        freeSpaceLayout = findViewById(R.id.llgdrive_free_space);
        quotaUsedText = findViewById(R.id.txt_quoted_used);
        usageProgress = findViewById(R.id.gdrive_usage);

        freeSpaceLayout.setVisibility(View.GONE);
        usageProgress.setProgress(0);

        // Needs scheduleText and lastBackupText, so it must come after their findViewById calls
        // above.
        updateScheduleTexts();

        checkImage = findViewById(R.id.img_check);
        progressBackupView = findViewById(R.id.progress_backup);

        backupButton = (Button)findViewById(R.id.btnFazerBackup);
        backupButton.setOnClickListener(backupClickListener);

        manualBackupButton = (Button)findViewById(R.id.btnBackupManual);
        manualBackupButton.setOnClickListener(manualBackupListener);

        moreInfoView = findViewById(R.id.txtvejamaisinfo);
        moreInfoView.setOnClickListener(infoClickListener);

        // register sign in client
        // the options are copied from the default sign in options, adding the drive app data scope
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestScopes(new Scope("https://www.googleapis.com/auth/drive.appdata"))
                .build();
        signInClient = GoogleSignIn.getClient(this, gso);
        signInClient.getSignInIntent();

        // Needs backupButton, so it runs after the button is bound; onActivityResult calls it
        // again after a new sign-in.
        updateButtonText();

        // Runs last because it touches messageText, checkImage and progressBackupView, which must
        // already be bound; it also binds apiErrorText.
        resetViews();
    }

    public void updateScheduleTexts() {
        // Shows the stored backup time and the creation time from AppConfig.current(); also called
        // after the time picker saves a new time.
        scheduleText.setText(this.getString(R.string.backup_agendado_as, AppUtils.getBackupTime()));
        lastBackupText.setText(this.getString(R.string.ultimo_backup_executado_as, AppConfig.current().createdOn.toDisplayStringWithTime()));
    }

    @Override
    public void onResume() {
        super.onResume();

        // silently sign in with the account used before
        try {
            // Tries to restore the previous account without UI each time the screen resumes; if
            // silentSignIn itself throws, the trace is printed and the screen stays usable.
            Task<GoogleSignInAccount> task = signInClient.silentSignIn();
            ConfigSignInSuccessListener successListener = new ConfigSignInSuccessListener(this);
            Task<GoogleSignInAccount> taskImpl = task;
            // Both listeners are posted on the main thread so they can update views.
            Executor executor = TaskExecutors.MAIN_THREAD;
            taskImpl.addOnSuccessListener(executor, successListener);
            taskImpl.addOnFailureListener(executor, new ConfigFailureListener(this));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // register the backup status receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(resultReceiver, new IntentFilter("com.lannotro.vendas.UPDATE_BACKUP"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_gdrive_backup, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.action_sair_gdrive);
        // The logout item appears only while an account is signed in; the menu re-runs this check
        // each time it is prepared.
        if (item != null)
            item.setVisible(isSignedIn());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_sair_gdrive:
                new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.confirmar))
                        .setMessage(VMApp.resString(R.string.deseja_sair_do_google_drive))
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Sign-in is rechecked when OK is pressed, since the account may
                                // have changed while the dialog was open. The completion listener
                                // is tied to this activity's lifecycle.
                                if (isSignedIn()) {
                                    signInClient.signOut().addOnCompleteListener(GDriveConfigurarActivity.this, new DisconnectCompleteListener(GDriveConfigurarActivity.this));
                                }
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
                return true;
            case R.id.action_hora_backup:
                // Expects the stored time in "H:M" form; for "21:30" the picker opens at hour 21,
                // minute 30 in 24-hour mode. A value without a colon or with non-numeric parts
                // would throw here.
                String[] hourMin = AppUtils.getBackupTime().split(":");
                int hour = Integer.parseInt(hourMin[0]);
                int min = Integer.parseInt(hourMin[1]);
                TimePickerDialog timePickerDialog = new TimePickerDialog(this, timeSetListener, hour, min, true);
                timePickerDialog.show();
                return true;
            case R.id.action_backup_log:
                startActivity(new Intent(this, BackupRestoreLogBackupActivity.class));
                return true;
        }
        return true;
    }

    public TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
            // Each part is padded with '0' to two characters and joined with ':', the same layout
            // action_hora_backup splits when the picker opens.
            String hour = AppUtils.padWith(String.valueOf(hourOfDay), '0', 2);
            String min = AppUtils.padWith(String.valueOf(minute), '0', 2);
            String newTime = hour + ":" + min;

            DatabaseHelper.getInstance(getApplicationContext());
            RegistryStore.writeString(RegistryStore.RegistryKey.HORA_BACKUP, newTime);

            // The old alarm is cancelled before the daily backup is scheduled again, so the
            // previous time does not stay scheduled alongside the new one.
            BackupScheduleIntent.cancelBackupAlarm(getApplicationContext());
            GDriveBackupScheduleReceiver.scheduleDailyBackup();

            // update the existing schedule and last backup messages
            updateScheduleTexts();
        }
    };

    public View.OnClickListener backupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // isAccessBlocked shows its own alert, so the click just ends here.
            if (isAccessBlocked()) {
                return;
            }
            boolean signedIn = isSignedIn();
            if (signedIn) {
                // Clears the previous result before showing the waiting state. The button stays
                // disabled until resultReceiver gets a status from the service.
                resetViews();

                progressBackupView.setVisibility(View.VISIBLE);
                messageText.setVisibility(View.VISIBLE);
                messageText.setText(getString(R.string.aguarde));
                backupButton.setEnabled(false);
                checkImage.setVisibility(View.INVISIBLE);

                // call backup service if already signed in to perform the backup now
                startService(new Intent(getApplicationContext(), GDriveBackupService.class));
            } else {
                // Uses request code 9001, matched in onActivityResult.
                Intent intent = signInClient.getSignInIntent();
                // signing in is required before backing up
                startActivityForResult(intent, 9001);
            }
        }
    };

    public View.OnClickListener manualBackupListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isAccessBlocked()) {
                return;
            }
            Activity context = GDriveConfigurarActivity.this;

            // On this plan, the raw database file is copied to the shared directory and offered
            // through the system share chooser instead of the backup-type dialog.
            if (AppConfig.isPlan(AppConfig.DebugCommand.CMD_EXP_BANCO)) {
                try {
                    // export a copy of the database and share it
                    File backupFile = new File(AppUtils.getSharedDir(), "CatalogoQuard");
                    // Overwrites the exported copy each time, since the target file name is fixed.
                    AppUtils.copyFile(VMApp.instance.getDatabasePath("CatalogoQuard"), backupFile);

                    ComponentName componentName = context.getComponentName();

                    ShareCompat.IntentBuilder shareIntentBuilder = ShareCompat.IntentBuilder.from(context);
                    // A generic binary MIME type, so any app that accepts files can receive the
                    // database copy.
                    shareIntentBuilder.setType("application/octet-stream");
                    Uri dataUri = AppUtils.getFileUri(backupFile);
                    shareIntentBuilder.addStream(dataUri);

                    Intent chooserIntent = shareIntentBuilder.createChooserIntent();
                    startActivity(chooserIntent);
                } catch (Exception ex) {
                    // sharing failures are ignored
                }
            } else {
                // ask for the type of backup
                String[] backupOptions = {
                        VMApp.resString(R.string.completo),
                        VMApp.resString(R.string.somente_dados_sem_imagens)
                };

                // No option is preselected (-1); ConfigDialogClickListener handles the choice
                // between a full backup and a data-only backup without images.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context)
                        .setSingleChoiceItems(backupOptions, -1, new ConfigDialogClickListener(GDriveConfigurarActivity.this, GDriveConfigurarActivity.this))
                        .setNegativeButton(android.R.string.cancel, null)
                        .setTitle(VMApp.resString(R.string.gerar_backup));
                alertDialogBuilder.show();
            }
        }
    };

    public View.OnClickListener infoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            {
                // Shows the fixed explanatory text in a message dialog, using the clicked view's
                // context.
                AppUtils.showMessage(v.getContext(), v.getContext().getString(R.string.veja_mais_info_backup_texto));
            }
        }
    };

    @Override
    public void onPause() {
        // Pairs with the registration in onResume; unregistering first keeps broadcasts from
        // updating views while the activity is paused.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(resultReceiver);
        super.onPause();
    }

    public final BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // -1 is the default when the extra is missing, so broadcasts without a status are
            // ignored. 1 means success; any other value shows the error image.
            int issuccess = intent.getIntExtra("ISSUCCESS", -1);
            if (issuccess == -1) {
                return;
            }

            if (progressBackupView != null) {
                progressBackupView.setVisibility(View.GONE);
            }
            if (checkImage != null) {
                checkImage.setVisibility(View.VISIBLE);
                // With status 1 the single-check image is shown; with 0 or any other value the
                // error image is shown.
                checkImage.setImageResource(issuccess == 1 ? R.drawable.img_single_check : R.drawable.error);
                backupButton.setEnabled(issuccess == 0);
            }

            if (messageText != null) {
                String statusMsg = intent.getStringExtra("MSG");
                messageText.setText(statusMsg);
            }

            if (apiErrorText != null) {
                // The API error text is visible only for status 0 and hidden for any other status.
                apiErrorText.setVisibility(issuccess == 0 ? View.VISIBLE : View.INVISIBLE);
                String errorMsg = intent.getStringExtra("API_ERROR");
                apiErrorText.setText(errorMsg);
            }
            // Only a successful backup marks the backup quest as done.
            if (issuccess == 1){
                FinanView50Quest.setQuest(FinanView50Quest.QuestType.QUEST_BACKUP,true);
            }
        }
    };

    public void resetViews() {
       messageText.setText("");
       // apiErrorText is bound here rather than in onCreate, so it is null until the first
       // resetViews call.
       apiErrorText = findViewById(R.id.txtErroApi);
       apiErrorText.setText("");
       apiErrorText.setVisibility(View.INVISIBLE);
       checkImage.setVisibility(View.INVISIBLE);
       progressBackupView.setVisibility(View.INVISIBLE);
    }

    public final boolean isSignedIn() {
        boolean signedIn;
        // Signed in means Google Sign-In has a last signed-in account cached on the device.
        // isSignedIn does not check whether its Drive token is still valid.
        signedIn = GoogleSignIn.getLastSignedInAccount(this) != null;
        return signedIn;
    }

    /**
     * checks if access is blocked
     * @return true access is blocked
     */
    public boolean isAccessBlocked() {
        // Two checks on the same key, in order: the first blocks with one message, the second with
        // a different one, and the second runs only if the first passes.
        boolean isBlocked = CommonUtils.isNotRecognized("PERM_BACKUP");
        if (isBlocked) {
            AppUtils.showAlert(this, getString(R.string.acesso_bloqueado_titulo), getString(R.string.acesso_bloqueado));
            return true;
        }
        isBlocked = Permissions.isNotAllowed("PERM_BACKUP");
        if (isBlocked) {
            AppUtils.showAlert(this, getString(R.string.acesso_bloqueado_titulo), getString(R.string.acesso_bloqueado_site));
            return true;
        }
        return false;
    }

    public final void connectDrive(GoogleSignInAccount account) {
        try {
            // creating a drive resource service
            ArrayList<String> SCOPES = new ArrayList<>();
            SCOPES.add("https://www.googleapis.com/auth/drive.file");
            // The credential asks for the drive.file scope for the account just signed in; the
            // sign-in options in onCreate requested drive.appdata.
            GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(this, SCOPES);
            credential.setSelectedAccount(account.getAccount());

            // The Drive client uses the HTTP transport and Gson JSON parser from the Google API
            // client libraries, and is named with the app name.
            Drive.Builder driveBuilder = new Drive.Builder(
                    new NetHttpTransport(),
                    new GsonFactory(),
                    credential);
            driveBuilder.setApplicationName(getString(R.string.app_name));
            Drive googleDriveService = driveBuilder.build();

            // create the drive handler and get free space
            DriveClientHolder driveClient = new DriveClientHolder(googleDriveService);
            // The quota query runs on the holder's executor rather than the UI thread. Success and
            // failure are handled by separate listeners, and StorageQuotaListener receives this
            // activity.
            Task quotaTask = Tasks.call(driveClient.executor, new StorageQuotaCallable(driveClient));
            quotaTask.addOnSuccessListener(new StorageQuotaListener(this));
            quotaTask.addOnFailureListener(new ConfigIgnoreFailureListener(this));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void updateButtonText() {
        // Shows the backup label when signed in, otherwise the Google Drive login prompt, matching
        // what backupClickListener does on a click.
        backupButton.setText(getString(isSignedIn() ? R.string.fazer_backup : R.string.fazer_login_no_google_drive));
    }
}
