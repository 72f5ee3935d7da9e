/*
 * Collects values for configurable extra order fields inside a dialog whose builder the caller
 * shows. loadCampos must run first: it reads field definitions from the company config JSON, fills
 * in defaults for fields the order lacks, links each field to its order value, and gives the list
 * a sorted adapter. Tapping a row edits that field. A "lista" field opens a single-choice picker,
 * and any other type opens an ObsDialog. OK hands the registry's fields, sorted, to the
 * ListListener.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.listener.ListListener;
import app.sales.db.CustomField;
import app.sales.db.OrderFieldValue;
import app.ui.AppHelpers;
import app.ui2.CampoAdicionalAdapter;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CamposAdicionaisDialog {

    /**
     * Holds the field definitions keyed by field name, plus the JSON key under which the config
     * lists them.
     */
    public class CamposRegistry {

        public Map<String, CustomField> entries = new HashMap<String, CustomField>();
        public String jsonKey = "campos";

        /**
         * Copies the map values into a new list and sorts it with SequenceComparator. The map is
         * not changed, and each call returns a fresh list.
         */
        public List<CustomField> sortedCampos() {
            List<CustomField> campos = new ArrayList<CustomField>();
            for (CustomField campo : this.entries.values()) {
                campos.add(campo);
            }
            Collections.sort(campos, new SequenceComparator(this));
            return campos;
        }
    }

    public final AlertDialog.Builder builder;
    public CampoAdicionalAdapter adapter;
    public final Activity activity;
    public ListView listView;
    public CamposRegistry camposRegistry;


    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes the adapter's items, which is the sorted list built in
            // loadCampos.
            CustomField campo = adapter.items.get(position);
            if (campo == null) return;

            if (campo.type.equals("lista")) {
                // The cast relies on a field typed "lista" being a ListaCampo.
                ListaCampo campoL = (ListaCampo) campo;

                new AlertDialog.Builder(activity)
                    .setSingleChoiceItems(
                        campoL.values,
                        campoL.selectedIndex(),
                        new CheckedItemListener(CamposAdicionaisDialog.this, campoL)
                    )
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
            } else {
                // The field's type, its current value and 250 go to ObsDialog, and edits flow back
                // through a FieldTextWatcher bound to this field.
                new ObsDialog(
                    activity,
                    campo.type,
                    campo.currentValue,
                    250,
                    new FieldTextWatcher(CamposAdicionaisDialog.this, campo)
                ).show();
            }

        }

    };


    /**
     * The OK handler reads camposRegistry, which only loadCampos sets, so loadCampos has to run
     * before OK can be pressed.
     */
    public CamposAdicionaisDialog(Activity activity, final ListListener listener) {
        this.activity = activity;

        this.builder = new AlertDialog.Builder(this.activity);

        View view = AppHelpers.inflateIntoDialog(activity, R.layout.activity_campos_adic_dialog, null, this.builder);
        this.builder.setTitle(VMApp.getResourceString(R.string.informe_os_campos_adicionais));

        this.builder
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener == null) return;
                    listener.onListLoaded(camposRegistry.sortedCampos());
                }
            })
            .setNegativeButton(android.R.string.cancel, null);

        this.listView = (ListView) view.findViewById(R.id.lvListCamposAdicDialog);
        this.listView.setOnItemClickListener(itemClickListener);

    }

    /**
     * Returns this so it can be chained after the constructor. It also appends entries to the list
     * it is given.
     */
    public CamposAdicionaisDialog loadCampos(List<OrderFieldValue> orderFieldValues) {

        this.camposRegistry = new CamposRegistry();
        // Any parse error is printed and swallowed, and the registry keeps whatever fields were
        // added before the failure.
        try {
            String jsonEmpresa = AppUtils.getConfig(VMApp.instance.getApplicationContext()).customFieldsJson;
            JSONObject jsonConfig = new JSONObject(jsonEmpresa);
            if (jsonConfig.has(this.camposRegistry.jsonKey)) {
                JSONArray campos = jsonConfig.getJSONArray(this.camposRegistry.jsonKey);

                for (int i = 0; i < campos.length(); i++) {
                    JSONObject jsonObject = campos.getJSONObject(i);

                    // Entries whose "tipo" is neither "texto" nor "lista" are skipped.
                    if (jsonObject.optString("tipo", "").equals("texto")) {
                        TextoCampo texto = new TextoCampo();
                        texto.loadFromJson(jsonObject);

                        // When two entries share a name, the first one read is kept.
                        if (!this.camposRegistry.entries.containsKey(texto.name)) {
                            this.camposRegistry.entries.put(texto.name, texto);
                        }
                    }

                    if (jsonObject.optString("tipo", "").equals("lista")) {
                        ListaCampo lista = new ListaCampo();
                        lista.loadFromJson(jsonObject);

                        if (!this.camposRegistry.entries.containsKey(lista.name)) {
                            this.camposRegistry.entries.put(lista.name, lista);
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        this.camposRegistry.sortedCampos();


        // Order values are indexed by field name. If a name repeats, the later value wins.
        Map<String, OrderFieldValue> keyedOptionsMap = new HashMap<String, OrderFieldValue>();
        for (OrderFieldValue option : orderFieldValues) {
            keyedOptionsMap.put(option.fieldName, option);
        }

        // Each configured field with no order value gets a new one holding its default, appended
        // to the caller's list. For example, with fields A and B and an order holding only A, a
        // value for B is added.
        for (CustomField customField : this.camposRegistry.sortedCampos()) {
            if (keyedOptionsMap.containsKey(customField.name)) {
                continue;
            }

            OrderFieldValue extraFieldValue = new OrderFieldValue();
            extraFieldValue.fieldName = customField.name;
            extraFieldValue.value = customField.defaultValue;
            orderFieldValues.add(extraFieldValue);
        }

        // Order values whose name matches no configured field stay in the list but are linked to
        // nothing.
        for (OrderFieldValue orderFieldValue : orderFieldValues) {
            CustomField field = this.camposRegistry.entries.containsKey(orderFieldValue.fieldName)
                ? this.camposRegistry.entries.get(orderFieldValue.fieldName)
                : null;

            if (field != null) {
                field.currentValue = orderFieldValue.value;
                field.value = orderFieldValue;
            }
        }

        // The adapter gets its own sorted copy, and the click listener indexes into it.
        this.adapter = new CampoAdicionalAdapter(this.activity, this.camposRegistry.sortedCampos());
        this.listView.setAdapter(this.adapter);

        return this;
    }


    public class TextoCampo extends CustomField {



    }

    /**
     * keys and values are parallel arrays. currentValue holds a key, and the displayed text is the
     * value at the same index.
     */
    public class ListaCampo extends CustomField {

        public String[] keys;
        public String[] values;

        @Override
        public String getCurrentValue() {
            // For example, with keys {"a","b"}, values {"Alpha","Beta"} and currentValue "b", the
            // index is 1 and the result is "Beta". No match yields "".
            return (this.selectedIndex() > -1)
                ? this.values[this.selectedIndex()]
                : "";
        }

        @Override
        public void loadFromJson(JSONObject jsonObject) throws JSONException {
            super.loadFromJson(jsonObject);

            // A missing "chaves" or "valores" array throws here, and loadCampos catches it.
            // Elements that are absent become "".
            JSONArray keys = jsonObject.getJSONArray("chaves");
            JSONArray values = jsonObject.getJSONArray("valores");

            this.keys = new String[keys.length()];
            for (int i = 0; i < keys.length(); i++) {
                this.keys[i] = keys.optString(i, "");
            }

            this.values = new String[values.length()];
            for (int i = 0; i < values.length(); i++) {
                this.values[i] = values.optString(i, "");
            }
        }

        /**
         * This is a linear search for the first key equal to currentValue. A null currentValue
         * never matches, so the result is -1.
         */
        public int selectedIndex() {
            for (int i = 0; i < this.keys.length; i++) {
                if (this.keys[i].equals(this.currentValue)) return i;
            }
            return -1;
        }



    }


}
