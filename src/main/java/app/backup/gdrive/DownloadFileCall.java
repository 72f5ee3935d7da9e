package app.backup.gdrive;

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
		f.e.c.b.a.a.c files = driveHolder.driveService.new c();
		f.e.c.b.a.a.c.c_2 request = files.new c_2(fileId);

		if (progressListener != null) {
			request.m.b = progressListener;
		}
		// The file is opened before any request and always closed in finally. After a failure it
		// keeps whatever bytes were already written.
		FileOutputStream outputStream = new FileOutputStream(targetFile);
		try {
			f.e.c.a.a.d.a downloader = request.m;
			if (downloader != null) {
				f.e.c.a.b.g_2 url = request.d();
				f.e.c.a.b.l_2 headers = request.j;
				f.e.b.b.j.b.p(downloader.d == f.e.c.a.a.d.a.a_2.NOT_STARTED);
				url.put("alt", "media");
				// Baixa o arquivo em blocos de 32 MB, usando o Content-Range da resposta
				while (true) {
					// Each pass asks for bytes e through e+33554431, for example 0 to 33554431 on
					// the first pass.
					String contentRange = downloader.a(downloader.e + 33554432 - 1L, url, headers, outputStream).h.c.f();
					long nextByte;
					if (contentRange == null) {
						nextByte = 0L;
					} else {
						// For "bytes 0-33554431/50000000" the next byte is 33554432. The total,
						// read only while still 0, is 50000000.
						nextByte = Long.parseLong(contentRange.substring(contentRange.indexOf('-') + 1, contentRange.indexOf('/'))) + 1L;
					}
					if (contentRange != null && downloader.c == 0L) {
						downloader.c = Long.parseLong(contentRange.substring(contentRange.indexOf('/') + 1));
					}
					long contentLength = downloader.c;
					// With no range, nextByte is 0, so an unknown total of 0 ends the loop at
					// once.
					if (contentLength <= nextByte) {
						downloader.e = contentLength;
						downloader.c(f.e.c.a.a.d.a.a_2.MEDIA_COMPLETE);
						return null;
					}
					downloader.e = nextByte;
					downloader.c(f.e.c.a.a.d.a.a_2.MEDIA_IN_PROGRESS);
				}
			}
			// Without a chunked downloader the whole body is copied in a single pass.
			f.e.c.a.d.l_2.a(request.n().b(), outputStream, true);
			return null;
		} finally {
			outputStream.close();
		}
	}
}
