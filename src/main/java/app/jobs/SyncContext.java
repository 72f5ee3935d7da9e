/*
 * Shared state handed to every sync task: accounts, database, API client, optional progress host
 * and queue. It starts not running, with no pending messages.
 */
package app.jobs;

import app.sales.db.DatabaseHelper;
import app.sms.ApiClient;

import java.util.ArrayList;
import java.util.List;

public class SyncContext
{
	public SyncManager accounts;
	public DatabaseHelper database;
	public ApiClient api;
	public ItemSyncListener host;
	public SyncServiceCallback downloader;
	public List<String> pendingMessages;
	public JobQueue syncWorker;
	public boolean running;

	public SyncContext()
	{
		running = false;
		pendingMessages = new ArrayList<>();
	}
}
