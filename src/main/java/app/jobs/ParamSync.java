/*
 * Syncs the current profile's site parameters. runSync diffs the server list against the stored
 * sync records. applyRemote either builds a new setting or loads the stored row by web id and
 * profile, overlays the server values and writes the row back with direct SQLite calls. Unlike the
 * other sync tasks, a parameter the server drops is deleted, not deactivated.
 */
package app.jobs;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.databind.JsonNode;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.sales.db.ChangeType;
import app.sales.db.SyncSetting;
import app.util.AppUtils2;

import java.util.Map;

public class ParamSync extends SyncTask
{
	public ParamSync(SyncContext ctx)
	{
		typeCode = 8;
		context = ctx;
	}

	@Override
	public Map<String, SyncItem> loadLocalItems()
	{
		return context.database.loadSyncRecords(context.accounts.session.getCustomer(), "params_site", "idpar_web");
	}

	@Override
	public JsonNode findRemoteNode(final SyncItem item)
	{
		return remoteNodes.get(item.key);
	}

	@Override
	public JsonNode fetchRemoteNodes() throws Exception
	{
		// Here the agency id is a path segment, not an idat query parameter.
		String url = context.accounts
				.buildUrl("params")
				.appendPath("revs")
				.appendPath(String.valueOf(context.accounts.session.getCustomer().agencyId))
				.appendPath("full")
				.build().toString();
		return fetchObjects(url, "idpar");
	}

	@Override
	public String getLabel()
	{
		return VMApp.getResourceString(R.string.parametros);
	}

	@Override
	public void applyRemote(final JsonNode remote, final SyncItem item)
	{
		SyncSetting param = null;

		if (item.action == ChangeType.insert)
		{
			param = new SyncSetting();
			// Only the profile id is set here; nome, valor and the sync fields are filled in
			// below.
			param.end = context.accounts.session.getCustomer().localId;
		} else
		{
			// load the current profile's stored parameter by its web id; the last matching row wins
			SQLiteDatabase readDb = context.database.getReadableDatabase();
			Cursor cursor = readDb.query("params_site",
					new String[]{"_id", "idpar_web", "_rev_web", "nome", "valor", "idperfil"},
					"idpar_web=? AND idperfil=?", new String[]{String.valueOf(item.remoteId),
							String.valueOf(context.accounts.session.getCustomer().localId)},
					null, null, null, null);
			if (cursor != null)
			{
				if (cursor.moveToFirst())
				{
					do
					{
						param = new SyncSetting();
						param.start = cursor.getInt(cursor.getColumnIndex("_id"));
						param.type = cursor.getInt(cursor.getColumnIndex("idpar_web"));
						String revision = cursor.getString(cursor.getColumnIndex("_rev_web"));
						param.label = revision == null ? "" : revision;
						String name = cursor.getString(cursor.getColumnIndex("nome"));
						param.key = name == null ? "" : name;
						String value = cursor.getString(cursor.getColumnIndex("valor"));
						param.value = value == null ? "" : value;
						param.end = cursor.getLong(cursor.getColumnIndex("idperfil"));
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
		}
		// An update with no stored row for this profile and web id stops here without writing
		// anything.
		if (param == null)
		{
			return;
		}

		// The mapping used below is: key to nome, value to valor, type to idpar_web, label to
		// _rev_web, description to cod_sinc, end to idperfil, and start to the local _id.
		param.key = AppUtils2.jsonText(remote, "nome");
		param.value = AppUtils2.jsonText(remote, "valor");
		param.type = item.remoteId;
		param.label = item.revision;
		param.description = item.key;

		// The write needs a profile id. A zero one aborts the sync with an AssertionError, for
		// example when the session customer has localId 0 on an insert.
		if (param.end == 0L)
		{
			throw new AssertionError("Nenhum idperfil definido para o acesso.");
		}
		SQLiteDatabase writeDb = context.database.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("idpar_web", param.type);
		values.put("_rev_web", param.label);
		values.put("cod_sinc", param.description);
		values.put("nome", param.key);
		values.put("valor", param.value);
		values.put("idperfil", param.end);
		// A zero start means no row was loaded, so a new row is inserted; a loaded row keeps its
		// _id and is updated.
		if (param.start == 0L)
		{
			writeDb.insert("params_site", null, values);
		} else
		{
			// The update matches on the local id, so only the loaded row is overwritten.
			writeDb.update("params_site", values, "_id=?", new String[]{String.valueOf(param.start)});
		}
	}

	@Override
	public void markNotSynced(final SyncItem item)
	{
		SQLiteDatabase db = context.database.getWritableDatabase();
		// Deletes every row with this web id, whatever its idperfil.
		db.delete("params_site", "idpar_web = ?", new String[]{String.valueOf(item.remoteId)});
	}
}
