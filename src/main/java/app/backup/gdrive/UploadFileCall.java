package app.backup.gdrive;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

/**
 * Uploads localFile as application/octet-stream under fileName. It returns null on success, and
 * failures propagate as IOException.
 */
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
		f.e.c.b.a.c.b metadata = new f.e.c.b.a.c.b();
		metadata.m("application/octet-stream");
		metadata.n(fileName);
		
		f.e.c.a.b.e_2 fileContent = new f.e.c.a.b.e_2("application/octet-stream", localFile);
		f.e.c.b.a.a.c files = driveHolder.driveService.new c();
		f.e.c.a.a.e.c request = files.new e_2(folderId, metadata, fileContent);
		// The listener is optional. With null, no listener is attached to the request.
		if (progressListener != null) {
			request.l.k = progressListener;
		}
		request.e();
		return null;
	}
}
