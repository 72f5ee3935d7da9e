/*
 * Lets the user search sales through a VendaAdapter filter and collect several of them into
 * selectedEntities. The adapter receives that same map, so list rows can reflect what is picked.
 * Text edits, the search-type menu and the sort radios each rerun the filter. A row tap calls
 * toggleEntity, which adds or removes both the map entry and a chip in the horizontal strip. The
 * constructor builds the window and wires the text, list and confirm listeners. show() then wires
 * the clear and radio listeners, runs an empty filter and displays the dialog, so callers must
 * construct and then call show().
 */
package app.dialogs;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.listener.ConfigMarker;
import app.listener.SelectionCallback2;
import app.sales.db.Company2;
import app.sales.db.SyncRecord3;
import app.sales.ui.VendaAdapter;
import app.util.AppUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Full-screen dialog for searching sales and picking several of them. Each pick appears as a chip
 * in a horizontal strip. On confirm, the picks are handed to the callback as a map keyed by
 * orderId.
 */
public class SaleSearchDialog {
    public View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The order of these labels matches searchType 0 to 3 as used by updateHint and
            // adapter.searchField.
            String[] searchTypes = {
                    VMApp.getResourceString(R.string.nome),
                    VMApp.getResourceString(R.string.Fantasia),
                    VMApp.getResourceString(R.string.codigo),
                    VMApp.getResourceString(R.string.nro_venda)};

