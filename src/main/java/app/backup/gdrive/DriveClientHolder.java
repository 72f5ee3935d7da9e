/*
 * Pairs a Drive client with its own single-thread executor, so Drive calls submitted through that
 * executor run one at a time, in submission order.
 */
package app.backup.gdrive;

import com.google.api.services.drive.Drive;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class DriveClientHolder {
    public final Drive driveService;
    public final Executor executor = Executors.newSingleThreadExecutor();

    public DriveClientHolder(Drive driveService) {
        this.driveService = driveService;
    }
}
