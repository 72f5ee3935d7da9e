/*
 * After Google sign-in succeeds, builds a Drive client for the signed-in account limited to the
 * app data scope, stores it on the service and starts the backup. backupHelper is assigned before
 * DriveBackupTask runs, because that task reads it once the local backup finishes.
 */
package app.backup.gdrive;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.lannotro.backup.google.GDriveBackupService;
import com.lannotro.vendas.global.R;

import java.util.ArrayList;

/**
 * Listener de sucesso da autenticação
 */
public class SignInSuccessListener implements OnSuccessListener<GoogleSignInAccount> {
    public final GDriveBackupService service;

    public SignInSuccessListener(GDriveBackupService service) {
        this.service = service;
    }

    @Override
    public void onSuccess(GoogleSignInAccount account) {
        // Inicializa a API client após o login ser bem sucedido
	    // Use the authenticated account to sign in to the Drive service.
	    
	    ArrayList<String> scopes = new ArrayList<String>();
	    // Only the drive.appdata scope is requested, which reaches the appDataFolder used by the
	    // create, list and upload calls.
	    scopes.add("https://www.googleapis.com/auth/drive.appdata");
	    GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(service, scopes);
	    // Selecting the account ties the OAuth token to the user who just signed in.
	    credential.setSelectedAccount(account.getAccount());
	    Drive.Builder driveBuilder = new Drive.Builder(new NetHttpTransport(), new GsonFactory(), credential);
	    // The Drive client identifies requests with the app's name resource.
	    driveBuilder.setApplicationName(service.getString(R.string.app_name));
	    Drive googleDriveService = driveBuilder.build();
	    service.backupHelper = new DriveClientHolder(googleDriveService);
        
	    // The service is passed twice, as the owning service and as the task's Context.
	    DriveBackupTask backupTask = new DriveBackupTask(this.service,service);
	    backupTask.execute();
    }
}
