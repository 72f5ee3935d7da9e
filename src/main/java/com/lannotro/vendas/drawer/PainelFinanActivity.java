/*
 * Hosts the finance dashboard. onCreate builds the FinanManager card panel, wires the floating
 * buttons, restores the period mode from the "navmode" preference and then has the manager's
 * notifier tell its observers to refresh. The activity is handed to setup several times, and
 * through its DataHost and PeriodHolder methods it exposes navMode and financeCards. The options
 * menu switches between month, week and day periods, saves the choice and notifies again. Four
 * broadcast receivers are registered in onResume and unregistered in onPause; on their actions
 * they reload the accounts or reposition specific cards.
 */
package com.lannotro.vendas.drawer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.lannotro.vendas.ComprarGlobalActivity;
import com.lannotro.vendas.finan.FinanViewBase;
import com.lannotro.vendas.global.R;

import com.android.billingclient.api.Purchase;
import app.core.period.AccountLoader;
import app.core.period.BroadcastSender;
import app.core.period.DataHost;
import app.core.period.FinanCallback;
import app.core.period.FinanManager;
import app.core.period.MonthPeriod;
import app.core.period.PeriodHolder;
import app.dialogs.HomeSelectorDialog;
import app.report.FinanMenuClickListener;
import app.report.PainelFinanClickListener;
import app.report.PainelFinanClickListener2;
import app.report.PainelFinanFilterClickListener;
import app.sales.db.AppConfig;
import app.util.AppUtils;
import app.sales.billing.ProductDetails;
import app.sales.billing.BillingHelper;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class PainelFinanActivity extends AppCompatActivity implements DataHost, PeriodHolder, FinanCallback, Observer, BillingHelper.BillingListener {

    /**
     * Mirrors the TMP_OCULTAR_SALDO preference, where "S" means the balance is hidden; it stays
     * false when the preference is absent because the default is "N".
     */
    public boolean hideBalance = false;
    public AccountLoader financeCards;
    /**
     * Created when the field is initialized, so the receivers and menu handlers can reach it; its
     * notifier is the observable that onCreate subscribes this activity to.
     */
    public FinanManager cardsManager = new FinanManager(2);
    /**
     * The current period. onOptionsItemSelected sets periodType to 2 for month, 3 for week and 5
     * for day, and onCreateOptionsMenu checks the matching item.
     */
    public MonthPeriod navMode;
    /**
     * Kept from onCreateOptionsMenu so that the checked state of the mode items can be set on it.
     */
    public Menu optionsMenu;

    /**
     * The activity registers itself as an observer but ignores the notifications; the cards react
     * to them instead.
     */
    @Override
    public void update(Observable observable, Object o) {

    }

    @Override
    public MonthPeriod getPeriod() {
        return this.navMode;
    }

    @Override
    public AccountLoader getAccountLoader() {
        return this.financeCards;
    }

    /**
     * Passes every purchase update straight to ComprarGlobalActivity.applySubscriptionState;
     * product details and purchase history are ignored.
     */
    @Override
    public void onPurchasesUpdated(List<Purchase> purchases) {
        ComprarGlobalActivity.applySubscriptionState(purchases);
    }

    @Override
    public void onProductDetails(List<ProductDetails> products) {

    }

    @Override
    public void onPurchaseHistory(List<Purchase> orcamentos) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_painel_finan_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final LinearLayout cardPanel = (LinearLayout) findViewById(R.id.container2);

        hideBalance = AppUtils.getAppPrefWithDefault("TMP_OCULTAR_SALDO", "N").equals("S");

        // Subscribes before the first notifyObservers below, so this activity is already an
        // observer when that first notification is sent.
        this.cardsManager.notifier.addObserver(this);

        View root = findViewById(android.R.id.content).getRootView();

        final FloatingActionMenu menuMultipleActions = (FloatingActionMenu) root.findViewById(R.id.mnuFabLanc);

        FloatingActionButton lancAvulsoButton = (FloatingActionButton) root.findViewById(R.id.fab_incluir_lancam_avulso);
        lancAvulsoButton.setOnClickListener(new PainelFinanFilterClickListener(this, this, menuMultipleActions));

        FloatingActionButton parcelaBotao = (FloatingActionButton) root.findViewById(R.id.fab_incluir_parcela);
        parcelaBotao.setOnClickListener(new PainelFinanClickListener(this, this, menuMultipleActions));

        FloatingActionButton parcelasButton = (FloatingActionButton) root.findViewById(R.id.fab_parcelamento);
        parcelasButton.setOnClickListener(new FinanMenuClickListener(this, menuMultipleActions, this));

        View ic = root.findViewById(R.id.img_config);
        ic.setOnClickListener(new PainelFinanClickListener2(this));

        // With no saved preference the default 2 is used, which the menu handling treats as month
        // mode.
        this.navMode = new MonthPeriod(AppUtils.getIntAppPref("navmode", 2));
        this.navMode.markNavigated();

        // Assigned before setup and before the first notification, so getAccountLoader returns a
        // non-null loader from then on.
        this.financeCards = new AccountLoader(AccountLoader.defaultAccountKey());

        this.cardsManager.setup(this, cardPanel, this, this, this);

        // First refresh of the cards, sent once the manager has been set up with the panel.
        this.cardsManager.notifier.notifyObservers();

        // Only the hidden state is sent; a visible balance is left as the manager's default.
        if(this.hideBalance) {
            this.cardsManager.notifier.sendBalanceHidden(this.hideBalance);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Stored before any lookups, because the checked-state block below works through this
        // field rather than the parameter.
        this.optionsMenu = menu;

        // After inflating, all five navigation and profile items are hidden. The checked flags are
        // still set below, so the stored mode is kept on the items even though they are not shown.
        getMenuInflater().inflate(R.menu.menu_painel_finan, menu);

        MenuItem menuIncluirVenda;
        menuIncluirVenda = menu.findItem(R.id.action_nav_mode_mes);
        if (menuIncluirVenda != null) {
            menuIncluirVenda.setVisible(false);
        }

        menuIncluirVenda = menu.findItem(R.id.action_nav_mode_dia);
        if (menuIncluirVenda != null) {
            menuIncluirVenda.setVisible(false);
        }

        menuIncluirVenda = menu.findItem(R.id.action_nav_mode_semana);
        if (menuIncluirVenda != null) {
            menuIncluirVenda.setVisible(false);
        }

        menuIncluirVenda = menu.findItem(R.id.action_perfis);
        if (menuIncluirVenda != null) {
            menuIncluirVenda.setVisible(false);
        }

        menuIncluirVenda = menu.findItem(R.id.action_mudar_home);
        if (menuIncluirVenda != null) {
            menuIncluirVenda.setVisible(false);
        }

        if(this.optionsMenu != null) {

            // Only the item that matches periodType is checked. For example, a periodType of 3
            // checks the week item, and the month and day items keep their default state.
            final boolean isMes = this.navMode.periodType == 2;
            if(isMes) {
                MenuItem item = this.optionsMenu.findItem(R.id.action_nav_mode_mes);
                item.setChecked(true);
            }

            // Unlike the lookups above, this one and the week lookup are used without a null
            // check, so the menu resource is expected to contain both ids.
            MenuItem item = this.optionsMenu.findItem(R.id.action_nav_mode_dia);
            item.setVisible(false);
            final boolean isDia = this.navMode.periodType == 5;
            if(isDia) {
                item = this.optionsMenu.findItem(R.id.action_nav_mode_dia);
                item.setChecked(true);
            }

            item = this.optionsMenu.findItem(R.id.action_nav_mode_semana);
            item.setVisible(false);
            final boolean isSemana = this.navMode.periodType == 3;
            if(isSemana) {
                item = this.optionsMenu.findItem(R.id.action_nav_mode_semana);
                item.setChecked(true);
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.action_nav_mode_mes:
            case R.id.action_nav_mode_dia:
            case R.id.action_nav_mode_semana: {
                // Flips the checked flag of the tapped item. The other mode items are not
                // unchecked here.
                item.setChecked(!item.isChecked());

                if(item.getItemId() == R.id.action_nav_mode_mes) {
                    this.navMode.periodType = 2;
                }

                if(item.getItemId() == R.id.action_nav_mode_semana) {
                    this.navMode.periodType = 3;
                }

                if(item.getItemId() == R.id.action_nav_mode_dia) {
                    this.navMode.periodType = 5;
                }

                // After the type changes, the period restarts at the current date rather than
                // keeping the old offset.
                this.navMode.resetToToday();

                // Saved under the same key that onCreate reads, so the mode is restored on the
                // next launch.
                AppUtils.putIntPrefAppContext("navmode", this.navMode.periodType);

                // Tells every observer of the notifier to redraw for the new period.
                cardsManager.notifier.notifyObservers();
            }
            break;

            case R.id.action_perfis: {
                // Opens the profile list, where profiles are created, edited and deleted.
                final Intent profileIntent = new Intent(this, PerfisFinanActivity.class);
                startActivity(profileIntent);
            }
            break;

            case R.id.action_mudar_home: {
                final HomeSelectorDialog dialog = new HomeSelectorDialog(this);
                dialog.builder.setTitle("Selecionar nova home");
                dialog.builder.show();
            }
            break;

            case R.id.action_ordenar_cards: {
                // The manager handles the card order itself; the activity only supplies the
                // context.
                this.cardsManager.showReorderDialog(this);
                break;
            }
        }

        // Returns true for every item id, including ids not listed, so the superclass
        // implementation is never called.
        return true;
    }

    /**
     * Fires on the action named after HomeSonhosLancActivity's simple class name. It reloads the
     * accounts and refreshes only the card that findView(16) returns. Nothing happens if that card
     * is missing or the loader has not been built yet.
     */
    public final BroadcastReceiver sonhosReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BroadcastSender.getInstance(context).log(intent.getAction());
            final FinanViewBase cardView = cardsManager.findView(16);
            if (cardView == null) {
                return;
            }

            if (financeCards == null) {
                return;
            }

            financeCards.reload();
            // Calls update on the card directly instead of going through the notifier, so no other
            // card is redrawn.
            cardView.update(null, null);

            Log.i("firex", "notificationSonhos " + intent.getAction());
        }
    };

    /**
     * On the UPDATE_UNREAD action, moves the card that findView(115) returns to the top of the
     * panel. Nothing happens if no such card exists.
     */
    public final BroadcastReceiver lembretesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            BroadcastSender.getInstance(context).log(intent.getAction());

            Log.i("firex", "showLembretes " + intent.getAction());

            final  FinanViewBase cardView = cardsManager.findView(115);

            if (null != cardView && null != cardsManager) {
                cardsManager.moveViewToTop(cardView);
            }
        }
    };

    /**
     * On CHANGE_PROFILE_HELPER, reloads the accounts and notifies all observers, because a profile
     * change can affect every card.
     */
    public final BroadcastReceiver perfilReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            BroadcastSender.getInstance(context).log(intent.getAction());

            if (financeCards == null) {
                return;
            }

            if (cardsManager == null) {
                return;
            }

            financeCards.reload();

            cardsManager.notifier.notifyObservers();

            Log.i("firex", "notificationPerfilHelper " + intent.getAction());
        }
    };

    /**
     * Reapplies the AppConfig.isFreeLicense() result class-wide through FinanViewBase. It then moves
     * card 18 to position 3 and notifies. If card 18 is absent, it returns before notifying.
     */
    public final BroadcastReceiver licenceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            BroadcastSender.getInstance(context).log(intent.getAction());

            if (cardsManager == null) {
                return;
            }

            // The flag is applied before the card lookup, so setIsFree still runs when the early
            // return below skips moving the card and notifying.
            final boolean isLicensed = AppConfig.isFreeLicense();
            FinanViewBase.setIsFree(isLicensed);

            final FinanViewBase viewLicenca = cardsManager.findView(18);
            if (viewLicenca == null) {
                return;
            }

            cardsManager.moveViewTo(viewLicenca, 3);

            cardsManager.notifier.notifyObservers();

            Log.i("firex", "notificationLicenceUpdate " + intent.getAction());
        }
    };

    /**
     * Unregisters the same four receivers that onResume registers, so no receiver runs while the
     * activity is in the background.
     */
    @Override
    public void onPause() {
        BroadcastSender.getInstance(getApplicationContext()).unregisterReceiver(lembretesReceiver);
        BroadcastSender.getInstance(getApplicationContext()).unregisterReceiver(sonhosReceiver);
        BroadcastSender.getInstance(getApplicationContext()).unregisterReceiver(perfilReceiver);
        BroadcastSender.getInstance(getApplicationContext()).unregisterReceiver(licenceReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        BroadcastSender.getInstance(getApplicationContext()).registerReceiver(lembretesReceiver, new IntentFilter("com.lannotro.vendas.UPDATE_UNREAD"));
        // The action string is the simple name of HomeSonhosLancActivity, so the sender has to
        // broadcast exactly that string.
        BroadcastSender.getInstance(getApplicationContext()).registerReceiver(sonhosReceiver, new IntentFilter(HomeSonhosLancActivity.class.getSimpleName()));
        BroadcastSender.getInstance(getApplicationContext()).registerReceiver(perfilReceiver, new IntentFilter("com.lannotro.vendas.CHANGE_PROFILE_HELPER"));
        BroadcastSender.getInstance(getApplicationContext()).registerReceiver(licenceReceiver, new IntentFilter("com.lannotro.vendas.widget.LICENCE_UPDATE"));
    }
}
