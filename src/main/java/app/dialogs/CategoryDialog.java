/*
 * Shows a non-cancelable dialog that lists financial budget categories, where the user adds,
 * renames, deletes and reorders them before saving. The adapter holds the working list.
 * loadCategories fills it from DatabaseHelper on a worker thread, and getItems copies it for every
 * step that needs a List. The hierarchy is not stored as the user edits; findParent, findRoot and
 * linkParents derive it from list order and level, and they run again after sorting and before
 * saving. Confirming adds any missing top-level income or expense category, saves every row,
 * broadcasts a category-change intent and dismisses. Deleting a stored row changes the database at
 * once.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.core.period.BroadcastSender;
import app.listener.CategoryActions;
import app.listener.MessageListener;
import app.listener.SaveCallback;
import app.listener.SortCallback;
import app.sales.db.BudgetCategory;
import app.sales.db.DatabaseHelper;
import app.sales.ui.CatFinanRegisterAdapter;
import app.util.AppUtils;
import app.util.ColorPalette;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Dialogo para gerenciamento de categorias
 *
 */
public class CategoryDialog {

    public Activity activity;
    public AlertDialog dialog;
    /**
     * Working copy of the categories; renames and additions live only here until the confirm
     * button saves the list.
     */
    public CatFinanRegisterAdapter adapter;
    public android.widget.ImageView sortButton;
    public android.widget.ImageView addButton;
    public ListView listView;
    public android.widget.Button confirmButton, cancelButton;

