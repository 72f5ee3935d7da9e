/*
 * Base class for the per-table sync tasks. runSync fetches the remote revision list, loads the
 * local sync records, and classifies each sync code as insert, update, unchanged or delete.
 * Subclasses apply inserts and updates from the full remote nodes, which buildSyncList caches in
 * remoteNodes while it builds the list. They handle deletes through markNotSynced. downloadJson
 * and notifyStatus give subclasses downloading and progress reporting through the shared
 * SyncContext.
 */
package app.jobs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.lannotro.vendas.VMApp;

import app.sales.db.ChangeType;
import app.sms.ApiClient;
import app.util.FileConstants;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;

public abstract class SyncTask
{
	// every sync type bit combined
	public static int allFlags =
			1 |
					2 |
					4 |
					8 |
					0x10 |
					0x20 |
					0x40 |
					0x80 |
					0x100 |
					0x200 |
					0x400 |
					0x800;
	public SyncContext context;
	/**
	 * Full remote nodes keyed by sync code, filled by buildSyncList and read by findRemoteNode.
	 * Entries build up across calls, so paged fetches add to the map.
	 */
	public Map<String, JsonNode> remoteNodes;
	/**
	 * Each subclass sets this to one bit of allFlags.
	 */
	public int typeCode;

	public SyncTask()
	{
		remoteNodes = new HashMap<>();
	}

	public abstract Map<String, SyncItem> loadLocalItems();

	public abstract JsonNode findRemoteNode(final SyncItem item) throws Exception;

	public abstract JsonNode fetchRemoteNodes() throws Exception;

	public abstract String getLabel();

	public abstract void applyRemote(final JsonNode remote, final SyncItem item) throws Exception;

	public abstract void markNotSynced(final SyncItem item);

	/**
	 * Checks the success flag, then reduces each element of the object array to cod_sinc, idweb
	 * (read from idwebField as an int) and _rev, the three fields runSync reads.
	 */
	public ArrayNode buildSyncList(final JsonNode object, final String idwebField) throws Exception
	{
		if (object == null)
		{
			throw new Exception("Não foi possivel verificar os dados.");
		}
		if (!object.get(ApiClient.KEY_SUCCESS).asBoolean())
		{
			throw new Exception(
					new StringBuilder("Não foi possivel verificar informações do objeto.\n\n").append(object.get(ApiClient.KEY_MESSAGE).asText())
							.toString());
		}
		ObjectMapper mapper = new ObjectMapper();
		ArrayNode list = mapper.createArrayNode();
		ObjectNode refNode;
		for (JsonNode node : object.get("object"))
		{
			refNode = mapper.createObjectNode();
			refNode.put("cod_sinc", node.get("cod_sinc").asText());
			refNode.put("idweb", node.get(idwebField).asInt());
			refNode.put("_rev", node.get("_rev").asText());
			list.add(refNode);
			remoteNodes.put(refNode.get("cod_sinc").asText(), node);
		}
		return list;
	}

	public JsonNode fetchObjects(String url, String idwebField) throws Exception
	{
		return buildSyncList(downloadJson(url), idwebField);
	}

	public void runSync() throws Exception
	{
		notifyStatus(getLabel());
		JsonNode remoteList = fetchRemoteNodes();
		SyncItem syncItem;
		HashMap<String, SyncItem> syncItems = new HashMap<>();
		Map<String, SyncItem> localItems = loadLocalItems();
		for (int i = 0; i < remoteList.size(); i++)
		{
			JsonNode item = remoteList.get(i);
			// Remote entries with an empty sync code are skipped, and a repeated code keeps only
			// its last entry.
			syncItem = new SyncItem(item.get("cod_sinc").asText(), item.get("idweb").asInt(), item.get("_rev").asText());
			if (!syncItem.key.equals(""))
			{
				if (!localItems.containsKey(syncItem.key))
				{
					syncItem.action = ChangeType.insert;
					syncItems.put(syncItem.key, syncItem);
				} else if (!localItems.get(syncItem.key).revision.equals(syncItem.revision))
				{
					syncItem.action = ChangeType.update;
					syncItems.put(syncItem.key, syncItem);
				} else
				{
					syncItem.action = ChangeType.nenhum;
					syncItems.put(syncItem.key, syncItem);
				}
			}
		}
		// Local codes missing from the remote list become deletes, carrying the local web id and
		// revision.
		for (Map.Entry<String, SyncItem> entry : localItems.entrySet())
		{
			String key = entry.getKey();
			if (!syncItems.containsKey(key))
			{
				SyncItem delItem = new SyncItem(key, entry.getValue().remoteId, entry.getValue().revision);
				delItem.action = ChangeType.delete;
				syncItems.put(delItem.key, delItem);
			}
		}
		// HashMap order, not server order, drives processing. Unchanged items are skipped, and
		// deletes never reach findRemoteNode.
		for (Map.Entry<String, SyncItem> entry : syncItems.entrySet())
		{
			if (entry.getValue().action == ChangeType.nenhum)
			{
				continue;
			}
			if (entry.getValue().action == ChangeType.delete)
			{
				markNotSynced(entry.getValue());
				continue;
			}
			JsonNode rmtItem = findRemoteNode(entry.getValue());
			applyRemote(rmtItem, entry.getValue());
		}
	}

	public JsonNode downloadJson(String url) throws Exception
	{
		// The response is written to a temp file in the app cache directory before Jackson parses
		// it.
		File temp = File.createTempFile(FileConstants.TMP, "", VMApp.instance.getApplicationContext().getCacheDir());
		context.api.download(url, temp);

		FileInputStream in = new FileInputStream(temp);
		JsonNode object = new ObjectMapper().readTree(in);

		if (object == null)
		{
			throw new Exception("Não foi possivel verificar os dados.");
		}
		if (!object.get(ApiClient.KEY_SUCCESS).asBoolean())
		{
			throw new Exception("Não foi possivel verificar informações do objeto.");
		}
		return object;
	}

	public void notifyStatus(String... labels)
	{
		if (context.host == null)
		{
			return;
		}
		// When set, host must be a SyncTaskListener, or the cast throws ClassCastException.
		SyncDialog.SyncJob.publishUpdate(((SyncTaskListener) context.host).task, labels);
	}

	public static class SyncRef
	{
		public int code;
		public String label;

		public SyncRef(int code, String label)
		{
			this.code = code;
			this.label = label;
		}
	}
}
