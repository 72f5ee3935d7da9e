/*
 * Plain mutable holder filled once per publish run and passed to each publisher, so all of them
 * share one API client, one database and one set of credentials.
 */
package app.dialogs;

import app.sales.db.DatabaseHelper;
import app.sms.ApiClient;

/**
 * State shared by the publishers of one site publish run (RemoteSync's entity publishers, the
 * stock check in StockSyncTask and SyncCompletionTask). Every request URL is built from baseUrl
 * and carries uid and token as query parameters; agencySid (the site's "sidag") keys the
 * revision lists.
 */
public class SyncRequest {
    public ApiClient api;
    /**
     * Used by SyncCompletionTask; if it is left null, that task writes nothing.
     */
    public DatabaseHelper database;
    /** Receives the progress lines ("Produto", name); may be null. */
    public ProgressListener progress;
    /**
     * Strings default to empty rather than null, so URL and query building sees "" for anything
     * not set.
     */
    public String baseUrl = "";
    public String uid = "";
    public String token = "";
    public String email = "";
    public String license = "";
    /** The agency sid (sidag) the published records belong to. */
    public String agencySid = "";
    /** Key of the stock revision list: produtos_estoque_revs/<revKey>. */
    public String revKey = "";
    /** The profile (perfis row) being published. */
    public long profileId;
}
