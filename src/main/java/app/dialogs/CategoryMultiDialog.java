/*
 * Builds a dialog for picking at most two financial categories, in order, from the full list
 * stored in the database. The constructor loads every category into an ordered map keyed by record
 * id and flags the preselected ids with their rank. It then shows the map's values in a list that
 * the search box filters. Row taps toggle the active flag and assign a rank, and OK hands the
 * active categories, sorted by rank, to the listener. The list rows, the click handler and the OK
 * handler all read and change the same map objects.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.listener.ErrorListener;
import app.listener.ItemListener2;
import app.sales.db.BudgetCategory;
import app.sales.db.DatabaseHelper;
import app.ui.AppHelpers;
import app.ui2.CategoryAdapter;
import app.ui2.StockFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CategoryMultiDialog {

    /**
     * Insertion-ordered so the list keeps the database order; keyed by recordId so each category
     * appears once.
     */
    public final Map<Long, BudgetCategory> categories = new LinkedHashMap<Long, BudgetCategory>();
    public final AlertDialog.Builder builder;

    /**
     * Only the first two entries of catIds are read, and ids of zero or below are ignored; a null
     * or empty list starts with nothing selected.
     */
    public CategoryMultiDialog(final Activity activity, List<Long> catIds, final ErrorListener listener) {
        builder = new AlertDialog.Builder(activity);
        View localLayout = AppHelpers.inflateIntoDialog(activity, R.layout.buscar_cat_finan_multi_dialog, null, builder);
        final DatabaseHelper db = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext());

        final ArrayList<BudgetCategory> selected = new ArrayList<BudgetCategory>();
        // Recupera as categorias
        if (catIds != null && catIds.size() > 0 && catIds.get(0) > 0L) {
            selected.add(db.getFinancialCategory(catIds.get(0)));
        }
        if (catIds != null && catIds.size() > 1 && catIds.get(1) > 0L) {
            selected.add(db.getFinancialCategory(catIds.get(1)));
        }
        // Carrega todas as diferentes categorias
        ArrayList<BudgetCategory> loadFinancialCategories = new ArrayList<>(db.listFinancialCategories());
        for (BudgetCategory cat : loadFinancialCategories) {
            // The first category seen for a recordId wins; later duplicates are dropped.
            if (categories.containsKey(cat.recordId)) {
                continue;
            }
            categories.put(cat.recordId, cat);
        }
        // Marca apenas as selecionadas
        for (int index = 0, spSize = selected.size(); index < spSize; index++) {
            // Rank follows the catIds order: index 0 gets position 1 and index 1 gets position 2.
            // Flags are set on the map's objects, since those are what the list shows and the OK
            // handler reads.
            BudgetCategory selCat = selected.get(index);
            if (categories.containsKey(selCat.recordId)) {
                categories.get(selCat.recordId).active = true;
                categories.get(selCat.recordId).position = index + 1;
            }
        }

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    final ArrayList<BudgetCategory> empresas = new ArrayList<BudgetCategory>();
                    for (BudgetCategory budgetCategory : categories.values()) {
                        if (budgetCategory.active) {
                            empresas.add(budgetCategory);
                        }
                    }
                    // Orders by rank ascending, so the category picked first comes first;
                    // positions stay small, so the subtraction cannot overflow.
                    Collections.sort(empresas, new Comparator<BudgetCategory>() {
                        @Override
                        public int compare(BudgetCategory comp1, BudgetCategory comp2) {
                            return comp1.position - comp2.position;
                        }
                    });
                    // The selection is delivered through onError, and an empty list is passed when
                    // nothing is active.
                    listener.onError(empresas);
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);

        final ListView listView = (ListView) localLayout.findViewById(R.id.lvListDialog);
        // The selection list is reused as the adapter's backing list, now holding every category
        // in map order.
        selected.clear();
        selected.addAll(categories.values());
        final CategoryAdapter adapter = new CategoryAdapter(activity, selected, new ItemListener2() {
        });
        int count = selected.size();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A newly activated row gets a rank equal to the number of rows active before the
                // tap plus one: with nothing active the first pick gets position 1 and the next
                // gets 2.
                BudgetCategory budgetCategory = (BudgetCategory) parent.getItemAtPosition(position);
                List<BudgetCategory> activeCategories = new ArrayList<BudgetCategory>();
                for (BudgetCategory category : categories.values()) {
                    if (!category.active) {
                        continue;
                    }
                    activeCategories.add(category);
                }
                // Caps the selection at two: a tap on a third, inactive row is refused with a
                // toast, while an active row can always be tapped to clear it.
                if (activeCategories.size() >= 2 && !budgetCategory.active) {
                    Toast.makeText(activity, VMApp.getResString(R.string.somente_e_possivel_selecionar_duas_categorias), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Alterna o flag ativo
                budgetCategory.active = !budgetCategory.active;
                // Define a posicao da categoria
                budgetCategory.position = activeCategories.size() + 1;
                // Redesenha a lista
                listView.invalidateViews();
            }
        });
        listView.setAdapter(adapter);
        final EditText searchInput = (EditText) localLayout.findViewById(R.id.txt_busca);
        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // Nothing
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke filters the adapter by the full current text through a new
                // StockFilter.
                new StockFilter(adapter).filter(s.toString());
            }
        });
        localLayout.findViewById(R.id.btnClear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchInput.setText("");
            }
        });
    }

}
