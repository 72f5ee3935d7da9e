/*
 * Uploads a local file's bytes into an existing Drive file, replacing its content and setting its
 * name and MIME type, as a Callable. folderId is used as the id of the file being updated, so that
 * file must already exist, as CreateAppDataFileCall provides.
 */
package app.backup.gdrive;

import com.google.api.client.http.FileContent;
import com.google.api.services.drive.Drive;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

public final class UploadFileCall implements Callable<Void> {
	public final DriveClientHolder driveHolder;
	public final String fileName;
	public final File localFile;
	public final String folderId;
	public final DownloadProgressListener progressListener;
	
	public UploadFileCall(DriveClientHolder driveHolder,
	                      String fileName,
	                      File localFile,
	                      String folderId,
	                      DownloadProgressListener progressListener
	                      ) {
		this.driveHolder = driveHolder;
		this.fileName = fileName;
		this.localFile = localFile;
		this.folderId = folderId;
		this.progressListener = progressListener;
	}
	
	@Override
	public Void call() throws IOException {
		com.google.api.services.drive.model.File metadata = new com.google.api.services.drive.model.File();
		metadata.setMimeType("application/octet-stream");
		metadata.setName(fileName);
		
		// The content MIME type matches the metadata type set just above.
		FileContent fileContent = new FileContent("application/octet-stream", localFile);
		Drive.Files files = driveHolder.driveService.files();
		// update is used instead of create because the target file already exists; the new
		// metadata and content replace what it holds.
		Drive.Files.Update request = files.update(folderId, metadata, fileContent);
		if (progressListener != null) {
			// The listener draws upload progress on the shared notification 9000.
			request.getMediaHttpUploader().setProgressListener(progressListener);
		}
		// Any HTTP or IO error propagates as an IOException and fails the calling Task.
		request.execute();
		return null;
	}
}
