/*
 * Full-screen product picker that builds up a selection of OrderItem3 entries for an order. Typing
 * in the search box refilters a ProductSearchAdapter after a 600 ms pause. Quantity steps reported
 * by the adapter, and results from the item editor, go through addProduct, which asks for
 * confirmation when the material is already in the order. insertItem then stores or removes the
 * entry and refreshes the count and total labels. The adapter gets its filter values from a
 * FilterProvider: the selected brand is kept as brandGroup's tag and the mix switch as btnMix's
 * tag. Brand buttons are loaded by BrandRadioLoader on a separate thread.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.listener.AttachmentListener;
import app.listener.BooleanCallback;
import app.listener.ProductSearchListener;
import app.listener.TransmitProgressListener;
import app.sales.db.DatabaseHelper;
import app.sales.db.Brand;
import app.sales.db.Order2;
import app.sales.db.OrderItem3;
import app.sales.db.Prefs;
import app.sales.db.ProductSnapshot;
import app.sales.productsearch.FilterParams;
import app.sales.productsearch.FilterProvider;
import app.sales.productsearch.ProductSearchAdapter;
import app.util.AppUtils;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

public class ProductSearchDialog  {

    /**
     * Insertion-ordered. The same map is handed to the adapter and its values view to
     * ProductItemDialog, so all three work on one shared selection.
     */
    public Map<Long, OrderItem3> selectedItems = new LinkedHashMap<>();
    public final ProductSearchListener listener;
    public TextView countLabel;
    public TextView totalLabel;
    public String query;
    public ListView list;
    public ImageView btnOptions;
    public ImageView btnHelp;
    public ProductSearchAdapter adapter;
    public RadioGroup brandGroup;
    public ImageView btnMix;
    public ImageView btnConfirm;
    public EditText searchInput;
    public ImageView btnClose;
    public double totalValue;
    public int productCount;

    public Order2 order;

    public long tableId;

    public final Activity activity;
    public final Dialog dialog;
    /**
     * Preference key of the mix warning's "don't show again" choice; "S" is stored once the
     * warning is accepted.
     */
    public String warningPrefKey = "#aviso_venda_mais";

    public ProductSearchDialog(Activity activity, Order2 order, String query, ProductSearchListener listener) {

        this.activity = activity;
        this.query = query;
        this.dialog = new Dialog(activity);

        // Seeded from the order's price table and read again on every filter through the
        // FilterProvider.
        this.tableId = order.priceTableId;
        this.listener = listener;
        this.order = order;

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.buscar_produtos_dialog);

        final Window window = dialog.getWindow();
        if(window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Keeps the soft keyboard hidden when the dialog first opens, even though a search box
            // is present.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }

        list = (ListView) dialog.findViewById(R.id.lvBuscaProd);
        list.setOnItemClickListener(itemClickListener);
        brandGroup = (RadioGroup) dialog.findViewById(R.id.grbMarcas);

        // Read once here and passed to the adapter, so a later change to the preference only
        // affects dialogs created afterwards.
        final boolean alertaEstoqueNegativo = Prefs.getBoolean("alerta_estoque_negativo_2", true);

        btnMix = (ImageView) dialog.findViewById(R.id.btnMix);
        btnMix.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Any stored value other than the default "N" counts as already confirmed, so the
                // warning is skipped.
                boolean confirmed = !AppUtils.getAppPrefWithDefault(warningPrefKey, "N").equals("N");

                if(!confirmed) {

                    ConfirmCheckDialog confirmDialog = new ConfirmCheckDialog(activity);
                    confirmDialog.messageView.setText(VMApp.getResString(R.string.a_funcao_venda_ira_exibir_somente_os_produtos_ja_vendidos_para_o_cliente_clique_no_mesmo_botao_para_ativar_desativar_a_funcao));
                    confirmDialog.checkBox.setText(VMApp.getResString(R.string.nao_exibir_novamente));
                    confirmDialog.setSubmitEnabled(true);
                    confirmDialog.submitButton.setText(VMApp.getResString(R.string.continuar));
                    confirmDialog.setCheckVisible(true);
                    confirmDialog.setRequireCheck(true);
                    // Submitting stores "S" so the warning is not shown again, then switches the
                    // mix mode just as a direct click would.
                    confirmDialog.submitCallback = new BooleanCallback() {

                        @Override
                        public void onResult(Boolean v) {
                            AppUtils.putStringPref(warningPrefKey, "S");
                            toggleMix(ProductSearchDialog.this);
                        }
                    };
                    confirmDialog.dialog.show();
                }
                else {

                    toggleMix(ProductSearchDialog.this);
                }
            }
        });

        ImageView btnCalc = (ImageView) dialog.findViewById(R.id.btn_calc);
        btnCalc.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With a null callback the calculator is standalone: a result is not returned to
                // this dialog, and only its close button ends it.
                CalculatorDialog calc = new CalculatorDialog(activity, null);
                calc.dialog.show();
            }
        });

        FilterProvider filterProvider = new FilterProvider() {

            @Override
            public FilterParams getFilterParams() {

                FilterParams p = new FilterParams();

                p.userId = order.userId;
                p.tableId = ProductSearchDialog.this.tableId;

                long filterBrandId = 0;
                if(brandGroup != null) {

                    Brand brand = (Brand) brandGroup.getTag();

                    if(brand != null) {
                        filterBrandId = brand.id;
                    }
                }

                // The selected brand's id, or 0 when no brand is tagged or the group is missing,
                // is sent as priceTableId, while tableId carries the order's table.
                p.priceTableId = filterBrandId;
                String.valueOf(filterBrandId);
                // Mix mode is on whenever btnMix carries any tag; see toggleMix.
                p.mixEnabled = btnMix.getTag() != null;

                return p;
            }
        };

        final TransmitProgressListener transmitProgressListener = new TransmitProgressListener() {

            @Override
            public void onProgressUpdate(double value, int transmitType, ProductSnapshot p) {

                if(p.active) {
                    openItemEditor(p);
                    return;
                }

                // A decrement does nothing when the product is not selected yet or its quantity is
                // already 0.
                if(!selectedItems.containsKey(p.id) && transmitType == -1) {
                    return;
                }
                else if(selectedItems.containsKey(p.id) && selectedItems.get(p.id).quantity == 0 && transmitType == -1) {
                    return;
                }

                OrderItem3 item = null;

                if(!selectedItems.containsKey(p.id)) {

                    item = new OrderItem3();
                    item.bindOrder(p);
                }
                else {
                    item = selectedItems.get(p.id);
                }

                // Summing through BigDecimal.valueOf avoids binary drift: 0.1 plus 0.2 yields 0.3
                // here rather than 0.30000000000000004.
                BigDecimal result = BigDecimal.ZERO;
                double sum[] = {
                        item.quantity,
                        transmitType * value };

                for(double v : sum) {
                    result = result.add(BigDecimal.valueOf(v));
                }

                item.quantity = result.doubleValue();
                item.recalculate(false, order.hasFreight());
                // Each step goes through addProduct, so stepping a product whose material is
                // already in the order shows the duplicate prompt every time.
                addProduct(item);
            }
        };

        DatabaseHelper db = DatabaseHelper.getInstanceFromApp();

        // The stock quantity decimals come from the order user's rank field, and the price
        // decimals are looked up by the same user id.
        int stockQuantityDecimals = db.getUsuario(order.userId).rank;
        int priceDecimals = AppUtils.getPriceDecimalsById(order.userId);

        adapter = new ProductSearchAdapter(activity, null, filterProvider, transmitProgressListener, alertaEstoqueNegativo, stockQuantityDecimals, priceDecimals, selectedItems, order.companyId);
        list.setAdapter(adapter);

        countLabel = (TextView) dialog.findViewById(R.id.lbl_qtde_prod_sel);
        totalLabel = (TextView) dialog.findViewById(R.id.lbl_vlr_prod_sel);

        searchInput = (EditText) dialog.findViewById(R.id.txt_busca_prod);
        searchInput.addTextChangedListener(searchWatcher);

        updateHint();

        // The loader runs on a plain thread, so the constructor carries on without waiting for it
        // to finish.
        BrandRadioLoader brandLoader = new BrandRadioLoader(this, dialog);
        new Thread(brandLoader).start();

        // The selection starts empty, so the labels first show 0 and a formatted zero in normal
        // weight.
        updateTotals();
    }

    /**
     * Tag presence is the switch: the first call tags btnMix with the dialog and the next clears
     * it. The refilter uses query, the last debounced search text, which may lag behind what is
     * typed.
     */
    public static void toggleMix(ProductSearchDialog self) {

        if(self.btnMix.getTag() == null) {

            self.btnMix.setTag(self);
        }
        else {
            self.btnMix.setTag(null);
        }

        self.adapter.new ProductSearchFilter().filter(self.query);
    }

    /**
     * Follows AppUtils.productSearchType, a static setting shared across the app; a type outside
     * the three cases leaves the hint empty.
     */
    public void updateHint() {

        String text = "";

        switch (AppUtils.productSearchType) {

            case DS_MAT:
                text = barcodeLabel;
                break;

            case REFERENCIA:
                text = productCodeLabel;
                break;

            case REF_FORN:
                text = supplierRefLabel;
                break;
        }

        searchInput.setHint(text);
    }

    /**
     * Recomputed from scratch on each call. Entries with totals 10.1 and 20.2 give 30.3 through
     * BigDecimal, where plain double addition would give 30.299999999999997. The labels turn bold
     * once at least one product is selected.
     */
    public void updateTotals() {

        productCount = selectedItems.entrySet().size();
        totalValue = 0;

        for(Map.Entry<Long, OrderItem3> entry : selectedItems.entrySet()) {

            OrderItem3 item = entry.getValue();

            BigDecimal result = BigDecimal.ZERO;
            double sum[] = { totalValue, item.totalValue };

            for(double v : sum) {
                result = result.add(BigDecimal.valueOf(v));
            }

            totalValue = result.doubleValue();
        }

        countLabel.setText(String.valueOf(productCount));
        totalLabel.setText(AppUtils.formatCurrency(totalValue));

        boolean showBold = productCount > 0;

        countLabel.setTypeface(null, showBold ? Typeface.BOLD : Typeface.NORMAL);
        totalLabel.setTypeface(null, showBold ? Typeface.BOLD : Typeface.NORMAL);
    }

    /**
     * A match is by materialId against items already in the order. On a match the item is inserted
     * only through ConfirmClickListener3 after OK; Cancel drops it.
     */
    public void addProduct(OrderItem3 item) {

        boolean exists = false;
        for(OrderItem3 orderItem : order.items) {

            if(orderItem.materialId == item.materialId) {
                exists = true;
                break;
            }
        }

        if(exists) {

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(activity.getString(R.string.o_produto_ja_existe_neste_pedido))
                    .setTitle(activity.getString(R.string.produto_repetido))
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new ConfirmClickListener3(this, item))
                    .setNegativeButton(android.R.string.cancel, null);

            builder.show();
        }
        else {

            insertItem(item);
        }
    }

    /**
     * An already-selected product reuses its stored entry, so the editor changes it in place; a
     * new product gets a fresh item bound to it.
     */
    public void openItemEditor(ProductSnapshot product) {

        OrderItem3 item = null;

        if(!selectedItems.containsKey(product.id)) {

            item = new OrderItem3();
            item.bindOrder(product);
        }

        if(item == null) {
            item = selectedItems.get(product.id);
        }

        ProductItemDialog dia = new ProductItemDialog(activity, order, item, true, selectedItems.values(), new AttachmentListener() {

            @Override
            public void onAttachmentReady(OrderItem3 item) {
                addProduct(item);
            }
        });

        dia.show();
    }

    /**
     * put runs only when the key is absent, so a different instance under an existing key does not
     * replace the stored one. A zero quantity removes the entry.
     */
    public void insertItem(OrderItem3 item) {

        if(!selectedItems.containsKey(item.materialId)) {
            selectedItems.put(item.materialId, item);
        }

        if(item.quantity == 0) {
            selectedItems.remove(item.materialId);
        }

        updateTotals();
        // Redraws the visible rows so their selected quantities match the map, without reloading
        // the adapter's data.
        list.invalidateViews();
    }

    /**
     * Shows a single-choice list of the three search modes, preselecting the current one. Picking
     * a mode updates the shared search type and the hint, then refilters with the text currently
     * in the box and closes.
     */
    public View.OnClickListener filterClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            int selectedIndex = 0;

            switch(AppUtils.productSearchType) {

                case DS_MAT:
                    selectedIndex = 0;
                    break;
                case REFERENCIA:
                    selectedIndex = 1;
                    break;
                case REF_FORN:
                    selectedIndex = 2;
                    break;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                    .setTitle(VMApp.getResString(R.string.buscar_por))
                    .setSingleChoiceItems(new String[] { barcodeLabel, productCodeLabel, supplierRefLabel },
                            selectedIndex,
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int whichButton) {

                                    // Positions 0 to 2 follow the same order as the labels array
                                    // passed above.
                                    switch(((AlertDialog)dialog).getListView().getCheckedItemPosition()) {

                                        case 0:
                                            AppUtils.productSearchType = AppUtils.ProductSearchType.DS_MAT;
                                            break;
                                        case 1:
                                            AppUtils.productSearchType = AppUtils.ProductSearchType.REFERENCIA;
                                            break;
                                        case 2:
                                            AppUtils.productSearchType = AppUtils.ProductSearchType.REF_FORN;
                                            break;
                                    }

                                    updateHint();
                                    adapter.new ProductSearchFilter().filter(searchInput.getText());
                                    dialog.dismiss();
                                }
                            });

            builder.show();
        }
    };

    /**
     * Debounce: each edit cancels the pending timer and starts a new 600 ms one, so query updates
     * and filtering runs only after 600 ms without typing. The ticks do nothing.
     */
    public TextWatcher searchWatcher = new TextWatcher() {

        private CountDownTimer timer;

        @Override
        public void afterTextChanged(final Editable e) {

            if (timer != null) {
                timer.cancel();
            }

            timer = new CountDownTimer(600, 500) {

                public void onTick(long millisUntilFinished) { }

                public void onFinish() {
                    query = e.toString();
                    adapter.new ProductSearchFilter().filter(query);
                }

            }.start();
        }

        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        @Override public void onTextChanged(CharSequence s, int start,int before, int count) { }
    };

    /**
     * Instance initializers run before the constructor body, so these labels already exist when
     * the constructor calls updateHint.
     */
    public final String barcodeLabel = VMApp.getResString(R.string.descricao_cod_barras);
    public final String supplierRefLabel = VMApp.getResString(R.string.ref_do_fornecedor);
    public final String productCodeLabel = VMApp.getResString(R.string.codigo_do_produto);

    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            final ProductSnapshot prod = (ProductSnapshot) parent.getItemAtPosition(position);

            // Rows that yield no product are ignored; any other tap opens the item editor.
            if(prod == null) {
                return;
            }

            ProductSearchDialog.this.openItemEditor(prod);
        }
    };
}
