/*
 * Applies a filter received as JSON: copies its start and end due dates into the fragment, adds a
 * TAG_FILTRO marker, keeps the whole object as text in filtroJson and reloads.
 */
package app.report;

import org.json.JSONException;
import org.json.JSONObject;

import app.listener.JsonListener;

public class FilterJsonCallback implements JsonListener {
	public final FinanceFragment owner;

	public FilterJsonCallback(FinanceFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onJsonReceived(JSONObject json) {
		owner.dataInicio.setFromAnyFormat(json.optString("DT_VENCIM_INI"));
		owner.dataFim.setFromAnyFormat(json.optString("DT_VENCIM_FIM"));

		try {
			json.put("TAG_FILTRO", "FILTRO_VERSAO_SIMPLE");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		owner.filtroJson = json.toString();
		owner.recarregar();
	}
}
