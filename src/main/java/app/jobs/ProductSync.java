/*
 * Syncs products for the session's agent, fetching the server list page by page. For each new or
 * changed product it copies the server fields onto the local record, resolves the brand to a local
 * brand id, and saves the record inside one transaction. A per-task cache maps web brand ids to
 * local brands, so each brand that is found is queried only once. Progress is reported per product
 * through notifyStatus.
 */
package app.jobs;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.sales.db.Brand;
import app.sales.db.ChangeType;
import app.sales.db.Product;
import app.util.AppUtils2;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ProductSync extends SyncTask
{
	/**
	 * Keyed by web brand id. Only brands that were found are stored, so a missing brand is queried
	 * again for every product that names it.
	 */
	public Map<Integer, Brand> brandCache;

	public ProductSync(SyncContext ctx)
	{
		brandCache = new HashMap<>();
		typeCode = 128;
		context = ctx;
	}

	@Override
	public Map<String, SyncItem> loadLocalItems()
	{
		return context.database.getCodSincMap(context.accounts.session.getDocument(), "produtos", "idmaterial");
	}

	@Override
	public JsonNode findRemoteNode(final SyncItem item)
	{
		return remoteNodes.get(item.key);
	}

	@Override
	public JsonNode fetchRemoteNodes() throws Exception
	{
		final ArrayNode list = new ObjectMapper().createArrayNode();
		JsonNode object;
		int count = 1;
		// count starts at 1 so the first page is always fetched, then takes the page total from
		// each response. If page 1 reports 3 pages, pages 1, 2 and 3 are read; a total of 0 stops
		// after page 1.
		for (int page = 1; page <= count; page++)
		{
			Uri.Builder builder = context.accounts
					.buildUrl("produtos")
					.appendPath("revs")
					.appendPath("pages")
					.appendQueryParameter("idat", String.valueOf(context.accounts.session.getDocument().agentId))
					.appendQueryParameter("pagno", String.valueOf(page));
			object = downloadJson(builder.build().toString());
			count = object.get("pagination").get("pages").asInt();
			// buildSyncList also files each full node in remoteNodes, so the map holds the
			// products from every page when applyRemote runs.
			list.addAll(buildSyncList(object, "idmaterial"));
		}
		return list;
	}

	@Override
	public String getLabel()
	{
		return VMApp.getResourceString(R.string.produtos);
	}

	@Override
	public void applyRemote(final JsonNode remote, final SyncItem item)
	{
		Product product = context.database.findProdutoByField(context.accounts.session.getDocument().customerId, "cod_sinc", item.key);
		// An insert is matched by its sidmaterial reference, so an existing product with that
		// reference is reused rather than duplicated.
		if (item.action == ChangeType.insert)
		{
			product = context.database
					.findProdutoByField(context.accounts.session.getDocument().customerId, "referencia", AppUtils2.jsonText(remote, "sidmaterial"));
			if (product == null)
			{
				product = new Product();
				product.localCode = context.accounts.session.getDocument().customerId;
			}
		}
		if (product == null)
		{
			return;
		}

		String.format(Locale.US, "%s|%s|%s", product.webId, product.reference, product.description);

		product.reference = AppUtils2.jsonText(remote, "sidmaterial");
		product.description = AppUtils2.jsonText(remote, "ds_mat");
		product.supplierReference = AppUtils2.jsonText(remote, "referencia_forn");
		// asDouble(0) falls back to 0 when the value cannot be read as a number.
		product.salePrice = remote.get("preco_venda").asDouble(0);
		product.unitId = AppUtils2.jsonText(remote, "idum");
		product.technicalData = AppUtils2.jsonText(remote, "dados_tec");
		product.realStock = remote.get("estoque_real").asDouble(0);
		product.cost = remote.get("vlr_custo").asDouble(0);
		product.margin = remote.get("perc_lucro").asDouble(0);
		product.barcode = AppUtils2.jsonText(remote, "cod_barras");
		product.commissionPercent = remote.get("perc_comissao").asDouble(0);
		product.type = AppUtils2.jsonText(remote, "tipo");
		product.minStock = remote.get("estoque_min").asDouble(0);
		product.maxStock = remote.get("estoque_max").asDouble(0);
		product.volume = remote.get("qtde_unid").asDouble(0);
		product.height = remote.get("preco_unid").asDouble(0);
		product.depth = remote.get("peso_liq").asDouble(0);
		product.netWeight = remote.get("peso_bruto").asDouble(0);
		product.active = AppUtils2.jsonText(remote, "ativo");
		product.webId = item.remoteId;
		product.webRevision = item.revision;
		product.syncCode = item.key;

		int idmarca = AppUtils2.jsonInt(remote, "idmarca");
		// A zero or negative idmarca means no brand, and brandId becomes 0. Likewise, idmarca 7
		// with no marcas row for this user and web id 7 leaves brandId at 0.
		if (idmarca > 0)
		{
			if (!brandCache.containsKey(idmarca))
			{
				// look up the local brand by its web id for the current user
				Cursor cursor = context.database.getReadableDatabase()
						.query("marcas", new String[]{"idmarca"}, "idusuario=? and idmarca_web=?",
								new String[]{String.valueOf(context.accounts.session.getDocument().customerId), String.valueOf(idmarca)},
								null, null, null, null);
				Brand marca = null;
				if (cursor != null)
				{
					if (cursor.moveToFirst())
					{
						marca = context.database.getMarca(cursor.getInt(cursor.getColumnIndex("idmarca")));
					}
					cursor.close();
				}
				if (marca != null)
				{
					brandCache.put(idmarca, marca);
				}
			}
			Brand cached = brandCache.get(idmarca);
			product.brandId = cached != null ? cached.id : 0;
		} else
		{
			product.brandId = 0;
		}

		// Both writes share one transaction; if either throws, setTransactionSuccessful is skipped
		// and endTransaction rolls both back.
		SQLiteDatabase db = context.database.getWritableDatabase();
		try
		{
			db.beginTransaction();
			context.database.saveProduto(product, true);
			context.database.updateProduct(db, product);
			db.setTransactionSuccessful();
		} finally
		{
			db.endTransaction();
		}

		notifyStatus("Produto", product.description.toUpperCase());
	}

	@Override
	public void markNotSynced(final SyncItem item)
	{
		// Marks the product inactive with N instead of deleting it.
		context.database.updateAtivoByColumn("produtos", "cod_sinc", item.key, "N");
	}
}
