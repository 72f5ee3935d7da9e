/*
 * Builds the publish dialog and exposes its views as public fields, so that PublishTask can update
 * them from its UI-thread callbacks. When the document's processStatus is 1, a PublishTask starts
 * at once to check on the running import, and OK keeps its DialogSaveListener. In any other state,
 * OK gets a DialogSendListener instead. executePublish starts a new PublishTask for a given
 * dialog.
 */
package app.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lannotro.vendas.global.R;

import app.util.DocumentRepository;

public class PublishDialog {
    public DocumentRepository session;
    public final AlertDialog dialog;

    public final Button okButton;
    public final Button cancelButton;
    public TextView line1;
    public TextView line2;
    public ProgressBar progressBar;
    public ImageView okIcon;
    public ImageView infoIcon;
    public final Activity activity;


    public PublishDialog(Activity activity, DocumentRepository session) {
        this.activity = activity;
        this.session = session;
        // Because the dialog is not cancelable, back or an outside tap does not close it; only the
        // button listeners do.
        this.dialog = new AlertDialog.Builder(activity).setCancelable(false).setTitle(activity.getString(R.string.publicar)).create();
        View dialogView = activity.getLayoutInflater().inflate(R.layout.app_site_publicar_dialog, (ViewGroup) null);
        this.dialog.setView(dialogView);
        okButton = dialogView.findViewById(R.id.ok);
        okButton.setOnClickListener(new DialogSaveListener(this));
        cancelButton = dialogView.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new DialogDismissListener(this));
        line1 = dialogView.findViewById(R.id.lblLinha1);
        line2 = dialogView.findViewById(R.id.lblLinha2);
        progressBar = dialogView.findViewById(R.id.prg_atualiz);
        okIcon = dialogView.findViewById(R.id.img_ok_atualiz);
        infoIcon = dialogView.findViewById(R.id.img_info_atual);
        Button logButton = dialogView.findViewById(R.id.btn_log);
        // The icons, progress bar and log button start hidden; PublishTask.onPreExecute shows the
        // progress bar while it runs.
        okIcon.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        logButton.setVisibility(View.INVISIBLE);
        // an import already running is checked right away
        if (session.getDocument().processStatus == 1) {
            okButton.setText("Verificar");
            line1.setText("A importação dos dados está em andammento.");
            line2.setText("");
            try {
                new PublishTask(this).execute(new String[]{});
                System.gc();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            okButton.setText(R.string.publicar);
            line1.setText(R.string.clique_em_publicar);
            line2.setText("");
            // This replaces the DialogSaveListener set above, so in this state the OK button uses
            // the send listener.
            okButton.setOnClickListener(new DialogSendListener(this));
        }
    }

    /**
     * Each call builds a fresh PublishTask, because an AsyncTask instance can be executed only
     * once.
     */
    public static void executePublish(PublishDialog dialog) {
        try {
            new PublishTask(dialog).execute(new String[]{});
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
