/*
 * Holds one grade row tied to a profile, with a name, a note, free-text item info and a sort
 * order. It is filled either by the constructors or from a JSON object that uses the same column
 * names. joinItems builds a one-line summary of order grade quantities.
 */
package app.sales.db;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppUtils;

public class Grade {

    public long gradeId;
    public long profileId;
    public String gradeName;
    public String note;
    public String itemsInfo;
    public int order;

    public Grade() {
        gradeId = 0;
        profileId = 0;
        gradeName = "";
        note = "";
        itemsInfo = "";
        order = 0;
    }

    public Grade(long idgrade, long idperfil, String ds_grade, String obs, String info_itens, int ordem) {
        gradeId = idgrade;
        profileId = idperfil;
        gradeName = ds_grade;
        note = obs;
        itemsInfo = info_itens;
        order = ordem;
    }

    /**
     * Each entry becomes quantity:itemName, with the quantity formatted by the #,###.### pattern.
     * Entries are joined by two spaces, so quantities 2 and 3 give "2:A  3:B", and an empty list
     * gives "".
     */
    public static String joinItems(List<OrderGrade> orderGrades) {
        ArrayList<String> lista = new ArrayList<>();
        for (OrderGrade orderGrade : orderGrades) {
            lista.add(String.format("%s:%s", AppUtils.formatWithPattern(orderGrade.quantity, "#,###.###"), orderGrade.itemName));
        }
        String itens = TextUtils.join("  ", lista);
        return itens;
    }


    public void fromJson(JSONObject dados) {
        // A missing or mistyped key stops reading at that point: fields read before it keep their
        // new values, later ones keep their old values, and the error is only printed.
        try {
            gradeId = dados.getLong("idgrade");
            profileId = dados.getLong("idperfil");

            gradeName = dados.getString("ds_grade");
            note = dados.getString("obs");
            this.itemsInfo = dados.getString("info_itens");

            order = dados.getInt("ordem");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
