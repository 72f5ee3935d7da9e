/*
 * Continuation that chains an upload onto a task yielding the target Drive file id. It checks the
 * id, then returns an UploadFileCall task on the holder's executor, so the whole chain completes
 * only when the upload does.
 */
package app.backup.gdrive;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.IOException;

public final class FileUploadContinuation implements Continuation<String, Task<Void>> {
    public FileUploadContinuation(
            DriveClientHolder holder,
            File file,
            String fileName,
            DownloadProgressListener callback
    ) {
        this.holder = holder;
        this.file = file;
        this.fileName = fileName;
        this.callback = callback;
    }

    public final DriveClientHolder holder;
    public final File file;
    public final String fileName;
    public final DownloadProgressListener callback;

    @Override
    public final Task<Void> then(Task<String> task) throws IOException {
        // getResult rethrows the earlier task's failure, so a failed id lookup fails the chain
        // before any upload starts.
        String fileId = task.getResult();
        if (fileId == null) {
            // A null id becomes an IOException, which fails the returned task instead of starting
            // an upload with no target.
            throw new IOException("Null file id when requesting file upload.");
        }
        return Tasks.call(holder.executor, new UploadFileCall(holder, fileName, file, fileId, callback));
    }
}
