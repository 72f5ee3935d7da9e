/*
 * Represents a seller and gives process-wide access to the logged-in seller through a static
 * cache. The cache is filled on the first getInstance call from the database and falls back to an
 * empty Seller. listByProfile reads the ids of active sellers, optionally filtered by profile, and
 * loads each one by id. The remaining methods turn role, commission and name fields into display
 * values.
 */
package app.sales.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.view.View;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import java.util.ArrayList;
import java.util.List;

import app.util.AppDate;
import app.util.AppUtils;

public class Seller {
    public long id = 0;
    public long profileId = 0;
    /**
     * Any value above zero counts as having commission. That controls visibility().
     */
    public int commission = 0;
    public String title = "";
    public String lastName = "";
    public String firstName = "";
    public String code = "";
    public String email = "";
    public String phone = "";
    public String document = "";
    public String activeFlag = "S";
    public String region = "";
    public String zone = "";
    public String deletedFlag = "N";
    public int position = 0;

    public String address = "";
    public String city = "";
    public String stateCode = "";
    public int goal = 0;
    public int maxOrders = 0;
    public int priority = 0;
    public String note = "";

    /**
     * Typed as Object and cast in getInstance. Once set, it stays until something reassigns it.
     */
    public static Object instance;
    public String gender = "F";
    public String blockedFlag = "N";
    /**
     * The default "G" makes a new Seller count as a manager.
     */
    public String role = "G";
    public AppDate createdDate = new AppDate();
    public AppDate updatedDate = new AppDate();

    public Seller() {

    }

    public static Seller loadCurrent() {
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext());
        return dbHelper.loadSellerById(dbHelper.getLoggedVendorId());
    }

    /**
     * profileId 7 builds the filter "(ativo = 'S') and (idperfil = 7)". A profileId of 0 or less
     * keeps only the active filter. Rows come ordered by ordem, then idvendedor, and each one is
     * loaded with a separate query.
     */
    static public List<Seller> listByProfile(long profileId) {
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext());
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<Seller> sellers = new ArrayList<Seller>();

        List<String> selection = new ArrayList<String>();
        selection.add(String.format(("(ativo = '%s')"), "S"));
        if (profileId > 0) {
            selection.add(String.format(("(idperfil = %s)"), profileId));
        }

        String selectionStr = TextUtils.join(" and ", selection);

        String[] columns = new String[]{"idvendedor"};
        Cursor cursor = db.query("vendedores", columns, selectionStr, null, null, null, "ordem,idvendedor", null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    Seller seller = dbHelper.loadSellerById(cursor.getInt(cursor.getColumnIndex("idvendedor")));
                    sellers.add(seller);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return sellers;
    }

    /**
     * Uses the current customer's profileRef, so a ref of 0 or less counts all active sellers.
     */
    static public boolean hasSellers() {
        return listByProfile(Customer.getInstance().profileRef).size() > 0;
    }

    public Seller(String lastName) {
        this.lastName = lastName;
    }

    /**
     * An unsaved seller (id 0) shows nothing instead of a title with a fallback name.
     */
    public String displayLabel() {
        if (id == 0) {
            return "";
        }
        return title + " " + fullName();
    }

    public boolean hasCommission() {
        return commission > 0;
    }

    /**
     * The first call loads the logged-in seller. If that returns null, an empty Seller is cached
     * instead, so later calls never hit the database again.
     */
    static public Seller getInstance() {
        if (instance == null) {
            instance = loadCurrent();
        }
        if (instance == null) {
            instance = new Seller();
        }
        return (Seller) instance;
    }

    public int visibility() {
        return hasCommission() ? View.VISIBLE : View.GONE;
    }

    public boolean isManager() {
        return role.equals("G");
    }

    public boolean isSeller() {
        return role.equals("V");
    }

    /**
     * Managers get a bordered drawable and sellers a transparent color. Any other role returns 0.
     */
    public int iconResource() {
        if (isManager()) {
            return R.drawable.border_ui_flex_blue;
        }
        if (isSeller()) {
            return android.R.color.transparent;
        }
        return 0;
    }

    public String roleName() {
        if (role.equals("G")) {
            return VMApp.getStringRes(R.string.gerente);
        }
        if (role.equals("V")) {
            return VMApp.getStringRes(R.string.vendedor2);
        }
        return "";
    }

    /**
     * Passes the trimmed first name, then the trimmed last name, then the nao_definido string, to
     * AppUtils.firstNonEmpty.
     */
    public String fullName() {
        return AppUtils.firstNonEmpty(firstName.trim(), AppUtils.firstNonEmpty(lastName.trim(), VMApp.getStringRes(R.string.nao_definido)));
    }


    public boolean isActive() {
        return activeFlag.equals("S");
    }

    public boolean isBlocked() {
        return blockedFlag.equals("S");
    }

}
