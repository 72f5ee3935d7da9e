/*
 * Runs a full-screen dialog in which products are tapped in a searchable list, and each pick shows
 * up as a chip in a horizontal strip. toggleProduct is where selectedItems changes: it adds or
 * drops the map entry together with its chip view. The list adapter is given the same map. Typing
 * re-runs the adapter's ProdutoFilter, and the filter menu changes the shared
 * AppUtils.customerSearchType before filtering again. Confirming writes the picked material ids
 * into the host activity's sending-list options and asks that activity to rebind them.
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
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.drawer.HomeListasEnvioOpcoesActivity;
import com.lannotro.vendas.global.R;

import app.listener.SelectionListener2;
import app.listener.SelectionMarker;
import app.sales.db.Attachment;
import app.sales.db.FormField;
import app.sales.db.ListaEnvio;
import app.sales.db.Totals;
import app.sales.ui.ProdutoSelecaoAdapter;
import app.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Full-screen dialog for picking products into a sending list. selectedItems is keyed by
 * FormField.materialId, and each stored field keeps its chip view in extra so the chip can be
 * removed later.
 */
public class ProductPickerDialog {
    public final Activity activity;
    public final Dialog dialog;
    public EditText searchField;
    public LinearLayout holderLayout;
    public ProdutoSelecaoAdapter adapter;
    public HorizontalScrollView scrollView;
    public Map<Long, FormField> selectedItems = new HashMap<>();
    public ListView listView;
    public ImageView clearButton, menuButton;

