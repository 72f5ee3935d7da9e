package app.backup.gdrive;

import java.util.concurrent.Callable;

public final class DeleteFileCall implements Callable<Boolean> {
	public final DriveClientHolder driveHolder;
	public final String fileId;
	
	public DeleteFileCall(DriveClientHolder driveHolder, String fileId) {
		this.driveHolder = driveHolder;
		this.fileId = fileId;
	}
	
	/**
	 * Never throws. Any failure, whether a missing file or a network error, becomes false, so
	 * callers cannot tell them apart.
	 */
	@Override
	public Boolean call() {
		try {
			f.e.c.b.a.a.c files = driveHolder.driveService.new c();
			f.e.c.a.a.e.c request = files.new b(fileId);
			request.e();
		} catch (Exception e) {
			return false;
		}
		return true;
	}
}
