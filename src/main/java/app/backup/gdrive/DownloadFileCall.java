/*
 * Downloads a Drive file's content by id into a local file, optionally reporting progress, as a
 * Callable for a background executor.
 */
package app.backup.gdrive;

import com.google.api.services.drive.Drive;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

public final class DownloadFileCall implements Callable<Void> {
	public final DriveClientHolder driveHolder;

	public final String fileId;
	public final UploadProgressListener progressListener;
	public final java.io.File targetFile;
	
	public DownloadFileCall(DriveClientHolder driveHolder, String fileId, UploadProgressListener progressListener, java.io.File targetFile) {
		this.driveHolder = driveHolder;
		this.fileId = fileId;

		this.progressListener = progressListener;
		this.targetFile = targetFile;
	}
	
	@Override
	public Void call() throws IOException {
		Drive.Files files = driveHolder.driveService.files();
		Drive.Files.Get request = files.get(fileId);

		if (progressListener != null) {
			// The listener only moves the shared progress notification; it does not affect the
			// transfer.
			request.getMediaHttpDownloader().setProgressListener(progressListener);
		}
		// Opening the stream creates or truncates targetFile before the request runs, so a failed
		// download leaves it partial or empty.
		FileOutputStream outputStream = new FileOutputStream(targetFile);
		try {
			request.executeMediaAndDownloadTo(outputStream);
			return null;
		} finally {
			outputStream.close();
		}
	}
}
