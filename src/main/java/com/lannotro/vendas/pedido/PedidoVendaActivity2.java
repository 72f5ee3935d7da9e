/*
 * Edits one sales order or quote on a four-tab screen. onCreate loads the order with its items,
 * builds a new one from intent extras, or restores it from JSON after rotation, then binds
 * spinners, fields and an item list to it. Items added by barcode text, the capture screen, the
 * search dialog or the new-product dialog all pass through addItems, which notifies the order's
 * listeners so update() redraws the totals. Saving runs salvarPedido's checks, an optional
 * validation script and returnToCaller. PedidoState.salvar writes everything in one transaction,
 * and pedidoClone keeps the last saved copy for the back-key change test.
 */
package com.lannotro.vendas.pedido;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.dlg.DateDisplayPicker;
import com.lannotro.vendas.dlg.DlgTextView;
import com.lannotro.vendas.global.R;

import app.common.CommonUtils;
import app.jobs.JobQueue;
import app.ui2.PedidoItemAdapter;
import app.ui2.UsuarioAdapter;
import app.sales.db.AccessRecord;
import app.sales.db.AppConfig;
import app.sales.db.BillTitle;
import app.sales.db.Company2;
import app.sales.db.CustomField;
import app.sales.db.Customer;
import app.sales.db.DatabaseHelper;
import app.sales.db.JsFunctionRunner;
import app.sales.db.JsonResultCallback;
import app.sales.db.KeyValue;
import app.sales.db.KeyValue2;
import app.sales.db.Order2;
import app.sales.db.OrderFieldValue;
import app.sales.db.OrderGrade;
import app.sales.db.OrderItem3;
import app.sales.db.PaymentMethod;
import app.sales.db.PaymentSettlement;
import app.sales.db.PaymentTerm;
import app.sales.db.Permissions;
import app.sales.db.Prefs;
import app.sales.db.PriceTable;
import app.sales.db.Product;
import app.sales.db.ProductSnapshot;
import app.sales.db.RegistryStore;
import app.sales.ui.CondPagtoAdapter;
import app.sales.ui.CustomerSelectedListener;
import app.sales.ui.DeliveryDateWatcher;
import app.sales.ui.FlexHelper;
import app.sales.ui.FormaCobrancaAdapter;
import app.sales.ui.FreightTypeAdapter;
import app.sales.ui.OrderDateWatcher;
import app.sales.ui.OrderItemSelectedListener;
import app.sales.ui.OrderNumberWatcher;
import app.sales.ui.OrderTextWatcher;
import app.sales.ui.OrderValueWatcher;
import app.sales.ui.PedidoActivityOnCheckedListener;
import app.sales.ui.PedidoDialogClickListener;
import app.sales.ui.PedidoItemClickListener;
import app.sales.ui.PedidoItemSelectedListener;
import app.sales.ui.PedidoItemSelectedListener2;
import app.sales.ui.PedidoLoadTask;
import app.sales.ui.PedidoSpinnerListener;
import app.sales.ui.PedidoVendaClienteListener;
import app.sales.ui.PriceTableAdapter;
import app.sales.ui.ProdutoItemClickListener;
import app.sales.ui.ProductItemEditorListener;
import app.sales.ui.RefFornCheckListener;
import app.sales.ui.RefreshOrdersListener;
import app.sales.ui.SaleSpinnerListener;
import app.sales.ui.SaleSpinnerRefreshListener;
import app.sales.ui.SaveResultCallback;
import app.sales.ui.SearchToggleListener;
import app.sales.ui.StatusFreteAdapter;
import app.sales.ui.ToggleVisibilityListener;
import app.sales.ui.ClientPickListener;
import app.sales.ui.TipoEventoAdapter3;
import app.sales.productsearch.FilterParams;
import app.sales.productsearch.FilterProvider;
import app.sales.productsearch.ProductSearchAdapter;
import app.listener.ListListener;
import app.listener.OrderSavedListener;
import app.listener.ProductSearchListener;
import app.listener.ResultMarker;
import app.listener.SyncMarker;
import app.listener.ValueCallback;
import app.report.CreditRepository;
import app.dialogs.AddEmpresaDialog;
import app.dialogs.AddProductDialog;
import app.dialogs.AlertBuilder;
import app.dialogs.CalculatorDialog;
import app.dialogs.CamposAdicionaisDialog;
import app.dialogs.ClearTextListener;
import app.dialogs.CreditLimitDialog;
import app.dialogs.NumpadDialog;
import app.dialogs.ProductSearchDialog;
import app.dialogs.SalvarItensListener;
import app.dialogs.SaleForm;
import app.dialogs.StockItemsDialog;
import app.util.AppUtils;
import app.util.FileConstants;
import app.util.MoneyCurrency;
import app.util.StockAdjuster;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Observer so that notifyObservers on state.pedido.listeners reaches update(), which is
 * registered at the end of onCreate. The RadioGroup listener drives tab switching, and
 * FilterProvider hands the current user and price table to product searches through
 * getFilterParams.
 */
public class PedidoVendaActivity2 extends AppCompatActivity implements  Observer, RadioGroup.OnCheckedChangeListener, FilterProvider {

    /**
     * The tab selector. Its checked id decides, in onCheckedChanged, which of the four content
     * layouts is visible and which options menu is inflated.
     */
    public SegmentedGroup segmentedGroup;

