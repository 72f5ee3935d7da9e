/*
 * Dashboard panel that shows quick-action tiles for the online sales integration and an options
 * popup for sync, transmission, diagnostics and sharing. refresh reloads the current Customer and
 * Seller into sessionState, counts queued job ids on a background thread, and then rebuilds the
 * tiles on the UI thread based on whether the customer has an agent and a processStatus of 2.
 * Several tile listeners first call checkSellerSelected, which opens a seller picker when the
 * current seller has no commission. Picking a valid seller saves it and calls refresh again. When
 * this observer is notified, update reruns refresh only if the panel is visible and the data is
 * null.
 */
package com.lannotro.vendas.finan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.dao.Conta;
import com.lannotro.vendas.drawer.HomeLstVendedoresActivity;
import com.lannotro.vendas.drawer.HomeSiteMonitActivity;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.sync.ProtoJobsActivity;
import com.lannotro.vendas.sync.SiteSyncLocalService;

import app.common.CommonUtils;
import app.core.period.PublishOnClickListener;
import app.core.period.PublishProgressTask;
import app.dialogs.AcessoRapidoDialog;
import app.dialogs.SellerPickerDialog;
import app.jobs.EnvironmentDialog;
import app.jobs.JobRepository;
import app.jobs.SyncDialog;
import app.jobs.SyncTask;
import app.listener.ErrorListener;
import app.listener.SaveCallback;
import app.sales.db.Customer;
import app.sales.db.Profile;
import app.sales.db.Seller;
import app.sales.ui.ContaListAdapter;
import app.sms.ApiClient;
import app.util.AppUtils;
import app.util.ChoiceDialogConfig;
import app.util.Marker;
import app.util.CheckedItemListener;
import app.util.DocumentRepository;
import app.util.FileConstants;
import app.util.FlagsClickListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Observable;

/**
 * Also acts as the ErrorListener handed to publish tiles; onError unboxes its argument as an
 * Integer, so a null argument throws NullPointerException and a non-Integer throws
 * ClassCastException.
 */
public class FinanView55Online extends FinanViewBase implements ErrorListener {

    public View showHideButton;
    public View detailsButton;
    public View menuButton;
    /**
     * Receives the rows of tiles; refresh empties it and fills it again on every call.
     */
    public LinearLayout itemContainer;

