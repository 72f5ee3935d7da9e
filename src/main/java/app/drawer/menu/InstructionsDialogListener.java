/*
 * Shows a non-cancelable dialog inflated from dialog_instruction. Its WebView loads an asset file
 * named by the file_versao_html string, with a progress bar driven by ProgressWebViewClient. The
 * OK button hands the checkbox and the activity to VersionSaveListener.
 */
package app.drawer.menu;

import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ProgressBar;

import com.lannotro.vendas.global.R;

import app.ui2.ProgressWebViewClient;
import app.ui2.VersionSaveListener;

public class InstructionsDialogListener implements View.OnClickListener {
    public final DrawerMenu owner;
    public InstructionsDialogListener(DrawerMenu owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        android.view.View dialogView = android.view.LayoutInflater.from(owner.activity).inflate(R.layout.dialog_instruction, null);
        CheckBox checkBox = dialogView.findViewById(R.id.chknaomostrarnovamente);
        WebView webView = dialogView.findViewById(R.id.webView);
        ProgressBar progressBar = dialogView.findViewById(R.id.progress_bar);
        // The client is attached before loadUrl so the progress bar can follow the first page
        // load.
        webView.setWebViewClient(new ProgressWebViewClient(progressBar));

        String textHTML = owner.activity.getString(R.string.file_versao_html);
        // The string resource holds a file name relative to the app's assets folder, which is
        // appended to the android_asset URL.
        webView.loadUrl("file:///android_asset/" + textHTML);

        AlertDialog.Builder adb = new AlertDialog.Builder(owner.activity);
        // setCancelable(false) blocks back and outside taps, so closing goes through OK and its
        // VersionSaveListener.
        adb.setTitle("").setView(dialogView).setCancelable(false)
                .setPositiveButton(android.R.string.ok, new VersionSaveListener(checkBox, owner.activity));
        adb.create().show();
    }
}
