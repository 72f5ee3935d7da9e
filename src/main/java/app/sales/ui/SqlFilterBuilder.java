/*
 * Turns values from a JSON filter object into SQL condition strings added to a caller's list, then
 * joins them with and. It also maps a sort option to an order-by clause for queries that alias
 * orders as ped.
 */
package app.sales.ui;

import android.text.TextUtils;

import app.ui.AppHelpers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SqlFilterBuilder {

    public String companyNameField = "";

    public SqlFilterBuilder() {
        companyNameField = "nome_fantasia";
    }

    public final void addInFilter(JSONObject root, List<String> list, String name, String prefix) {
        try {
            if (!root.has(name)) return;
            JSONArray array = root.getJSONArray(name);
            List<String> items = new ArrayList<>();
            // An absent key or an empty array adds nothing to the list.
            if(array.length() > 0) { // apenas popula se houver itens
                for (int i = 0; i < array.length(); i++) {
                    // Double quotes inside a value are doubled so it stays inside the
                    // double-quoted literal; for name uf, prefix e. and values SP and RJ, the
                    // result is (ifnull(e.uf,'') = "SP" or ifnull(e.uf,'') = "RJ").
                    String value = array.optString(i).replace("\"", "\"\"");
                    items.add("ifnull(" + prefix + name + ",'') = \"" + value + "\"");
                }
                list.add(String.format("(%s)", TextUtils.join(" or ", items)));
            }
        } catch(JSONException e) {
            e.printStackTrace();
        }
    }

    public final void addEqualsFilter(JSONObject root, List<String> list, String name, String prefix) {
        if(!root.optString(name, "").isEmpty()) {
            list.add(String.format("(%s = \"%s\")", AppHelpers.concatPair(prefix, name), root.optString(name, "").replace("\"", "\"\"")));
        }
    }

    public final void addDateRangeFilter(JSONObject root, List<String> list, String name1, String name2, String prefix, String field, String date1, String date2) {
        // Both keys must be non-empty, but the bounds used are date1 and date2, compared as epoch
        // seconds through strftime('%s').
        if(!root.optString(name1, "").isEmpty() && !root.optString(name2, "").isEmpty()) {
            list.add(AppHelpers.buildFiveStrings("(strftime('%s',", prefix, field, ")  between  strftime('%s','", date1).append("')  and strftime('%s', '").append(date2).append("'))").toString());
        }
    }

    public final String joinFilters(List<String> list) {
        // An empty list yields only a newline.
        return TextUtils.join(" and ", list) + "\n";
    }

    public static String orderByClause(int option) {
        switch(option) {

            case 0: {
                return "strftime('%Y-%m-%d', ped.dt_pedido) desc, ped.idpedido desc";
            }

            case 1: {
                return "strftime('%Y-%m-%d', ped.dt_entrega) desc, ped.idpedido desc";
            }

            case 2: {
                return "cast(ped.nro_pedido as int) desc";
            }

            case 3: {
                return "e.nome, strftime('%Y-%m-%d', ped.dt_pedido) desc, ped.idpedido desc";
            }
        }

        // Any option other than 0 to 3 sorts by ascending order id.
        return "ped.idpedido";
    }
}
