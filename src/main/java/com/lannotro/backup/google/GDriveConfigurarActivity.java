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

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.GoogleSignInOptionsExtensionParcelable;
import com.google.android.gms.common.api.Scope;
import com.lannotro.vendas.BackupRestoreLogBackupActivity;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.finan.FinanView50Quest;
import com.lannotro.vendas.global.R;

import e.b.k.h_2;
import e.i.e.q_2;
import e.a0.b;

import f.e.b.b.b.e.h.c.o_2;
import f.e.b.b.n.f0;
import f.e.b.b.n.i_2;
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

/**
 * Screen for configuring Google Drive backup: sign-in, backup now, manual export, the daily backup
 * time and the Drive storage quota.
 */
public class GDriveConfigurarActivity extends AppCompatActivity {

    public static final int NONE = 0;

    public TextView messageText;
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
    public f.e.b.b.b.e.h.a signInClient;

    /**
     *  Called after login on Google.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 9001 must match the request code passed to startActivityForResult in
        // backupClickListener.
        if (requestCode == 9001) {
            i_2<GoogleSignInAccount> task = b.o(data);
            try {
                GoogleSignInAccount account = task.m(f.e.b.b.e.k.b.class);
                connectDrive(account);
                updateButtonText();
            } catch (f.e.b.b.e.k.b e) {
                String errorMessage = e.getMessage();
                // A null or empty exception message falls back to the generic error string.
                if (errorMessage == null || errorMessage.isEmpty()) {
                    errorMessage = getString(R.string.erro);
                }
                // 12501: sign in cancelled by the user
                if (e.d.e_4 != 12501) {
                    h_2.a builder = new h_2.a(this);
                    builder.a.f = errorMessage;
                    builder.e(android.R.string.ok, null);
                    builder.j();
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

        // The free-space panel starts hidden with zero progress.
        freeSpaceLayout.setVisibility(View.GONE);
        usageProgress.setProgress(0);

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
        GoogleSignInOptions defaults = GoogleSignInOptions.s;
        if (defaults == null) {
            throw new NullPointerException("null reference");
        }
        // Scopes go into a HashSet, so adding one that the defaults already hold has no effect.
        HashSet<Scope> scopeSet = new HashSet<>(defaults.e);
        boolean serverAuthCodeRequested = defaults.h;
        boolean forceCodeForRefreshToken = defaults.i;
        boolean idTokenRequested = defaults.g;
        String serverClientId = defaults.j;
        Account account = defaults.f_4;
        String hostedDomain = defaults.k;
        Map<Integer, GoogleSignInOptionsExtensionParcelable> extensions = GoogleSignInOptions.C(defaults.l);
        String logSessionId = defaults.m;
        scopeSet.add(GoogleSignInOptions.o);
        Scope driveAppDataScope = new Scope("https://www.googleapis.com/auth/drive.appdata");
        Scope[] extraScopes = new Scope[0];
        scopeSet.add(driveAppDataScope);
        scopeSet.addAll(Arrays.asList(extraScopes));
        // Scope r in the set makes scope q redundant, so q is dropped; the check keeps the
        // requested scope list free of overlapping entries.
        if (scopeSet.contains(GoogleSignInOptions.r)) {
            Scope redundantScope = GoogleSignInOptions.q;
            if (scopeSet.contains(redundantScope)) {
                scopeSet.remove(redundantScope);
            }
        }
        // The id token scope is added whenever an id token is requested, unless an account is
        // fixed and no scopes were asked for.
        if (idTokenRequested && (account == null || !scopeSet.isEmpty())) {
            scopeSet.add(GoogleSignInOptions.p);
        }
        // Every other field is carried over from the defaults unchanged, so the rebuilt options
        // differ from the defaults only in their scopes.
        GoogleSignInOptions gso = new GoogleSignInOptions(3, new ArrayList<>(scopeSet), account, idTokenRequested,
                serverAuthCodeRequested, forceCodeForRefreshToken, serverClientId, hostedDomain, extensions, logSessionId);
        signInClient = new f.e.b.b.b.e.h.a(this, gso);
        signInClient.e();

        updateButtonText();

        resetViews();
    }

    public void updateScheduleTexts() {
        scheduleText.setText(this.getString(R.string.backup_agendado_as, AppUtils.getBackupTime()));
        lastBackupText.setText(this.getString(R.string.ultimo_backup_executado_as, AppConfig.current().createdOn.getLastBackupTime()));
    }

    @Override
    public void onResume() {
        super.onResume();

        // silently sign in with the account used before
        try {
            i_2<GoogleSignInAccount> task = signInClient.g();
            ConfigSignInSuccessListener successListener = new ConfigSignInSuccessListener(this);
            f0<GoogleSignInAccount> taskImpl = (f0) task;
            Executor executor = f.e.b.b.n.k_2.a;
            taskImpl.g(executor, successListener);
            taskImpl.e(executor, new ConfigFailureListener(this));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // register the backup status receiver
        e.s.a.a.a(this).b(resultReceiver, new IntentFilter("com.lannotro.vendas.UPDATE_BACKUP"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_gdrive_backup, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // onPrepareOptionsMenu runs each time the menu is shown, so the sign-out item tracks the
        // current sign-in state.
        MenuItem item = menu.findItem(R.id.action_sair_gdrive);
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
                                // Sign-in is checked again at confirmation time, since the state
                                // can change while the dialog is open.
                                if (isSignedIn()) {
                                    signInClient.f().b(GDriveConfigurarActivity.this, new DisconnectCompleteListener(GDriveConfigurarActivity.this));
                                }
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
                return true;
            case R.id.action_hora_backup:
                // The stored backup time must be "HH:mm". Without a colon the index access throws,
                // and a non-numeric part makes parseInt throw.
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
            // Both parts are zero-padded to two digits so the saved time parses back in the menu
            // handler, e.g. 9 and 5 become "09:05".
            String hour = AppUtils.padWith(String.valueOf(hourOfDay), '0', 2);
            String min = AppUtils.padWith(String.valueOf(minute), '0', 2);
            String newTime = hour + ":" + min;

            DatabaseHelper.getInstance(getApplicationContext());
            RegistryStore.writeString(RegistryStore.RegistryKey.HORA_BACKUP, newTime);

            // The existing alarm is cancelled before the daily backup is scheduled again at the
            // new time.
            BackupScheduleIntent.cancelBackupAlarm(getApplicationContext());
            GDriveBackupScheduleReceiver.scheduleDailyBackup();

            // update the existing schedule and last backup messages
            updateScheduleTexts();
        }
    };

    public View.OnClickListener backupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isAccessBlocked()) {
                return;
            }
            boolean signedIn = isSignedIn();
            if (signedIn) {
                resetViews();

                progressBackupView.setVisibility(View.VISIBLE);
                messageText.setVisibility(View.VISIBLE);
                messageText.setText(getString(R.string.aguarde));
                // The button stays disabled while the service runs; resultReceiver sets its
                // enabled state when a status broadcast arrives.
                backupButton.setEnabled(false);
                checkImage.setVisibility(View.INVISIBLE);

                // call backup service if already signed in to perform the backup now
                startService(new Intent(getApplicationContext(), GDriveBackupService.class));
            } else {
                Intent intent = signInClient.e();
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

            // With the CMD_EXP_BANCO plan, the database file "CatalogoQuard" is copied to the
            // export directory and shared as a binary file instead of asking for a backup type.
            if (AppConfig.isPlan(AppConfig.DebugCommand.CMD_EXP_BANCO)) {
                try {
                    // export a copy of the database and share it
                    File backupFile = new File(AppUtils.getExportDir(), "CatalogoQuard");
                    AppUtils.copyFile(VMApp.instance.getDatabasePath("CatalogoQuard"), backupFile);

                    ComponentName componentName = context.getComponentName();

                    q_2 shareIntentBuilder = new q_2(context, componentName);
                    shareIntentBuilder.b.setType("application/octet-stream");
                    Uri dataUri = AppUtils.getFileUri(backupFile);
                    shareIntentBuilder.a(dataUri);

                    Intent chooserIntent = shareIntentBuilder.b();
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

                // -1 starts the single-choice list with no option selected.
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
                AppUtils.showMessage(v.getContext(), v.getContext().getString(R.string.veja_mais_info_backup_texto));
            }
        }
    };

    @Override
    public void onPause() {
        // Unregistering before super.onPause mirrors the registration in onResume.
        e.s.a.a.a(this).d(resultReceiver);
        super.onPause();
    }

    public final BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An absent ISSUCCESS extra reads as -1, and such a broadcast is ignored. A value of 1
            // shows the check image and marks the backup quest; any other value shows the error
            // image.
            int issuccess = intent.getIntExtra("ISSUCCESS", -1);
            if (issuccess == -1) {
                return;
            }

            if (progressBackupView != null) {
                progressBackupView.setVisibility(View.GONE);
            }
            if (checkImage != null) {
                checkImage.setVisibility(View.VISIBLE);
                checkImage.setImageResource(issuccess == 1 ? R.drawable.img_single_check : R.drawable.error);
                backupButton.setEnabled(issuccess == 0);
            }

            if (messageText != null) {
                String statusMsg = intent.getStringExtra("MSG");
                messageText.setText(statusMsg);
            }

            if (apiErrorText != null) {
                // The API error text is shown only when the status is 0.
                apiErrorText.setVisibility(issuccess == 0 ? View.VISIBLE : View.INVISIBLE);
                String errorMsg = intent.getStringExtra("API_ERROR");
                apiErrorText.setText(errorMsg);
            }
            if (issuccess == 1){
                FinanView50Quest.setQuest(FinanView50Quest.QuestType.QUEST_BACKUP,true);
            }
        }
    };

    public void resetViews() {
       messageText.setText("");
       // apiErrorText is only looked up here, so resultReceiver checks it for null; onCreate calls
       // this method after the other views are found.
       apiErrorText = findViewById(R.id.txtErroApi);
       apiErrorText.setText("");
       apiErrorText.setVisibility(View.INVISIBLE);
       checkImage.setVisibility(View.INVISIBLE);
       progressBackupView.setVisibility(View.INVISIBLE);
    }

    /**
     * Signed in means the store's field is non-null; the read is done while holding the store's
     * monitor.
     */
    public final boolean isSignedIn() {
        o_2 signInStore = o_2.b(this);
        boolean signedIn;
        synchronized (signInStore) {
            signedIn = signInStore.b != null;
        }
        return signedIn;
    }

