/*
 * Keeps the local brand table in step with the server for the session's document. SyncTask.runSync
 * compares the remote brand list with the sync codes stored locally, then calls applyRemote for
 * inserts and updates and markNotSynced for codes the server no longer returns.
 */
package app.jobs;

import com.fasterxml.jackson.databind.JsonNode;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.sales.db.Brand;
import app.sales.db.ChangeType;
import app.util.AppUtils2;

import java.util.Map;

public class BrandSync extends SyncTask
{
	public BrandSync(SyncContext ctx)
	{
		typeCode = 16;
		context = ctx;
	}

	@Override
	public Map<String, SyncItem> loadLocalItems()
	{
		// The map is keyed by sync code; runSync reads each entry's revision to choose between an
		// update and no action.
		return context.database.getCodSincMap(context.accounts.session.getDocument(), "marcas", "idmarca_web");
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
				context.accounts.buildUrl("marcas")
						.appendPath("revs")
						.appendPath("full")
						.appendQueryParameter("idat", String.valueOf(context.accounts.session.getDocument().agentId))
						.build().toString(),
				"idmarca");
	}

	@Override
	public String getLabel()
	{
		return VMApp.getResourceString(R.string.marcas);
	}

	@Override
	public void applyRemote(final JsonNode remote, final SyncItem item)
	{
		Brand brand = context.database
				.findBrand(context.accounts.session.getDocument(), "cod_sinc", item.key);
		// For an insert, the lookup by sync code is replaced by a lookup by reference, so a brand
		// already stored with the same sidmarca is reused and takes the new sync code instead of
		// being duplicated.
		if (item.action == ChangeType.insert)
		{
			brand = context.database
					.findBrand(context.accounts.session.getDocument(), "referencia", remote.get("sidmarca").asText());
			if (brand == null)
			{
				brand = new Brand();
				brand.userId = context.accounts.session.getDocument().customerId;
				brand.profileId = context.accounts.session.getCustomer().localId;
			}
		}
		// Only an update whose sync code has no local row ends here, and nothing is saved.
		if (brand == null)
		{
			return;
		}
		brand.reference = remote.get("sidmarca").asText();
		brand.name = AppUtils2.jsonText(remote, "ds_marca");
		brand.active = AppUtils2.jsonText(remote, "ativo");
		brand.webId = item.remoteId;
		brand.revision = item.revision;
		brand.syncCode = item.key;
		context.database.saveBrand(brand);
	}

	@Override
	public void markNotSynced(final SyncItem item)
	{
		context.database.updateAtivoByColumn("marcas", "cod_sinc", item.key, "N");
	}
}
