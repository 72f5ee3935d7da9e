/*
 * Runs a full-screen product search dialog for a sales order, where products are picked and their
 * quantities changed. selectedItems, keyed by product id, is the shared state. The list adapter
 * reads it to draw rows, and the callback handed to the adapter adds, changes and removes its
 * OrderItem2 entries. A row tap creates an entry if needed and opens DoctoItemDialog on it. Each
 * quantity change ends in updateTotals, which sums the map into the two labels. Typing, or
 * choosing a search type from the filter menu, re-runs the adapter's ProductSearchFilter; the
 * search type itself lives in the shared AppUtils.productSearchType.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.listener.ActivityBridge;
import app.listener.TransmitProgressListener;
import app.sales.db.DatabaseHelper;
import app.sales.db.OrderItem2;
import app.sales.db.ProductSnapshot;
import app.sales.db.SalesOrder;
import app.util.AppUtils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class DocumentProductDialog {
    public final Activity activity;
    public final SalesOrder order;
    public final Dialog dialog;
    public ImageView cancelIcon, rightIcon, leftIcon, applyButton, clearButton, menuButton;
    public EditText searchField;
    public TextView quantityLabel, valueLabel;
    public ListView listView;
    /**
     * Running sums over selectedItems, rebuilt from zero by each updateTotals call rather than
     * adjusted in place.
     */
    public double totalQuantity, totalValue;
    /**
     * One OrderItem2 per product; this same map is handed to the adapter, so redrawing the list
     * shows its current contents.
     */
    public Map<Long, OrderItem2> selectedItems = new HashMap<>();
    public DocumentSearchAdapter adapter;
    public final ActivityBridge bridge;

    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final ProductSnapshot product = (ProductSnapshot) parent.getItemAtPosition(position);

            // A null row item is ignored.
            if (product == null) {
                return;
            }

            // The entry is created and stored before the edit dialog opens, so DoctoItemDialog and
            // SelectionCallback work on the instance the map holds; tapping the same product again
            // reuses it.
            if (!selectedItems.containsKey(product.id)) {
                OrderItem2 item = new OrderItem2();
                item.bindSources(product, DatabaseHelper.getInstance(activity).getProduct(product.id));
                selectedItems.put(product.id, item);
            }

            OrderItem2 item = selectedItems.get(product.id);

            new DoctoItemDialog(activity, order, item, new SelectionCallback(DocumentProductDialog.this, product)).showDialog();
        }
    };

    public final String barcodeHint = VMApp.getResourceString(R.string.descricao_cod_barras);
    public final String referenceHint = VMApp.getResourceString(R.string.ref_do_fornecedor);
    public final String productCodeHint = VMApp.getResourceString(R.string.codigo_do_produto);
    /**
     * Shows the three search types as a single-choice list with the current type pre-checked.
     */
    public View.OnClickListener filterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String[] types = new String[]{barcodeHint, productCodeHint, referenceHint};
            // Maps the global search type to a list index: DS_MAT gives 0, REFERENCIA gives 1, and
            // any other value gives 2.
            int checkedItem = AppUtils.productSearchType == AppUtils.ProductSearchType.DS_MAT ? 0 : AppUtils.productSearchType == AppUtils.ProductSearchType.REFERENCIA ? 1 : 2;
            new AlertDialog.Builder(activity)
                    .setTitle(VMApp.getResourceString(R.string.buscar_por))
                    .setSingleChoiceItems(types, checkedItem, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The checked row is read from the list view; an index outside 0 to 2
                            // leaves the search type unchanged.
                            int optionIndex = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                            switch(optionIndex) {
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
                            // The hint and the filtered list are refreshed before dismissing, so
                            // both follow the newly stored type.
                            updateSearchHint();
                            adapter.new ProductSearchFilter().filter(searchField.getText());
                            dialog.dismiss();
                        }
                    }).show();
        }
    };

    /**
     * Sums quantity and netValue over every selected item, adding each value through
     * BigDecimal.valueOf so that decimals add as written. For example, 0.1 plus 0.2 gives 0.3,
     * where plain double addition gives 0.30000000000000004. An empty map leaves both totals at
     * zero.
     */
    public void updateTotals() {
        totalQuantity = 0;
        totalValue = 0;

        for (Map.Entry<Long, OrderItem2> entry : selectedItems.entrySet()) {
            OrderItem2 item = entry.getValue();

            totalQuantity = BigDecimal.ZERO
                    .add(BigDecimal.valueOf(totalQuantity))
                    .add(BigDecimal.valueOf(item.quantity))
                    .doubleValue();
            totalValue = BigDecimal.ZERO
                    .add(BigDecimal.valueOf(totalValue))
                    .add(BigDecimal.valueOf(item.netValue))
                    .doubleValue();
        }

        this.quantityLabel.setText(AppUtils.formatWithPattern(totalQuantity, "0.###"));
        this.valueLabel.setText(AppUtils.formatCurrency(totalValue));
    }

    /**
     * Picks the hint text from AppUtils.productSearchType; a value matching no case gives an empty
     * hint.
     */
    public void updateSearchHint() {
        String hint;

        switch (AppUtils.productSearchType) {
            case DS_MAT:
                hint = barcodeHint;
                break;
            case REFERENCIA:
                hint = referenceHint;
                break;
            case REF_FORN:
                hint = productCodeHint;
                break;
            default:
                hint = "";
        }

        searchField.setHint(hint);
    }

    public DocumentProductDialog(Activity activity, SalesOrder order, ActivityBridge bridge) {
        this.activity = activity;

        dialog = new Dialog(activity);
        this.bridge = bridge;
        this.order = order;

        // Has to come before setContentView, because Android rejects window features requested
        // after content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Taps outside the dialog don't close it, and the soft keyboard stays hidden when the
        // window opens.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.buscar_produtos_docto_dialog);

        Window window = dialog.getWindow();

        if (window != null) {
            window.setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }

        listView = (ListView) dialog.findViewById(R.id.lvBuscaProdDocto);

        listView.setOnItemClickListener(itemClickListener);

        // Adds step times mode to the product's quantity, so mode 1 adds one step and mode -1
        // takes one away.
        adapter = new DocumentSearchAdapter(activity, null, AppUtils.getQuantityDecimals(), AppUtils.getPriceDecimals(), selectedItems, new TransmitProgressListener() {
            @Override
            public void onProgressUpdate(double step, int mode, ProductSnapshot product) {
                // A decrement on a product with no entry is dropped, so pressing minus on an
                // unselected product creates nothing.
                if (!selectedItems.containsKey(product.id) && mode == -1) {
                    return;
                }

                OrderItem2 doc;

                if (!selectedItems.containsKey(product.id)) {
                    doc = new OrderItem2();
                    doc.bindSources(product, DatabaseHelper.getInstance(activity).getProduct(product.id));
                } else {
                    doc = selectedItems.get(product.id);
                }

                // BigDecimal lets repeated decimal steps land exactly on zero. Three steps of 0.1
                // up and three down end at 0.0, which the zero test below needs; with plain
                // doubles the same steps end at about 2.8E-17.
                doc.quantity = BigDecimal.ZERO
                        .add(BigDecimal.valueOf(doc.quantity))
                        .add(BigDecimal.valueOf(step * mode))
                        .doubleValue();

                // Runs after the new quantity is set and before updateTotals reads the item's
                // netValue.
                doc.recalculate();

                // The entry is stored under doc.headerId, and only when that key isn't present
                // yet.
                if (!selectedItems.containsKey(doc.headerId)) {
                    selectedItems.put(doc.headerId, doc);
                }

                // Reaching exactly zero drops the product from the selection; for example,
                // quantity 1 with step 1 and mode -1 removes it.
                if (doc.quantity == 0) {
                    selectedItems.remove(doc.headerId);
                }

                updateTotals();

                // Redraws the visible rows so they show the new values from the shared map.
                listView.invalidateViews();
            }
        });

        listView.setAdapter(adapter);

        // The labels have to be found before any updateTotals call, including the one at the end
        // of this constructor.
        quantityLabel = (TextView) dialog.findViewById(R.id.lbl_qtde_prod_sel);
        valueLabel = (TextView) dialog.findViewById(R.id.lbl_vlr_prod_sel);
        searchField = (EditText) dialog.findViewById(R.id.txt_busca_prod);

        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit builds a new ProductSearchFilter and filters on the full current text.
                adapter.new ProductSearchFilter().filter(s.toString());
            }
        });

        // Sets the hint once the search field exists; the totals start from an empty selection.
        updateSearchHint();
        updateTotals();
    }
}