    public CategoryDialog(final Activity activity, final SaveCallback callback) {
        this.activity = activity;
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity).setCancelable(false);
        this.dialog = dialogBuilder.create();
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.activity_dialog_cat_finan, null);
        dialog.setView(view);
        listView = (ListView) view.findViewById(R.id.lv);
        sortButton = (android.widget.ImageView) view.findViewById(R.id.img_menu_ordenar);
        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty adapter the sort dialog is skipped and a message is shown instead.
                if (adapter.getCount() == 0) {
                    android.widget.Toast.makeText(activity, VMApp.resString(R.string.nao_existem_itens_para_ordenar), android.widget.Toast.LENGTH_LONG).show();
                    return;
                }
                // OrderDialog gets a fresh copy from getItems, which holds the same category
                // objects as the adapter. It also gets sortCallback, which re-sorts the adapter by
                // groupOrder and relinks parents when it is invoked.
                new OrderDialog(activity, getItems(), sortCallback).dialogBuilder.show();
            }
        });
        addButton = (android.widget.ImageView) view.findViewById(R.id.img_menu_add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entered name becomes a new category appended to the list; nothing reaches
                // the database until the confirm button saves all rows.
                new ObsDialog(activity, activity.getString(R.string.nome_da_categoria), "", 100, new MessageListener() {
                    @Override
                    public void onMessage(String s) {
                        adapter.add(new BudgetCategory(0L, 0L, s, 0, "", "", 0, 1));
                    }
                }).show();
            }
        });
        View btn5035 = view.findViewById(R.id.img_menu_50_35_15);
        int color = AppUtils.highlightColor;
        // This template button and the two maintenance buttons below are hidden, but each keeps
        // its handler, so making a button visible enables it.
        btn5035.setVisibility(View.GONE);
        btn5035.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(activity)
                        .setTitle(activity.getString(R.string.categorias_modelos))
                        .setMessage(activity.getString(R.string.deseja_incluir_as_categorias_50_35_15))
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                DatabaseHelper db = DatabaseHelper.getInstance(CategoryDialog.this.activity);
                                // Colours come from the VORDIPLOM set followed by the JOYFUL set.
                                // Each template category takes the colour at its position, or 0 if
                                // the list has run out.
                                List<Integer> list = com.github.mikephil.charting.utils.ColorTemplate.createColors(com.github.mikephil.charting.utils.ColorTemplate.VORDIPLOM_COLORS);
                                list.addAll(com.github.mikephil.charting.utils.ColorTemplate.createColors(com.github.mikephil.charting.utils.ColorTemplate.JOYFUL_COLORS));
                                ArrayList<BudgetCategory> budgetCategories = new ArrayList<>();
                                // Four top-level categories are built: income with limit 100, and
                                // three expense categories whose limits of 50, 35 and 15 add up to
                                // 100.
                                BudgetCategory income = new BudgetCategory();
                                income.label = CategoryDialog.this.activity.getString(R.string.RENDA);
                                income.level = 1;
                                income.group = BudgetCategory.TYPE_RECEITA;
                                income.limit = 100.0;
                                budgetCategories.add(income);
                                BudgetCategory essencial = new BudgetCategory();
                                essencial.label = CategoryDialog.this.activity.getString(R.string.ESSENCIAL);
                                essencial.level = 1;
                                essencial.limit = 50.0;
                                essencial.group = BudgetCategory.TYPE_DESPESA;
                                budgetCategories.add(essencial);
                                BudgetCategory estilo_de_vida = new BudgetCategory();
                                estilo_de_vida.label = CategoryDialog.this.activity.getString(R.string.ESTILO_DE_VIDA);
                                estilo_de_vida.level = 1;
                                estilo_de_vida.limit = 35.0;
                                estilo_de_vida.group = BudgetCategory.TYPE_DESPESA;
                                budgetCategories.add(estilo_de_vida);
                                BudgetCategory objetivos = new BudgetCategory();
                                objetivos.label = CategoryDialog.this.activity.getString(R.string.OBJETIVOS);
                                objetivos.level = 1;
                                objetivos.limit = 15.0;
                                objetivos.group = BudgetCategory.TYPE_DESPESA;
                                budgetCategories.add(objetivos);
                                int index = 0;
                                for (BudgetCategory budgetCategory : budgetCategories) {
                                    budgetCategory.rank = index < list.size() ? list.get(index) : 0;
                                    // Unlike rows added by hand, each template row is saved
                                    // straight away; for example, the first row, income, gets the
                                    // first VORDIPLOM colour as its rank.
                                    db.saveFinancialCategory(budgetCategory);
                                    index++;
                                }
                                // Reloads so the saved rows replace the adapter contents; the
                                // refresh finishes asynchronously, after the toast has appeared.
                                loadCategories();
                                android.widget.Toast.makeText(CategoryDialog.this.activity, VMApp.resString(R.string.processo_finalizado_com_sucesso), android.widget.Toast.LENGTH_LONG).show();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
            }
        });
        View btnSync = view.findViewById(R.id.img_menu_atualizar_categorias);
        btnSync.setVisibility(View.GONE);
        btnSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(activity)
                        .setTitle(VMApp.resString(R.string.atualizar_categorias))
                        .setMessage(VMApp.resString(R.string.deseja_atualizar_as_categorias_ja_lancadas_no_app))
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Only level-2 rows are moved. findParent searches the full list,
                                // so each one attaches to the nearest earlier row with a lower
                                // level; rows with no such predecessor are skipped.
                                List<BudgetCategory> subCategories = new ArrayList<>();
                                List<BudgetCategory> items = getItems();
                                for (BudgetCategory budgetCategory : items) {
                                    if (budgetCategory.level == 2) {
                                        subCategories.add(budgetCategory);
                                    }
                                }
                                DatabaseHelper db = DatabaseHelper.getInstance(CategoryDialog.this.activity);
                                for (BudgetCategory budgetCategory : subCategories) {
                                    budgetCategory.parent = findParent(items, budgetCategory);
                                    if (budgetCategory.parent == null) continue;
                                    // Stores the link by record id, parent first and child second;
                                    // the in-memory parent field was already set on the line
                                    // above.
                                    db.moveCategoryToSubcategory(budgetCategory.parent.recordId, budgetCategory.recordId);
                                }
                                android.widget.Toast.makeText(CategoryDialog.this.activity, VMApp.resString(R.string.processo_finalizado_com_sucesso), android.widget.Toast.LENGTH_LONG).show();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
            }
        });
        View btnSetColors = view.findViewById(R.id.img_menu_definir_cores);
        btnSetColors.setVisibility(View.GONE);
        btnSetColors.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(activity)
                        .setTitle(VMApp.resString(R.string.atualizar_cores))
                        .setMessage(VMApp.resString(R.string.deseja_atualizar_as_cores_das_categorias))
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                List<Integer> list = com.github.mikephil.charting.utils.ColorTemplate.createColors(com.github.mikephil.charting.utils.ColorTemplate.VORDIPLOM_COLORS);
                                list.addAll(com.github.mikephil.charting.utils.ColorTemplate.createColors(com.github.mikephil.charting.utils.ColorTemplate.JOYFUL_COLORS));
                                int index = 0;
                                // The cast holds because getItems builds an ArrayList.
                                ArrayList<BudgetCategory> budgetCategoryList = (ArrayList<BudgetCategory>) getItems();
                                for (BudgetCategory budgetCategory : budgetCategoryList) {
                                    // Level-1 rows take template colours in list order; for
                                    // example, the third level-1 row gets the third colour.
                                    if (budgetCategory.level == 1) {
                                        budgetCategory.rank = index < list.size() ? list.get(index) : 0;
                                        index++;
                                    }
                                }
                                ColorPalette colorPalette = new ColorPalette();
                                // Level-2 rows take successive colours from a single ColorPalette;
                                // rows of other levels keep their rank.
                                for (int j = 0; j < budgetCategoryList.size(); j++) {
                                    BudgetCategory budgetCategory = budgetCategoryList.get(j);
                                    if (budgetCategory.level == 2) {
                                        budgetCategory.rank = colorPalette.nextColor();
                                    }
                                }
                                DatabaseHelper db = DatabaseHelper.getInstance(CategoryDialog.this.activity);
                                // Every row is saved, including unchanged ones, and then the list
                                // is reloaded from the database.
                                for (BudgetCategory budgetCategory : budgetCategoryList) {
                                    db.saveFinancialCategory(budgetCategory);
                                }
                                loadCategories();
                                android.widget.Toast.makeText(CategoryDialog.this.activity, VMApp.resString(R.string.processo_finalizado_com_sucesso), android.widget.Toast.LENGTH_LONG).show();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
            }
        });
        // Captured by the delete handler below.
        final DatabaseHelper db = DatabaseHelper.getInstance(activity);
        confirmButton = (android.widget.Button) view.findViewById(R.id.confirmSubmitButton);
        // Confirm runs defaultsClickListener, which saves everything; cancel only dismisses.
        confirmButton.setOnClickListener(defaultsClickListener);
        cancelButton = (android.widget.Button) view.findViewById(R.id.confirmCancelButton);
        cancelButton.setOnClickListener(cancelClickListener);
        adapter = new CatFinanRegisterAdapter(activity, new CategoryActions() {
            @Override
            public void onEdit(Object item) {
                final BudgetCategory budgetCategory = ((BudgetCategory) item);
                new ObsDialog(activity, activity.getString(R.string.nome_da_categoria), budgetCategory.label, 100, new MessageListener() {
                    @Override
                    public void onMessage(String s) {
                        // Renaming changes the shared object in place and redraws the list; the
                        // new name is stored only when confirm saves the list.
                        budgetCategory.label = s;
                        adapter.notifyDataSetChanged();
                    }
                }).show();
            }

            @Override
            public void onDelete(Object item) {
                final BudgetCategory budgetCategory = ((BudgetCategory) item);
                // A null item is ignored before any prompt appears.
                if (budgetCategory == null) return;
                new AlertDialog.Builder(activity)
                        .setTitle(activity.getString(R.string.confirmar))
                        .setMessage(activity.getString(R.string.deseja_excluir_a_categoria))
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // A row with a positive recordId exists in the database and is
                                // deleted there only when isCategoryUnused allows it. A referenced
                                // row stays in the list, and a message explains why. A row not yet
                                // stored skips the database and is just removed from the list.
                                if (budgetCategory.recordId > 0) {
                                    if (db.isCategoryUnused(budgetCategory.recordId)) {
                                        db.deleteCatFinanceira(budgetCategory);
                                    } else {
                                        android.widget.Toast.makeText(activity, VMApp.resString(R.string.a_categoria_possui_alguma_referencia_a_este_cadastro_por_isso_nao_e_possivel_apagar_lo), android.widget.Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                }
                                BroadcastSender sender = BroadcastSender.getInstance(CategoryDialog.this.activity);
                                // The action is registered on the sender before an intent with the
                                // same action string is sent, announcing that the category list
                                // changed.
                                sender.addAction("com.lannotro.vendas.CHANGE_CAD_CATEGORIAS");
                                sender.send(new Intent("com.lannotro.vendas.CHANGE_CAD_CATEGORIAS"), true);
                                adapter.remove(budgetCategory);
                            }
                        }).setNegativeButton(android.R.string.cancel, null).show();
            }
        });
        // The adapter is attached before loadCategories runs, so the background result has a bound
        // list to fill.
        listView.setAdapter(adapter);
        loadCategories();
    }

    /**
     * Closes without saving; database deletes already made by the delete action stay in effect.
     */
    public View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dialog.dismiss();
        }
    };

    /**
     * Saves the whole list. For both income and expense, it looks for a parentless row of that
     * group; if there is none, the default from BudgetCategory.findByCode is appended to the copy
     * being saved. For example, a list with only expense rows gets one income row added.
     */
    public View.OnClickListener defaultsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            DatabaseHelper db = DatabaseHelper.getInstance(activity);
            List<BudgetCategory> budgetCategories = getItems();
            for (String groupCode : new String[]{BudgetCategory.TYPE_RECEITA, BudgetCategory.TYPE_DESPESA}) {
                BudgetCategory category = null;
                // Each pass searches a fresh copy, so it does not see a default appended in an
                // earlier pass; since each pass checks a different group, this causes no
                // duplicates.
                for (BudgetCategory budgetCategory : getItems()) {
                    if (budgetCategory.parent == null && budgetCategory.group.equals(groupCode)) {
                        category = budgetCategory;
                        break;
                    }
                }
                if (category != null) continue;
                category = BudgetCategory.findByCode(groupCode);
                budgetCategories.add(category);
            }
            // Parents and inherited groups are recomputed from the current order before saving, so
            // each row is stored with the group of its root.
            linkParents(budgetCategories);
            for (BudgetCategory budgetCategory : budgetCategories) {
                db.saveFinancialCategory(budgetCategory);
            }
            BroadcastSender sender = BroadcastSender.getInstance(activity);
            sender.addAction("com.lannotro.vendas.CHANGE_CAD_CATEGORIAS");
            sender.send(new Intent("com.lannotro.vendas.CHANGE_CAD_CATEGORIAS"), true);
            // The dialog closes only after every row is saved and the change broadcast is sent.
            dialog.dismiss();
        }
    };

    public SortCallback sortCallback = new SortCallback() {
        @Override
        public void onSort() {
            // Sorts in ascending groupOrder using subtraction, then relinks parents, because the
            // hierarchy is derived from list position.
            adapter.sort(new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    return ((BudgetCategory) lhs).groupOrder - ((BudgetCategory) rhs).groupOrder;
                }
            });
            linkParents(getItems());
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Returns the nearest earlier row whose level is lower than the given row's. It returns null
     * when the row is not in the list (indexOf uses equals), when the row is level 0, or when no
     * earlier row has a lower level. For example, with levels [1, 2, 2, 1, 2], the row at index 2
     * skips index 1 (level 2) and gets index 0, while the row at index 4 gets index 3.
     */
    public BudgetCategory findParent(List<BudgetCategory> items, BudgetCategory forCategory) {
        int index = items.indexOf(forCategory);
        if (index == -1) return null;
        if (items.get(index).level == 0) {
            return null;
        }
        for (int i = index - 1; i >= 0; i--) {
            if (items.get(i).level < forCategory.level) {
                return items.get(i);
            }
        }
        return null;
    }

    /**
     * Follows parent links up to a row that has no parent. Links made by findParent always point
     * to an earlier position, so such chains end.
     */
    public BudgetCategory findRoot(BudgetCategory budgetCategory) {
        if (budgetCategory.parent == null) return budgetCategory;
        return findRoot(budgetCategory.parent);
    }

    /**
     * Returns a new list on each call, holding the adapter's own objects. Adding to or removing
     * from the copy leaves the adapter unchanged, but changing an item's fields also changes the
     * adapter's item.
     */
    public List<BudgetCategory> getItems() {
        List<BudgetCategory> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add(adapter.getItem(i));
        }
        return items;
    }

    /**
     * Processes rows in list order. Because each parent sits earlier, its own link was already
     * refreshed in this pass, so findRoot sees the current hierarchy. A linked row takes its
     * root's group, while roots keep their own.
     */
    public void linkParents(List<BudgetCategory> items) {
        for (BudgetCategory budgetCategory : items) {
            budgetCategory.parent = findParent(items, budgetCategory);
            if (budgetCategory.parent != null) {
                BudgetCategory root = findRoot(budgetCategory.parent);
                budgetCategory.group = root.group;
            }
        }
    }

    /**
     * The database read runs off the UI thread, and the adapter is cleared and refilled on the UI
     * thread. If the read throws, the error is printed and the adapter keeps its old rows.
     */
    public void loadCategories() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DatabaseHelper db = DatabaseHelper.getInstance(activity);
                    final List<BudgetCategory> budgetCategories;
                    budgetCategories = db.listFinancialCategories();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.clear();
                            adapter.addAll(budgetCategories);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

}