            new AlertDialog.Builder(activity)
                    .setTitle(VMApp.getResourceString(R.string.buscar_por))
                    .setSingleChoiceItems(searchTypes, searchType, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            ListView listView = ((AlertDialog) dialogInterface).getListView();
                            searchType = listView.getCheckedItemPosition();
                            // The hint and adapter.searchField are updated before refiltering, so
                            // the current text is filtered by the newly chosen field.
                            updateHint();

                            adapter.searchField = searchType;
                            adapter.new VendaFilter().filter(searchText.getText());
                            dialogInterface.dismiss();
                        }
                    })
                    .show();
        }
    };

    public final Dialog dialog;
    public final Activity activity;

    public HorizontalScrollView scrollView;
    public LinearLayout holderLayout;
    public ListView resultList;
    public EditText searchText;
    public RadioButton deliveryRadio;
    public RadioButton saleRadio;
    public ImageView menuButton;
    public ImageView clearButton;

    /**
     * Keyed by orderId; each value's payload holds its chip view, and toggleEntity keeps the map
     * and the strip in step. The confirm button passes this live instance to the callback, not a
     * copy.
     */
    public Map<Long, SyncRecord3> selectedEntities = new HashMap<>();
    public VendaAdapter adapter;
    /**
     * Index of the chosen search field, 0 to 3 as mapped in updateHint. It starts at 0, and other
     * values give an empty hint.
     */
    public int searchType;

    public SaleSearchDialog(Activity activity, final SelectionCallback2 callback) {
        this.activity = activity;
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.buscar_vendas_dialog);
        if (dialog.getWindow() != null) {
            // MATCH_PARENT in both directions makes the dialog fill the screen. The soft input
            // mode keeps the keyboard hidden when the dialog opens.
            dialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }

        deliveryRadio = (RadioButton) dialog.findViewById(R.id.rbOrdemdEntrega);
        saleRadio = (RadioButton) dialog.findViewById(R.id.rbOrdemdVenda);
        searchText = (EditText) dialog.findViewById(R.id.txt_busca_empresa);
        scrollView = (HorizontalScrollView) dialog.findViewById(R.id.entity_horizscroll);
        holderLayout = (LinearLayout) dialog.findViewById(R.id.entity_layout_holder);
        resultList = (ListView) dialog.findViewById(R.id.lvBuscaVendas);
        menuButton = (ImageView) dialog.findViewById(R.id.btnMenu);
        clearButton = (ImageView) dialog.findViewById(R.id.btnClear);

        menuButton.setOnClickListener(menuClickListener);

        // The adapter gets the same selectedEntities instance, so invalidateViews after a toggle
        // redraws rows from the updated map.
        adapter = new VendaAdapter(activity, new VendaPanelHelper(this), 0, selectedEntities);
        resultList.setAdapter(adapter);

        searchText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each edit reruns the filter with a new VendaFilter, including setText("") from
                // the clear button and the radio listener.
                adapter.new VendaFilter().filter(editable.toString());
            }
        });
        resultList.setOnItemClickListener(itemClickListener);
        FloatingActionButton confirmButton = (FloatingActionButton) dialog.findViewById(R.id.fabCofirmar);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null)
                    callback.onSelection(selectedEntities);
                // The dialog closes whether or not a callback was given.
                dialog.dismiss();
            }
        });
        updateHint();
    }

    public void updateHint() {
        String hintTxt = "";
        switch (searchType) {
            case 0:
                hintTxt = VMApp.getResourceString(R.string.nome);
                break;
            case 1:
                hintTxt = VMApp.getResourceString(R.string.nome_de_fantasia);
                break;
            case 2:
                hintTxt = VMApp.getResourceString(R.string.codigo_do_cliente);
                break;
            case 3:
                hintTxt = VMApp.getResourceString(R.string.nro_venda);
                break;
        }
        searchText.setHint(hintTxt);
    }

    /**
     * Adds the record if its orderId is not selected yet, otherwise removes it. Removal uses the
     * chip stored on the record already in the map, so it works even when info is a different
     * object with the same orderId.
     */
    public void toggleEntity(SyncRecord3 info) {
        View target = null;
        if (selectedEntities.containsKey(info.orderId)) {
            SyncRecord3 existing = selectedEntities.get(info.orderId);
            // payload was set to the chip view when the record was added, so this cast holds for
            // every entry in the map.
            target = (View) existing.payload;
            holderLayout.removeView(target);
            selectedEntities.remove(info.orderId);
        } else {
            target = activity.getLayoutInflater().inflate(R.layout.row_entity_venda, null);
            ImageView imageImg = (ImageView) target.findViewById(R.id.img_entity_badge_badge);
            TextView nameText = (TextView) target.findViewById(R.id.txt_entity_nome);
            TextView numberText = (TextView) target.findViewById(R.id.txt_entity_nro);
            View deleteBtn = target.findViewById(R.id.txt_entity_delete);

            nameText.setText(AppUtils.truncateWithEllipsis(info.name, 15));
            numberText.setText(String.format(VMApp.getResourceString(R.string.nro_s), info.orderNumber));
            // The tag carries the orderId key for the delete handler.
            deleteBtn.setTag(info.orderId);
            deleteBtn.setOnClickListener(new TagClickListener(this));
            // The badge image is looked up by companyId, not by the selection key.
            File imageFile = Company2.mediaFile(info.companyId);
            com.squareup.picasso.RequestCreator request = com.squareup.picasso.Picasso.get().load(imageFile);
            request.placeholder(R.drawable.img_avatar_vazio);
            request.into(imageImg, null);

            target.startAnimation(android.view.animation.AnimationUtils.loadAnimation(activity, android.R.anim.fade_in));

            // payload must be set before the put, so a later removal can find this chip.
            info.payload = target;
            holderLayout.addView(target);
            selectedEntities.size();
            selectedEntities.put(info.orderId, info);
            // The scroll is posted so it runs after the new chip is laid out. Scrolling at once
            // would use the strip's old width and stop short of the new chip.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(View.FOCUS_RIGHT);
                }
            });
        }
        holderLayout.invalidate();
        // Redrawing the list rows lets their selection marks follow the map.
        resultList.invalidateViews();
    }

    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            view.setSelected(true);
            SyncRecord3 entityInfo = (SyncRecord3) adapterView.getItemAtPosition(i);
            if (entityInfo == null) return;

            ImageView img = (ImageView) view.findViewById(R.id.img_select_ok);
            // This check runs before toggleEntity changes the map, so the fade-in is set only when
            // the tap adds the record.
            if (!selectedEntities.containsKey(entityInfo.orderId)) {
                img.setAnimation(android.view.animation.AnimationUtils.loadAnimation(activity, android.R.anim.fade_in));
            }
            toggleEntity(entityInfo);
        }
    };

    public CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // Checking one radio unchecks the other, and both changes arrive here. Acting only on
            // b == true handles each switch once.
            if (b) {
                // sortMode is 0 for the delivery radio and 1 otherwise. Clearing the text then
                // refilters through the TextWatcher, so the new order applies at once.
                adapter.sortMode = compoundButton == deliveryRadio ? 0 : 1;
                searchText.setText("");
                searchText.requestFocus();
            }
        }
    };

    public void show() {
        // The empty filter fills the list before the dialog appears.
        adapter.new VendaFilter().filter("");
        searchText.requestFocus();
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchText.setText("");
            }
        });
        // The radio listeners are attached here rather than in the constructor, so checking a
        // radio before show() starts no refilter.
        deliveryRadio.setOnCheckedChangeListener(checkedChangeListener);
        saleRadio.setOnCheckedChangeListener(checkedChangeListener);
        dialog.show();
    }
}
