/*
 * Receives the seller chosen in the picker that ProfileSwitchCallback opens. It stores that
 * seller's id when one is given, then sends two actions that StartFragment listens for:
 * EXIBIR_CARD_VERSAO_ONLINE through AccountLoader, and CHANGE_AREA_TRAB through
 * LocalBroadcastManager using the owner's activity.
 */
package app.report;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.core.period.AccountLoader;
import app.listener.ErrorListener;
import app.sales.db.Seller;
import app.util.AppUtils;

public class ProfileImageCallback implements ErrorListener {
    public final ProfileSwitchCallback owner;

    public ProfileImageCallback(ProfileSwitchCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onError(Object data) {
        // The result arrives through the generic onError hook, so data is cast to Seller. A
        // non-Seller object throws ClassCastException, while null skips only the id update and
        // both broadcasts still go out.
        Seller seller = (Seller) data;
        if (seller != null) {
            AppUtils.setSellerId(seller.id);
        }
        AccountLoader.broadcastAction("com.lannotro.vendas.EXIBIR_CARD_VERSAO_ONLINE");
        LocalBroadcastManager.getInstance(owner.activity)
                .sendBroadcast(new Intent("com.lannotro.vendas.CHANGE_AREA_TRAB"));
    }
}
