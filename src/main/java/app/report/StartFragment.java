/*
 * Builds the start screen. onCreateView inflates the layout, hides the banner rows, wires the
 * floating action menu, and sets up a FinanManager that fills the container with cards, passing
 * this fragment in as host. Cards are refreshed by calling notifyObservers on the manager's
 * notifier, which dialog callbacks, activity results and several receivers do. onStart registers
 * twelve receivers and onStop unregisters the same twelve; each one moves, hides or refreshes a
 * card chosen by numeric id, or updates the menu and the backup banner. updateBackupMessage reads
 * mainView, so it depends on onCreateView having run before onStart.
 */
package app.report;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.lannotro.vendas.ComprarGlobalActivity;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.dao.Conta;
import com.lannotro.vendas.drawer.HomeSonhosLancActivity;
import com.lannotro.vendas.finan.FinanViewBase;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.pedido.ListaPrecoActivity;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import app.ui2.DefaultValues;
import app.dialogs.ContaLancamentoDialog;
import app.dialogs.InstallmentDialog;
import app.dialogs.ReceivableDialog;
import app.dialogs.UserSelectDialog;
import app.core.period.AccountLoader;
import app.core.period.BroadcastSender;
import app.core.period.DataHost;
import app.core.period.FinanManager;
import app.core.period.MonthPeriod;
import app.core.period.PeriodHolder;
import app.license.LicenseDialog;
import app.listener.DreamCallback;
import app.listener.ItemSaveCallback;
import app.listener.OrderItemsListener;
import app.sales.db.AppConfig;
import app.sales.db.BillTitle;
import app.sales.db.Customer;
import app.sales.db.Transaction;
import app.sales.db.BudgetCategory;
import app.util.AppUtils;
import app.util.AppUtils2;

