package app.backup.gdrive;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class DriveClientHolder {
    public final f.e.c.b.a.a driveService;
    /**
     * One thread per holder, so its Drive calls run one at a time in submission order.
     */
    public final Executor executor = Executors.newSingleThreadExecutor();

    public DriveClientHolder(f.e.c.b.a.a driveService) {
        this.driveService = driveService;
    }
}
