/*
 * Shows a non-cancelable AlertDialog that lists financial categories from a CatFinanAdapter,
 * filtered both by search text and by an income/expense radio pair. The adapter reads the current
 * type through typeProvider, which maps the checked button to "D", "R" or an empty string. A
 * search edit, a radio becoming checked or a call to show() reruns the adapter filter. Clicking a
 * row passes its BudgetCategory to the listener's onError and closes the dialog. The setters
 * return this so they can be chained before show(), and the radio segment starts hidden.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import app.listener.ErrorListener;
import app.sales.db.BudgetCategory;
import app.sales.ui.CatFinanAdapter;
import app.sales.ui.Marker;

import com.lannotro.vendas.global.R;

/**
 * Dialogo de busca de categorias financeiras.
 */
public class CategoryPickerDialog {
    public View segmentView;
    public RadioButton incomeButton;
    public RadioButton expenseButton;
    public ListView resultList;
    public EditText searchField;
    public CatFinanAdapter adapter;

    public final AlertDialog dialog;

    /**
     * The adapter's filterSource is set before the adapter is attached, so any filter pass can ask
     * typeProvider for the selected type.
     */
    public CategoryPickerDialog(Activity ctx, String transactionType, final ErrorListener listener) {
        dialog = new AlertDialog.Builder(ctx)
                .setCancelable(false)
                .setTitle(ctx.getString(R.string.selecione_a_categoria))
                .setNegativeButton(android.R.string.cancel, null)
                .create();

        View view = ctx.getLayoutInflater().inflate(R.layout.buscar_cat_finan_dialog, null);
        dialog.setView(view);

        segmentView = view.findViewById(R.id.segmented_tipo_lanc);

        incomeButton = (RadioButton) view.findViewById(R.id.rb_receita);
        expenseButton = (RadioButton) view.findViewById(R.id.rb_despesa);

        // setSegmentVisible(true) is the only call here that shows the radio pair again.
        segmentView.setVisibility(View.GONE);
        // The listeners are attached now, so a later setLockedType or selectType call that checks
        // a button also refilters the list.
        incomeButton.setOnCheckedChangeListener(checkedListener);
        expenseButton.setOnCheckedChangeListener(checkedListener);


        resultList = (ListView) view.findViewById(R.id.lvBuscaCatFinan);
        adapter = new CatFinanAdapter(ctx);
        adapter.filterSource = typeProvider;
        resultList.setAdapter(adapter);

        view.findViewById(R.id.btnClear).setOnClickListener(clearListener);

        searchField = (EditText) view.findViewById(R.id.txt_busca_cat_finan);
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The whole current text is filtered on each edit; clearListener empties the
                // field, which also passes through here with "".
                adapter.getFilter().filter(s.toString());
            }
        });

        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // With a null listener the row is only marked selected and the dialog stays open,
                // leaving Cancel as the way out.
                view.setSelected(true);
                if (listener != null) {
                    BudgetCategory budgetCategory = (BudgetCategory) parent.getItemAtPosition(position);
                    listener.onError(budgetCategory);
                    dialog.dismiss();
                }

            }
        });
    }

    /**
     * true checks income and disables expense; false checks expense and disables income.
     */
    public CategoryPickerDialog setLockedType(boolean receitaLocked) {

        if (receitaLocked) {
            incomeButton.setChecked(true);
            expenseButton.setEnabled(false);
        } else {
            expenseButton.setChecked(true);
            incomeButton.setEnabled(false);
        }
        return this;
    }


    /**
     * Only "R" or "D" change the selection; any other value, null included, leaves both buttons as
     * they are.
     */
    public CategoryPickerDialog selectType(String type) {
        if ("R".equals(type)) {
            incomeButton.setChecked(true);
        } else if ("D".equals(type)) {
            expenseButton.setChecked(true);
        }

        return this;
    }

    public CategoryPickerDialog setSegmentVisible(boolean visible) {
        segmentView.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public void show() {
        // Filters with "" even when the search field still holds text.
        adapter.getFilter().filter("");
        dialog.show();
    }


    public CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {

            // A button that becomes unchecked does not refilter.
            if (isChecked) {
                // Passes "" rather than the search text, so the text typed so far is not
                // reapplied.
                adapter.getFilter().filter("");
            }

        }
    };

    public SignalHolder typeProvider = new SignalHolder() {
        @Override
        public String getSignal() {
            // Expense is tested first, so if both report checked the result is "D"; with neither
            // checked it is "".
            if (expenseButton.isChecked()) {
                return "D";
            }

            if (incomeButton.isChecked()) {
                return "R";

            }

            return "";


        }

    };

    public View.OnClickListener clearListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            searchField.setText("");
        }
    };
}
