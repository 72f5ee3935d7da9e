package app.backup.gdrive;

import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.Callable;

/**
 * Creates a Drive file in appDataFolder and returns a string read from the created file, for the
 * next step of the chain.
 */
public final class CreateAppDataFileCall implements Callable<String> {
	public final DriveClientHolder driveHolder;
	public final String fileName;
	
	public CreateAppDataFileCall(DriveClientHolder driveHolder, String fileName) {
		this.driveHolder = driveHolder;
		this.fileName = fileName;
	}
	
	@Override
	public String call() throws IOException {
		f.e.c.b.a.c.b metadata = new f.e.c.b.a.c.b();
		metadata.m("application/octet-stream");
		metadata.n(fileName);
		metadata.o(Collections.singletonList("appDataFolder"));
		
		f.e.c.b.a.a.c files = driveHolder.driveService.new c();
		f.e.c.a.a.e.c request = files.new a_2(metadata);
		f.e.c.b.a.c.b googleFile = (f.e.c.b.a.c.b) request.e();
		// A null response becomes an IOException, so the task chain fails instead of passing null
		// on.
		if (googleFile == null) {
			throw new IOException("Null result when requesting file creation.");
		}
		return googleFile.h();
	}
}
