/*
 * Lists the files in the app's Drive appDataFolder, newest modification first, as a Callable.
 */
package app.backup.gdrive;

import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.FileList;

import java.io.IOException;
import java.util.concurrent.Callable;

public final class ListBackupsCall implements Callable<FileList> {
	public final DriveClientHolder driveHolder;
	
	public ListBackupsCall(DriveClientHolder driveHolder) {
		this.driveHolder = driveHolder;
	}
	
	@Override
	public FileList call() throws IOException {
		// Recuperar arquivos na pasta appDataFolder (especifica do app)
		Drive.Files files = driveHolder.driveService.files();
		Drive.Files.List request = files.list();
		request.setSpaces("appDataFolder");
		// Newest first matches BackupListAdapter, which marks row 0 as the latest backup.
		request.setOrderBy("modifiedTime desc");
		// Only id, name, trashed flag, modified time and size are requested, so other fields on
		// the returned files stay null.
		request.setFields("files(id, name, trashed, modifiedTime, size)");
		return (FileList) request.execute();
	}
}
