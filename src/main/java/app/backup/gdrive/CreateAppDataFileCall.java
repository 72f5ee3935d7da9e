/*
 * Creates an empty file with the given name in the app's Drive appDataFolder and returns its Drive
 * id. It runs as a Callable on the holder's executor.
 */
package app.backup.gdrive;

import com.google.api.services.drive.Drive;

import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.Callable;

public final class CreateAppDataFileCall implements Callable<String> {
	public final DriveClientHolder driveHolder;
	public final String fileName;
	
	public CreateAppDataFileCall(DriveClientHolder driveHolder, String fileName) {
		this.driveHolder = driveHolder;
		this.fileName = fileName;
	}
	
	@Override
	public String call() throws IOException {
		com.google.api.services.drive.model.File metadata = new com.google.api.services.drive.model.File();
		metadata.setMimeType("application/octet-stream");
		metadata.setName(fileName);
		// appDataFolder is the Drive alias for app-private storage, which matches the
		// drive.appdata scope requested at sign-in.
		metadata.setParents(Collections.singletonList("appDataFolder"));
		
		Drive.Files files = driveHolder.driveService.files();
		Drive.Files.Create request = files.create(metadata);
		com.google.api.services.drive.model.File googleFile = (com.google.api.services.drive.model.File) request.execute();
		// A null response is turned into an IOException, so the Task chain fails instead of
		// passing a null id on to the upload step.
		if (googleFile == null) {
			throw new IOException("Null result when requesting file creation.");
		}
		return googleFile.getId();
	}
}
