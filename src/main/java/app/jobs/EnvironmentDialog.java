/*
 * Shows a single-choice list of API environments and saves the one picked. showEnvironmentDialog
 * preselects the index stored under the #tmp_ambiente preference. Tapping an entry runs listener,
 * which saves that index and the matching host from ApiClient into preferences, then notifies the
 * presenter and closes the dialog.
 */
package app.jobs;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import app.listener.ErrorListener;
import app.sms.ApiClient;
import app.util.AppUtils;

public class EnvironmentDialog {
    public final Activity activity;
    public DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            String oldHost = ApiClient.currentEnvironment;
            switch (which) {
                case 0:
                    break;
                case 1:
                    break;
                default:
                    new Exception("Erro de ambiente");
                    break;
            }
            // The index is stored as a string, which is why showEnvironmentDialog parses it back
            // with Integer.parseInt.
            AppUtils.putStringPref("#tmp_ambiente", String.valueOf(which));
            AppUtils.putStringPref("#tmp_host", ApiClient.environmentHost(which));
            // The presenter is read when the click happens, so it is the one set by the
            // constructor even though this listener field is initialized first.
            EnvironmentDialog.this.presenter.onError(null);
            dialog.dismiss();
        }
    };
    public ErrorListener presenter;

    public EnvironmentDialog(Activity activity, ErrorListener mainPresenter) {
        this.activity = activity;
        this.presenter = mainPresenter;
    }

    public void showEnvironmentDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this.activity);
        String[] items = ApiClient.environmentNames;
        int selectedItem;
        try {
            selectedItem = Integer.parseInt(AppUtils.getAppPrefWithDefault("#tmp_ambiente", "1"));
        } catch (Exception ex) {
            // Fall back to the default environment when the stored value is invalid
            selectedItem = Integer.parseInt("1");
        }
        dialog.setSingleChoiceItems(items, selectedItem, this.listener);
        dialog.setNegativeButton(android.R.string.cancel, null);
        dialog.setTitle("Ambientes");
        dialog.show();
    }
}
