/*
 * Holds one email recipient of an order: a two-letter type code, an address and the SyncResult of
 * sending to it, which starts as Nenhum. getTypeLabel maps the type code to a localized label, and
 * isValidAddress checks the address against Android's email pattern.
 */
package app.listener;

import android.text.TextUtils;
import android.util.Patterns;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.util.AppUtils;

public class EmailRecipient {
    public String typeCode = "";
    public String address = "";

    public AppUtils.SyncResult status = AppUtils.SyncResult.Nenhum;

    public EmailRecipient(String typeCode, String address) {
        this.typeCode = typeCode;
        this.address = address;
    }

    public String getTypeLabel() {
        String result = "";
        // Switching on a null typeCode throws NullPointerException; any code other than the four
        // listed gets the undefined-type label.
        switch (typeCode) {
            case "ER":
                result = VMApp.getResString(R.string.remetente);
                break;
            case "EE":
                result = VMApp.getResString(R.string.cliente);
                break;
            case "EP":
                result = VMApp.getResString(R.string.representada);
                break;
            case "EA":
                result = VMApp.getResString(R.string.alternativo);
                break;
            default:
                result = VMApp.getResString(R.string.tipo_de_email_nao_definido);
                break;
        }
        return result;
    }

    public boolean isValidAddress() {
        // A null or empty address is invalid before the pattern is even tried.
        return !TextUtils.isEmpty(address) && Patterns.EMAIL_ADDRESS.matcher(address).matches();
    }
}