    /**
     * Shared state for this panel: the current Customer (document), Seller (invoice) and a lazily
     * loaded Profile. It is passed as-is to startSync, SyncDialog and SiteGerenteDialogListener,
     * so those see whatever refresh or the seller picker last stored.
     */
    public DocumentRepository sessionState = new DocumentRepository() {
        public Customer document;
        public Seller invoice;
        public Profile profile;

        @Override
        public Customer getDocument() {return document;}

        @Override
        public Profile getCustomer() {
            // Looked up once from document.profileRef and then cached, so a document must have
            // been set first or the lookup dereferences null.
            if (profile == null) {
                profile = Profile.findById(document.profileRef);
            }
            return profile;
        }

        @Override
        public void setDocument(Customer value) {document = value;}

        @Override
        public Seller getInvoice() {
            // Hands back a new empty Seller when none is stored, so callers such as
            // checkSellerSelected and the isManager checks can call methods without null checks;
            // fields set on that object are not kept.
            return invoice == null ? new Seller() : invoice;
        }

        @Override
        public void setInvoice(Seller value) {
            invoice = value;
        }

        // Saves the document currently held rather than the value argument, and stores time as the
        // seller id. It then broadcasts CHANGE_AREA_TRAB so listeners in the app learn of the
        // switch, and finally rebuilds the tiles through refresh.
        @Override
        public void updateDocumentTime(Customer value, long time) {
            AppUtils.saveConfig(document);
            AppUtils.setSellerId(time);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("com.lannotro.vendas.CHANGE_AREA_TRAB"));
            refresh();
        }
    };


    /**
     * Only delegates to the base class; layout inflation, button lookup and listener wiring happen
     * in the two-argument constructor.
     */
    public FinanView55Online(Context context) {
        super(context);
    }

    public FinanView55Online(final Context context, AttributeSet attrs) {
        super(context, attrs);

        // Identity and placement values for the base panel: id 55, title, icon and order 230.
        this.viewId = 55;
        this.title = context.getString(R.string.versao_online);
        this.iconRes = R.drawable.painel_integracao_site;
        this.order = 230;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this view lets the findViewById calls below find the inflated children.
        inflater.inflate(R.layout.finan_view_55_online, this, true);

        showHideButton = findViewById(R.id.btnShowHide);
        detailsButton = findViewById(R.id.btnDetails);
        menuButton = findViewById(R.id.btnMenu);

        // The listener fields are declared further down, but as instance initializers they are
        // already assigned when this body runs after super().
        showHideButton.setOnClickListener(showHideListener);
        detailsButton.setOnClickListener(detailsListener);
        // Both constructor arguments are ignored by OptionsMenuHandler, so nulls are fine here.
        menuButton.setOnClickListener(new OptionsMenuHandler(null, null));
        itemContainer = (LinearLayout) findViewById(R.id.ll_container);
    }

    public OnClickListener showHideListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            toggleVisibility();
        }
    };

    public OnClickListener detailsListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The save callback is empty, so saving in the quick-access dialog does not trigger a
            // refresh of this panel.
            AcessoRapidoDialog dialog = new AcessoRapidoDialog((Activity)getContext(), new SaveCallback() {
                @Override
                public void onSaved() {
                }
            });
            dialog.dialog.show();
        }
    };

    public ItemClickListener transmitListener = new ItemClickListener() {
        @Override
        public void onClick(View v) {
            // When no seller with commission is stored, this opens the seller picker and drops the
            // click; the user taps again after choosing.
            if (!checkSellerSelected()) {return;}

            final Intent intent = new Intent(getContext(), ProtoJobsActivity.class);
            getContext().startActivity(intent);
        }
    };

    public ItemClickListener sellersListener = new ItemClickListener() {
        @Override
        public void onClick(View v) {
            if (!checkSellerSelected()) {return;}

            Intent intent = new Intent(getContext(), HomeLstVendedoresActivity.class);
            getContext().startActivity(intent);
        }
    };

    public ItemClickListener monitorListener = new ItemClickListener() {
        @Override
        public void onClick(View v) {
            if (!checkSellerSelected()) {return;}

            Intent intent = new Intent(getContext(), HomeSiteMonitActivity.class);
            getContext().startActivity(intent);
        }
    };

    /**
     * Its class is defined elsewhere in this package. The tiles that use it receive this view as
     * their ErrorListener callback.
     */
    public ItemClickListener onlineToggleListener = new PublishClickListener(this);

    public ItemClickListener registrationSyncListener = new ItemClickListener() {
        @Override
        public void onClick(View v) {
            if (!checkSellerSelected()) {return;}

            // The confirmation cannot be dismissed by tapping outside. The message shows the
            // seller label upper-cased with the default locale, and the icon is the customer
            // photo.
            new AlertDialog.Builder(getContext())
                    .setTitle(getContext().getString(R.string.sincronizar_cadastros))
                    .setIcon(sessionState.getDocument().loadPhoto())
                    .setMessage(String.format("Deseja sincronizar o vendedor %s?", sessionState.getInvoice().displayLabel().toUpperCase()))
                    .setCancelable(false)
                    .setPositiveButton(getContext().getString(R.string.continuar), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String uid = sessionState.getInvoice().city;
                            // Runs PublishProgressTask over sessionState, with this view as its
                            // first argument.
                            startSync(getContext(), sessionState);
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(getContext().getString(android.R.string.cancel), null)
                    .show();
        }
    };

    public ItemClickListener siteGerenteListener = new ItemClickListener() {
        @Override
        public void onClick(View v) {
            // Unlike the other tiles, this one has no seller check; confirming opens the login
            // page in a browser.
            new AlertDialog.Builder(getContext())
                    .setTitle(getContext().getString(R.string.abrir_site_gerente))
                    .setMessage(getContext().getString(R.string.confirma_abrir_site_gerente))
                    .setPositiveButton(getContext().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openSiteLogin();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        }
    };

    /**
     * Lets the user pick one of the sellers linked to the current customer's profile. It is called
     * with a null view from checkSellerSelected.
     */
    public ItemClickListener sellerCheckListener = new ItemClickListener() {
        @Override
        public void onClick(View v) {
            final Context context = getContext();
            final ErrorListener selectCallback = new ErrorListener() {
                @Override
                public void onError(Object did) {
                    // A null selection is reported as there being no sellers to sync.
                    if (did == null) {
                        AppUtils.showMessage(getContext(), "Não existem vendedores para realizar a sincronização. Ative o vendedor novamente.");
                        return;
                    }

                    final Seller seller = (Seller) did;

                    // Sellers without commission are rejected, which keeps checkSellerSelected
                    // passing only for a seller that has it.
                    if (!seller.hasCommission()) {
                        AppUtils.showMessage(getContext(), "O vendedor selecionado não possui integração. Selecione outro vendedor.");
                        return;
                    }

                    sessionState.setInvoice(seller);
                    // Stores the seller and triggers the save, the broadcast and refresh;
                    // seller.id becomes the persisted seller id.
                    sessionState.updateDocumentTime(sessionState.getDocument(), seller.id);
                }
            };
            final List<Seller> sellers = Seller.listByProfile(sessionState.getDocument().profileRef);
            new SellerPickerDialog((Activity) context, sellers, selectCallback).show();
        }
    };

    /**
     * When sync is true, the dialog is marked busy and its sync starts before it is shown;
     * otherwise it only opens.
     */
    public static void showAreaDialog(Context context, boolean sync, DocumentRepository state) {
        SyncDialog dialog = new SyncDialog((Activity) context, state);
        dialog.busy = sync;

        if (sync) {
            dialog.startSync();
        }

        dialog.dialog.show();
    }

    @Override
    public void onError(Object status) {
        int code = (Integer) status;
    }

    @Override
    public void refresh() {
        super.refresh();
        // Both values are reloaded from storage on every refresh, which replaces any in-memory
        // choice with the persisted one.
        sessionState.setDocument(Customer.getInstance());
        sessionState.setInvoice(Seller.loadCurrent());

        final Activity activity = (Activity) getContext();
        // The job query runs off the UI thread. The tile building is posted back with
        // runOnUiThread because views may only be changed there. A new thread is started on every
        // refresh.
        final Thread query = new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Long> snapshot = new ArrayList<Long>();

                // Ids of queued jobs (matched on q_time) for this customer; their count labels the
                // Transmit tile.
                snapshot.addAll(JobRepository.queryIdsWhere("q_time", "idusuario", sessionState.getDocument().customerId));

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final ArrayList<QuickItem> quick_items = new ArrayList<QuickItem>();
                        final int size = snapshot.size();
                        // Full tiles appear only for a customer with an agent whose processStatus
                        // is exactly 2; every other state falls to the status tile below.
                        final boolean valid = sessionState.getDocument().hasAgent() && sessionState.getDocument().processStatus == 2;

                        if (valid) {
                            // Locale.US keeps the digits ASCII: 0 jobs gives "Transmitir" with the
                            // empty icon, and 3 jobs gives "Transmitir (3)" with the full icon.
                            final String transmitir = size == 0 ? "Transmitir" : String.format(Locale.US, "Transmitir (%d)", size);
                            quick_items.add(new SpecialQuickItem("Sincronizar\ncadastros", R.drawable.img_sincronizar_cadastros, true, true, "", registrationSyncListener));
                            quick_items.add(new SpecialQuickItem(transmitir, size == 0 ? R.drawable.img_transmitir_vendas_vazio : R.drawable.img_transmitir_vendas_cheio, true, true, "", transmitListener));

                            // A manager gets three extra tiles, five in all, which fill one row of
                            // four and a second row of one.
                            if (sessionState.getInvoice().isManager()) {
                                quick_items.add(new SpecialQuickItem(getContext().getString(R.string.vendedores), R.drawable.img_menu_vendedores, true, true, "", sellersListener));
                                quick_items.add(new SpecialQuickItem("Site\ngerente", R.drawable.img_integrado_site, true, true, "", siteGerenteListener));
                                quick_items.add(new SpecialQuickItem("Monitorar\nvendas", R.drawable.img_monit_site, true, true, "", monitorListener));
                            }
                        } else {
                            if (sessionState.getDocument().hasAgent()) {
                                // With an agent, status 0 reads "Não iniciado", 1 reads
                                // "Publicação em andamento", 3 reads "Erro na publicação" with the
                                // error icon, and any other value, for example 4, reads "Nenhum".
                                String title = sessionState.getDocument().processStatus == 0 ? "Não iniciado" : "Nenhum";
                                title = sessionState.getDocument().processStatus == 1 ? "Publicação em andamento" : title;
                                int imgResId = R.drawable.info;

                                if (sessionState.getDocument().processStatus == 3) {
                                    title = "Erro na publicação";
                                    imgResId = R.drawable.error;
                                }

                                // The view is passed as the callback so the publish flow can reach
                                // it through item.callback.
                                quick_items.add(new SpecialQuickItem(FinanView55Online.this, title, imgResId, true, true, "", onlineToggleListener));
                            } else {
                                quick_items.add(new SpecialQuickItem(FinanView55Online.this, "Tornar online", R.drawable.img_integrar_oline, true, true, "", onlineToggleListener));
                            }
                        }

                        //quick items, four per row
                        itemContainer.removeAllViews();
                        // Index 0 always starts a row, so ll is set before its first use. Every
                        // index divisible by 4 opens a new row: for 5 items, indices 0 to 3 share
                        // the first row and index 4 sits alone in the second.
                        LinearLayout ll = null;
                        Activity activity = (Activity) getContext();
                        for (int j = 0; j < quick_items.size(); j++) {
                            if (j % 4 == 0) {ll = new LinearLayout(getContext());
                                ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                itemContainer.addView(ll);
                            }

                            QuickItem item = quick_items.get(j);
                            // Inflated without a parent, so the layout params are set explicitly
                            // below.
                            View view = activity.getLayoutInflater().inflate(R.layout.row_entity_start_acesso_rapido, null);
                            item.textView = (TextView) view.findViewById(R.id.txt_entity_acesso_rapido_nome);
                            String title = item.label;

                            if (item.textView != null) {
                                item.textView.setText(title);
                            }

                            int imgResId = item.iconRes;

                            if (item.textView != null) {
                                Drawable d = getContext().getResources().getDrawable(imgResId);
                                AppUtils.setDrawables(item.textView, null, d, null, null);
                            }

                            // The listener's item field already points to this QuickItem, set in
                            // the QuickItem constructor.
                            view.setOnClickListener(item.listener);
                            // All tiles get the same weight, so the tiles in a row share its
                            // width.
                            LinearLayout.LayoutParams lls = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.2f);
                            view.setLayoutParams(lls);
                            ll.addView(view);
                        }

                    }
                });
            }
        });
        query.start();
    }

    public void openSiteLogin() {
        // The login page path is appended to the base URI from ApiClient and opened with
        // ACTION_VIEW.
        final Intent intent = new Intent(Intent.ACTION_VIEW, ApiClient.baseUriBuilder().appendEncodedPath("login/login.php").build());
        getContext().startActivity(intent);
    }

    public void startSync(Context context, DocumentRepository state) {
        // The same context and state are each passed twice, and the task runs with no parameters.
        new PublishProgressTask(this, context, state, state, context).execute(new Void[0]);
    }

    /**
     * Popup menu for the panel's menu button. onMenuItemClick branches on numeric item ids and
     * stores the last one in selectedItem.
     */
    public class OptionsMenuHandler implements OnClickListener, PopupMenu.OnMenuItemClickListener {
        public int selectedItem;

        public OptionsMenuHandler(ContaListAdapter adapter, Conta item) {

        }

        @Override
        public void onClick(View v) {
            PopupMenu popup = new PopupMenu(getContext(), v);
            Activity activity = (Activity) getContext();
            activity.getMenuInflater().inflate(R.menu.menu_finan_view_generic_opcoes, popup.getMenu());

            // The inflated items are cleared straight away, so the popup holds only the item added
            // below.
            popup.getMenu().clear();

            final boolean isSeller = sessionState.getDocument().hasAgent();

            popup.getMenu().add(0, 70, 1, VMApp.getResourceString(R.string.acessar_pelo_computador));

            popup.setOnMenuItemClickListener(this);
            popup.show();
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            selectedItem = item.getItemId();

            // The branches are separate ifs rather than else-ifs; each id matches only its own
            // block, and id 30 also needs a manager seller.
            if (selectedItem == 5) {
                new EnvironmentDialog((Activity) getContext(), new ErrorListener() {
                    @Override
                    public void onError(Object did) {
                    }
                }).showEnvironmentDialog();
            }

            if (selectedItem == 10) {
                // The seller is read fresh from storage here, not from sessionState; a missing or
                // blocked seller stops the action with a toast.
                final Seller seller = Seller.loadCurrent();

                if (seller == null) {
                    Toast.makeText(getContext(), VMApp.getResourceString(R.string.nenhum_perfil_de_vendedor_selecionado), Toast.LENGTH_LONG).show();
                    return false;
                }

                if (seller.isBlocked()) {
                    Toast.makeText(getContext(), VMApp.getFormattedString(R.string.vendedor_bloqueado, seller.displayLabel()), Toast.LENGTH_LONG).show();
                    return false;
                }

                Intent intent = new Intent(getContext(), SiteSyncLocalService.class);
                intent.setAction("com.lannotro.services.action.sync_all");
                // Starts the local sync service with the sync_all action.
                getContext().startService(intent);
            }


            if (selectedItem == 60) {
                final Seller seller = Seller.loadCurrent();

                if (seller == null) {
                    Toast.makeText(getContext(), VMApp.getResourceString(R.string.nenhum_perfil_de_vendedor_selecionado), Toast.LENGTH_LONG).show();
                    return false;
                }

                if (seller.isBlocked()) {
                    Toast.makeText(getContext(), VMApp.getFormattedString(R.string.vendedor_bloqueado, seller.displayLabel()), Toast.LENGTH_LONG).show();
                    return false;
                }

                // Site monitoring needs a manager seller; a non-manager gets the same
                // blocked-seller toast as above.
                if (!seller.isManager()) {
                    Toast.makeText(getContext(), VMApp.getFormattedString(R.string.vendedor_bloqueado, seller.displayLabel()), Toast.LENGTH_LONG).show();
                    return false;
                }

                Intent intent = new Intent(getContext(), HomeSiteMonitActivity.class);
                getContext().startActivity(intent);
            }

            if (selectedItem == 15) {
                final long customerId = sessionState.getDocument().customerId;
                final ArrayList<Long> snapshot = new ArrayList<Long>();

                // Collects ids matched on r_time first, then on q_time, for the same customer, and
                // hands them all to transmitJobs on the UI thread.
                snapshot.addAll(JobRepository.queryIdsWhere("r_time", "idusuario", customerId));

                snapshot.addAll(JobRepository.queryIdsWhere("q_time", "idusuario", customerId));

                JobRepository.transmitJobs(snapshot);
            }

            if (selectedItem == 40) {
                Context context = getContext();
                // Confirming runs PublishOnClickListener with this view and context.
                new AlertDialog.Builder(context)
                        .setTitle(context.getString(R.string.confirmar))
                        .setMessage("Deseja excluir a área geral remota?")
                        .setPositiveButton(android.R.string.ok, new PublishOnClickListener(FinanView55Online.this, context))
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
            }

            if (selectedItem == 80) {
                final ChoiceDialogConfig config = new ChoiceDialogConfig(getContext(), new Marker() {});
                final int flags = AppUtils.getIntAppPref("#FLAGS_TABELAS", SyncTask.allFlags);
                // The saved table mask defaults to SyncTask.allFlags, and a saved 0 is also
                // treated as all tables.
                config.mode = flags == 0 ? SyncTask.allFlags : flags;
                int allFlags = SyncTask.allFlags;
                // Each table has its own bit, from 1 to 2048, so any subset fits in one int mask.
                final List<SyncTask.SyncRef> refs = Arrays.asList(
                        new SyncTask.SyncRef(1, VMApp.getResourceString(R.string.areas_de_trabalho)),
                        new SyncTask.SyncRef(2, VMApp.getResourceString(R.string.vendedor2)),
                        new SyncTask.SyncRef(4, VMApp.getResourceString(R.string.controle_de_acesso)),
                        new SyncTask.SyncRef(8, VMApp.getResourceString(R.string.parametros)),
                        new SyncTask.SyncRef(16, VMApp.getResourceString(R.string.marcas)),
                        new SyncTask.SyncRef(32, VMApp.getResourceString(R.string.formas_de_cobranca)),
                        new SyncTask.SyncRef(64, VMApp.getResourceString(R.string.condicoes_de_pagamento)),
                        new SyncTask.SyncRef(128, VMApp.getResourceString(R.string.produtos)),
                        new SyncTask.SyncRef(256, VMApp.getResourceString(R.string.tabelas_de_precos)),
                        new SyncTask.SyncRef(512, VMApp.getResourceString(R.string.title_activity_tabpreco_itens)),
                        new SyncTask.SyncRef(1024, VMApp.getResourceString(R.string.clientes)),
                        new SyncTask.SyncRef(2048, VMApp.getResourceString(R.string.title_activity_produto_imagens))
                );

                final String[] array = new String[refs.size()];
                final boolean[] checked = new boolean[refs.size()];

                // an entry is checked when its flag is set in the saved mask
                for (int j = 0; j < refs.size(); j++) {
                    final SyncTask.SyncRef ref = refs.get(j);
                    array[j] = String.format("%1$s %2$s", ref.code, ref.label);
                    // A flag is set in the mask when OR-ing it in leaves the mask unchanged. For a
                    // mode of 5, code 4 gives 4|5=5 and is checked, while code 2 gives 2|5=7 and
                    // is unchecked.
                    checked[j] = (ref.code | config.mode) == config.mode;
                }

                // The same checked array and config go to both listeners, which keep them in step
                // with the dialog choices.
                final AlertDialog.Builder builder = new AlertDialog.Builder(config.context)
                        .setMultiChoiceItems(array, checked, new CheckedItemListener(config, checked))
                        .setPositiveButton(android.R.string.ok, new FlagsClickListener(config, refs))
                        .setTitle("Tabelas")
                        .setNegativeButton(android.R.string.cancel, null);
                builder.show();
            }

            if (sessionState.getInvoice().isManager() && selectedItem == 30) {openSiteLogin();}

            // Lists the raw ids and fields of the current customer and seller in a dialog, one
            // "name:value" line each.
            if (selectedItem == 50) {
                final List<String> log = new ArrayList<String>();
                String log_line = "idag:" + sessionState.getDocument().agentGroupId;

                log.add(log_line);
                log.add("idat:" + sessionState.getDocument().agentId);
                log.add("idvendedor:" + sessionState.getInvoice().id);
                log.add("id (usuario):" + sessionState.getInvoice().commission);
                log.add("uid (cod_smartphone):" + sessionState.getInvoice().city);
                log.add("token:" + sessionState.getInvoice().stateCode);
                log.add("idperfil:" + sessionState.getDocument().profileRef);

                CommonUtils.showListDialog((Activity) getContext(), log, "", null);
            }

            if (selectedItem == 70) {
                // Uses the same login URL as openSiteLogin, turned into text so it can be pasted
                // on a computer.
                final String link = ApiClient.baseUriBuilder().appendEncodedPath("login/login.php").build().toString();
                String text = "";

                text += "Instruções para acessar o site gerente pelo computador";
                text += FileConstants.LINE_SEPARATOR;
                text += FileConstants.LINE_SEPARATOR;
                text += "1- No computador, abra o navegador web Microsoft EDGE ou Chrome (somente estes são compatíveis)";
                text += FileConstants.LINE_SEPARATOR;
                text += FileConstants.LINE_SEPARATOR;
                text += "2- Copie e cole o link abaixo na barra de endereços do navegador web";
                text += FileConstants.LINE_SEPARATOR;
                text += FileConstants.LINE_SEPARATOR;
                text += "     " + link;
                text += FileConstants.LINE_SEPARATOR;
                text += FileConstants.LINE_SEPARATOR;
                text += "3- Informe o usuário e senha";
                text += FileConstants.LINE_SEPARATOR;
                // The seller's code goes on the line after the user and password instruction.
                text += sessionState.getInvoice().code;
                text += FileConstants.LINE_SEPARATOR;
                text += "(a senha pode ser verificada no menu Minha Conta do app)";
                text += FileConstants.LINE_SEPARATOR;
                text += FileConstants.LINE_SEPARATOR;

                final Context context = getContext();
                final Intent intent = new Intent();

                intent.setType("text/plain");
                intent.setAction(android.content.Intent.ACTION_SEND);
                intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Vendas Mobile: Acessar site gerente pelo computador");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
                // ACTION_SEND with a text/plain type lets any sharing app receive the
                // instructions; the e-mail list holds one empty address.
                intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{""});

                context.startActivity(Intent.createChooser(intent, context.getString(R.string.compartilhar)));
            }

            // False is returned for every id, including the ones handled above.
            return false;
        }
    }

    public class SpecialQuickItem extends QuickItem {
        /**
         * The plain form leaves callback null; the second form also stores an ErrorListener that
         * the publish flow reads.
         */
        public SpecialQuickItem(String title, int imgResId, boolean active, boolean keep, String mainTxt, ItemClickListener clickListener) {
            super(title, imgResId, active, keep, mainTxt, clickListener);
        }

        public SpecialQuickItem(ErrorListener errorCallback, String title, int imgResId, boolean active, boolean keep, String mainTxt, ItemClickListener listener) {
            super(title, imgResId, active, keep, mainTxt, listener);
            callback = errorCallback;
        }
    }

    /**
     * One tile: its label, icon and click listener, plus the TextView that refresh attaches after
     * inflation.
     */
    public class QuickItem {
        public TextView textView;
        public String label = "";
        public int iconRes = 0;
        public ItemClickListener listener;
        public ErrorListener callback;

        public QuickItem(String title, int imgResId, boolean active, boolean keep, String mainTxt, ItemClickListener itemClickListener) {
            label = title;
            iconRes = imgResId;

            if (itemClickListener != null) {
                // Back-link from the listener to its tile. The listeners are long-lived fields, so
                // each refresh repoints item to the newest QuickItem.
                itemClickListener.item = this;
            }

            listener = itemClickListener;
        }
    }

    public class ItemClickListener implements OnClickListener {
        public QuickItem item;

        /**
         * A subclass that does not override this fails fast with a NullPointerException when
         * clicked.
         */
        @Override
        public void onClick(View v) {
            // Each listener overrides this.
            Objects.requireNonNull(null);
        }
    }

    @Override public void updateTitle() {}

    /**
     * Returns true only when the stored seller has commission; otherwise it opens the seller
     * picker and returns false.
     */
    public boolean checkSellerSelected() {
        final boolean valid = sessionState.getInvoice().hasCommission();

        if (!valid) {
            sellerCheckListener.onClick(null);
        }

        return valid;
    }

    @Override
    public void update(Observable observable, Object data) {
        // Hidden panels ignore notifications, and any non-null data also skips the refresh.
        if (!isVisible()) {return;}
        if (data != null) {return;}

        refresh();
    }

}
