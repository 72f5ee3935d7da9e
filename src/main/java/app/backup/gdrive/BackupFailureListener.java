/*
 * Turns a failed Drive backup task into an error shown through GDriveBackupService.showBackupError
 * on the owner's service. When the exception message embeds a JSON body, code "403" maps to a
 * fixed resource message and any other code becomes "code, message". Otherwise the raw message is
 * shown as is, or the generic error string when there is no message.
 */
package app.backup.gdrive;

import com.google.android.gms.tasks.OnFailureListener;

import org.json.JSONObject;

import com.lannotro.backup.google.GDriveBackupService;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

public final class BackupFailureListener implements OnFailureListener {
    public BackupFailureListener(DriveBackupTask owner) {
        this.owner = owner;
    }

    public final DriveBackupTask owner;

    @Override
    public final void onFailure(Exception exception) {
        String message = exception.getMessage();
        if (message != null && !message.isEmpty()) {
            GDriveBackupService service = owner.service;
            try {
                // the API error may carry a JSON body with code and message
                if (message.indexOf("{") != -1) {
                    // Everything from the first brace on is parsed. For example, 'Upload failed
                    // {"code":500,"message":"x"}' becomes "500, x". optString also turns a numeric
                    // code into its text, so 403 matches whether it is a number or a string.
                    String json = message.substring(message.indexOf("{"));
                    JSONObject object = new JSONObject(json);
                    String code = object.optString("code", "");
                    String errorMessage = object.optString("message", "");
                    if (code.equals("403")) {
                        message = VMApp.getResourceString(R.string.o_google_drive_esta_cheio__libere_espaco_no_google_drive_e_tente_novamente_o_envio_do_backup);
                    } else {
                        message = String.format("%s, %s", code, errorMessage);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            GDriveBackupService.showBackupError(service, message);
        } else {
            // A null or empty message falls back to the generic error string.
            GDriveBackupService service = owner.service;
            GDriveBackupService.showBackupError(service, service.getString(R.string.erro));
        }
    }
}
