package app.backup.gdrive;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.lannotro.backup.google.GDriveBackupService;
import com.lannotro.vendas.global.R;

import java.util.ArrayList;

/**
 * Listener de sucesso da autenticação
 */
public class SignInSuccessListener implements f.e.b.b.n.f_2<GoogleSignInAccount> {
    public final GDriveBackupService service;

    public SignInSuccessListener(GDriveBackupService service) {
        this.service = service;
    }

    @Override
    public void a(GoogleSignInAccount account) {
        // Inicializa a API client após o login ser bem sucedido
	    // Use the authenticated account to sign in to the Drive service.
	    GDriveBackupService service = this.service;
	    
	    ArrayList<String> scopes = new ArrayList<String>();
	    // drive.appdata limits access to the app's own appDataFolder, the folder the list and
	    // create calls use.
	    scopes.add("https://www.googleapis.com/auth/drive.appdata");
	    f.e.c.a.a.b.a.a.a.a credential = f.e.c.a.a.b.a.a.a.a.d(service, scopes);
	    credential.c(account.e());
	    f.e.c.b.a.a.b driveBuilder = new f.e.c.b.a.a.b(f.e.b.b.j.b.g1(), new f.e.c.a.c.j.a(), credential);
	    driveBuilder.g = service.getString(R.string.app_name);
	    f.e.c.b.a.a googleDriveService = new f.e.c.b.a.a(driveBuilder);
	    // Must be set before the task starts, because DriveBackupTask's onPostExecute reads
	    // service.backupHelper.
	    service.backupHelper = new DriveClientHolder(googleDriveService);
        
	    DriveBackupTask backupTask = new DriveBackupTask(this.service,service);
	    backupTask.execute();
    }
}
