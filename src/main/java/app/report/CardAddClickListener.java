/*
 * Starts the add-card flow from the floating action menu: a fresh Conta, typed and grouped from
 * the card screen's current model, goes to the shared card dialog with that screen's refresh
 * listener.
 */
package app.report;

import android.app.Activity;
import android.view.View;

import com.github.clans.fab.FloatingActionMenu;
import com.lannotro.vendas.dao.Conta;
import com.lannotro.vendas.drawer.HomeCartoesActivity;
import com.lannotro.vendas.drawer.HomeContasLancActivity2;
import com.lannotro.vendas.global.R;

public class CardAddClickListener implements View.OnClickListener {
    public final HomeCartoesActivity cardActivity;
    public final Activity activity;
    public final FloatingActionMenu fabMenu;

    public CardAddClickListener(HomeCartoesActivity cardActivity, Activity activity, FloatingActionMenu fabMenu) {
        this.cardActivity = cardActivity;
        this.activity = activity;
        this.fabMenu = fabMenu;
    }

    @Override
    public void onClick(View v) {
        // A new account with type "CT" and cardsModel.grupo is opened under the card label, then
        // fabMenu.close(true) is called.
        Conta card = new Conta();
        card.tipoConta = "CT";
        // motivacao carries the card screen's current group, so the new card lands in the group
        // being viewed.
        card.motivacao = cardActivity.cardsModel.grupo;
        // The view's context is cast to Activity, so the button must sit in an Activity; the
        // dialog title comes from the separate activity field.
        HomeContasLancActivity2.showCartaoDialog((Activity)v.getContext(), activity.getString(R.string.cartao), card, cardActivity.refreshListener);
        fabMenu.close(true);
    }
}
