/*
 * Syncs price tables for the session's agent in the same way as brands. The server list is diffed
 * against the locally stored sync codes. Changed rows are updated in place, new ones are matched
 * by reference or created, and dropped ones are marked inactive.
 */
package app.jobs;

import com.fasterxml.jackson.databind.JsonNode;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.sales.db.ChangeType;
import app.sales.db.PriceTable;
import app.util.AppUtils2;

import java.util.Map;

public class PriceTableSync extends SyncTask
{

	public PriceTableSync(SyncContext ctx)
	{
		typeCode = 256;
		context = ctx;
	}

	@Override
	public Map<String, SyncItem> loadLocalItems()
	{
		return context.database.getCodSincMap(context.accounts.session.getDocument(), "tabprecos", "idtabpreco_web");
	}

	@Override
	public JsonNode findRemoteNode(final SyncItem item)
	{
		return remoteNodes.get(item.key);
	}

	@Override
	public JsonNode fetchRemoteNodes() throws Exception
	{
		return fetchObjects(
				context.accounts.buildUrl("tabprecos")
						.appendPath("revs")
						.appendPath("full")
						.appendQueryParameter("idat", String.valueOf(context.accounts.session.getDocument().agentId))
						.build().toString(),
				"idtabpreco");
	}

	@Override
	public String getLabel()
	{
		return VMApp.getResourceString(R.string.tabelas_de_precos);
	}

	@Override
	public void applyRemote(final JsonNode remote, final SyncItem item)
	{
		PriceTable table = context.database
				.getPriceTable(context.accounts.session.getDocument(), "cod_sinc", item.key);
		// On an insert, the table is looked up by its sidtabpreco reference, so an existing table
		// with that reference is reused and relinked to the new sync code.
		if (item.action == ChangeType.insert)
		{
			table = context.database
					.getPriceTable(context.accounts.session.getDocument(), "referencia", AppUtils2.jsonText(remote, "sidtabpreco"));
			if (table == null)
			{
				table = new PriceTable();
				table.webId = context.accounts.session.getDocument().customerId;
			}
		}
		// Only an update whose sync code has no local table ends here.
		if (table == null)
		{
			return;
		}
		table.tableCode = AppUtils2.jsonText(remote, "sidtabpreco");
		table.description = AppUtils2.jsonText(remote, "ds_tab");
		table.kind = AppUtils2.jsonText(remote, "tipo_tab");
		table.discount = AppUtils2.jsonDouble(remote, "perc_acres_desc_prod");
		table.activeFlag = AppUtils2.jsonText(remote, "ativo");
		// flags takes the web id, agSyncId the revision and atSyncId the sync code.
		table.flags = item.remoteId;
		table.agSyncId = item.revision;
		table.atSyncId = item.key;

		context.database.savePriceTable(table);
	}

	@Override
	public void markNotSynced(final SyncItem item)
	{
		// Sets ativo to N for the row with this sync code instead of deleting it.
		context.database.updateAtivoByColumn("tabprecos", "cod_sinc", item.key, "N");
	}
}
