package app.drawer.menu;

import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ProgressBar;

import com.lannotro.vendas.global.R;

import app.ui2.ProgressWebViewClient;
import app.ui2.VersionSaveListener;

/**
 * Drawer entry that shows the version notes in a WebView dialog with a checkbox.
 */
public class InstructionsDialogListener implements View.OnClickListener {
    public final DrawerMenu owner;
    public InstructionsDialogListener(DrawerMenu owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        android.view.View yourCustomView = android.view.LayoutInflater.from(owner.activity).inflate(R.layout.dialog_instruction, null);
        CheckBox checkBox = yourCustomView.findViewById(R.id.chknaomostrarnovamente);
        WebView ws = yourCustomView.findViewById(R.id.webView);
        ProgressBar pb = yourCustomView.findViewById(R.id.progress_bar);
        // The client is attached before loadUrl, so the progress bar tracks this load from its
        // start.
        ws.setWebViewClient(new ProgressWebViewClient(pb));

        // The string resource holds an asset file name, which is resolved under the app's assets
        // folder.
        String textHTML = owner.activity.getString(R.string.file_versao_html);
        ws.loadUrl("file:///android_asset/" + textHTML);

        AlertDialog.Builder adb = new AlertDialog.Builder(owner.activity);
        // Not cancelable, so the dialog closes only through OK. The OK handler,
        // VersionSaveListener, receives the checkbox.
        adb.setTitle("").setView(yourCustomView).setCancelable(false)
                .setPositiveButton(android.R.string.ok, new VersionSaveListener(checkBox, owner.activity));
        adb.create().show();
    }
}