    /**
     * checks if access is blocked
     * @return true access is blocked
     */
    public boolean isAccessBlocked() {
        boolean isBlocked = f.e.b.b.j.b.e1("PERM_BACKUP");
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

    /**
     * The Drive credential asks for the drive.file scope, separate from the drive.appdata scope
     * requested at sign-in.
     */
    public final void connectDrive(GoogleSignInAccount account) {
        try {
            // creating a drive resource service
            ArrayList<String> SCOPES = new ArrayList<>();
            SCOPES.add("https://www.googleapis.com/auth/drive.file");
            f.e.c.a.a.b.a.a.a.a credential = f.e.c.a.a.b.a.a.a.a.d(this, SCOPES);
            credential.c(account.e());

            f.e.c.b.a.a.b driveBuilder = new f.e.c.b.a.a.b(
                    f.e.b.b.j.b.g1(),
                    new f.e.c.a.c.j.a(),
                    credential);
            driveBuilder.g = getString(R.string.app_name);
            f.e.c.b.a.a googleDriveService = new f.e.c.b.a.a(driveBuilder);

            // create the drive handler and get free space
            DriveClientHolder driveClient = new DriveClientHolder(googleDriveService);
            // The quota is fetched on the holder's executor. Failures reach
            // ConfigIgnoreFailureListener, and exceptions while building the service are only
            // printed.
            i_2 quotaTask = f.e.b.b.j.b.n(driveClient.executor, new StorageQuotaCallable(driveClient));
            quotaTask.f(new StorageQuotaListener(this));
            quotaTask.d(new ConfigIgnoreFailureListener(this));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The button label switches between backing up and signing in to Google Drive, depending on
     * the current sign-in state.
     */
    public void updateButtonText() {
        backupButton.setText(getString(isSignedIn() ? R.string.fazer_backup : R.string.fazer_login_no_google_drive));
    }
}
