package app.backup.gdrive;

import java.io.IOException;
import java.util.concurrent.Callable;

public final class ListBackupsCall implements Callable<f.e.c.b.a.c.c> {
	public final DriveClientHolder driveHolder;
	
	public ListBackupsCall(DriveClientHolder driveHolder) {
		this.driveHolder = driveHolder;
	}
	
	@Override
	public f.e.c.b.a.c.c call() throws IOException {
		// Recuperar arquivos na pasta appDataFolder (especifica do app)
		f.e.c.b.a.a.c files = driveHolder.driveService.new c();
		f.e.c.b.a.a.c.d_2 request = files.new d_2();
		request.o("appDataFolder");
		// Newest first, so the most recent backup becomes row 0, which BackupListAdapter marks as
		// the last backup.
		request.n("modifiedTime desc");
		// Only these fields are returned. Trashed files are listed too, not filtered here.
		request.m("files(id, name, trashed, modifiedTime, size)");
		return (f.e.c.b.a.c.c) request.e();
	}
}
