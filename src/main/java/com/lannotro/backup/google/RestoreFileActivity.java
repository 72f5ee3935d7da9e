/*
 * Restores the app's data from a backup, either from the Uri this activity was launched with or
 * from a local file. In onCreate, the restore button opens a confirmation dialog whose checkbox
 * must be ticked, and submitting hands the launch Uri to RestoreUriListener. showRestoreDialog is
 * a separate entry point for a File. It can first check read-storage permission, then offers an
 * include-images choice and runs RestoreFileTask, but only for names ending in
 * FileConstants.DOT_MOB2 or DOT_ZIP.
 */
package com.lannotro.backup.google;

import android.Manifest;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import app.common.CommonUtils;
import com.lannotro.vendas.global.R;

import app.backup.gdrive.RestoreFileTask;
import app.backup.gdrive.RestoreUriListener;
import app.listener.BooleanCallback;
import app.util.FileConstants;
import app.util.AppUtils2;
import app.dialogs.ConfirmCheckDialog;
import app.dialogs.Refreshable;

import java.io.File;

/** Activity that restores the app's data from a backup. */
public class RestoreFileActivity extends AppCompatActivity {
	public static final int noFlags = 0;

	public String[] requiredPermissions = new String[] { Manifest.permission.READ_EXTERNAL_STORAGE };

	public File backupFile = null;

	public void showRestoreDialog(File file, boolean checkPermissions) {
		RestoreFileActivity activity = this;

		if (checkPermissions) {
			if (!CommonUtils.hasPermissions(activity, requiredPermissions)) {
				AppUtils2.requestPermissionsWithRationale(activity, requiredPermissions, new Refreshable() {
					public void refresh() {
						// Request code 200 identifies this request when the permission result
						// comes back to the activity.
						ActivityCompat.requestPermissions(activity, requiredPermissions, 200);
					}
				});
			}
			// The grant arrives later through the permission result callback, so while permission
			// is still missing this call shows no dialog and must be repeated after the grant.
			if (!CommonUtils.hasPermissions(activity, requiredPermissions)) {
				return;
			}
		}

		ConfirmCheckDialog policyDialog = new ConfirmCheckDialog(activity);
		policyDialog.messageView.setText(getString(R.string.atencao_ao_restaurar_serao_substitidos_os_dados));
		policyDialog.checkBox.setText(getString(R.string.incluir_imagens));
		// The checkbox starts ticked and is not required, so the user can submit either way; its
		// state becomes the include-images flag passed to RestoreFileTask.
		policyDialog.setChecked(Boolean.TRUE);
		policyDialog.submitButton.setText(getString(android.R.string.ok));
		policyDialog.setShowCancelButton(Boolean.TRUE);
		policyDialog.setRequireCheck(Boolean.FALSE);
		policyDialog.submitCallback = new BooleanCallback() {
			public void onResult(Boolean incluirImagens) {
				// A null file makes submitting a no-op.
				if (file != null) {
					File restoreFile = file;
					String fileName = restoreFile.getName();
					// The name is lowercased first, so for example "BACKUP.ZIP" matches the same
					// as "backup.zip".
					if (fileName.toLowerCase().endsWith(FileConstants.DOT_MOB2) ||
						fileName.toLowerCase().endsWith(FileConstants.DOT_ZIP)) {
						RestoreFileTask task = new RestoreFileTask(activity, activity, incluirImagens, activity);
						task.execute(restoreFile);
					} else {
						Toast.makeText(activity, R.string.formato_de_arquivo_de_backup_nao_suportado, Toast.LENGTH_LONG).show();
					}
				}
			}
		};
		policyDialog.setHighlightCheck(Boolean.FALSE);
		policyDialog.dialog.show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.restore_file_activity);

		// Read once here and captured by the click handler; it may be null if the intent carries
		// no data, and it is passed on unchanged.
		Uri data = getIntent().getData();

		Button btnRestore = (Button)findViewById(R.id.btnRestore);
		btnRestore.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				RestoreFileActivity activity = RestoreFileActivity.this;
				ConfirmCheckDialog policyDialog = new ConfirmCheckDialog(activity);
				policyDialog.messageView.setText(activity.getString(R.string.serao_substituidos_todos_os_dados_do_app));
				policyDialog.checkBox.setText(activity.getString(R.string.sim_entendi));
				policyDialog.setChecked(Boolean.FALSE);
				policyDialog.submitButton.setText(activity.getString(R.string.continuar));
				// Unlike the file dialog, this one requires the checkbox to be ticked before the
				// user can continue.
				policyDialog.setHighlightCheck(Boolean.TRUE);
				policyDialog.setRequireCheck(Boolean.TRUE);
				policyDialog.submitCallback = new RestoreUriListener(activity, data);
				policyDialog.dialog.show();
			}
		});
	}
}
