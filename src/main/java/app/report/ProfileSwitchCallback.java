/*
 * Reacts to a profile picked in the user-select dialog. When that profile has at least one seller
 * and the logged seller id is 0, it opens a SellerPickerDialog for those sellers. The picker's
 * result goes to a ProfileImageCallback, which reads this object's activity to send its
 * broadcasts.
 */
package app.report;

import android.app.Activity;

import java.util.List;

import app.dialogs.SellerPickerDialog;
import app.listener.ErrorListener;
import app.sales.db.Customer;
import app.sales.db.Seller;
import app.util.AppUtils;

public class ProfileSwitchCallback implements ErrorListener {
    public final Activity activity;

    /**
     * Only the activity is kept; the fragment argument is not stored.
     */
    public ProfileSwitchCallback(StartFragment owner, Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(Object data) {
        if (data == null) return;
        Customer profile = (Customer) data;
        int sellerCount = Seller.listByProfile(profile.profileRef).size();
        // The picker opens only when both tests hold. For example, 3 sellers with logged id 0
        // shows it, while 3 sellers with logged id 7 or 0 sellers does nothing.
        if (sellerCount > 0 && AppUtils.getLoggedSellerId() == 0) {
            List<Seller> sellers = Seller.listByProfile(profile.profileRef);
            SellerPickerDialog selectRepresentadaDialog = new SellerPickerDialog(activity, sellers,
                    new ProfileImageCallback(this));
            selectRepresentadaDialog.show();
        }
    }
}
