/*
 * Startup callback that receives the loaded profile. A null profile ends it. Otherwise the sellers
 * for the customer's profile are listed. When there are some and the stored seller id is 0, a
 * picker dialog is shown. The picker's callback saves the chosen id and then sends two broadcasts.
 */
package app.report;

import android.app.Activity;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.core.period.AccountLoader;
import app.dialogs.SellerPickerDialog;
import app.listener.ErrorListener;
import app.sales.db.Customer;
import app.sales.db.Seller;
import app.ui.AppHelpers;
import app.util.AppUtils;

import com.lannotro.vendas.drawer.MainActivity;

import java.util.List;

public class MainStartupCheck implements ErrorListener {
    public final MainActivity activity;
    public final Activity context;

    public MainStartupCheck(MainActivity activity, Activity context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void onError(Object profile) {

        if (profile == null)
            return;
        // A profile that is not a Customer fails here with a ClassCastException.
        Customer customer = (Customer) profile;
        List<Seller> array_spinner = Seller.listByProfile(customer.profileRef);
        // The seller picker appears only when the profile has sellers and no seller has been
        // picked yet (0).
        if (array_spinner.size() > 0) {
            long sellerId = AppUtils.getLoggedSellerId();
            if (sellerId == 0) {
                // The seller list is queried a second time for the dialog instead of reusing
                // array_spinner.
                new SellerPickerDialog(context, Seller.listByProfile(customer.profileRef), new ErrorListener() {
                    @Override
                    public void onError(final Object target) {
                        Seller targetSeller = (Seller) target;
                        // A null target means no seller was chosen. No id is saved in that case,
                        // but both broadcasts below still go out.
                        if (targetSeller != null) {
                            AppUtils.setSellerId(targetSeller.id);
                        }
                        AccountLoader.broadcastAction("com.lannotro.vendas.EXIBIR_CARD_VERSAO_ONLINE");
                        AppHelpers.sendIntent("com.lannotro.vendas.CHANGE_AREA_TRAB", LocalBroadcastManager.getInstance(context));
                    }
                }).show();
            }
        }
    }
}
