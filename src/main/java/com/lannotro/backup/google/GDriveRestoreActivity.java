/*
 * Lets the user sign in with a Google account limited to the Drive app-data scope, list the
 * backups stored there, and confirm a restore that replaces the app's data. A local file can also
 * be picked through the system picker. Results of sign-in and file picking come back through
 * onActivityResult, keyed by request codes 9001 and 99. A successful sign-in builds the Drive
 * client held in driveMngr, which loadBackupList and the delete-files menu action need before they
 * do anything. Local files are restored by GDriveRestoreService, whose outcome arrives as a local
 * broadcast that uiUpdateReceiver receives only between onResume and onPause.
 */
package com.lannotro.backup.google;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.common.CommonUtils;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.services.drive.Drive;
import com.lannotro.vendas.BackupRestoreLogBackupActivity;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.backup.gdrive.ActivityPermissionCallback;
import app.backup.gdrive.BackupListAdapter;
import app.backup.gdrive.DownloadStartCallback;
import app.backup.gdrive.DriveClientHolder;
import app.backup.gdrive.ListBackupsCall;
import app.backup.gdrive.OldBackupCleanupListener;
import app.backup.gdrive.RestoreFailureListener;
import app.backup.gdrive.RestoreFileListListener;
import app.backup.gdrive.RestoreHideProgressListener;
import app.backup.gdrive.SignOutCompleteListener;
import app.backup.gdrive.UriRestoreCallback;
import app.sales.db.Permissions;
import app.dialogs.ConfirmCheckDialog;
import app.dialogs.Refreshable;
import app.listener.BooleanCallback;
import app.listener.ErrorListener;
import app.util.AppUtils;
import app.util.AppUtils2;
import app.util.FileConstants;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements ErrorListener so that onError can open the two-step restore confirmation for a Drive
 * backup id.
 */
public class GDriveRestoreActivity extends AppCompatActivity implements ErrorListener
{

