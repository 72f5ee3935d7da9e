/*
 * Callable that asks Drive's about endpoint for the account's storage quota and returns the About
 * object, which StorageQuotaListener then reads for usage and limit.
 */
package app.backup.gdrive;

import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.About;

import java.io.IOException;
import java.util.concurrent.Callable;

public final class StorageQuotaCallable implements Callable {
    public StorageQuotaCallable(DriveClientHolder holder) {
        this.holder = holder;
    }

    public final DriveClientHolder holder;

    @Override
    public Object call() throws IOException {
        Drive driveService = holder.driveService;
        Drive.Abouts about = driveService.about();
        Drive.Abouts.Get request = about.get();
        // Drive's about.get requires a fields mask, and restricting it to storageQuota keeps the
        // response to what is needed.
        request.setFields("storageQuota");
        return (About) request.execute();
    }
}
