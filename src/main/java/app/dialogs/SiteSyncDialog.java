/*
 * Builds a title-less publishing dialog that outside touches cannot cancel, wiring OK first to
 * start a PublishTask and Cancel to dismiss. When AppConfig has both a phone and a document, OK is
 * relabelled to publish and its listener is replaced by a CacheClearListener; otherwise a message
 * asks to enable online integration and the PublishTask listener stays. The progress bar, done
 * icon and log button start invisible. The dialog is not shown here.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.PowerManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lannotro.vendas.global.R;

import java.util.List;

import app.sales.db.AppConfig;
import app.util.AppUtils;

public class SiteSyncDialog {

	public final Dialog dialog;
	public TextView line1, line2, line3;
	public ProgressBar progressBar;
	public ImageView okIcon;
	public ImageView infoIcon;
	public PowerManager.WakeLock wakeLock;
	public final Button okButton;
	public final Button cancelButton;
	public int counter;
	public final Activity activity;
	public AppConfig siteInfo;
	public List<String> logLines;

	public SiteSyncDialog(Activity _activity) {

		activity = _activity;
		dialog = new Dialog(activity);
		// The window feature must be requested before setContentView adds content, as Android
		// requires.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.app_site_sync_dialog);

		okButton = (Button) dialog.findViewById(R.id.ok);

		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				try {

					// Any exception while starting the task is caught and ignored.
					PublishTask publishTask = new PublishTask(SiteSyncDialog.this);
					publishTask.execute();
					System.gc();

				} catch (Exception e) {

				}
			}
		});

		cancelButton = (Button) dialog.findViewById(R.id.cancel);

		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				dialog.dismiss();
			}
		});

		line1 = (TextView) dialog.findViewById(R.id.lblLinha1);
		line2 = (TextView) dialog.findViewById(R.id.lblLinha2);

		// line3 is looked up only in this mode and otherwise stays null.
		if (AppUtils.getDownloadMode() == AppUtils.DownloadMode.desativado) {
			line3 = (TextView) dialog.findViewById(R.id.lblLinha3);
			line3.setText(R.string.envio_de_midia_desativado);
			line3.setVisibility(View.VISIBLE);
		}

		progressBar = (ProgressBar) dialog.findViewById(R.id.prg_atualiz);
		okIcon = (ImageView) dialog.findViewById(R.id.img_ok_atualiz);
		infoIcon = (ImageView) dialog.findViewById(R.id.img_info_atual);
		Button showLogButton = (Button) dialog.findViewById(R.id.btn_log);

		// INVISIBLE keeps their layout space, so the layout does not shift when they are shown.
		okIcon.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.INVISIBLE);
		showLogButton.setVisibility(View.INVISIBLE);

		siteInfo = AppConfig.current();

		if (siteInfo.phone.isEmpty() || siteInfo.document.isEmpty()) {

			AppUtils.showMessage(activity, "Para utilizar esta opção é necessário ativar a integração online.");

		} else {

			okButton.setText(R.string.publicar);
			line1.setText(R.string.clique_em_publicar);
			line2.setText("");
			okButton.setOnClickListener(new CacheClearListener(this));
		}
	}
}