	public final static int FLAG_NONE = 0;
	public ListView lv;
	public BackupListAdapter adapter;
	public TextView txtMsg;
	public View progress, progress2;
	public Button btnSignIn;
	public Button btnRestore;
	public TextView txtEmpty;
	public DriveClientHolder driveMngr;
	/**
	 * Read-storage permission that is checked before the file picker opens and before
	 * restoreFromFile shows its dialog.
	 */
	public String[] perms = new String[]{"android.permission.READ_EXTERNAL_STORAGE"};
	public File pendingFile = null;
	/**
	 * Built once in onCreate and used for the sign-in intent, silent sign-in and sign-out.
	 */
	public GoogleSignInClient googleSignInClient;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.gdrive_restore_activity);

		this.progress = findViewById(R.id.progress_backup);
		this.progress2 = findViewById(R.id.progress_backup2);
		this.txtEmpty = (TextView) findViewById(R.id.txt_msg_vazio);
		this.btnSignIn = (Button) findViewById(R.id.btnRestoreGdriveSignIn);
		this.btnRestore = (Button) findViewById(R.id.btnRestoreArqManual);
		this.txtMsg = (TextView) findViewById(R.id.txtMsg);
		this.lv = (ListView) findViewById(R.id.lv);

		// Loading indicators and the empty message start hidden; setLoading(false) below hides the
		// progress view and txtMsg again.
		this.txtEmpty.setVisibility(View.INVISIBLE);
		this.progress.setVisibility(View.INVISIBLE);
		this.progress2.setVisibility(View.INVISIBLE);
		this.adapter = new BackupListAdapter(this, this);
		this.lv.setAdapter(this.adapter);

		this.btnSignIn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// checkAccessBlocked already shows its own alert, so the click only needs to stop
				// here.
				if (checkAccessBlocked()) return;
				// When signed in, this only shows the data-replacement warning. When not signed
				// in, it starts the Google sign-in screen, whose result onActivityResult handles
				// under request code 9001.
				if (isSignedIn())
				{
					ConfirmCheckDialog dialog = new ConfirmCheckDialog(GDriveRestoreActivity.this);
					dialog.messageView.setText(getString(R.string.atencao_ao_restaurar_serao_substitidos_os_dados));
					dialog.checkBox.setText(getString(R.string.incluir_imagens));
					dialog.setSubmitEnabled(true);
					dialog.submitButton.setText(getString(android.R.string.ok));
					dialog.setChecked(true);
					dialog.setRequireCheck(false);
					dialog.setCheckVisible(false);
					dialog.submitCallback = new BooleanCallback()
					{
						@Override
						public void onResult(Boolean r)
						{
							// nothing to do
						}
					};
					dialog.dialog.show();
				}
				else
				{
					startActivityForResult(googleSignInClient.getSignInIntent(), 9001);
				}
			}
		});

		this.btnRestore.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				final GDriveRestoreActivity me = GDriveRestoreActivity.this;
				if (me.checkAccessBlocked()) return;

				if (!CommonUtils.hasPermissions(me, me.perms))
				{
					// Request access to external storage
					AppUtils2.requestPermissionsWithRationale(me, me.perms, new ActivityPermissionCallback(me, me));
				}
				// Checked again so that the picker opens only once the permission is actually
				// held; a click that just triggered the request ends here.
				if (!CommonUtils.hasPermissions(me, me.perms)) return;

				// Asks for local files of type application/octet-stream; the chosen Uri returns
				// under request code 99 and is passed on to RestoreFileActivity.
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_GET_CONTENT);
				intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
				intent.setType("application/octet-stream");
				me.startActivityForResult(intent, 99);
			}
		});

		// Requests the drive.appdata scope, which limits Drive access to the app's own hidden
		// folder; initDriveService builds its credential with the same scope.
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestEmail()
				.requestScopes(new Scope("https://www.googleapis.com/auth/drive.appdata"))
				.build();
		this.googleSignInClient = GoogleSignIn.getClient(this, gso);
		// Whether the sign-in button or the list is shown depends only on whether a last signed-in
		// account is cached.
		this.updateSignInViews();
		this.setLoading(false);

		// When started with a data Uri, shows the stricter confirmation, whose submit stays
		// disabled until the box is ticked, and hands the Uri to UriRestoreCallback.
		Uri uri = this.getIntent().getData();
		if (uri != null)
		{
			ConfirmCheckDialog dialog = new ConfirmCheckDialog(GDriveRestoreActivity.this);
			dialog.messageView.setText(getString(R.string.serao_substituidos_todos_os_dados_do_app));
			dialog.checkBox.setText(getString(R.string.sim_entendi));
			dialog.setSubmitEnabled(false);
			dialog.submitButton.setText(getString(R.string.continuar));
			dialog.setCheckVisible(true);
			dialog.setRequireCheck(true);
			dialog.submitCallback = new UriRestoreCallback(this, uri);
			dialog.dialog.show();
		}

		// A cached account alone is not used for Drive. silentSignIn must succeed before the
		// client is built and the list is loaded, and on failure only a toast appears.
		if (this.isSignedIn())
		{
			Task<GoogleSignInAccount> client = this.googleSignInClient.silentSignIn();
			client.addOnSuccessListener(new OnSuccessListener<GoogleSignInAccount>()
			{
				@Override
				public void onSuccess(GoogleSignInAccount account)
				{
					initDriveService(account);
				}
			}).addOnFailureListener(new OnFailureListener()
			{
				@Override
				public void onFailure(Exception e)
				{
					showToast(getString(R.string.nao_foi_possivel_finalizar_a_operacao));
				}
			});
		}
	}

	/**
	 * True whenever any account is cached. This controls button and list visibility and the
	 * sign-out and delete menu items.
	 */
	public final boolean isSignedIn()
	{
		return GoogleSignIn.getLastSignedInAccount(GDriveRestoreActivity.this) != null;
	}

	/**
	 * Returns true after showing an alert, with one message when PERM_BACKUP is not recognized and
	 * another when it is not allowed. Callers simply return.
	 */
	public boolean checkAccessBlocked()
	{

		if (CommonUtils.isNotRecognized("PERM_BACKUP"))
		{
			AppUtils.showAlert(this, this.getString(R.string.acesso_bloqueado_titulo), this.getString(R.string.acesso_bloqueado));
			return true;
		}
		if (Permissions.isNotAllowed("PERM_BACKUP"))
		{
			AppUtils.showAlert(this, this.getString(R.string.acesso_bloqueado_titulo), this.getString(R.string.acesso_bloqueado_site));
			return true;
		}
		return false;
	}

	public final void initDriveService(GoogleSignInAccount acc)
	{
		// Uses the same app-data scope requested in the sign-in options, so the credential matches
		// what the user granted.
		ArrayList<String> spaces = new ArrayList<>();
		// Drive app data folder scope
		spaces.add("https://www.googleapis.com/auth/drive.appdata");

		GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(this, spaces);
		credential.setSelectedAccount(acc.getAccount());

		// Each successful sign-in replaces driveMngr. Its executor runs ListBackupsCall both here
		// through loadBackupList and in the delete-files action.
		Drive.Builder builder = new Drive.Builder(new com.google.api.client.http.javanet.NetHttpTransport(), new com.google.api.client.json.gson.GsonFactory(), credential);
		builder.setApplicationName(this.getString(R.string.app_name));

		Drive driveSrv = builder.build();
		this.driveMngr = new DriveClientHolder(driveSrv);

		this.loadBackupList();
	}

	public void updateSignInViews()
	{
		boolean isSignedIn = this.isSignedIn();

		// The sign-in button and the list are mutually exclusive; txtEmpty is hidden in both
		// states.
		this.btnSignIn.setVisibility(isSignedIn ? View.INVISIBLE : View.VISIBLE);
		this.lv.setVisibility(!isSignedIn ? View.INVISIBLE : View.VISIBLE);
		this.txtEmpty.setVisibility(View.INVISIBLE);
	}

	public void loadBackupList()
	{
		// Does nothing until initDriveService has run, for example after a failed silent sign-in.
		if (this.driveMngr == null) return;

		// Shows progress2, then passes the list result to RestoreFileListListener or the failure
		// to RestoreFailureListener.
		this.progress2.setVisibility(View.VISIBLE);
		Task task = com.google.android.gms.tasks.Tasks.call(this.driveMngr.executor, new ListBackupsCall(this.driveMngr));
		task.addOnSuccessListener(new RestoreFileListListener(this))
				.addOnFailureListener(new RestoreFailureListener(this));
	}

	public final void showToast(String msg)
	{
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// getResult(ApiException.class) throws when sign-in failed, so the Drive client and view
		// update run only for a real account.
		if (requestCode == 9001)
		{
			Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
			try
			{
				initDriveService(task.getResult(ApiException.class));

				updateSignInViews();
			} catch (ApiException ex)
			{
				String errorMessage = ex.getMessage();
				// Falls back to a generic error text when the exception has no message.
				if (errorMessage == null || errorMessage.isEmpty())
				{
					errorMessage = getString(R.string.erro);
				}

				// A user cancelling sign-in is not reported; any other status code shows an alert.
				if (ex.getStatusCode() != GoogleSignInStatusCodes.SIGN_IN_CANCELLED)
				{
					androidx.appcompat.app.AlertDialog.Builder alert = new androidx.appcompat.app.AlertDialog.Builder(GDriveRestoreActivity.this);
					alert.setMessage(errorMessage);
					alert.setPositiveButton(android.R.string.ok, null);
					alert.show();
				}
			}
		}

		// Assumes data is present whenever the picker returns RESULT_OK.
		if (requestCode == 99 && resultCode == Activity.RESULT_OK)
		{

			Uri uri = data.getData();
			if (uri != null)
			{
				// The picked Uri is not restored here; RestoreFileActivity receives it as intent
				// data.
				Intent i = new Intent(this, RestoreFileActivity.class);
				i.setData(uri);
				startActivity(i);
			}
		}
	}

	/**
	 * The text is reset to the wait message even when hiding, so the next show always starts with
	 * it.
	 */
	public void setLoading(boolean loading)
	{
		this.progress.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
		this.txtMsg.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
		this.txtMsg.setText(getString(R.string.aguarde));
	}

	/**
	 * backupFileId is the backup's Drive file id, cast to String. Restoring needs two dialogs: the
	 * first confirms, the second requires an explicit tick before DownloadStartCallback runs.
	 */
	@Override
	public void onError(Object backupFileId)
	{
		final ConfirmCheckDialog dialog = new ConfirmCheckDialog(GDriveRestoreActivity.this);
		dialog.messageView.setText(getString(R.string.atencao_ao_restaurar_serao_substitidos_os_dados));
		dialog.checkBox.setText(getString(R.string.incluir_imagens));
		dialog.setSubmitEnabled(true);
		dialog.submitButton.setText(getString(android.R.string.ok));
		dialog.setChecked(true);
		dialog.setRequireCheck(false);
		dialog.setCheckVisible(false);
		dialog.submitCallback = new BooleanCallback()
		{
			@Override
			public void onResult(Boolean result)
			{
				// The cast throws ClassCastException if a non-String id is ever passed in.
				String fileId = (String) backupFileId;

				ConfirmCheckDialog submitDialog = new ConfirmCheckDialog(GDriveRestoreActivity.this);
				submitDialog.messageView.setText(getString(R.string.serao_substituidos_todos_os_dados_do_app));
				submitDialog.checkBox.setText(getString(R.string.sim_entendi));
				submitDialog.setSubmitEnabled(false);
				submitDialog.submitButton.setText(getString(R.string.continuar));
				submitDialog.setCheckVisible(true);
				submitDialog.setRequireCheck(true);
				submitDialog.submitCallback = new DownloadStartCallback(GDriveRestoreActivity.this, fileId);
				submitDialog.dialog.show();
			}
		};
		dialog.dialog.show();
	}

	/**
	 * With validate true and the read permission missing, this requests the permission (the
	 * rationale path uses request code 200) and returns without showing any dialog.
	 */
	public void restoreFromFile(final File file, boolean validate)
	{
		if (validate)
		{
			if (!CommonUtils.hasPermissions(this, this.perms))
			{
				final Activity me = this;
				AppUtils2.requestPermissionsWithRationale(this, this.perms, new Refreshable()
				{
					@Override
					public void refresh()
					{
						ActivityCompat.requestPermissions(me, perms, 200);
					}
				});
			}

			if (!CommonUtils.hasPermissions(this, this.perms))
			{
				return;
			}
		}

		final ConfirmCheckDialog dialog = new ConfirmCheckDialog(GDriveRestoreActivity.this);
		dialog.messageView.setText(getString(R.string.atencao_ao_restaurar_serao_substitidos_os_dados));
		dialog.checkBox.setText(getString(R.string.incluir_imagens));
		dialog.setSubmitEnabled(true);
		dialog.submitButton.setText(getString(android.R.string.ok));
		dialog.setChecked(true);
		dialog.setRequireCheck(false);
		dialog.setCheckVisible(false);
		dialog.submitCallback = new BooleanCallback()
		{
			@Override
			public void onResult(Boolean restoreImages)
			{
				validateAndRestore(file, restoreImages);
			}
		};
		dialog.dialog.show();
	}

	/**
	 * Compares the lower-cased name, so upper-case extensions also match; a null file returns
	 * silently, and other extensions only get a toast.
	 */
	public final void validateAndRestore(File f, boolean restoreImages)
	{
		if (f == null) return;
		if (!f.getName().toLowerCase().endsWith(FileConstants.DOT_MOB2)
				&& !f.getName().toLowerCase().endsWith(FileConstants.DOT_ZIP)
		)
		{
			Toast.makeText(this, R.string.formato_de_arquivo_de_backup_nao_suportado, Toast.LENGTH_LONG).show();
		}
		else
		{
			this.startRestoreService(f);
		}
	}

	/**
	 * The path travels as a String extra. The service stops itself without restoring unless the
	 * action is ACTION_RESTORE.
	 */
	public void startRestoreService(File f)
	{
		Intent intent = new Intent(this, GDriveRestoreService.class);
		intent.setAction(GDriveRestoreService.ACTION_RESTORE);
		intent.putExtra(GDriveRestoreService.EXTRA_FILE, f.getAbsolutePath());
		startService(intent);
	}

	/**
	 * A broadcast without EXTRA_RESULT counts as RESULT_OK. On success the login screen is started
	 * in a cleared task and System.exit ends the whole process, not only this screen.
	 */
	public final BroadcastReceiver uiUpdateReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			int ret = intent.getIntExtra(GDriveRestoreService.EXTRA_RESULT, GDriveRestoreService.RESULT_OK);
			// Both failure codes show a message and keep this screen open.
			if (ret == GDriveRestoreService.RESULT_DOWNGRADE_FAILED)
			{
				AppUtils.showMessage(GDriveRestoreActivity.this, getString(R.string.erro_ao_resturar_copia_de_seguranca_downgrade));
				return;
			}
			else if (ret == GDriveRestoreService.RESULT_FILE_FAILED)
			{
				// Fills the two placeholders of the message with the two accepted extensions.
				AppUtils.showMessage(
						GDriveRestoreActivity.this,
						String.format(getString(R.string.erro_ao_resturar_copia_de_seguranca), FileConstants.DOT_MOB2, FileConstants.DOT_ZIP));
				return;
			}
			else if (ret == GDriveRestoreService.RESULT_OK)
			{
				// The restored database is read by a new process, which starts at the login screen.
				startActivity(new Intent(GDriveRestoreActivity.this, com.lannotro.vendas.pedido.LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
				System.exit(0);
			}
		}
	};

	@Override
	public void onResume()
	{
		super.onResume();

		// The action string must match the one used for restore-result broadcasts. Broadcasts sent
		// while the screen is paused are not delivered to it.
		LocalBroadcastManager.getInstance(this).registerReceiver(this.uiUpdateReceiver, new IntentFilter("com.lannotro.vendas.UPDATE_BACKUP"));
	}

	@Override
	public void onPause()
	{
		super.onPause();

		LocalBroadcastManager.getInstance(this).unregisterReceiver(this.uiUpdateReceiver);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_gdrive_restore, menu);

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Sign-out and delete-files appear only while an account is cached.
		boolean isSignedIn = this.isSignedIn();

		MenuItem mItem;
		mItem = menu.findItem(R.id.action_sair_gdrive);
		if (mItem != null) mItem.setVisible(isSignedIn);
		mItem = menu.findItem(R.id.action_delete_files);
		if (mItem != null) mItem.setVisible(isSignedIn);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle item selection
		switch (item.getItemId())
		{
			case R.id.action_backup_log:
				// Copia de Segurança - Registro de Auditoria
				Intent it = new Intent(this, BackupRestoreLogBackupActivity.class);
				this.startActivity(it);
				return true;
			case R.id.action_delete_files:
				// The delete-files action lists the backups again; OldBackupCleanupListener gets
				// the list and RestoreHideProgressListener gets any failure.
				new AlertDialog.Builder(this)
						.setTitle(this.getString(R.string.confirmar)).setMessage(VMApp.getResString(R.string.ao_excluir_serao_mantidos_os_ultimos_30_arquivos_de_backup_por_seguranca)).setCancelable(false)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
								// the drive client is only available after sign-in has completed
								if (driveMngr == null)
								{
									dialog.dismiss();
									return;
								}
								GDriveRestoreActivity activity = GDriveRestoreActivity.this;
								progress2.setVisibility(View.VISIBLE);
								DriveClientHolder client = driveMngr;
								Task task = com.google.android.gms.tasks.Tasks.call(client.executor, new ListBackupsCall(client));
								task.addOnSuccessListener(new OldBackupCleanupListener(activity))
										.addOnFailureListener(new RestoreHideProgressListener(activity));

								dialog.dismiss();
							}
						})
						.setNegativeButton(android.R.string.cancel, null).show();
				return true;
			case R.id.action_sair_gdrive:
				if (this.isSignedIn())
				{
					new AlertDialog.Builder(this)
							.setTitle(this.getString(R.string.confirmar)).setMessage(VMApp.getResString(R.string.deseja_sair_do_google_drive)).setCancelable(false)
							.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(final DialogInterface dialog1, int which1)
								{
									// Checked again at confirm time. updateSignInViews runs
									// immediately, without waiting for signOut, and
									// SignOutCompleteListener receives the completion.
									if (isSignedIn())
									{
										googleSignInClient.signOut().addOnCompleteListener(
												GDriveRestoreActivity.this, new SignOutCompleteListener(GDriveRestoreActivity.this));
									}
									updateSignInViews();
									dialog1.dismiss();
								}
							})
							.setNegativeButton(android.R.string.cancel, null).show();
				}
				return true;
		}
		// Unknown items are also reported as handled.
		return true;
	}
}
