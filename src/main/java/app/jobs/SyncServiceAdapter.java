/*
 * Wraps the sync service so SyncManager can receive it as a SyncServiceCallback. It only holds the
 * reference.
 */
package app.jobs;

import com.lannotro.vendas.sync.SiteSyncLocalService;

public class SyncServiceAdapter implements SyncServiceCallback {

    public final SiteSyncLocalService service;

    public SyncServiceAdapter(SiteSyncLocalService service) {
        this.service = service;
    }

}
