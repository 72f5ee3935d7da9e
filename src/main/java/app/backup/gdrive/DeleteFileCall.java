/*
 * Deletes one Drive file by id and reports the outcome as a Boolean instead of throwing.
 */
package app.backup.gdrive;

import com.google.api.services.drive.Drive;

import java.util.concurrent.Callable;

public final class DeleteFileCall implements Callable<Boolean> {
	public final DriveClientHolder driveHolder;
	public final String fileId;
	
	public DeleteFileCall(DriveClientHolder driveHolder, String fileId) {
		this.driveHolder = driveHolder;
		this.fileId = fileId;
	}
	
	@Override
	public Boolean call() {
		try {
			Drive.Files files = driveHolder.driveService.files();
			Drive.Files.Delete request = files.delete(fileId);
			request.execute();
		} catch (Exception e) {
			return false;
		}
		return true;
	}
}