    /**
     * Shared by the percent field and the value discount field (both registered in onCreate). It
     * opens a numpad and stores the typed number in the matching order field. It records which of
     * the two the user typed, recalculates the order and notifies the observers, so update()
     * rewrites only the other field. Example: typing 10 in the value field sets discountValue to
     * 10 and the type to "V". update() then overwrites percDescText with the recalculated percent
     * and leaves the value field as typed.
     */
    public View.OnClickListener percDescClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            new NumpadDialog(PedidoVendaActivity2.this, new ValueCallback() {

                @Override
                public void onValue(double value) {

                    // The view's id is the only thing that tells the two fields apart. Any view
                    // other than tbxPercDesc is treated as the value field.
                    boolean isPercent = (v.getId() == R.id.tbxPercDesc);

                    if (isPercent){

                        state.pedido.discountPercent = value;

                    } else {

                        state.pedido.discountValue = value;

                    }

                    ((TextView) v).setText(String.valueOf(value));

                    // update() reads this letter. With "V" it refreshes the percent field, and
                    // with anything else it refreshes the value field, so the field just typed is
                    // not overwritten.
                    state.pedido.discountType = isPercent ? "P" : "V";

                    state.pedido.recalculate();

                    // Reaches update() on this activity once it has been added as an observer at
                    // the end of onCreate. That call repaints totals, the other discount field and
                    // the summary tab.
                    state.pedido.listeners.notifyObservers();
                }
            }).dialog.show();
        }
    };

    /**
     * Kept from onCreateOptionsMenu so updateOptionsMenu can clear and re-inflate it on tab
     * changes. It stays null until the system creates the menu, and updateOptionsMenu returns
     * early in that case.
     */
    public Menu optionsMenu;
    public TextView limCreditoText;
    public TextView nomeContatoText;
    /**
     * Quantity input for the product being added. Its tag holds the ProductSnapshot found by the
     * barcode watcher, and addItems clears both tag and text after every add.
     */
    public TextView qtdeEdit;
    public TextView versaoProText;

    public View representadasLayout;
    public Spinner representadasSpinner;
    public Spinner freteSpinner;
    public Spinner tabPrecoSpinner;
    public Spinner formaCobSpinner;
    public Spinner condPagtoSpinner;


    /**
     * Opens the carrier setup through RefreshOrdersListener. It is enabled only with a paid
     * license.
     */
    public ImageView configTranspButton;
    public TextView dicaBuscaText;
    public ImageView scannerButton;
    /**
     * Shows the selected customer's picture, loaded with Picasso in onCreate with an empty-avatar
     * placeholder.
     */
    public ImageView empresaBadgeImage;
    public TextView clienteButton;
    public EditText nroPedEdit;
    public EditText ordemCompraEdit;
    public TextView percDescText;
    public TextView discountValueText;
    public TextView percAcrescText;
    public TextView vlrAcrescText;
    public TextView vlrTotalText;
    public TextView signoMoedaText;
    /**
     * Both pickers are shown with the order's dates near the end of onCreate. Their text watchers,
     * added before that, receive the displayed value.
     */
    public DateDisplayPicker dtEntregaPicker;
    public DateDisplayPicker dtPedPicker;
    public EditText vlrFreteEdit;
    public TextView vlrBrutoText;
    public TextView volumesText;
    public TextView netWeightText;
    public TextView vlrBrutoItensText;
    public TextView vlrUnitText;
    public TextView qtdeItensText;

    /**
     * Displays state.pedido.items through produtosAdapter. The adapter wraps that same list, so
     * additions show up after notifyDataSetChanged in update().
     */
    public ListView produtosList;
    public PedidoItemAdapter produtosAdapter;

    public RadioButton refRadio;


    public Spinner transpSpinner;
    public Spinner statusFreteSpinner;

    public EditText obsEdit;
    public Button camposAdicButton;
    public RadioButton descRadio;
    public RadioButton refFornRadio;

    public View obsFinanView;
    public TextView obsFinancText;

    /**
     * Suggestion source for produtoDropdown. scannerClickListener detaches it while scanner mode
     * is on and puts it back when the mode is turned off.
     */
    public ArrayAdapter<ProductSnapshot> produtoSearchAdapter;

    public TextView resVlrBrutoText;
    public TextView resPesoBrutoText;
    public TextView resVlrDescText;
    public TextView resVlrVendaText;
    public TextView resVlrCustoText;
    public View resLucroView;
    public TextView resPercLucroText;
    public TextView resVlrLucroText;
    public TextView resVlrComissaoText;

    /**
     * Works both as an autocomplete product search and, in scanner mode, as the input that a
     * barcode reader types into, ending each code with a line separator.
     */
    public DlgTextView produtoDropdown;

    /**
     * Attached only while scanner mode is on (see scannerClickListener). It ignores every change
     * until the text ends with a line separator, then treats the text as a scanned code.
     */
    public TextWatcher produtoTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(final Editable editable) {

            // Two guards come first. Changes made outside scanner mode and changes on a locked
            // order (settled or transmitted) are ignored.
            if (!isLeitorAtivo()) return;
            if (!state.isEditable()) return;
            final String str = editable.toString();

            // A code without the trailing separator is still being typed. Example: a reader sends
            // "789123" and then the separator; only when the separator arrives does the lookup
            // run, with "789123".
            if (str.endsWith(FileConstants.LINE_SEPARATOR)) {

                //pega o produto
                DatabaseHelper helper = DatabaseHelper.getInstance(getBaseContext());
                // Every separator occurrence is removed before the lookup. The search is limited
                // to the order's user and price table, so the same code can give a different price
                // under another table.
                final ProductSnapshot p = helper.findProdutoByBarcode(editable.toString().replace(FileConstants.LINE_SEPARATOR, ""),
                        state.pedido.userId,
                        state.pedido.priceTableId);

                if (p != null){

                    // The found product is parked in the quantity field's tag, and the quantity
                    // defaults to 1.
                    qtdeEdit.setTag(p);
                    qtdeEdit.setText(String.valueOf(1));
                    DecimalFormat df = (DecimalFormat) DecimalFormat.getInstance(Locale.ENGLISH);
                    // Uses Locale.ENGLISH so the decimal separator is always a dot. Example: if
                    // getPriceDecimalsById returns 2, the pattern is "####.##", and 3.456 shows as
                    // "3.46".
                    df.applyPattern("####." + AppUtils.repeat("#",AppUtils.getPriceDecimalsById(state.pedido.userId)));
                    // The unit price field only displays the product's sale price here. The item's
                    // price is set later by addItem from salePrice.
                    vlrUnitText.setText(df.format(p.salePrice));

                    // Acts only as a 600 ms delay: onTick does nothing, and onFinish adds the
                    // product with the quantity the field holds at that moment, which is 1 unless
                    // it was edited in the meantime.
                    CountDownTimer countdown = new CountDownTimer(600, 500) {
                        @Override
                        public void onTick(long l) {}

                        @Override
                        public void onFinish() {
                            addProdutoWithQtde(p);
                        }
                    };
                    countdown.start();


                } else {
                    //limpa o campo
                    editable.clear();
                    // The field was emptied just above, so the next scan starts from blank text.
                    // The error icon tells the user the code matched no product.
                    produtoDropdown.setError(getString(R.string.produto_invalido));
                }

            }

        }
    };

    /**
     * Request code that ties the capture screen's reply to the item-import branch of
     * onActivityResult.
     */
    public int leitorRequestCode = 990;

    /**
     * Starts the capture activity with the order's user and price table ids as extras. The list it
     * returns is turned into items in onActivityResult. The button does nothing on a locked order.
     */
    public View.OnClickListener leitorClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (!state.isEditable()) return;

            Intent i = new Intent(PedidoVendaActivity2.this, AnyOrientationCaptureActivity.class);
            i.putExtra("idusuario",state.pedido.userId);
            i.putExtra("idtabpreco",state.pedido.priceTableId);
            startActivityForResult(i,leitorRequestCode);

        }
    };

    /**
     * Toggles scanner mode. The button's tag holds the drawable id, and that tag is the only
     * record of the mode, since isLeitorAtivo reads it. No tag is set before the first click, so
     * that first click turns the mode on.
     */
    public View.OnClickListener scannerClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // The new image is the opposite of the current mode: inactive picks the active image
            // and active picks the normal one.
            int resId = isLeitorAtivo()?
                    R.drawable.img_leitor_toolbar:
                    R.drawable.img_leitor_ativo_toolbar;

            scannerButton.setImageResource(resId);
            scannerButton.setTag(resId);

            // Once the tag has changed, isLeitorAtivo reports the new mode. In scanner mode the
            // dropdown becomes multi-line and loses its suggestions; otherwise it is single-line
            // with the search adapter again.
            produtoDropdown.setSingleLine(!isLeitorAtivo());
            produtoDropdown.setAdapter(isLeitorAtivo() ? null : produtoSearchAdapter);

            if (isLeitorAtivo()){
                // Add and remove alternate with each toggle, so the watcher is registered at most
                // once at a time.
                produtoDropdown.addTextChangedListener(produtoTextWatcher);
            } else {
                produtoDropdown.removeTextChangedListener(produtoTextWatcher);
            }

        }
    };

    /**
     * Opens the product search dialog bound to the current order, and the items the user confirms
     * go to addItems. The dialog's header buttons are wired to their listeners here before it is
     * shown. The button does nothing on a locked order.
     */
    public View.OnClickListener searchProdClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {

            if (!state.isEditable()) return;

            ProductSearchDialog dialog =  new ProductSearchDialog(PedidoVendaActivity2.this, state.pedido, "",
                    new ProductSearchListener() {
                        @Override
                        public void onActionConfirmed(List<OrderItem3> items) {
                            addItems(items);
                        }
                    });

            // If the dialog already holds a query, it is put back into the input and focused.
            // Otherwise the adapter's filter runs with an empty string.
            if (!dialog.query.isEmpty()) {

                dialog.searchInput.setText(dialog.query);
                dialog.searchInput.requestFocus();

            } else {

                dialog.adapter.new ProductSearchFilter().filter("");
            }

            dialog.btnClose = (ImageView) dialog.dialog.findViewById(R.id.btnAplicar);
            dialog.btnClose.setOnClickListener(new SalvarItensListener(dialog));

            dialog.btnConfirm = (ImageView) dialog.dialog.findViewById(R.id.btnView);
            dialog.btnConfirm.setOnClickListener(new StockItemsDialog(dialog));

            dialog.btnOptions = (ImageView) dialog.dialog.findViewById(R.id.btnClear);
            dialog.btnOptions.setOnClickListener(new ClearTextListener(dialog));

            dialog.btnHelp = (ImageView) dialog.dialog.findViewById(R.id.btnMenu);

            dialog.btnHelp.setOnClickListener(dialog.filterClickListener);

            dialog.dialog.show();

        }
    };


    /**
     * Holds everything the screen needs besides its views: the order being edited, its last saved
     * copy, the ids received from the intent, the number of settlements already recorded, and
     * flags read from preferences. onSaveInstanceState stores the order, its copy and the id and
     * count fields. permVisualizarLucro and insertAtTop are read again in onCreate.
     */
    public class PedidoState {

        /**
         * The live order that all views edit, and whose listeners drive update().
         */
        public Order2 pedido;
        /**
         * Snapshot taken when the order is loaded or created and again after each successful
         * salvar. The back key compares its JSON with pedido's JSON to decide whether to ask about
         * saving.
         */
        public Order2 pedidoClone;

        /**
         * Comes from the intent or the restored bundle. Nothing in this class changes it after
         * onCreate, and salvar does not update it.
         */
        public long idPedido;
        public long idUsuario;
        public long idVendedor;
        public long idEmpresa;
        public long idPerfil;
        /**
         * Number of settlements already recorded against this order, counted when an existing
         * order is loaded. Any value above zero makes isEditable false.
         */
        public int qtdeBaixas = 0;
        /**
         * Order type passed by the caller, "P" when absent. A new order copies it into orderType.
         */
        public String tipoPed = "P";
        public boolean permiteAlterarVlrUnit;
        public boolean isNew = false;
        public boolean permVisualizarLucro;
        /**
         * From a preference, default false. When true, addItems inserts each new item at the front
         * of the list instead of appending it.
         */
        public boolean insertAtTop;
        /**
         * Index of the selected tab from onCheckedChanged: 0 general, 1 items, 2 notes, 3 summary,
         * or -1 for an unknown id. Only 0 and 1 have a menu.
         */
        public int menuTab;

        public PedidoState(){}

        /**
         * True only when no settlement exists and neither transmission flag is set on the order.
         * Most editing entry points (buttons, menu actions, scanner watcher) check it first.
         */
        public boolean isEditable(){

            return qtdeBaixas == 0 && !pedido.isLegacyTransmitted() && !pedido.hasWebTransmitStatus();

        }

        /**
         * Any idPedido of 0 or less counts as a new order.
         */
        public boolean isNovo() {

            return !(idPedido > 0);
        }

        /**
         * Writes the order, its items, grades, custom fields and, for pending-type orders, titles
         * and settlements, all inside one transaction on the writable database. endTransaction in
         * the finally block commits only if setTransactionSuccessful was reached. Any exception
         * thrown midway therefore rolls everything back and propagates to the caller, and in that
         * case pedidoClone is not refreshed.
         */
        public void salvar(Map<BillTitle,List<PaymentSettlement>> parcelas, boolean isNovoPedido) {

            DatabaseHelper helper = DatabaseHelper.getInstance(getApplicationContext());
            SQLiteDatabase db = helper.getWritableDatabase();

            db.beginTransaction();

            try {

                // For a new order the NRO_PEDIDO sequence is called with true here. onCreate calls
                // the same sequence with false when it fills the number shown on screen.
                if (isNovoPedido){
                    //gera o proximo numero
                    helper.nextSequence("NRO_PEDIDO",true);
                }
                //salva o pedido
                helper.saveOrder(pedido);

                // The old items are read from the database before the deletes and item saves
                // below, so itensAntigos reflects the stored state from before this save.
                // StockAdjuster compares the two lists to compute stock movements, and it updates
                // documents only for pending-type orders.
                StockAdjuster adjuster = new StockAdjuster();

                // This is the order's own item list, not a copy.
                List<OrderItem3> itensNovos = pedido.items;
                List<OrderItem3> itensAntigos = helper.loadOrderItems(pedido.orderId);

                adjuster.load(helper, itensNovos, itensAntigos, pedido);
                adjuster.computeMovements();

                if (pedido.isOrderTypePending()){

                    adjuster.updateDocuments();

                }

                //remove itens excluidos

                Map<Long,OrderItem3> map = new HashMap<>();

                // Indexes the screen's items by itemId. Any stored item whose id is missing from
                // the map was removed on screen, so its grades and then its row are deleted.
                // Example: stored ids 11, 12 and 13 against on-screen ids 11 and 13 delete only
                // item 12.
                for (OrderItem3 it : itensNovos){

                    map.put(it.itemId, it);
                }

                for (OrderItem3 it : itensAntigos){

                    if (!map.containsKey(it.itemId)){

                        //excluir
                        SQLiteDatabase itemDb = helper.getWritableDatabase();
                        itemDb.delete("pedidos_grades", "idpeditem = ?", new String[]{String.valueOf(it.itemId)});
                        itemDb.delete("pedidos_itens", "idpeditem = ?", new String[]{String.valueOf(it.itemId)});
                    }

                }

                int sequence = 0;

                // Items are renumbered from 0 in list order on every save, so the on-screen order,
                // including front insertions, is what gets stored.
                for (OrderItem3 it : pedido.items) {

                    //salva itens
                    it.orderId = pedido.orderId;
                    it.userId = pedido.userId;
                    it.sequence = sequence++;

                    helper.savePedidoItem(it);

                    //grava grades

                    int order = 0;

                    //limpa grades
                    helper.getWritableDatabase().delete("pedidos_grades", "idpeditem = ?", new String[]{String.valueOf(it.itemId)});

                    // Grades are saved after their item, reading it.itemId after savePedidoItem
                    // has run. All rows for the item were deleted just above, and every grade is
                    // written again with gradeId reset to 0 and an order counter starting at 0.
                    for (OrderGrade g : it.grades) {

                        g.gradeId = 0;
                        g.orderId = pedido.orderId;
                        g.itemId = it.itemId;
                        g.materialId = it.materialId;
                        g.order = order++;

                        helper.saveGrade(g);

                    }

                }

                // Each custom field value is tied to the order id before it is saved.
                for (OrderFieldValue v : pedido.fields) {

                    v.orderId = pedido.orderId;
                    v.sequence = pedido.userId;
                    helper.savePedidoCampo(v);

                }

                // Titles are rebuilt only for pending-type orders. Every title of the order is
                // deleted, then each key of parcelas is saved with the order, company and user
                // ids, in the map's iteration order.
                if (pedido.isOrderTypePending()) {

                    //apaga todos os titulos
                    helper.getWritableDatabase().delete("titulos", "idpedido = ?", new String[]{String.valueOf(pedido.orderId)});

                    //grava os titulos
                    for (Map.Entry<BillTitle, List<PaymentSettlement>> entry: parcelas.entrySet()) {

                        BillTitle tit = entry.getKey();

                        tit.orderId = pedido.orderId;
                        tit.companyId = pedido.companyId;
                        tit.agentId = pedido.userId;
                        helper.saveTitulo(tit);

                        // Settlements are filled from their title after saveTitulo runs. Each one
                        // gets a receipt from CommonUtils.
                        for (PaymentSettlement baixa : entry.getValue()) {

                            baixa.customerId = tit.titleRowId;
                            baixa.userId = tit.orderId;
                            baixa.companyId = tit.companyId;
                            baixa.createdAt = pedido.userId;

                            helper.saveBaixa(tit,baixa,db);
                            CommonUtils.createTitleReceipt(helper,tit,baixa);
                        }

                    }
                }

                // Only for a new order: the customer's last-activity date is updated and a job is
                // queued, with the transaction's db handed to the queue.
                if (isNovoPedido){

                    helper.updateUltimaAtividade(pedido.companyId);
                    JobQueue.createInstance().enqueuePedido(db, pedido);

                }

                // Reached only when no step above threw. Without this call, endTransaction rolls
                // back all the writes.
                db.setTransactionSuccessful();

            } finally {

                db.endTransaction();
            }

            // Runs only after a committed save, so the back-key comparison sees no changes until
            // the user edits again.
            pedidoClone = pedido.copy();

        }
    }

    /**
     * Null until onCreate builds it. Every listener and method here dereferences it, so none of
     * them may run before onCreate.
     */
    public PedidoState state = null;


    /**
     * Sets RESULT_OK with the order id first, then takes one of three paths. An open-type order is
     * saved with an empty title map and the screen finishes. Any other editable order opens
     * SaleForm to collect installments and hands saving to SaveResultCallback. A locked order just
     * finishes.
     */
    public void returnToCaller(){

        Intent returnIntent = new Intent();
        Bundle b = new Bundle();

        b.putLong("idpedido", state.pedido.orderId);
        returnIntent.putExtras(b);
        setResult(RESULT_OK, returnIntent);

        if (state.pedido.isOrderTypeOpen()){
            //salva
            Map<BillTitle,List<PaymentSettlement>> parcelas = new LinkedHashMap<>();
            // No installments are collected for this type, so an empty map is passed and salvar
            // saves only the order data.
            state.salvar(parcelas,state.isNovo());
            finish();

        } else if (state.isEditable()){

            final Order2 pedido = state.pedido;
            final boolean isNovoPedido = state.isNovo();
            // The form starts from an empty BillTitle array. The callback receives the state, the
            // new-order flag and this activity so it can finish the save.
            SaleForm dlg = new SaleForm(this,pedido,new BillTitle[0],new SaveResultCallback(state,isNovoPedido, this, pedido));
            String title = VMApp.getStringRes(R.string.parcelas);
            dlg.dialog.setTitle(title);
            dlg.dialog.show();

        } else {

            finish();
        }

    }

    /**
     * Runs the checks in order and stops at the first failure, showing an alert: customer, charge
     * method, payment term, discount permission, minimum sale value, then credit limit. If all
     * pass, it either asks for the extra fields first or goes straight to showProdutoSearch, which
     * runs the validation script and then returnToCaller.
     */
    public void salvarPedido(){

        if (state.pedido.company == null) {

            AppUtils.showAlert(this, VMApp.getStringRes(R.string.cliente_nao_informado1), VMApp.getStringRes(R.string.selecione_o_cliente_ou_faca_o_cadastro_caso_seja_necessario_veja_nos_videos_tutoriais_como_realiza_lo));
            return;
        }

        if (state.pedido.charge == null) {

            AppUtils.showAlert(this, VMApp.getStringRes(R.string.forma_de_pago_nao_informada), VMApp.getStringRes(R.string.e_necessario_que_seja_feito_o_cadastro_da_forma_de_cobranca_caso_seja_necessario_veja_nos_videos_tutoriais_como_realiza_lo));
            return;
        }

        if (state.pedido.paymentTerms == null) {

            AppUtils.showAlert(this, VMApp.getStringRes(R.string.cond_de_pagamento_nao_informada), VMApp.getStringRes(R.string.e_necessario_que_seja_feito_o_cadastro_da_condicao_de_pagamento_caso_seja_necessario_veja_nos_videos_tutoriais_como_realiza_lo));
            return;
        }

        // Only the two discount values are tested, and only when the preference
        // permite_desconto_venda is false (its default is true). A percent with a zero value does
        // not trigger this check.
        if ((state.pedido.discountValue > 0 || state.pedido.unitDiscountValue > 0) && !Prefs.getBoolean("permite_desconto_venda", true)) {

            AppUtils.showAlert(this, VMApp.getStringRes(R.string.desconto_bloqueado), VMApp.getStringRes(R.string.nao_e_permitido_conceder_descontos));
            return;
        }

        String tVlrMin = Prefs.getString("valor_minimo_venda", "0");

        // A minimum of zero or less turns this check off. Example: minimum "100" and total 80
        // block the save with an alert showing 80, 100 and a difference of 20.
        double vlrMin = AppUtils.parseDoubleOrNull(tVlrMin);

        if ((vlrMin > 0) && (state.pedido.totalValue < vlrMin)) {

            AppUtils.showAlert(this, VMApp.getStringRes(R.string.valor_minimo_invalido),
                    String.format(VMApp.getStringRes(R.string.o_valor_da_venda_s_e_menor_que_o_minimo_permitido_de_s_diferenca_s),
                            AppUtils.formatCurrency(state.pedido.totalValue),
                            AppUtils.formatCurrency(vlrMin),
                            AppUtils.formatCurrency(vlrMin - state.pedido.totalValue)));
            return;
        }

        // Credit is checked only for pending-type orders whose company has a positive creditLimit.
        // A negative excess blocks the save.
        if (state.pedido.isOrderTypePending() && state.pedido.getCompany().creditLimit > 0) {

            // The CreditCheck is an inner object of the repository. checkOrder runs before check,
            // and the dialog below shows the figures read back from the result afterwards.
            CreditRepository checker = new CreditRepository(this);
            CreditRepository.CreditCheck result = checker.new CreditCheck();

            result.customerId = state.pedido.companyId;
            result.orderId = state.pedido.orderId;
            result.orderValue = state.pedido.totalValue;

            result.checkOrder();
            result.check();

            if (result.excess < 0) {

                //alerta usuario
                CreditLimitDialog dialog = new CreditLimitDialog(this, result.message, result.creditLimit,
                        result.orderValue, result.totalDue, result.availableCredit, result.excess);
                String title = VMApp.getStringRes(R.string.limite_de_credito_indisponivel);
                dialog.dialog.setTitle(title);
                dialog.dialog.show();

                return;
            }

        }

        // When custom fields exist, the dialog is loaded with the order's current values.
        // Continuing to showProdutoSearch happens only inside its callback, after the returned
        // values are assigned to the order.
        if (Customer.hasExtraFields()) {

            CamposAdicionaisDialog dialog = new CamposAdicionaisDialog(this, new ListListener() {

                @Override
                public void onListLoaded(List<CustomField> result) {

                    //retornou
                    state.pedido.assignFieldValues(result);
                    showProdutoSearch();

                }

            });

            dialog.loadCampos(state.pedido.fields);
            dialog.builder.show();

        } else {

            showProdutoSearch();

        }
    }

    /**
     * Selects the payment term whose termId matches and stores that object on the order. With no
     * match, for example id 0 on a new order without customer defaults, the first entry is
     * selected and stored instead. A missing adapter or an empty one leaves both the spinner and
     * the order untouched.
     */
    public void selectCondPagto(Spinner spinner, long id){

        CondPagtoAdapter adapter = (CondPagtoAdapter) spinner.getAdapter();

        if (adapter == null) return;

        for (int i = 0; i < adapter.getCount(); i++) {

            PaymentTerm pc = adapter.getItem(i);

            if (pc != null && pc.termId == id){

                spinner.setSelection(i);
                state.pedido.paymentTerms = pc;
                return;

            }
        }

        if (adapter.getCount() > 0) {

            spinner.setSelection(0);
            state.pedido.paymentTerms = adapter.getItem(0);

        }
    }

    /**
     * Same pattern as selectCondPagto for the charge method: the matching id, or else the first
     * entry, is selected and written to state.pedido.charge.
     */
    public void selectFormaCob(Spinner spinner, long id){

        FormaCobrancaAdapter adapter = (FormaCobrancaAdapter) spinner.getAdapter();

        if (adapter == null) return;

        for (int i = 0; i < adapter.getCount(); i++) {

            PaymentMethod pc = adapter.getItem(i);

            if (pc != null && pc.id == id){

                spinner.setSelection(i);
                state.pedido.charge = pc;
                return;

            }
        }

        if (adapter.getCount() > 0) {

            spinner.setSelection(0);
            state.pedido.charge = adapter.getItem(0);

        }
    }

    /**
     * Only moves the spinner, to the match or to position 0. The order's priceTableId is not
     * written here.
     */
    public void selectTabPreco(Spinner spinner, long id){

        PriceTableAdapter adapter = (PriceTableAdapter) spinner.getAdapter();

        if (adapter == null) return;

        for (int i = 0; i < adapter.getCount(); i++) {

            PriceTable tab = adapter.getItem(i);

            if (tab != null && tab.id == id){

                spinner.setSelection(i);
                return;

            }
        }

        spinner.setSelection(0);

    }

    /**
     * Matches on the freight type key. With no match the first entry is selected, and the order
     * itself is not written here.
     */
    public void selectTipoFrete(Spinner spinner, String frete){

        FreightTypeAdapter adapter = (FreightTypeAdapter) spinner.getAdapter();

        if (adapter == null) return;

        for (int i = 0; i < adapter.getCount(); i++) {

            KeyValue2 tab = adapter.getItem(i);

            if (tab != null && tab.key.equals(frete)){

                spinner.setSelection(i);
                return;

            }
        }

        spinner.setSelection(0);

    }

    /**
     * Builds fresh parameters on each call, so a price table changed after the search adapter was
     * created still takes effect in the next search.
     */
    @Override
    public FilterParams getFilterParams() {

        FilterParams params = new FilterParams();
        params.userId = state.pedido.userId;
        params.priceTableId = state.pedido.priceTableId;

        return params;
    }




    /**
     * Order of work: read the intent extras; load, create or restore the order; bind every view
     * and listener; lock fields if needed; fill the screen from the order; start the background
     * load task; and only then register as observer of the order.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pedido_venda2);

        state = new PedidoState();
        state.isNew = true;

        state.permVisualizarLucro = CommonUtils.isPaymentMethodEnabled("PERM_VISUALIZAR_LUCRO");
        state.permVisualizarLucro = Permissions.isAllowed("PERM_VISUALIZAR_LUCRO");

        segmentedGroup = (SegmentedGroup) findViewById(R.id.segmented2);
        segmentedGroup.setOnCheckedChangeListener(this);


        // Every extra is optional. idusuario also looks up that agent to take its profile. When
        // extras exist at all, the seller id is always taken from the logged-in seller.
        final Bundle b = getIntent().getExtras();

        if (b != null) {

            if (b.containsKey("idpedido")) state.idPedido = b.getLong("idpedido", 0);

            if (b.containsKey("tipo_ped")) state.tipoPed = b.getString("tipo_ped", "P");

            if (b.containsKey("idempresa")) state.idEmpresa = b.getLong("idempresa", 0);

            if (b.containsKey("idusuario")){

                state.idUsuario = b.getLong("idusuario", 0);
                final Customer agent = Customer.findById(state.idUsuario);

                state.idPerfil = agent.profileRef;

            }

            state.idVendedor = AppUtils.getLoggedSellerId();

        }
        //monta o pedido

        if (savedInstanceState == null) {

            final DatabaseHelper helper = DatabaseHelper.getInstanceFromApp();

            //carrega os dados do pedido
            if (state.idPedido > 0) {

                // Existing order: items get their product and grades through separate queries,
                // custom field values are attached, and the settlements already recorded are
                // counted into qtdeBaixas, which decides whether the order can be edited.
                state.pedido = helper.get_Pedido(state.idPedido);
                final List<OrderItem3> itens = helper.loadOrderItems(state.idPedido);

                //carrega as grades
                for (OrderItem3 it : itens){

                    it.material = helper.getProduct(it.materialId);
                    it.grades.addAll(helper.getPedidoGrades(it.itemId));

                }

                state.pedido.items = itens;
                state.pedido.fields = helper.getPedidoCampos(state.idPedido);
                //conta baixas
                state.qtdeBaixas = helper.countBaixasByPedido(state.pedido.orderId);

            } else {

                //novo pedido

                state.pedido = new Order2();
                //pega perfil do usuario logado
                state.idPerfil = (state.idUsuario == 0) ? Customer.getInstance().profileRef : state.idPerfil;
                // An idUsuario of 0 means no agent was passed, so the logged-in customer's id and
                // profile are used.
                state.pedido.userId = (state.idUsuario == 0) ? Customer.getInstance().customerId : state.idUsuario;
                state.pedido.sellerId = state.idVendedor;
                state.pedido.orderType = state.tipoPed;
                state.pedido.companyId = state.idEmpresa;
                // Customer defaults for price table, charge method and payment term are copied
                // only when a company id was given and its row exists. The select methods resolve
                // these ids later in onCreate.
                if (state.pedido.companyId > 0) {

                    final Company2 etc = helper.getEmpresa(state.pedido.companyId);

                    if (etc != null){

                        state.pedido.priceTableId = etc.priceTableId;
                        state.pedido.chargeId = etc.chargeId;
                        state.pedido.paymentTermsId = etc.paymentTermsId;

                    }

                }

                //obs
                state.pedido.notes = Prefs.getString(state.pedido.isOrderTypePending() ? "texto_fixo_obs_venda" : "texto_fixo_obs_orcamento", "");

            }

            // The copy is taken before any screen edit, so the back key only asks about saving
            // once the order differs from this snapshot.
            state.pedidoClone = state.pedido.copy();//clona o pedido

        } else {

            //volta da rotacao
            state.pedido = new Order2();
            // After rotation the order and its copy come back from the JSON written in
            // onSaveInstanceState, not from the database, so unsaved edits survive the restart.
            state.pedido.fromJson(savedInstanceState.getString("#tmpPedJson"));

            state.pedidoClone = new Order2();
            state.pedidoClone.fromJson(savedInstanceState.getString("#tmpPedJsonClone"));

            state.qtdeBaixas = savedInstanceState.getInt("qtdeBaixas");
            state.permiteAlterarVlrUnit = savedInstanceState.getBoolean("permiteAlterarVlrUnit");
            state.idPedido = savedInstanceState.getLong("idpedido");
            state.idUsuario = savedInstanceState.getLong("idusuario");
            state.idVendedor = savedInstanceState.getLong("idvendedor");
            state.idEmpresa = savedInstanceState.getLong("idempresa");
            state.tipoPed = savedInstanceState.getString("tipo_ped");
            state.idPerfil = savedInstanceState.getLong("idperfil");

        }

        // The title follows the order type: sale for pending-type orders, quote otherwise.
        setTitle(VMApp.getStringRes(state.pedido.isOrderTypePending() ? R.string.venda : R.string.orcamento));

        final View rootView = findViewById(android.R.id.content).getRootView();

        final DatabaseHelper helper = DatabaseHelper.getInstance(getApplicationContext());

        representadasLayout = rootView.findViewById(R.id.llRepresentadas);
        representadasSpinner = (Spinner) rootView.findViewById(R.id.cmbRepresentadas);
        // The agent row is shown only when its registry flag is set (default hidden). The agent
        // can be changed only on a new order.
        representadasLayout.setVisibility(RegistryStore.readBoolean(RegistryStore.RegistryKey.EXIBIR_REPRESENTADA_VENDA,false) ?
                View.VISIBLE :
                View.GONE);

        representadasSpinner.setEnabled(state.isNovo());

        // Lists the agents that share the logged-in user's profile.
        final ArrayAdapter<Customer> adapterAgentes = new UsuarioAdapter(this);
        adapterAgentes.addAll(Customer.listByProfile(Customer.getInstance().profileRef));
        representadasSpinner.setAdapter(adapterAgentes);
        representadasSpinner.setOnItemSelectedListener(new PedidoItemSelectedListener(this));

        tabPrecoSpinner = (Spinner) rootView.findViewById(R.id.cmbTabPreco);

        final ArrayAdapter<PriceTable> adapterTab = new PriceTableAdapter(this, 0);
        // Price tables are loaded for the order's user, so they depend on the agent resolved
        // above.
        adapterTab.addAll(helper.getTabPrecos(state.pedido.userId, true));
        tabPrecoSpinner.setAdapter(adapterTab);
        tabPrecoSpinner.setOnItemSelectedListener(new PedidoItemSelectedListener2(this));

        formaCobSpinner = (Spinner) rootView.findViewById(R.id.cmbFormaCob);

        final ArrayAdapter<PaymentMethod> adapterFormaCob = new FormaCobrancaAdapter(this);
        adapterFormaCob.addAll(helper.listFormasCobranca());
        formaCobSpinner.setAdapter(adapterFormaCob);
        formaCobSpinner.setOnItemSelectedListener(new SaleSpinnerListener(this));

        condPagtoSpinner = (Spinner) rootView.findViewById(R.id.cmbCondPagto);

        final ArrayAdapter<PaymentTerm> adapterCondPagto = new CondPagtoAdapter(this, 0);
        adapterCondPagto.addAll(helper.listPedidos());
        condPagtoSpinner.setAdapter(adapterCondPagto);
        condPagtoSpinner.setOnItemSelectedListener(new SaleSpinnerRefreshListener(this));

        limCreditoText = (TextView) rootView.findViewById(R.id.txt_lim_credito);
        nomeContatoText = (TextView) rootView.findViewById(R.id.txt_nome_contato);
        versaoProText = (TextView) rootView.findViewById(R.id.lbl_msg_versao_pro);

        freteSpinner = (Spinner) rootView.findViewById(R.id.cmbTipoFrete);

        final FreightTypeAdapter freteAdapter = new FreightTypeAdapter(this, 0);
        freteSpinner.setAdapter(freteAdapter);
        freteSpinner.setOnItemSelectedListener(new OrderItemSelectedListener(this));

        transpSpinner = (Spinner) rootView.findViewById(R.id.cmbTransp);

        final ArrayAdapter<Company2> transpAdapter = new TipoEventoAdapter3(this);
        transpAdapter.addAll(helper.listEmpresasTransportadoras(true));
        transpSpinner.setAdapter(transpAdapter);
        transpSpinner.setOnItemSelectedListener(new CustomerSelectedListener(this));

        configTranspButton = (ImageView) rootView.findViewById(R.id.btnConfigTransp);
        configTranspButton.setOnClickListener(new RefreshOrdersListener(this,transpAdapter));

        statusFreteSpinner = (Spinner) rootView.findViewById(R.id.cmbStatusFrete);
        final StatusFreteAdapter statusFreteAdapter = new StatusFreteAdapter(this, 0);
        statusFreteSpinner.setAdapter(statusFreteAdapter);
        statusFreteSpinner.setOnItemSelectedListener(new PedidoSpinnerListener(this));

        dtEntregaPicker = (DateDisplayPicker) rootView.findViewById(R.id.edtDtEntrega);

        dtEntregaPicker.addTextChangedListener(new DeliveryDateWatcher(this));

        ordemCompraEdit = (EditText) rootView.findViewById(R.id.edtNroOrdemCompra);

        ordemCompraEdit.addTextChangedListener(new OrderNumberWatcher(this));

        final View freteLayout = rootView.findViewById(R.id.llfrete);
        expandFreteView = rootView.findViewById(R.id.btnExpandFrete);

        expandFreteView.setOnClickListener(new ToggleVisibilityListener(this, freteLayout));

        vlrFreteEdit = (EditText) rootView.findViewById(R.id.edtVlrFrete);
        vlrFreteEdit.addTextChangedListener(new OrderValueWatcher(this));

        nroPedEdit = (EditText) rootView.findViewById(R.id.edtNroPed);
        dtPedPicker = (DateDisplayPicker) rootView.findViewById(R.id.edtDtPed);

        dtPedPicker.addTextChangedListener(new OrderDateWatcher(this));

        obsFinanView = rootView.findViewById(R.id.llobsfinan);
        obsFinancText = (TextView) rootView.findViewById(R.id.txtObsFinanc);

        empresaBadgeImage = (ImageView) rootView.findViewById(R.id.img_empresa_badge);
        clienteButton = (TextView) rootView.findViewById(R.id.btnDlg);

        clienteButton.setOnClickListener(new ClientPickListener(this));

        percDescText = (TextView) rootView.findViewById(R.id.tbxPercDesc);
        signoMoedaText = (TextView) rootView.findViewById(R.id.tbxSignoMoeda);
        discountValueText = (TextView) rootView.findViewById(R.id.tbxVlrDesc);
        vlrBrutoText = (TextView) rootView.findViewById(R.id.txtVlrBruto);
        percAcrescText = (TextView) rootView.findViewById(R.id.txtPercAcresc);
        vlrAcrescText = (TextView) rootView.findViewById(R.id.txtVlrAcresc);
        vlrTotalText = (TextView) rootView.findViewById(R.id.txtVlrTotal);

        percDescText.setOnClickListener(percDescClickListener);
        discountValueText.setOnClickListener(percDescClickListener);

        // A preference, default true. When it is false, the unit price field is disabled.
        state.permiteAlterarVlrUnit = Prefs.getBoolean("permissao_permite_alterar_vlr_unit_venda_2", true);

        state.insertAtTop = Prefs.getBoolean("ultimo_produto_cadastrado_no_inicio_da_venda", false);

        qtdeEdit = (TextView) rootView.findViewById(R.id.txt_dlg_qtde);
        qtdeEdit.setOnEditorActionListener(new ProductItemEditorListener(this));
        dicaBuscaText = (TextView) rootView.findViewById(R.id.lblDicaBusca);
        vlrUnitText = (TextView) rootView.findViewById(R.id.txt_vlr_unit);
        vlrUnitText.setEnabled(state.permiteAlterarVlrUnit);

        produtoDropdown = (DlgTextView) rootView.findViewById(R.id.txt_dlg_produto);
        // Suggestions start after a single typed character.
        produtoDropdown.setThreshold(1);//1 caracter

        // Resets the shared search mode to description every time this screen is created.
        AppUtils.productSearchType = AppUtils.ProductSearchType.DS_MAT;

        final boolean mostraEstoqueNeg = Prefs.getBoolean("alerta_estoque_negativo_2", true);
        final Customer agent = Customer.findById(state.pedido.userId);

        // The agent found by the order's user id supplies rank and decimals to the suggestion
        // adapter. Negative stock is flagged according to a preference that defaults to true.
        produtoSearchAdapter = new ProductSearchAdapter(this, null, this, mostraEstoqueNeg, agent.rank, agent.decimals);

        produtoDropdown.setAdapter(produtoSearchAdapter);
        produtoDropdown.setOnItemClickListener(new ProdutoItemClickListener(this));

        produtosList = (ListView) rootView.findViewById(R.id.lvProdutos);
        produtosList.setOnItemClickListener(new PedidoItemClickListener(this));

        this.vlrBrutoItensText = (TextView) rootView.findViewById(R.id.txtVlrBrutoItens);
        this.qtdeItensText = (TextView) rootView.findViewById(R.id.txtQtdeItens);

        descRadio = (RadioButton) rootView.findViewById(R.id.rbDesc);
        descRadio.setOnCheckedChangeListener(new SearchToggleListener(this));
        refRadio = (RadioButton) rootView.findViewById(R.id.rbRef);
        refRadio.setOnCheckedChangeListener(new PedidoActivityOnCheckedListener(this));
        refFornRadio = (RadioButton) rootView.findViewById(R.id.rbRefForn);
        refFornRadio.setOnCheckedChangeListener(new RefFornCheckListener(this));

        ImageView leitor = (ImageView) rootView.findViewById(R.id.btn_leitor);
        leitor.setOnClickListener(leitorClickListener);

        scannerButton = (ImageView) rootView.findViewById(R.id.btn_scanner);
        scannerButton.setOnClickListener(scannerClickListener);

        ImageView searchBtn = (ImageView) rootView.findViewById(R.id.btn_search_prod);
        searchBtn.setOnClickListener(searchProdClickListener);

        obsEdit = (EditText) rootView.findViewById(R.id.edtObs);
        camposAdicButton = (Button) rootView.findViewById(R.id.btn_campos_adic);

        obsEdit.addTextChangedListener(new OrderTextWatcher(this));

        // The extra-fields button is shown only when custom fields exist, and it is enabled only
        // for editable orders.
        camposAdicButton.setVisibility(Customer.hasExtraFields() ? View.VISIBLE : View.GONE);

        if (camposAdicButton.getVisibility() == View.VISIBLE) {

            camposAdicButton.setEnabled(state.isEditable());
            camposAdicButton.setOnClickListener(new PedidoDialogClickListener(this));

        }

        this.resVlrBrutoText = (TextView) rootView.findViewById(R.id.txt_res_vlr_bruto);
        this.resVlrDescText = (TextView) rootView.findViewById(R.id.txt_res_vlr_desc);
        this.resVlrVendaText = (TextView) rootView.findViewById(R.id.txt_res_vlr_venda);
        this.resVlrCustoText = (TextView) rootView.findViewById(R.id.txt_res_vlr_custo);
        this.resLucroView = rootView.findViewById(R.id.ll_res_lucro);
        this.resPercLucroText = (TextView) rootView.findViewById(R.id.txt_res_perc_lucro);
        this.resVlrLucroText = (TextView) rootView.findViewById(R.id.txt_res_vlr_lucro);
        this.resVlrComissaoText = (TextView) rootView.findViewById(R.id.txt_res_vlr_comissao);


        resPesoBrutoText = (TextView) rootView.findViewById(R.id.txt_res_peso_bruto);
        netWeightText = (TextView) rootView.findViewById(R.id.txt_res_peso_liq);
        volumesText = (TextView) rootView.findViewById(R.id.txt_res_volumes);

        // These three summary dividers are always hidden on this screen.
        final View resdiv1 = rootView.findViewById(R.id.dr_tit);
        final View resdiv2 = rootView.findViewById(R.id.dr_taxas);
        final View resdiv3 = rootView.findViewById(R.id.dr_tit_liq);
        resdiv1.setVisibility(View.GONE);
        resdiv2.setVisibility(View.GONE);
        resdiv3.setVisibility(View.GONE);

        Context applicationContext = getApplicationContext();
        final DatabaseHelper myhelper = DatabaseHelper.getInstance(applicationContext);

        // A locked order gets every editable control disabled through setFieldsEnabled. Then a
        // message appears for each reason that applies, so a transmitted order that also has
        // settlements shows both.
        if (!state.isEditable()) {

            //nao deixa editar pedido
            setFieldsEnabled();

            if (state.pedido.isLegacyTransmitted() || state.pedido.hasWebTransmitStatus()) {

                AppUtils.showMessage(this, VMApp.getStringRes(R.string.o_pedido_ja_foi_transmitido_nao_sera_possivel_alterar));
            }

            if (state.qtdeBaixas > 0) {

                AppUtils.showMessage(this, String.format(applicationContext.getString(R.string.ja_foram_recebido_s_d_pagamento_s_nde_titulos_para_este_pedido_no_pedido_somente_podera_ser_visualizado), state.qtdeBaixas));

            }
        }

        // This runs after the locking step above, so the license flag sets the final enabled state
        // of the delivery date, purchase order and freight value fields, as well as the carrier
        // controls.
        final boolean isPaid = !AppConfig.isFreeLicense();

        this.versaoProText.setVisibility(isPaid ? View.GONE : View.VISIBLE);
        this.transpSpinner.setEnabled(isPaid);
        this.configTranspButton.setEnabled(isPaid);
        this.freteSpinner.setEnabled(isPaid);
        this.statusFreteSpinner.setEnabled(isPaid);
        this.dtEntregaPicker.setEnabled(isPaid);
        this.ordemCompraEdit.setEnabled(isPaid);
        this.vlrFreteEdit.setEnabled(isPaid);

        // preenche as telas
        state.pedido.company = myhelper.getEmpresa(state.pedido.companyId);

        // The company is null when companyId is 0 or has no row, and in that case the customer
        // area stays empty.
        if (state.pedido.company != null) {

            clienteButton.setTag(state.pedido.company);
            clienteButton.setText(formatClienteLabel(state.pedido.getCompany()));

            RequestCreator request = Picasso.get().load(state.pedido.company.mediaFile());
            request.placeholder(R.drawable.img_avatar_vazio);
            request.into(empresaBadgeImage, null);

            // The credit limit is shown when positive and hidden otherwise.
            limCreditoText.setVisibility(state.pedido.getCompany().creditLimit > 0 ? View.VISIBLE : View.INVISIBLE);

            // The amount is written only when the limit is positive; otherwise the field stays
            // hidden with its previous text.
            if (state.pedido.getCompany().creditLimit > 0) {

                limCreditoText.setText(AppUtils.formatDecimal(state.pedido.getCompany().creditLimit));
            }

            nomeContatoText.setText(state.pedido.getCompany().buyerName);

            updateObsFinanc();
        }

        // seleciona o usuario
        final Spinner usuarioSpinner = representadasSpinner;
        final long idUsuarioPedido = state.pedido.userId;
        final UsuarioAdapter usuarioAdapter = (UsuarioAdapter) usuarioSpinner.getAdapter();

        // The labeled block lets break leave as soon as the agent matches. Falling out of the loop
        // means there was no match, so the first entry is selected. The carrier and freight-status
        // blocks below use the same pattern.
        usuarioSelection:
        if (usuarioAdapter != null) {

            for (int i = 0; i < usuarioAdapter.getCount(); i++) {

                Customer usuario = (Customer) usuarioAdapter.getItem(i);

                if (usuario != null && usuario.customerId == idUsuarioPedido) {

                    usuarioSpinner.setSelection(i);
                    break usuarioSelection;
                }
            }

            usuarioSpinner.setSelection(0);
        }

        // Of these three, the charge and payment-term selectors also write the chosen objects back
        // onto the order. The price table selector only moves the spinner.
        selectTabPreco(tabPrecoSpinner, state.pedido.priceTableId);
        selectFormaCob(formaCobSpinner, state.pedido.chargeId);
        selectCondPagto(condPagtoSpinner, state.pedido.paymentTermsId);

        // seleciona a transportadora
        final Spinner transpSelSpinner = transpSpinner;
        final long idTransp = state.pedido.companyTransportId;
        final TipoEventoAdapter3 transpSelAdapter = (TipoEventoAdapter3) transpSelSpinner.getAdapter();

        transpSelection:
        if (transpSelAdapter != null) {

            for (int i = 0; i < transpSelAdapter.getCount(); i++) {

                Company2 transp = (Company2) transpSelAdapter.getItem(i);

                if (transp != null && transp.companyId == idTransp) {

                    transpSelSpinner.setSelection(i);
                    break transpSelection;
                }
            }

            transpSelSpinner.setSelection(0);
        }

        selectTipoFrete(freteSpinner, state.pedido.freightType);

        // seleciona o status do frete
        final Spinner statusSpinner = statusFreteSpinner;
        final String statusFrete = state.pedido.freightStatus;
        final StatusFreteAdapter statusAdapter = (StatusFreteAdapter) statusSpinner.getAdapter();

        statusSelection:
        if (statusAdapter != null) {

            for (int i = 0; i < statusAdapter.getCount(); i++) {

                KeyValue status = (KeyValue) statusAdapter.getItem(i);

                if (status != null && status.key.equals(statusFrete)) {

                    statusSpinner.setSelection(i);
                    break statusSelection;
                }
            }

            statusSpinner.setSelection(0);
        }

        // A blank number marks an order that has never been numbered. It gets the next NRO_PEDIDO
        // value, today's date as both register and order date, and the default freight type from
        // preferences ("C" when unset).
        if (state.pedido.orderNumber.equals("")) {

            state.pedido.orderNumber = String.valueOf(myhelper.nextSequence("NRO_PEDIDO", false));

            state.pedido.registerDate.setMillis(Calendar.getInstance().getTimeInMillis());
            state.pedido.orderDate.date = state.pedido.registerDate.date;

            // atualiza o tipo de frete
            selectTipoFrete(freteSpinner, Prefs.getString("tipo_frete_padrao_venda", "C"));

        }

        nroPedEdit.setText(state.pedido.orderNumber);
        dtPedPicker.showDate(state.pedido.orderDate.date, PedidoVendaActivity2.this);
        dtEntregaPicker.showDate(state.pedido.deliveryDate.date, PedidoVendaActivity2.this);
        ordemCompraEdit.setText(state.pedido.purchaseOrderNumber);
        vlrFreteEdit.setText(AppUtils.formatDecimal(state.pedido.freightValue));
        vlrBrutoText.setText(AppUtils.formatDecimal(state.pedido.grossValue));
        percDescText.setText(AppUtils.formatDecimal(state.pedido.discountPercent));
        signoMoedaText.setText(MoneyCurrency.loadSaved().symbol);
        discountValueText.setText(AppUtils.formatDecimal(state.pedido.discountValue));
        percAcrescText.setText(String.format("(%s%%)", AppUtils.formatDecimal(state.pedido.surchargePercent)));
        vlrAcrescText.setText(AppUtils.formatDecimal(state.pedido.surchargeValue));
        vlrTotalText.setText(AppUtils.formatDecimal(state.pedido.totalValue));

        // PedidoLoadTask runs on a new thread while the rest of onCreate continues.
        new Thread(new PedidoLoadTask(this)).start();

        // The adapter wraps state.pedido.items itself, so this must run after the order is final:
        // loaded, created or restored.
        this.refreshProdutosAdapter();

        obsEdit.setText(state.pedido.notes);
        obsEdit.setText(state.pedido.notes);

        state.isNew = false;
        // Registered last, so no update() runs for the changes made while onCreate fills the
        // screen.
        state.pedido.listeners.addObserver(this);
    }

    public View expandFreteView;//seletor do frete

    /**
     * The menu reference is kept, and the menu for the current tab is inflated. menuTab defaults
     * to 0, so the general menu appears first.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        super.onCreateOptionsMenu(menu);
        optionsMenu = menu;

        updateOptionsMenu();

        return true;
    }

    /**
     * Handles only the first back press, with no repeats. For an editable order that differs from
     * its saved copy, a dialog offers three choices. Yes runs salvarPedido, which can stop at a
     * validation alert and leave the screen open. No cancels and finishes. Cancel does nothing. An
     * unchanged or locked order is cancelled and finished right away.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {

            if (state.isEditable()) {
                //verifica se houve alguma mudança para forcar a gravação
                final String orderJson = state.pedido.toJson().toString();
                final String savedJson = state.pedidoClone.toJson().toString();

                if (orderJson.equals(savedJson) == false) {

                    //exibe um alerta para o usuario salvar as alterações antes de sair
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

                    alertDialog.setTitle(VMApp.getStringRes(R.string.salvar_dados));
                    alertDialog.setMessage(VMApp.getStringRes(R.string.deseja_salvar_as_mudancas_do_pedido));
                    alertDialog.setPositiveButton(VMApp.getStringRes(R.string.sim), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            salvarPedido();
                        }
                    });
                    alertDialog.setNegativeButton(VMApp.getStringRes(R.string.nao), new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {

                            setResult(RESULT_CANCELED, null);
                            finish();
                        }
                    });
                    alertDialog.setNeutralButton(VMApp.getStringRes(android.R.string.cancel), new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    alertDialog.show();

                    return true;
                }

            }

            setResult(RESULT_CANCELED, null);
            finish();
            return true;

        } else {

            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Returns false for actions refused on a locked order, and for the product action under a free
     * license. Every other case returns true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection

        switch (item.getItemId()) {

            case R.id.action_cad_cliente:

                if (!state.isEditable()) return false;

                // Registering a customer needs three checks in order: the permission must be
                // recognised, then allowed, and the license must not be free. Only after all three
                // does the registration dialog open.
                if (CommonUtils.isNotRecognized("PERM_CAD_CLIENTES")) {

                    AppUtils.showAlert(this, getString(R.string.acesso_bloqueado_titulo), getString(R.string.acesso_bloqueado));

                }

                else if (Permissions.isNotAllowed("PERM_CAD_CLIENTES")) {

                    AppUtils.showAlert(this, getString(R.string.acesso_bloqueado_titulo), getString(R.string.acesso_bloqueado_site));

                }

                else if (AppConfig.isFreeLicense()) {

                    AlertBuilder builder = new AlertBuilder(this);
                    builder.dialog.show();

                } else {

                    //cadastrando empresa
                    AddEmpresaDialog dlg = new AddEmpresaDialog(PedidoVendaActivity2.this, "", new PedidoVendaClienteListener(this));
                    dlg.dialog.setTitle(VMApp.getStringRes(R.string.cadastrar_cliente1));
                    dlg.dialog.show();
                }
                break;

            case R.id.action_pedido_salvar:

                if (!state.isEditable()) return false;
                salvarPedido();
                break;

            case R.id.action_calc:

                new CalculatorDialog(this, null).dialog.show();
                break;

            case R.id.action_cad_produto:

                if (!state.isEditable()) return false;

                if (AppConfig.isFreeLicense()) {

                    AlertBuilder builder = new AlertBuilder(this);
                    builder.dialog.show();
                    return false;

                } else {

                    // A newly registered product is turned into a snapshot and added with a
                    // quantity of 1.
                    AddProductDialog pd = new AddProductDialog(PedidoVendaActivity2.this, new OrderSavedListener() {

                        @Override
                        public void onOrderSaved(Product result) {

                            ProductSnapshot p = new ProductSnapshot();
                            p.copyFrom(result);

                            addItem(p, 1);
                        }

                    });
                    pd.dialog.setTitle(VMApp.getStringRes(R.string.cadastrar_produto));
                    pd.show();
                }

                break;
        }

        return true;
    }

    /**
     * The tag is the Integer drawable id set by scannerClickListener. Before the first click there
     * is no tag, so unboxing throws, the catch swallows it, and the method returns false.
     */
    public boolean isLeitorAtivo() {

        boolean leitoavel = false;

        try {

            leitoavel = (((Integer) scannerButton.getTag() == R.drawable.img_leitor_ativo_toolbar ));

        } catch (Exception ex) {


        }

        return leitoavel;
    }

    /**
     * The quantity text must parse as a Java double with a dot. "2.5" adds 2.5, while "2,5" or an
     * empty field marks an error and adds nothing.
     */
    public void addProdutoWithQtde(ProductSnapshot item) {

        double quantidade;

        try {

            quantidade = Double.parseDouble(qtdeEdit.getText().toString());

        } catch (Exception e) {

            qtdeEdit.setError(getString(R.string.qtde_invalida));
            return;

        }

        addItem(item,quantidade);
    }

    /**
     * Wraps a single product as a one-item list with its sale price and a zero percent discount,
     * so every route that adds items shares addItems.
     */
    public void addItem(ProductSnapshot p, double qtd) {

        List<OrderItem3> itens = new ArrayList<>();

        {

            OrderItem3 pit = new OrderItem3();
            pit.materialId = p.id;
            pit.order = p;
            pit.quantity = qtd;
            pit.setPrices(p.salePrice, 0);
            pit.userId = p.webId;
            pit.priceTableId = 0L;
            pit.discountType = "P";
            pit.discountPercent = 0;
            pit.discountValue = 0;

            itens.add(pit);

        }

        addItems(itens);
    }

    /**
     * Each item is refreshed from the stored product (snapshot, commission and cost) and
     * recalculated with the order's freight flag before anything is inserted. With insertAtTop,
     * each item goes to index 0, so a batch of A then B ends up as B, A ahead of the older items.
     * The order is then recalculated, the inputs are cleared and the observers are notified.
     */
    public void addItems(List<OrderItem3> itens){

        try {

            DatabaseHelper helper = DatabaseHelper.getInstance(getApplicationContext());

            for (OrderItem3 pit : itens) {

                Product p = helper.getProduct(pit.materialId);

                ProductSnapshot netM = new ProductSnapshot();
                netM.copyFrom(p);

                pit.order = netM;
                pit.commissionPercent = p.commissionPercent;
                pit.unitCost = p.cost;

                pit.recalculate(false, state.pedido.hasFreight());

                pit.orderId = state.pedido.orderId;
                pit.materialId = p.id;
            }

            for (OrderItem3 pit : itens) {

                if (state.insertAtTop) {

                    state.pedido.items.add(0, pit);

                } else {

                    state.pedido.items.add(pit);

                }

            }

            state.pedido.recalculate();

            Log.i("Valor_total", String.valueOf(state.pedido.grossValue));
            qtdeEdit.setTag(null);
            qtdeEdit.setText("");
            vlrUnitText.setText("");

            produtoDropdown.setText("");
            produtoDropdown.requestFocus();

            state.pedido.listeners.notifyObservers();

        } catch (Exception ex) {

            ex.printStackTrace();
        }

    }

    /**
     * A dialog the user cannot dismiss without choosing, showing the product's sale price and
     * margin. OK adds the product with the quantity currently in the field, and Cancel adds
     * nothing.
     */
    public void confirmPrecoBelowMin(final ProductSnapshot result) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(String.format(VMApp.getStringRes(R.string.o_valor_unitario_s_digitado_e_menor_que_o_valor_s_do_produto_ndeseja_continuar),
                AppUtils.formatWithPattern(result.salePrice, "#,###,##0.00##"),
                AppUtils.formatWithPattern(result.margin, "#,###,##0.00##")))
                .setTitle(VMApp.getStringRes(R.string.valor_unitario)).setCancelable(false).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            public void onClick(final DialogInterface dialog, final int id) {

                addProdutoWithQtde(result);
                dialog.dismiss();
            }

        }).setNegativeButton(android.R.string.cancel, null);
        final AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Notes that are blank after trimming hide the whole panel. Otherwise the panel is shown with
     * the text.
     */
    public void updateObsFinanc(){

        boolean isVazio = state.pedido.getCompany().financialNotes.trim().isEmpty();

        obsFinanView.setVisibility(isVazio ? View.GONE : View.VISIBLE);

        if (!isVazio) obsFinancText.setText(state.pedido.getCompany().financialNotes);
    }

    /**
     * All eleven controls follow isEditable, so calling this on a locked order disables them all
     * and calling it on an editable order enables them.
     */
    public void setFieldsEnabled() {

        clienteButton.setEnabled(state.isEditable());
        tabPrecoSpinner.setEnabled(state.isEditable());
        formaCobSpinner.setEnabled(state.isEditable());
        condPagtoSpinner.setEnabled(state.isEditable());
        nroPedEdit.setEnabled(state.isEditable());
        dtPedPicker.setEnabled(state.isEditable());
        dtEntregaPicker.setEnabled(state.isEditable());
        vlrFreteEdit.setEnabled(state.isEditable());
        ordemCompraEdit.setEnabled(state.isEditable());
        percDescText.setEnabled(state.isEditable());
        discountValueText.setEnabled(state.isEditable());
    }


    /**
     * Builds a new adapter each time over the same item list, using the quantity decimals and the
     * price decimals of the order's user.
     */
    public void refreshProdutosAdapter() {

        produtosAdapter = new PedidoItemAdapter(this,
                new SyncMarker() {

                },
                state.pedido.items,
                AppUtils.getQuantityDecimals(),
                AppUtils.getPriceDecimalsById(state.pedido.userId));

        produtosList.setAdapter(produtosAdapter);

    }

    /**
     * The reference is shortened to 15 characters with an ellipsis and then followed by the name.
     * Example: reference "ABC" and name "Loja" give "ABC Loja".
     */
    public String formatClienteLabel(Company2 item) {

        String cod = item.reference;
        String titulo = item.name;

        return String.format("%s %s", AppUtils.truncateWithEllipsis(cod, 15), titulo);

    }

    /**
     * The menu is cleared on every call. Tab 0 inflates the general menu and tab 1 the items menu,
     * while any other tab leaves the menu empty.
     */
    public void updateOptionsMenu(){

        if (optionsMenu == null) return;

        final int menuGeral = R.menu.menu_pedido;
        final int menuItens = R.menu.menu_pedido_itens;
        int idMenu = 0;

        if (state.menuTab == 0) idMenu = menuGeral;

        //itens
        if (state.menuTab ==1) idMenu = menuItens;

        optionsMenu.clear();

        if (idMenu != 0){

            getMenuInflater().inflate(idMenu, optionsMenu);
        }

    }

    /**
     * Reads the validation script stored under CHECK_VALIDA_PEDIDO. A missing record, or text of
     * zero or one character, counts as no script, and the flow goes straight to returnToCaller.
     * Otherwise the charge method, payment term and company are reloaded from their ids, and the
     * script's validaVenda function is evaluated with the order's values.
     */
    public void showProdutoSearch() {

        final Context ctx = VMApp.instance.getApplicationContext();
        final DatabaseHelper helper = DatabaseHelper.getInstance(ctx);
        AccessRecord aceiteRegra = helper.findAccessByKey("CHECK_VALIDA_PEDIDO");

        String js = aceiteRegra == null ? "" : aceiteRegra.value;

        if (js.length() > 1) {

            final JsFunctionRunner evaluator = new JsFunctionRunner();
            // The marker carries this activity to JsonResultCallback, which continues through
            // proceedAfterValidation.
            final ResultMarker marker = new ScriptResultMarker(this) {

            };

            final Order2 p = state.pedido;
            final DatabaseHelper pedidoHelper = DatabaseHelper.getInstance(this);

            p.charge = pedidoHelper.loadCharge(p.chargeId);
            p.paymentTerms = pedidoHelper.loadCondPagto(p.paymentTermsId);
            p.company = pedidoHelper.getEmpresa(p.companyId);

            try {

                // These key names are what the script receives in its argument object. The three
                // references read from the charge method, company and payment term objects
                // reloaded just above.
                final JSONObject args = new JSONObject();
                args.put("vlr_total", p.totalValue);
                args.put("vlr_desc", p.discountValue);
                args.put("tipo_ped", p.orderType);
                args.put("perc_desc", p.discountPercent);

                args.put("ref_forma_cobranca",p.charge.reference);
                args.put("ref_empresa",p.getCompany().reference);
                args.put("ref_condpagto", p.paymentTerms.reference);

                evaluator.evaluate(this, new JsonResultCallback(evaluator, marker), "validaVenda",js, args);

            } catch (JSONException e) {

                e.printStackTrace();
            }

        } else {

            returnToCaller();
        }

    }

    /**
     * Ignores results that are not OK or that come with another request code. For the capture
     * screen, each StockItem in KEY_STOCK_LIST becomes an item bound to the order's user, price
     * table and id with a zero discount, and the batch then goes through addItems.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != RESULT_OK) return;

        if (requestCode == leitorRequestCode){

            if (data == null) return;

            List<StockItem> stockItems = data.getExtras().getParcelableArrayList("KEY_STOCK_LIST");

            if (stockItems == null) return;

            List<OrderItem3> orderItems = new ArrayList<>();

            for (StockItem item : stockItems) {

                OrderItem3 i = new OrderItem3();

                i.quantity = item.unitPrice;
                i.setPrices(item.quantity, 0);
                i.userId = state.pedido.userId;
                i.priceTableId = state.pedido.priceTableId;
                i.discountType = "P";
                i.discountPercent = 0;
                i.discountValue = 0;
                i.orderId = state.pedido.orderId;
                i.materialId = item.id;

                orderItems.add(i);

            }

            // The adapter is rebuilt before addItems notifies the observers, so the refreshed list
            // is the one that update() redraws.
            refreshProdutosAdapter();
            addItems(orderItems);

        }
    }

    /**
     * Repaints totals, the discount field the user did not type, the item count and the summary
     * tab. The work is posted to the UI thread from a short-lived thread, so it can be called from
     * any thread.
     */
    @Override
    public void update(Observable observable, Object data) {

        new Thread(new Runnable() {
            @Override
            public void run() {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        Log.i("Valor_total_obs", String.valueOf(state.pedido.grossValue));
                        vlrBrutoText.setText(AppUtils.formatDecimal(state.pedido.grossValue));
                        if (state.pedido.discountType.equals("V")){
                            percDescText.setText(AppUtils.formatDecimal(state.pedido.discountPercent));
                        } else {
                            discountValueText.setText(AppUtils.formatDecimal(state.pedido.discountValue));
                        }
                        percAcrescText.setText(String.format("(%s%%)", AppUtils.formatDecimal(state.pedido.surchargePercent)));
                        vlrAcrescText.setText(AppUtils.formatDecimal(state.pedido.surchargeValue));
                        vlrTotalText.setText(AppUtils.formatDecimal(state.pedido.totalValue));
                        // Locale.US keeps the digits stable. Example: three items show as "# 3".
                        qtdeItensText.setText(String.format(Locale.US, "# %d", state.pedido.items.size()));
                        vlrBrutoItensText.setText(AppUtils.formatDecimal(state.pedido.grossValue));
                        produtosAdapter.notifyDataSetChanged();

                        if (produtosAdapter != null) {

                            dicaBuscaText.setVisibility(produtosAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
                        }

                        resVlrBrutoText.setText(AppUtils.formatDecimal(state.pedido.grossValue));
                        resVlrDescText.setText(AppUtils.formatDecimal(state.pedido.discountValue + state.pedido.unitDiscountValue));
                        resVlrVendaText.setText(AppUtils.formatDecimal(state.pedido.totalValue));
                        // Cost, profit percent and profit value show 0 when the user lacks the
                        // PERM_VISUALIZAR_LUCRO permission. Commission is always shown.
                        resVlrCustoText.setText(AppUtils.formatDecimal(state.permVisualizarLucro ? state.pedido.costValue : 0));
                        resPercLucroText.setText(String.format("%s%%", AppUtils.formatDecimal(state.permVisualizarLucro ? state.pedido.profitPercent : 0)));
                        resVlrLucroText.setText(AppUtils.formatDecimal(state.permVisualizarLucro ? state.pedido.profitValue : 0));
                        resVlrComissaoText.setText(AppUtils.formatDecimal(state.pedido.commissionValue));
                        resLucroView.setBackgroundResource(FlexHelper.backgroundResForValue(state.pedido.profitValue));
                        resPesoBrutoText.setText(AppUtils.formatWithPattern(state.pedido.grossWeight, "#,##0.###"));
                        netWeightText.setText(AppUtils.formatWithPattern(state.pedido.netWeight, "#,##0.###"));
                        volumesText.setText(AppUtils.formatWithPattern(state.pedido.sumItemValues(), "#,##0.###"));
                    }
                });
            }
        }).start();


    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        // The list order sets the tab index: general 0, items 1, notes 2, summary 3. An unknown id
        // gives -1 and so no menu.
        List<Integer> lista = Arrays.asList(R.id.venda_geral, R.id.venda_itens, R.id.venda_obs, R.id.venda_resumo);

        state.menuTab = lista.indexOf(checkedId);//raspondivel por menu

        updateOptionsMenu();

        // Exactly one of the four layouts stays visible for each known tab id. An unknown id
        // changes no visibility.
        switch (checkedId) {

            case R.id.venda_geral:      findViewById(R.id.ll_geral).setVisibility(View.VISIBLE);
                                        findViewById(R.id.ll_itens).setVisibility(View.GONE);
                                        findViewById(R.id.ll_obs).setVisibility(View.GONE);
                                        findViewById(R.id.ll_resumo).setVisibility(View.GONE);
                                        break;

            case R.id.venda_itens :     findViewById(R.id.ll_geral).setVisibility(View.GONE);
                                        findViewById(R.id.ll_itens).setVisibility(View.VISIBLE);
                                        findViewById(R.id.ll_obs).setVisibility(View.GONE);
                                        findViewById(R.id.ll_resumo).setVisibility(View.GONE);
                                        break;

            case R.id.venda_obs:        findViewById(R.id.ll_geral).setVisibility(View.GONE);
                                        findViewById(R.id.ll_itens).setVisibility(View.GONE);
                                        findViewById(R.id.ll_obs).setVisibility(View.VISIBLE);
                                        findViewById(R.id.ll_resumo).setVisibility(View.GONE);
                                        break;

            case R.id.venda_resumo:     findViewById(R.id.ll_geral).setVisibility(View.GONE);
                                        findViewById(R.id.ll_itens).setVisibility(View.GONE);
                                        findViewById(R.id.ll_obs).setVisibility(View.GONE);
                                        findViewById(R.id.ll_resumo).setVisibility(View.VISIBLE);
                                        break;

        }


    }


    /**
     * Writes the order and its copy as JSON together with the ids, the settlement count and the
     * unit-price flag. onCreate reads them back under the same keys when the activity is
     * recreated.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        // salvando os objetos para restaurar na rotacao

        String ped = state.pedido.toJson().toString();
        String cln = state.pedidoClone.toJson().toString();

        savedInstanceState.putString("#tmpPedJson", ped);
        savedInstanceState.putString("#tmpPedJsonClone", cln);
        savedInstanceState.putInt("qtdeBaixas", state.qtdeBaixas);
        savedInstanceState.putBoolean("permiteAlterarVlrUnit", state.permiteAlterarVlrUnit);
        savedInstanceState.putLong("idpedido", state.idPedido);
        savedInstanceState.putLong("idusuario", state.idUsuario);
        savedInstanceState.putLong("idvendedor", state.idVendedor);
        savedInstanceState.putLong("idempresa", state.idEmpresa);
        savedInstanceState.putString("tipo_ped", state.tipoPed);
        savedInstanceState.putLong("idperfil", state.idPerfil);

        super.onSaveInstanceState(savedInstanceState);

    }




    /**
     * Marks the reply of the order validation script (CHECK_VALIDA_PEDIDO) as belonging to this
     * screen: JsonResultCallback shows the script's message on a refusal, or calls
     * proceedAfterValidation on this activity when the script accepts the order.
     */
    public static class ScriptResultMarker implements ResultMarker {
        public final PedidoVendaActivity2 activity;

        public ScriptResultMarker(PedidoVendaActivity2 activity) {
            this.activity = activity;
        }
    }

    /**
     * The validation script accepted the order: go on as without a script (on the UI thread, as
     * the script's reply may arrive on another one).
     */
    public void proceedAfterValidation() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                returnToCaller();
            }
        });
    }
}