    /**
     * Shows the three search types as a single-choice list with the current type pre-checked.
     */
    public View.OnClickListener filterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String[] types = new String[]{VMApp.getResourceString(R.string.nome), VMApp.getResourceString(R.string.Fantasia), VMApp.getResourceString(R.string.codigo)};
            // NOME maps to index 0, FANTASIA to 1, and any other value to 2, following the order
            // of the three labels.
            int checkedItem = AppUtils.customerSearchType == AppUtils.CustomerSearchType.NOME ? 0 : AppUtils.customerSearchType == AppUtils.CustomerSearchType.FANTASIA ? 1 : 2;
            new AlertDialog.Builder(activity)
                    .setTitle(VMApp.getResourceString(R.string.buscar_por))
                    .setSingleChoiceItems(types, checkedItem, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The checked row is read from the list view; an index outside 0 to 2
                            // keeps the current search type.
                            int optionIndex = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                            switch(optionIndex) {
                                case 0:
                                    AppUtils.customerSearchType = AppUtils.CustomerSearchType.NOME;
                                    break;
                                case 1:
                                    AppUtils.customerSearchType = AppUtils.CustomerSearchType.FANTASIA;
                                    break;
                                case 2:
                                    AppUtils.customerSearchType = AppUtils.CustomerSearchType.REFERENCIA;
                                    break;
                            }
                            // Every type gets the same description hint, so only the filter result
                            // changes.
                            searchField.setHint(descriptionHint);
                            adapter.new ProdutoFilter().filter(searchField.getText());
                            dialog.dismiss();
                        }
                    }).show();
        }
    };

    /**
     * The filter menu reads this field only when clicked, so declaring it after that listener
     * still finds it set.
     */
    public final String descriptionHint = VMApp.getResourceString(R.string.descricao);

    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row is marked selected before the null check, so even a null item leaves it
            // highlighted.
            view.setSelected(true);

            final FormField field = (FormField) parent.getItemAtPosition(position);

            if (field == null) {
                return;
            }

            ImageView markerImage = (ImageView) view.findViewById(R.id.img_select_ok);

            // The fade-in on the tick mark plays only when the tap adds the product, not when it
            // removes it.
            if (!selectedItems.containsKey(field.materialId)) {
                markerImage.setAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_in));
            }

            toggleProduct(field);
        }
    };

    public ProductPickerDialog(Activity activity, SelectionListener2 listener) {
        this.activity = activity;

        dialog = new Dialog(activity);

        // Has to come before setContentView, because Android rejects window features requested
        // after content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.seleciona_produtos_dialog);

        if (dialog.getWindow() != null) {
            dialog.getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }

        // All views are looked up before any listener or the adapter is wired, since those use
        // these fields.
        searchField = (EditText) dialog.findViewById(R.id.txt_busca_produto);
        scrollView = (HorizontalScrollView) dialog.findViewById(R.id.entity_horizscroll);
        holderLayout = (LinearLayout) dialog.findViewById(R.id.entity_layout_holder);
        listView = (ListView) dialog.findViewById(R.id.lvBuscaVendas);
        menuButton = (ImageView) dialog.findViewById(R.id.btnMenu);
        clearButton = (ImageView) dialog.findViewById(R.id.btnClear);

        menuButton.setOnClickListener(filterClickListener);

        // The adapter is given selectedItems itself, along with a SelectionHandler bound to this
        // dialog.
        adapter = new ProdutoSelecaoAdapter(activity, new SelectionHandler(this
        ), 0, selectedItems);

        listView.setAdapter(adapter);

        // The no-suggestions flag asks the keyboard not to offer word suggestions in the search
        // text.
        searchField.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit builds a new ProdutoFilter over the full current text.
                adapter.new ProdutoFilter().filter(s.toString());
            }
        });

        listView.setOnItemClickListener(itemClickListener);

        FloatingActionButton fabConfirm = (FloatingActionButton) dialog.findViewById(R.id.fabCofirmar);
        // Confirm always dismisses the dialog; with no listener, the picks are simply dropped.
        fabConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is opened by the sending-list options screen; its chosen products
                // replace the list's items there.
                if (listener != null) {
                    Map<Long, FormField> items = selectedItems;
                    // Needs the host activity to be HomeListasEnvioOpcoesActivity whenever a
                    // listener is given; any other activity throws ClassCastException here.
                    HomeListasEnvioOpcoesActivity listasActivity = (HomeListasEnvioOpcoesActivity) activity;

                    // Replaces the products of the sending list with the selected ones
                    listasActivity.sendOptions.items.clear();

                    // Each pick becomes a Totals row whose count holds the list id and whose sum
                    // holds the material id. For example, list 7 with materials 10 and 12 gives
                    // rows (7, 10) and (7, 12), in HashMap iteration order rather than pick order.
                    for (FormField field : items.values()) {
                        Totals item = new Totals();
                        ListaEnvio lista = listasActivity.sendOptions;
                        item.count = lista.id;
                        item.sum = field.materialId;
                        lista.items.add(item);
                    }

                    ListaEnvio lista = listasActivity.sendOptions;
                    // Marks the list with send type "PS" and turns each of the three checkboxes
                    // into "S" or "N"; the negated stock test gives the same mapping.
                    lista.sendType = "PS";
                    lista.withPrice = listasActivity.selectedProductsWithPriceCheck.isChecked() ? "S" : "N";
                    lista.withImages = listasActivity.selectedProductsWithImagesCheck.isChecked() ? "S" : "N";
                    lista.withStock = !listasActivity.selectedProductsWithStockCheck.isChecked() ? "N" : "S";

                    // Runs after every field is set, so the activity binds the finished options.
                    listasActivity.bindOptions(listasActivity.sendOptions);
                }
                dialog.dismiss();
            }
        });

        searchField.setHint(descriptionHint);
    }

    /**
     * Toggles a product by materialId. Removal takes the chip from the FormField stored in the
     * map, so a different instance with the same id, such as one from a re-filtered list, still
     * removes the right view. Adding inflates a chip, keeps it in extra, and scrolls the strip to
     * its end.
     */
    public void toggleProduct(final FormField field) {
        if (selectedItems.containsKey(field.materialId)) {
            View productView = (View) selectedItems.get(field.materialId).extra;

            holderLayout.removeView(productView);

            selectedItems.remove(field.materialId);
        } else {
            // Inflated with no parent; the chip gets default layout params when addView attaches
            // it to the holder.
            View productView = activity.getLayoutInflater().inflate(R.layout.row_entity_produto, null);
            ImageView productImageView = (ImageView) productView.findViewById(R.id.img_entity_badge_badge);
            TextView productTitle = (TextView) productView.findViewById(R.id.txt_entity_referencia);
            TextView productSubtitle = (TextView) productView.findViewById(R.id.txt_entity_ds_mat);
            View deleteButtonView = productView.findViewById(R.id.txt_entity_delete);

            productTitle.setText(AppUtils.truncateWithEllipsis(field.title, 15));
            productSubtitle.setText(AppUtils.truncateWithEllipsis(field.subtitle, 15));

            // The tag ties this delete view to the product's key in selectedItems.
            deleteButtonView.setTag(field.materialId);
            deleteButtonView.setOnClickListener(new TaggedClickListener(this));

            // Picasso loads the thumbnail asynchronously and shows the placeholder until it
            // arrives; no callback is attached.
            com.squareup.picasso.RequestCreator request = com.squareup.picasso.Picasso.get().load(Attachment.thumbnailFileFor(field.defaultImageId));

            request.placeholder(R.drawable.img_avatar_produto_vazio);
            request.into(productImageView, null);

            productView.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_in));

            // Has to be set before the put, because the removal branch reads the chip back from
            // extra.
            field.extra = productView;

            holderLayout.addView(productView);

            selectedItems.size();

            selectedItems.put(field.materialId, field);

            // Posted so the scroll runs after the new chip is laid out; scrolling right away could
            // stop short of it.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(View.FOCUS_RIGHT);
                }
            });
        }

        // Both branches end here, so the chip strip and the list rows redraw against the updated
        // map.
        holderLayout.invalidate();
        listView.invalidateViews();
    }

    /**
     * The row listener handed to ProdutoSelecaoAdapter: a ticked or unticked row toggles the
     * product's chip and its key in selectedItems through the owner.
     */
    public static class SelectionHandler implements SelectionMarker {
        /**
         * The dialog whose selection this handler serves.
         */
        public final ProductPickerDialog owner;

        public SelectionHandler(ProductPickerDialog owner) {
            this.owner = owner;
        }
    }
}
