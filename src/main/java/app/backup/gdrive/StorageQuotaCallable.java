package app.backup.gdrive;

import java.io.IOException;
import java.util.concurrent.Callable;

public final class StorageQuotaCallable implements Callable {
    public StorageQuotaCallable(DriveClientHolder holder) {
        this.holder = holder;
    }

    public final DriveClientHolder holder;

    @Override
    public Object call() throws IOException {
        f.e.c.b.a.a driveService = holder.driveService;
        f.e.c.b.a.a.a_2 about = driveService.new a_2();
        f.e.c.b.a.a.a_2.a_3 request = about.new a_3();
        // Only the storageQuota field is asked for.
        request.m("storageQuota");
        return (f.e.c.b.a.c.a) request.e();
    }
}