public class StartFragment extends Fragment implements
        Observer, DataHost, PeriodHolder {
    /**
     * Root of the inflated layout. Receivers and updateBackupMessage look banner rows and buttons
     * up in it; updateBackupMessage uses it without a null check.
     */
    public View mainView;
    /**
     * Card manager. setup in onCreateView gives it the container, and receivers find cards in it
     * by id, such as 16, 18, 55 and 115.
     */
    public FinanManager cardController = new FinanManager(0);
    /**
     * Assigned in onCreateOptionsMenu and onPrepareOptionsMenu; refreshMenu returns early while it
     * is still null.
     */
    public Menu optionsMenu;
    /**
     * Assigned in onCreateView from AccountLoader.loadAccounts(). The FAB dialogs read it at click
     * time, and several receivers return early while it is null.
     */
    public AccountLoader profileHelper;
    /**
     * Built in onCreateView from the "navmode" preference and returned by getPeriod.
     */
    public MonthPeriod navMode;
    public static final int DEFAULT_INDEX = 0;
    /**
     * Shows the ll_nova_versao banner and makes btn_nova_versao call
     * AppUtils2.openPlayStoreListing. Every lookup is null-checked and any exception is caught, so
     * a broadcast that arrives without the view does nothing.
     */
    public final BroadcastReceiver newVersionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (mainView == null) {
                    return;
                }
                final View llNovaVersao = mainView.findViewById(R.id.ll_nova_versao);
                if (llNovaVersao == null) {
                    return;
                }

                BroadcastSender.getInstance(context).log(intent.getAction());

                llNovaVersao.setVisibility(View.VISIBLE);
                View btnNovaVersao = mainView.findViewById(R.id.btn_nova_versao);
                if (btnNovaVersao == null) return;
                // Each broadcast sets a new click listener, replacing the previous one.
                btnNovaVersao.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            AppUtils2.openPlayStoreListing(getActivity());
                        } catch (Exception ignored) {
                        }
                    }
                });

            } catch (Exception ignored) {
            }
        }
    };
    /**
     * Its action is the simple class name of HomeSonhosLancActivity. It reloads profileHelper
     * first and then calls update(null, null) on card 16, and it returns early if the card is not
     * registered or profileHelper is null.
     */
    public final BroadcastReceiver sonhosLancReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BroadcastSender.getInstance(context).log(intent.getAction());
            FinanViewBase cardSonhosLanc = cardController.findView(16);
            if (cardSonhosLanc == null) {
                return;
            }
            if (profileHelper == null) {
                return;
            }

            profileHelper.reload();

            cardSonhosLanc.update(null, null);
            Log.i("firex", "notificationSonhos " + intent.getAction()
            );

        }
    };
    /**
     * Calls update(null, null) on card 55. It returns early when that card is not registered or
     * when profileHelper has not been built yet.
     */
    public final BroadcastReceiver onlineVersionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BroadcastSender.getInstance(context).log(intent.getAction());
            FinanViewBase finanView = cardController.findView(55);
            if (finanView == null) {
                return;
            }
            if (profileHelper == null) {
                return;
            }

            finanView.update(null, null);
            Log.i("firex", "notificationVersaoOnline " + intent.getAction()
            );

        }
    };
    /**
     * Makes sure card 55 is known to the manager and then hides it, storing the "visible" flag
     * under the card's view id.
     */
    public final BroadcastReceiver exibirCardReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BroadcastSender.getInstance(context).log(intent.getAction());
            FinanManager srv = cardController;
            // When id 55 is not yet in the manager's views map, the card is taken from the
            // container by R.id.finanView55Online and registered before it is looked up.
            if (!srv.views.containsKey(55)) {

                FinanViewBase vwVersaoOnline = srv.container.findViewById(R.id.finanView55Online);
                srv.registerView(vwVersaoOnline);
            }

            FinanViewBase view = srv.findView(55);
            if (view != null) {
                VMApp.isTestMode();

                // forcedHidden is set before setIsVisible(false), and the stored value is read
                // back from view.isVisible() after the change.
                view.forcedHidden = true;
                view.setIsVisible(false);
                srv.putBoolean(view.viewId, "visible", view.isVisible());
                FinanViewBase bypass = view;
                if (!bypass.forcedHidden) {
                    srv.container.removeView(bypass);
                    srv.container.addView(bypass, 10);
                    bypass.order = 10;
                    srv.putInt(bypass.viewId, "ordem", 10);
                    bypass.refresh();
                }

            }

            Log.i("firex", "notificationExibirCardVersaoOnline " + intent.getAction()
            );

        }
    };
    /**
     * Moves card 115 to the top through moveViewToTop when it is registered; otherwise it only
     * logs.
     */
    public final BroadcastReceiver unreadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            BroadcastSender.getInstance(context).log(intent.getAction());
            Log.i("firex", "showLembretes " + intent.getAction()
            );

            FinanManager srv = cardController;
            FinanViewBase vwLembretes = srv.findView(115);
            if (vwLembretes != null && srv != null) {
                srv.moveViewToTop(vwLembretes);
            }

        }
    };
    /**
     * Reloads profileHelper and then notifies the card manager's observers, so they are told only
     * after the reload. It does nothing before onCreateView has built profileHelper.
     */
    public final BroadcastReceiver profileHelperReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BroadcastSender.getInstance(context).log(intent.getAction());
            if (profileHelper == null) {
                return;
            }
            if (cardController == null) {
                return;
            }

            profileHelper.reload();
            cardController.notifier.notifyObservers();
            Log.i("firex", "notificationPerfilHelper " + intent.getAction()
            );

        }
    };
    /**
     * Sets the static free flag on FinanViewBase from AppConfig.isFreeLicense() before looking up
     * card 18, so the flag changes even when that card is absent. If card 18 exists, it is moved
     * to position 3 and observers are notified.
     */
    public final BroadcastReceiver licenceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BroadcastSender.getInstance(context).log(intent.getAction());
            if (cardController == null) return;

            FinanViewBase.setIsFree(AppConfig.isFreeLicense());
            FinanViewBase finanView = cardController.findView(18);
            if (finanView == null) {
                return;
            }

            cardController.moveViewTo(finanView, 3);
            cardController.notifier.notifyObservers();
            Log.i("firex", "notificationLicenceUpdate " + intent.getAction()
            );

        }
    };
    /**
     * Reloads profileHelper on CHANGE_PROFILE. It is registered through LocalBroadcastManager,
     * unlike profileHelperReceiver, which uses BroadcastSender and also notifies the cards.
     */
    public final BroadcastReceiver profileChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            profileHelper.reload();
        }
    };
    /**
     * CHANGE_AREA_TRAB is the action ProfileImageCallback sends after a seller is picked. This
     * receiver rebuilds the menu items and then notifies the card observers.
     */
    public final BroadcastReceiver areaChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshMenu();
            cardController.notifier.notifyObservers();
        }
    };
    /**
     * Registered locally for LICENCE_UPDATE, the same action licenceReceiver gets through
     * BroadcastSender, so one update can reach both.
     */
    public final BroadcastReceiver licenceUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateBackupMessage();
        }
    };
    /**
     * Triggered by UPDATE_BACKUP; updateBackupMessage also refreshes the menu.
     */
    public final BroadcastReceiver backupReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateBackupMessage();
        }
    };
    /**
     * Runs setupFabMenu again on the root of the fragment's view, which resets every button's
     * visibility and listener.
     */
    public final BroadcastReceiver videoModeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setupFabMenu(getView().getRootView());
        }
    };

    /**
     * Four receivers go through LocalBroadcastManager and eight through BroadcastSender; all but
     * videoModeReceiver use the application context. onStop unregisters each one with the same
     * kind of call.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() == null) {
            return;
        }

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(profileChangeReceiver, new IntentFilter("com.lannotro.vendas.CHANGE_PROFILE"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(areaChangeReceiver, new IntentFilter("com.lannotro.vendas.CHANGE_AREA_TRAB"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(licenceUpdateReceiver, new IntentFilter("com.lannotro.vendas.widget.LICENCE_UPDATE"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(backupReceiver, new IntentFilter("com.lannotro.vendas.UPDATE_BACKUP"));
        BroadcastSender.getInstance(getActivity()).registerReceiver(videoModeReceiver, new IntentFilter("com.lannotro.vendas.CHANGE_VIDEO_MODE"));
        BroadcastSender.getInstance(getActivity().getApplicationContext()).registerReceiver(newVersionReceiver, new IntentFilter("NOVA_VERSAO_DISPONIVEL"));
        BroadcastSender.getInstance(getActivity().getApplicationContext()).registerReceiver(unreadReceiver, new IntentFilter("com.lannotro.vendas.UPDATE_UNREAD"));
        BroadcastSender.getInstance(getActivity().getApplicationContext()).registerReceiver(sonhosLancReceiver, new IntentFilter(HomeSonhosLancActivity.class.getSimpleName()));
        BroadcastSender.getInstance(getActivity().getApplicationContext()).registerReceiver(profileHelperReceiver, new IntentFilter("com.lannotro.vendas.CHANGE_PROFILE_HELPER"));
        BroadcastSender.getInstance(getActivity().getApplicationContext()).registerReceiver(licenceReceiver, new IntentFilter("com.lannotro.vendas.widget.LICENCE_UPDATE"));
        BroadcastSender.getInstance(getActivity().getApplicationContext()).registerReceiver(onlineVersionReceiver, new IntentFilter("com.lannotro.vendas.CHANGE_VERSAO_ONLINE"));
        BroadcastSender.getInstance(getActivity().getApplicationContext()).registerReceiver(exibirCardReceiver, new IntentFilter("com.lannotro.vendas.EXIBIR_CARD_VERSAO_ONLINE"));

        // Runs after registration so the banner and menu match the current state each time the
        // fragment starts.
        updateBackupMessage();
    }

    /**
     * PeriodHolder method; returns null until onCreateView builds navMode.
     */
    @Override
    public MonthPeriod getPeriod() {
        return navMode;
    }

    /**
     * Looks up the menu and its eight buttons in v. A missing button id throws
     * NullPointerException at the first setVisibility. The three entry buttons are hidden, while
     * the order, budget, price and event buttons stay visible. fab_monit is shown and then hidden
     * again at the end. The handlers read profileHelper only when clicked, which matters because
     * onCreateView calls this method before it assigns profileHelper.
     */
    public void setupFabMenu(final View v) {
        final Activity parent = getActivity();

        final FloatingActionMenu mnuFab = v.findViewById(R.id.mnuFavStart);
        FloatingActionButton fab_incluir_lancam_avulso = v.findViewById(R.id.fab_incluir_lancam_avulso);
        FloatingActionButton fab_incluir_parcela = v.findViewById(R.id.fab_incluir_parcela);
        FloatingActionButton fab_parcelamento = v.findViewById(R.id.fab_parcelamento);
        FloatingActionButton fab_novo_pedido = v.findViewById(R.id.fab_novo_pedido);
        FloatingActionButton fab_novo_orcamento = v.findViewById(R.id.fab_novo_orcamento);
        FloatingActionButton fab_consulta_precos = v.findViewById(R.id.fab_consulta_precos);
        FloatingActionButton fab_novo_evento = v.findViewById(R.id.fab_novo_evento);
        FloatingActionButton fab_monit = v.findViewById(R.id.fab_monit);
        fab_incluir_lancam_avulso.setVisibility(View.GONE);
        fab_incluir_parcela.setVisibility(View.GONE);
        fab_parcelamento.setVisibility(View.GONE);

        fab_novo_pedido.setVisibility(View.VISIBLE);
        fab_novo_orcamento.setVisibility(View.VISIBLE);
        fab_consulta_precos.setVisibility(View.VISIBLE);
        fab_novo_evento.setVisibility(View.VISIBLE);
        fab_monit.setVisibility(View.VISIBLE);

        fab_incluir_lancam_avulso.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new Transaction with codigoTipo "AV"; a save in the dialog notifies the card
                // observers.
                Transaction tr = new Transaction();
                Map<Long, BudgetCategory> items = Transaction.categoriesById;
                tr.codigoTipo = "AV";

                ContaLancamentoDialog dialog = new ContaLancamentoDialog(parent, tr, new DreamCallback() {
                    @Override
                    public void onSaved(Transaction transaction) {
                        cardController.notifier.notifyObservers();
                    }
                });

                String title = parent.getString(R.string.incluir);
                dialog.dialog.setTitle(title);

                List<Conta> contasList = profileHelper.getContas();
                // single-entry mode: shows the account selector with the given accounts
                dialog.usingContaList = true;
                dialog.contaSelectView.setVisibility(View.VISIBLE);
                dialog.contas = contasList;
                dialog.selectTipo("D");
                dialog.show();

                // Closes the menu with animation once the dialog is showing.
                mnuFab.close(true);
            }
        });

        fab_incluir_parcela.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BillTitle bt = new BillTitle();
                bt.type = "";

                // The false argument and the empty type are passed to ReceivableDialog as given; a
                // save notifies the card observers.
                ReceivableDialog dialog = new ReceivableDialog(parent, profileHelper, bt, false, new ItemSaveCallback() {
                    @Override
                    public void onSaved(BillTitle item) {
                        cardController.notifier.notifyObservers();
                    }
                });

                String title = parent.getString(R.string.incluir);
                dialog.dialog.setTitle(title);

                dialog.dialog.show();

                mnuFab.close(true);
            }
        });

        fab_parcelamento.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the menu without animation before building the dialog, then again with
                // animation after showing it.
                mnuFab.close(false);

                // profileHelper.grupo is read here at click time, so profileHelper has been set by
                // onCreateView by then.
                InstallmentDialog dialog = new InstallmentDialog(parent, profileHelper.grupo, new BillTitle(), new OrderItemsListener() {
                    @Override
                    public void onItemsLoaded(List<BillTitle> list) {
                        cardController.notifier.notifyObservers();
                    }
                });

                String title = parent.getString(R.string.incluir);
                dialog.dialog.setTitle(title);

                dialog.dialog.show();

                mnuFab.close(true);
            }
        });

        // The order and budget buttons differ only in the tipo_ped extra, "P" here and "O" below.
        // Both use request code 456, so onActivityResult handles their results the same way.
        fab_novo_pedido.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mnuFab.close(true);
                Intent intent = AppUtils.createOrderIntent(parent);
                intent.putExtra("tipo_ped", "P");
                startActivityForResult(intent, 456);
            }
        });
        fab_novo_orcamento.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mnuFab.close(true);
                Intent intent = AppUtils.createOrderIntent(parent);
                intent.putExtra("tipo_ped", "O");
                startActivityForResult(intent, 456);
            }
        });
        fab_consulta_precos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mnuFab.close(true);
                Intent intent = new Intent(parent, ListaPrecoActivity.class);
                startActivity(intent);
            }
        });
        // Event creation goes to EventAddClickListener, which is given this fragment, the menu and
        // the activity.
        fab_novo_evento.setOnClickListener(new EventAddClickListener(this, mnuFab, parent));
        fab_monit.setVisibility(View.GONE);

    }

    /**
     * Updates the license and profile-switch items on optionsMenu, then calls
     * invalidateOptionsMenu so the activity prepares the menu again. It returns early if there is
     * no activity, no menu, or no current AppConfig.
     */
    public void refreshMenu() {
        if (getActivity() == null) {
            return;
        }
        if (optionsMenu == null) {
            return;
        }
        final AppConfig cfg = AppConfig.current();
        if (cfg == null) return;

        MenuItem mnuLicenca = optionsMenu.findItem(R.id.action_beneficios);
        if (mnuLicenca != null) {
            int noneValue = DefaultValues.NONE;
            // The license item is visible only when cfg.isPro(), and the icon is chosen by the
            // same test.
            mnuLicenca.setVisible(cfg.isPro());
            mnuLicenca.setIcon(cfg.isPro() ? (R.drawable.diamond) : (R.drawable.menu_comprar2));
        }

        MenuItem mnuTrocarPerfil = optionsMenu.findItem(R.id.action_trocar_perfil);
        if (mnuTrocarPerfil != null) {
            // Profile switching is offered only when there is more than one customer. With 1
            // customer the item is hidden. With 2 it is shown, using the current customer's photo
            // file as the icon if that file exists, or the representadas drawable otherwise.
            int count = Customer.listAll().size();
            boolean isAccountManager = (count > 1);
            mnuTrocarPerfil.setVisible(isAccountManager);
            if (isAccountManager) {
                Customer current = Customer.getInstance();
                File f = Customer.getPhotoFile(current.customerId);

                if (f.exists()) {
                    mnuTrocarPerfil.setIcon(Drawable.createFromPath(f.getAbsolutePath()));
                } else {
                    mnuTrocarPerfil.setIcon(R.drawable.representadas);
                }
            }
        }
        getActivity().invalidateOptionsMenu();
    }

    /**
     * Refreshes the menu, then shows the backup banner only while AppConfig.hasDaysLeft() is true.
     * When shown, it fills the banner text with daysLeft(), wires the video and backup buttons,
     * and starts the blink animation on the backup button. It hides ll_perfil_financas in both
     * cases.
     */
    public void updateBackupMessage() {
        refreshMenu();
        TextView txtrecados;
        View llMnsgBackup = mainView.findViewById(R.id.llMsgBackup);
        if (llMnsgBackup != null) {
            boolean hasDaysLeft = AppConfig.hasDaysLeft();
            llMnsgBackup.setVisibility(hasDaysLeft ? View.VISIBLE : View.GONE);
            if (hasDaysLeft) {
                long days = AppConfig.current().daysLeft();
                txtrecados = (TextView) mainView.findViewById(R.id.txtMsgBackup);
                // The day count is the format argument of the string resource, and Html.fromHtml
                // renders the markup in the result.
                txtrecados.setText(Html.fromHtml(this.requireContext().getString(R.string.o_backup_esta_desactualizado, days)));
                mainView.findViewById(R.id.btnVerVideoBackup).setOnClickListener(new VideoBackupClickListener(this));

                final View btnFazerBackup = mainView.findViewById(R.id.btnFazerBackup);
                int background = AppUtils.highlightColor;
                btnFazerBackup.startAnimation(
                        AnimationUtils.loadAnimation(getActivity(), R.anim.blink)
                );

                btnFazerBackup.setOnClickListener(new GDriveConfigClickListener(this));
            }
        }
        int backColor = AppUtils.highlightColor;
        View llPerfilFinancas = mainView.findViewById(R.id.ll_perfil_financas);
        if (llPerfilFinancas != null) llPerfilFinancas.setVisibility(View.GONE);

    }

    /**
     * Acts only on RESULT_OK with non-null data, and only for request code 456 from the order and
     * budget buttons. For example, an idpedido of 42 notifies the cards and then starts the
     * post-order flow with 42. A missing extra reads as 0, so the cards are notified but the flow
     * is not started.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case 456 -> {
                    final long idpedido = data.getLongExtra("idpedido", 0);

                    cardController.notifier.notifyObservers();
                    if (idpedido > 0)
                        PedidoListFragment.PedidoShareHelper.iniciarFluxoPosPedido(this.getActivity(), idpedido);
                }
                default -> {
                }
            }
        }
    }

    /**
     * Observer added to the manager's notifier in onCreateView; its body is empty, so
     * notifications have no effect on the fragment itself.
     */
    @Override
    public void update(Observable o, Object arg) {

    }

    /**
     * DataHost method; returns profileHelper, which is null until onCreateView builds it.
     */
    @Override
    public AccountLoader getAccountLoader() {
        return profileHelper;
    }

    /**
     * Inflates through the activity's menu inflater rather than the one passed in, and keeps the
     * menu for refreshMenu.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Activity parent = getActivity();
        parent.getMenuInflater().inflate(R.menu.menu_start_activity, menu);
        this.optionsMenu = menu;
    }

    /**
     * Inflates with a null parent, hides the four banner rows until receivers or
     * updateBackupMessage reveal them, and wires the FAB menu and the reorder button. It then
     * builds navMode, profileHelper and the card manager, adding this fragment as an observer
     * before the first notifyObservers call.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.main_start_fragment2, null);
        LinearLayout llContainer = mainView.findViewById(R.id.container);

        setHasOptionsMenu(true);


        View llMnsgBackup = mainView.findViewById(R.id.llMsgBackup);
        if (llMnsgBackup != null) {
            llMnsgBackup.setVisibility(View.GONE);
        }
        View llNovaVersao = mainView.findViewById(R.id.ll_nova_versao);
        if (llNovaVersao != null) {
            llNovaVersao.setVisibility(View.GONE);
        }

        View llAlertaPagar = mainView.findViewById(R.id.ll_alerta_pagar);
        if (llAlertaPagar != null) {
            llAlertaPagar.setVisibility(View.GONE);
        }

        View llPerfilFinancas = mainView.findViewById(R.id.ll_perfil_financas);
        if (llPerfilFinancas != null) {
            llPerfilFinancas.setVisibility(View.GONE);
        }


        setupFabMenu(mainView);

        // img_config is used without a null check, so the layout must contain it; a click opens
        // the manager's reorder dialog.
        View letsgo = mainView.findViewById(R.id.img_config);
        letsgo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cardController.showReorderDialog(getActivity());
            }
        });
        // Uses mode 2 when the preference is unset; markNavigated is called on the new period
        // right away.
        int mode = AppUtils.getIntAppPref("navmode", 2);
        navMode = new MonthPeriod(mode);
        navMode.markNavigated();

        profileHelper = new AccountLoader(AccountLoader.loadAccounts());

        cardController.configFileName = getActivity().getClass().getSimpleName();
        // clear empties the manager's old list, and the next lines replace it with a new list
        // holding 9, 70 and 18.
        cardController.orderIds.clear();
        List<Integer> orders = AppUtils.toIntegerList(new int[]{9, 70, 18});
        cardController.orderIds = orders;
        // configFileName and orderIds are both set before setup runs, and this fragment is passed
        // to setup twice.
        cardController.setup(getActivity(), llContainer, this, this, null);
        cardController.notifier.addObserver(this);

        cardController.notifier.notifyObservers();

        return mainView;
    }

    /**
     * The benefits item opens LicenseDialog for a pro config and ComprarGlobalActivity otherwise.
     * The profile-switch item opens UserSelectDialog, whose pick goes to ProfileSwitchCallback.
     * The method returns true for every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final Activity context = getActivity();

        int id = item.getItemId();
        if (id == R.id.action_beneficios) {
            final AppConfig cfg = AppConfig.current();
            int noneValue = DefaultValues.NONE;
            if (cfg.isPro()) {
                final LicenseDialog dialog = new LicenseDialog(getActivity());
                dialog.show();
            } else {
                context.startActivity(new Intent(context, ComprarGlobalActivity.class));
            }
        }
        if (id == R.id.action_trocar_perfil) {
            final UserSelectDialog dlgPerfis = new UserSelectDialog(context,
                    new ProfileSwitchCallback(StartFragment.this, context));
            dlgPerfis.dialog.show();
        }

        return true;
    }

    /**
     * Unregisters the same twelve receivers that onStart registered, each through the same kind of
     * call, before super.onStop().
     */
    @Override
    public void onStop() {
        if (getActivity() == null) {
            return;
        }
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(profileChangeReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(areaChangeReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(licenceUpdateReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(backupReceiver);
        BroadcastSender.getInstance(getActivity()).unregisterReceiver(videoModeReceiver);
        BroadcastSender.getInstance(getActivity().getApplicationContext()).unregisterReceiver(unreadReceiver);
        BroadcastSender.getInstance(getActivity().getApplicationContext()).unregisterReceiver(sonhosLancReceiver);
        BroadcastSender.getInstance(getActivity().getApplicationContext()).unregisterReceiver(profileHelperReceiver);
        BroadcastSender.getInstance(getActivity().getApplicationContext()).unregisterReceiver(licenceReceiver);
        BroadcastSender.getInstance(getActivity().getApplicationContext()).unregisterReceiver(newVersionReceiver);
        BroadcastSender.getInstance(getActivity().getApplicationContext()).unregisterReceiver(onlineVersionReceiver);
        BroadcastSender.getInstance(getActivity().getApplicationContext()).unregisterReceiver(exibirCardReceiver);

        super.onStop();
    }

    /**
     * Stores the menu and hides the profile-switch item, then calls refreshMenu, which shows it
     * again when more than one customer exists. If refreshMenu returns early for lack of an
     * activity or AppConfig, the item stays hidden.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        this.optionsMenu = menu;
        MenuItem mnuTrocarPerfil = menu.findItem(R.id.action_trocar_perfil);
        if (mnuTrocarPerfil != null) {
            int highlight = AppUtils.highlightColor;
            boolean isAccountManager = false;
            mnuTrocarPerfil.setVisible(isAccountManager);
        }
        refreshMenu();
    }
}
