/*
 * ReportConfigStore loads and saves a report's column layout as JSON, for each logged user and
 * profile. loadReportJson prefers a config saved in the registros table and falls back to the
 * bundled asset relatorios/<code>.json. loadFieldsFromJson parses that JSON's fields array into
 * fieldsByName, which getSortedFields and isFieldVisible then read. saveReportConfig writes a
 * layout back through DatabaseHelper.saveRecord.
 */
package app.sales.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportConfigStore
{
	public final Context	context;
	/**
	 * Keyed by field_name and filled only by loadFieldsFromJson. This class never clears it, so a
	 * second load adds entries or replaces ones with the same name.
	 */
	public Map<String, ReportField>	fieldsByName = new HashMap<>();
	/**
	 * Five sections whose codes run from "1" to "5"; every one returns null from getTitle.
	 */
	public ReportSection sections[] = { new SectionOne(), new SectionTwo(), new SectionThree(), new SectionFour(), new SectionFive() };

	public ReportConfigStore(Context context)
	{
		this.context = context;
	}

	public interface ReportSection
	{
		String getCode();

		String getTitle();
	}

	public class SectionOne implements ReportSection
	{
		@Override
		public String getCode()
		{
			return "1";
		}

		@Override
		public String getTitle()
		{
			return null;
		}
	}

	public class SectionTwo implements ReportSection
	{
		@Override
		public String getCode()
		{
			return "2";
		}

		@Override
		public String getTitle()
		{
			return null;
		}
	}

	public class SectionThree implements ReportSection
	{
		@Override
		public String getCode()
		{
			return "3";
		}

		@Override
		public String getTitle()
		{
			return null;
		}
	}

	public class SectionFour implements ReportSection
	{
		@Override
		public String getCode()
		{
			return "4";
		}

		@Override
		public String getTitle()
		{
			return null;
		}
	}

	public class SectionFive implements ReportSection
	{
		@Override
		public String getCode()
		{
			return "5";
		}

		@Override
		public String getTitle()
		{
			return null;
		}
	}

	/**
	 * Counts registros rows whose nome is the code, for the logged user and appDb.profileId; any
	 * count above zero means a saved copy exists.
	 */
	public boolean hasSavedConfig(String configCode)
	{
		boolean res = false;
		DatabaseHelper appDb = DatabaseHelper.getInstance(context);
		long idusuario = AppUtils.getLoggedUserId(context);
		SQLiteDatabase db = appDb.getWritableDatabase();
		Cursor dt = db.rawQuery("SELECT count(valor) FROM registros where nome = ? and idusuario = ? and idperfil = ?",
				new String[] { configCode, String.valueOf(idusuario), String.valueOf(appDb.profileId) });
		if (dt.moveToFirst())
		{
			res = dt.getInt(0) > 0;
		}
		dt.close();
		return res;
	}

	public final JSONObject loadReportJson(String configCode) throws JSONException
	{
		String jsonStr;
		if (hasSavedConfig(configCode))
		{
			DatabaseHelper appDb = DatabaseHelper.getInstance(context);
			long idusuario = AppUtils.getLoggedUserId(context);
			jsonStr = appDb.getUserRecordValue(configCode, "", idusuario);
		}
		else
		{
			// With no saved copy, code "7" reads the asset relatorios/7.json. Either text must be
			// valid JSON, or the JSONObject constructor throws JSONException.
			jsonStr = AppUtils.readAssetFile("relatorios/" + configCode + ".json");
		}
		return new JSONObject(jsonStr);
	}

	public List<ReportField> getSortedFields()
	{
		List<ReportField> res = new ArrayList<>();
		for (Map.Entry<String, ReportField> fieldEntry : fieldsByName.entrySet())
		{
			res.add(fieldEntry.getValue());
		}
		Collections.sort(res, fieldOrder);
		return res;
	}

	public boolean isFieldVisible(String fieldName)
	{
		// Fields absent from the map count as visible; only a loaded entry with visible set to
		// false hides a field.
		return !fieldsByName.containsKey(fieldName) || fieldsByName.get(fieldName).visible;
	}

	public final Comparator<ReportField> fieldOrder = new Comparator<ReportField>()
	{
		@Override
		public int compare(ReportField lhs, ReportField rhs)
		{
			// Sorts ascending by order using the sign of the difference: order 3 against order 5
			// gives -2, so the result is -1 and 3 comes first. Equal orders compare as 0.
			return Integer.compare(lhs.order - rhs.order, 0);
		}
	};

	public Boolean loadFieldsFromJson(String configCode)
	{
		try
		{
			JSONObject json = loadReportJson(configCode);
			final JSONArray fields = json.getJSONArray("fields");
			for (int i = 0; i < fields.length(); i++)
			{
				JSONObject jsonRow = fields.getJSONObject(i);
				// Missing keys take defaults: empty strings, visible false, and 0 for order, left
				// and width. An entry without a visible key is therefore hidden.
				ReportField reportField = new ReportField(jsonRow.optString("field_name", ""),
						jsonRow.optString("label", ""),
						jsonRow.optBoolean("visible", false),
						jsonRow.optInt("order", 0),
						jsonRow.optInt("left", 0),
						jsonRow.optInt("width", 0),
						jsonRow.optString("align", ""));
				fieldsByName.put(jsonRow.optString("field_name"), reportField);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Any failure, from a missing fields array to bad JSON, returns false, but rows read
			// before the failure stay in fieldsByName.
			return false;
		}
		return true;
	}

	public void saveReportConfig(String code, String jsonStr)
	{
		DatabaseHelper appDb = DatabaseHelper.getInstance(context);
		long idusuario = AppUtils.getLoggedUserId(context);
		appDb.saveRecord(code, jsonStr, idusuario, "REPORT_CONFIG", "");
	}
}
