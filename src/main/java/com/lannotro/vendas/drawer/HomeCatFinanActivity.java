/*
 * Shows financial categories in two tabs, income at index 0 and expense at index 1, and lets the
 * user add, edit, delete, reorder and recolor them. loadCategories reads every category from
 * DatabaseHelper on a worker thread and calls splitByType to fill receitas and despesas. Back on
 * the UI thread it builds a two-page ViewPager, and each page gets a CategoryListHolder. Each
 * holder observes the shared changeNotifier and reloads only when notified with its own tab index.
 * Edits pass through showCategoryDialog, which saves and then calls ErrorListener.onError(null) as
 * a completion signal, after which callers broadcast the change and notify the affected tab.
 */
package com.lannotro.vendas.drawer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.ui.AppHelpers;
import app.sales.ui.CatFinanRegisterAdapter;
import app.sales.ui.EventIconAdapter;
import app.core.period.BroadcastSender;
import app.sales.db.BudgetCategory;
import app.sales.db.DatabaseHelper;
import app.dialogs.OrderDialog;
import app.listener.CategoryActions;
import app.listener.ErrorListener;
import app.listener.SortCallback;
import app.report.AmountComparator;
import app.report.ReportMarker;
import app.util.AppUtils;
import app.util.ColorPalette;
import com.github.mikephil.charting.utils.ColorTemplate;
import petrov.kristiyan.colorpicker.ColorPicker;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * The activity passes itself as the ReportMarker host to its holders, which cast it back to
 * HomeCatFinanActivity to read receitas, despesas and getCategoriesByType.
 */
public class HomeCatFinanActivity extends AppCompatActivity implements ReportMarker {

    /**
     * Non-static inner class, so outerActivity() and the bare receitas/despesas references reach
     * the enclosing activity's current fields.
     */
    public class CategoryListHolder implements Observer {
        public Activity activity;
        public ReportMarker host;
        public ListView listView;
        public CatFinanRegisterAdapter adapter;
        public CategoryActions clickListener;
        /**
         * Stays -1 until the constructor stores the page position, 0 for income or 1 for expense.
         */
        public int tabType = -1;

        public CategoryListHolder(Activity activity, ReportMarker host, int tabType, View appView) {
            List<BudgetCategory> categories;
            // Shared by the row adapter and by the ListView's item click, which routes to onEdit.
            clickListener = new CategoryActions() {

                @Override
                public void onEdit(Object object) {
                    BudgetCategory cat = (BudgetCategory) object;
                    // showCategoryDialog changes cat's fields in place and calls back only after a
                    // successful save. The callback broadcasts the change and notifies with this
                    // tab's index, so only this tab's holder reloads.
                    outerActivity().showCategoryDialog(activity, cat, new ErrorListener() {

                        @Override
                        public void onError(Object error) {
                            outerActivity().notifyCategoriesChanged();
                            outerActivity().changeNotifier.notifyObservers(tabType);
                        }
                    });

                }

                @SuppressLint("NewApi")
                @Override
                public void onDelete(Object object) {
                    final BudgetCategory cat = (BudgetCategory) object;
                    // A null item means nothing to delete and no dialog is shown.
                    if (cat == null)
                        return;
                    final DatabaseHelper dbHelper = DatabaseHelper.getInstance(activity);
                    new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.confirmar))
                            .setMessage(activity.getString(R.string.deseja_excluir_a_categoria))
                            .setCancelable(false)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {

                                    // A recordId above 0 marks a stored row, which is deleted only
                                    // if isCategoryUnused allows it. Otherwise a toast appears and
                                    // the early return leaves every list untouched. A category
                                    // that was never saved skips the database and is only dropped
                                    // from memory.
                                    if (cat.recordId > 0) {
                                        if (dbHelper.isCategoryUnused(cat.recordId)) {
                                            dbHelper.deleteCatFinanceira(cat);
                                        } else {
                                            Toast.makeText(activity, VMApp.resString(R.string.a_categoria_possui_alguma_referencia_a_este_cadastro_por_isso_nao_e_possivel_apagar_lo), Toast.LENGTH_LONG).show();
                                            return;
                                        }
                                    }
                                    // The in-memory lists are pruned directly rather than
                                    // reloaded. splitByType put cat into only one of receitas and
                                    // despesas, so removing it from the other list has no effect.
                                    outerActivity().notifyCategoriesChanged();
                                    outerActivity().categories.remove(cat);
                                    receitas.remove(cat);
                                    despesas.remove(cat);
                                    adapter.remove(cat);
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, null).show();
                }
            };
            this.activity = activity;
            this.host = host;
            this.adapter = new CatFinanRegisterAdapter(this.activity, clickListener);
            this.tabType = tabType;

            // Looked up inside this page's own inflated view, so each tab gets its own ListView
            // even though both pages come from the same layout.
            listView = (ListView) appView.findViewById(R.id.dragListView);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    BudgetCategory item = adapter.getItem(position);
                    if (item != null && clickListener != null)
                        clickListener.onEdit(item);
                }
            });
            listView.setAdapter(adapter);
            adapter.clear();
            // Relies on splitByType having already run; loadCategories calls it before the pager
            // exists. Any tab other than 0 reads despesas.
            categories = tabType == 0 ? ((HomeCatFinanActivity) host).receitas : ((HomeCatFinanActivity) host).despesas;
            adapter.addAll(categories);
        }


        @Override
        public void update(Observable observable, Object data) {
            // Every holder receives every notification. The tab index in data filters them, so
            // notifyObservers(1) reloads only the expense tab.
            if (tabType != (Integer) data)
                return;
            if (adapter == null)
                return;
            adapter.clear();
            // Goes through getCategoriesByType instead of a stored list because splitByType
            // replaces receitas and despesas with new lists on each call.
            adapter.addAll(((HomeCatFinanActivity) host).getCategoriesByType(tabType));
            adapter.notifyDataSetChanged();
        }

        HomeCatFinanActivity outerActivity() {
            return HomeCatFinanActivity.this;
        }
    }

    /**
     * The pages are pre-inflated views, and a page's position doubles as its holder's tabType. The
     * changeNotifier constructor argument is not stored; instantiateItem registers holders on the
     * enclosing activity's changeNotifier field.
     */
    public class CategoryPagerAdapter extends PagerAdapter {

        public Context context;
        public List<View> pages;
        public ReportMarker host;

        public CategoryPagerAdapter(List<View> pages, Context context, ReportMarker host, CategoryChangeNotifier changeNotifier) {
            this.pages = pages;
            this.context = context;
            this.host = host;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View pageView, Object key) {
            // instantiateItem returns the page View itself as its key, so identity comparison is
            // enough.
            return pageView == key;

        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Position 0 is titled receitas and every other position despesas, matching the
            // tabType mapping.
            int id = position == 0 ? R.string.receitas : R.string.despesas;
            return VMApp.resString(id);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = pages.get(position);
            // A new holder is created and added as an observer each time the pager instantiates
            // this position.
            CategoryListHolder holder = new CategoryListHolder((Activity) context, host, position, page);
            changeNotifier.addObserver(holder);
            ((ViewGroup) container).addView(page);
            return page;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returns the page's current index when it is still in pages, otherwise POSITION_NONE
            // so the ViewPager drops it on the next notifyDataSetChanged.
            for (int i = 0; i < getCount(); i++)
                if (object == pages.get(i))
                    return i;
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewGroup) container).removeView(pages.get(position));
        }
    }

    /**
     * Observable delivers nothing unless its changed flag is set. Both overloads call setChanged
     * first so that every call reaches the observers.
     */
    public class CategoryChangeNotifier extends Observable {
        public void notifyObservers() {
            setChanged();
            super.notifyObservers();
        }

        public void notifyObservers(Object arg) {
            setChanged();
            super.notifyObservers(arg);
        }
    }


    public static final int INITIAL_TAB = 0;
    /**
     * One notifier per activity, shared by the holders of both tabs.
     */
    public CategoryChangeNotifier changeNotifier = new CategoryChangeNotifier();

    /**
     * categories is the full list in display order. receitas and despesas are rebuilt from it by
     * splitByType and hold the same objects.
     */
    public List<BudgetCategory> categories;
    public List<BudgetCategory> receitas;
    public List<BudgetCategory> despesas;
    public CategoryPagerAdapter pagerAdapter;
    public ViewPager viewPager;

    /*
     * Procura nivel de hierarquia anterior
     */
    public static BudgetCategory findPreviousSibling(List<BudgetCategory> categories, BudgetCategory cat) {
        int index = categories.indexOf(cat);
        if (index == -1)
            return null;
        BudgetCategory current = categories.get(index);
        if (current.level == 0)
            return null;
        for (int i = index - 1; i >= 0; i--) {
            BudgetCategory prev = categories.get(i);
            if (prev.level < cat.level) {
                return prev;
            }
        }
        return null;
    }

    /**
     * Follows parent links upward and returns the topmost ancestor, or child itself when it has no
     * parent.
     */
    public static BudgetCategory findRoot(BudgetCategory child) {
        if (child.parent == null)
            return child;
        return findRoot(child.parent);
    }

    /**
     * Processes entries in list order, so parents depend on the current sorting. Each child also
     * takes its group from its root, which keeps a whole subtree under one type.
     */
    public static void linkParents(List<BudgetCategory> categories) {
        for (BudgetCategory cat : categories) {
            cat.parent = findPreviousSibling(categories, cat);
            if (cat.parent != null) {
                cat.parent.recordId = cat.parent.recordId;
                cat.group = findRoot(cat.parent).group;
            }
        }
    }

    /*
     * Adiciona nova categoria na lista
     */
    public void addCategory(BudgetCategory cat) {
        categories.add(cat);
        int max = categories.size();
        for (int i = 0; i < max; i++) {
            BudgetCategory category = categories.get(i);
            category.groupOrder = category.isIncome() ? 100 + i : 200 + i;
        }
        categories.sort(new AmountComparator(this));
        splitByType();
    }


    /*
     * Sincroniza o campo parent de cada categoria financeira
     */
    public void syncCategories() {
        List<BudgetCategory> children = new ArrayList<BudgetCategory>();
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(this);
        List<BudgetCategory> categories = dbHelper.listFinancialCategories();
        for (BudgetCategory cat : categories) {
            if (cat.level > 1) {
                children.add(cat);
            }
        }
        for (BudgetCategory cat : children) {
            BudgetCategory parent = findPreviousSibling(categories, cat);
            cat.parent = parent;
            if (parent == null)
                continue;
            // The new parent link is persisted through its record id; entries with no earlier
            // lower-level entry are skipped.
            dbHelper.moveCategoryToSubcategory(cat.parent.recordId, cat.recordId);
        }


    }


    /**
     * Edits cat in place and saves it only on confirm, then calls listener.onError(null) as a
     * success callback. Color and icon picks are written to cat as soon as they are chosen, before
     * confirm.
     */
    public void showCategoryDialog(final Activity activity, final BudgetCategory cat, final ErrorListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setCancelable(false).create();
        ArrayAdapter<Integer> adapterIcon = new EventIconAdapter(activity, 0);
        // Adds icon value 0 as the first entry.
        adapterIcon.insert(0, 0);
        View view = activity.getLayoutInflater().inflate(R.layout.activity_dialog_cat_financeira, null);
        dialog.setView(view);
        dialog.setTitle(activity.getString(R.string.categoria8));
        final EditText nome = (EditText) view.findViewById(R.id.txt_conta_nome);
        final EditText metas = (EditText) view.findViewById(R.id.txt_perc_meta);
        final Button cor = (Button) view.findViewById(R.id.btn_cor);
        Spinner spnIcon = (Spinner) view.findViewById(R.id.spn_icon);

        // A recordId of 0 marks a new category, which gets the first palette color; rank holds the
        // color value shown on the button.
        if (cat.recordId == 0) {
            List<Integer> colors = getColorPalette();
            cat.rank = colors.get(0);
        }
        cor.setBackgroundColor(cat.rank);
        nome.setText(cat.label);
        metas.setText(String.valueOf(cat.limit));

        Button confirmSubmit = (Button) view.findViewById(R.id.confirmSubmitButton);
        confirmSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                cat.label = nome.getText().toString();
                cat.limit = AppHelpers.readDouble(metas);
                // The goal is capped at 100, so an input of 150 is stored as 100. No lower bound
                // is applied.
                if (cat.limit > 100)
                    cat.limit = 100;

                // The label is checked after it is assigned to cat, so a rejected empty name is
                // already on the object. The dialog stays open and nothing is saved.
                if (cat.label.length() == 0) {
                    AppUtils.showMessage(activity, VMApp.resString(R.string.nome_invalido));
                    return;
                }
                DatabaseHelper.getInstance(activity).saveFinancialCategory(cat);
                // Called only after saveFinancialCategory, so callers can rely on the record being
                // stored.
                if (listener != null)
                    listener.onError(null);
                dialog.dismiss();
            }
        });

        Button confirmCancel = (Button) view.findViewById(R.id.confirmCancelButton);
        confirmCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        cor.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ColorPicker colorDialog = new ColorPicker(activity);
                colorDialog.setTitle(activity.getString(R.string.selecionar));
                // The palette is rebuilt on each click, and its order matches the one that chose
                // the default color for new categories.
                List<Integer> colors = getColorPalette();
                int max = colors.size();
                int[] array = new int[max];
                for (int i = 0; i < max; i++)
                    array[i] = colors.get(i);
                colorDialog.setColors(array);
                colorDialog.setOnChooseColorListener(new ColorPicker.OnChooseColorListener() {

                    @Override
                    public void onChooseColor(int position, int color) {
                        cor.setBackgroundColor(color);
                        cat.rank = color;
                    }

                    @Override
                    public void onCancel() {

                    }
                });

                colorDialog.setDefaultColorButton(cat.rank);
                colorDialog.setColumns(5);
                colorDialog.show();
            }
        });

        spnIcon.setAdapter(adapterIcon);
        // Select the entry with the category icon, or the first one
        int iconIndex = cat.iconIndex;
        EventIconAdapter iconAdapter = (EventIconAdapter) spnIcon.getAdapter();
        int selection = 0;
        // Falls back to position 0 when no entry matches cat.iconIndex.
        for (int i = 0; i < iconAdapter.getCount(); i++) {
            if (((Integer) iconAdapter.getItem(i)).intValue() == iconIndex) {
                selection = i;
                break;
            }
        }
        spnIcon.setSelection(selection);
        // Writes the chosen icon value straight into cat, not only on confirm.
        spnIcon.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                EventIconAdapter adapter = (EventIconAdapter) parent.getAdapter();
                cat.iconIndex = (Integer) adapter.getItem(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        dialog.show();

    }

    /**
     * The database read and splitByType run on a worker thread, and views are built only inside
     * runOnUiThread. Each call inflates new pages and a new adapter, so the recolor and template
     * actions call it again to rebuild both tabs from storage.
     */
    public void loadCategories() {
        final Activity self = this;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                DatabaseHelper dbHelper = DatabaseHelper.getInstance(self);
                categories = dbHelper.listFinancialCategories();
                splitByType();
                self.runOnUiThread(new Runnable() {

                    public void run() {

                        ArrayList<View> pagesList = new ArrayList<View>();
                        View appView = getLayoutInflater().inflate(R.layout.categoria_view,
                                null, false);
                        pagesList.add(appView);
                        View appView1 = getLayoutInflater().inflate(R.layout.categoria_view,
                                null, false);
                        pagesList.add(appView1);

                        // Get the ViewPager and set its PagerAdapter so that it
                        // can display items
                        viewPager = (ViewPager) findViewById(R.id.viewPager);
                        // viewPager is assigned only here, after loading finishes, and the sort
                        // and add menu actions read it.
                        TabLayout tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);

                        CategoryPagerAdapter pagerAdapter = new CategoryPagerAdapter(pagesList,
                                self, HomeCatFinanActivity.this, changeNotifier);
                        HomeCatFinanActivity.this.pagerAdapter = pagerAdapter;
                        viewPager.setAdapter(pagerAdapter);
                        // Give the TabLayout the ViewPager
                        tabLayout.setupWithViewPager(viewPager);
                        // INITIAL_TAB is 0, so the income tab opens first.
                        viewPager.setCurrentItem(INITIAL_TAB);
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Creates new lists instead of clearing the old ones, so holders fetch them through
     * getCategoriesByType on each update. isIncome decides the side, and each category lands in
     * exactly one list.
     */
    public void splitByType() {
        receitas = new ArrayList<BudgetCategory>();
        despesas = new ArrayList<BudgetCategory>();
        for (BudgetCategory child : categories)
            if (child.isIncome())
                receitas.add(child);
            else
                despesas.add(child);
    }

    /**
     * Type 0 means receitas; any other value returns despesas.
     */
    public List<BudgetCategory> getCategoriesByType(int type) {
        return type == 0 ? receitas : despesas;
    }


    /**
     * Concatenates five chart color sets in a fixed order, so index 0, used for new categories, is
     * always the first pastel color.
     */
    public List<Integer> getColorPalette() {
        List<Integer> colors1 = ColorTemplate.createColors(ColorTemplate.PASTEL_COLORS);
        List<Integer> result = colors1;
        List<Integer> colors2 = ColorTemplate.createColors(ColorTemplate.VORDIPLOM_COLORS);
        result.addAll(colors2);
        List<Integer> colors3 = ColorTemplate.createColors(ColorTemplate.JOYFUL_COLORS);
        result.addAll(colors3);
        List<Integer> colors4 = ColorTemplate.createColors(ColorTemplate.COLORFUL_COLORS);
        result.addAll(colors4);
        List<Integer> colors5 = ColorTemplate.createColors(ColorTemplate.LIBERTY_COLORS);
        result.addAll(colors5);
        return result;
    }

    public void notifyCategoriesChanged() {
        BroadcastSender sender = BroadcastSender.getInstance(this);
        // The action is registered with BroadcastSender before an intent with that same action is
        // sent.
        sender.addAction("com.lannotro.vendas.CHANGE_CAD_CATEGORIAS");
        sender.send(new Intent("com.lannotro.vendas.CHANGE_CAD_CATEGORIAS"), true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    public void onCreate(Bundle inState) {
        super.onCreate(inState);

        setContentView(R.layout.home_cat_finan_activity);
        // Loading runs asynchronously, so viewPager and the lists stay null until the worker and
        // UI runnable finish.
        loadCategories();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_cat_finan, menu);

        // The update-categories and 50/35/15 items are hidden whenever the menu contains them.
        MenuItem updateCategs = menu.findItem(R.id.img_menu_atualizar_categorias);
        if (updateCategs != null)
            updateCategs.setVisible(false);

        MenuItem set50_35_15 = menu.findItem(R.id.img_menu_50_35_15);
        if (set50_35_15 != null)
            set50_35_15.setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int tab;

        // Handle item selection
        switch (item.getItemId()) {
            case R.id.img_menu_ordenar:
                // The current tab is captured so onSort refreshes only that tab's holder.
                tab = viewPager.getCurrentItem();
                final int sortTab = tab;
                final List<BudgetCategory> cats = categories;
                // With no categories, a toast appears and the method returns false without opening
                // the dialog.
                if (cats.size() == 0) {
                    Toast.makeText(this, VMApp.resString(R.string.nao_existem_itens_para_ordenar), Toast.LENGTH_LONG).show();
                    return false;
                }
                final Activity host = this;
                OrderDialog dialog = new OrderDialog(this, cats, new SortCallback() {

                    @Override
                    public void onSort() {

                        // Re-sorts and re-splits, then makes sure a root entry (no parent) exists
                        // for both TYPE_RECEITA and TYPE_DESPESA. A missing root is added from
                        // findByCode(key) through addCategory, which renumbers groupOrder.
                        categories.sort(new AmountComparator(HomeCatFinanActivity.this));
                        splitByType();
                        DatabaseHelper dbHelper = DatabaseHelper.getInstance(host);
                        String[] keys = new String[]{BudgetCategory.TYPE_RECEITA, BudgetCategory.TYPE_DESPESA};
                        int max = keys.length;
                        for (int i = 0; i < max; i++) {
                            BudgetCategory cat = null;
                            String key = keys[i];
                            for (BudgetCategory child : categories)
                                if (child.parent == null && child.group.equals(key)) {
                                    cat = child;
                                    break;
                                }
                            if (cat == null)
                                addCategory(BudgetCategory.findByCode(key));
                        }
                        // Parents are relinked over the full sorted list before every category is
                        // saved, so the stored hierarchy follows the new order.
                        linkParents(categories);
                        for (BudgetCategory cat : categories) {
                            dbHelper.saveFinancialCategory(cat);
                        }
                        notifyCategoriesChanged();
                        changeNotifier.notifyObservers(sortTab);
                    }
                });
                dialog.dialogBuilder.show();
                break;
            case R.id.img_menu_add:
                tab = viewPager.getCurrentItem();
                final BudgetCategory cat1 = new BudgetCategory();
                // The new category's group follows the current tab, and level 2 makes it a child
                // entry.
                cat1.group = tab == 0 ? BudgetCategory.TYPE_RECEITA : BudgetCategory.TYPE_DESPESA;
                cat1.level = 2;
                final int tabInt = tab;
                final Activity host1 = this;
                showCategoryDialog(this, cat1, new ErrorListener() {

                    @Override
                    public void onError(Object error) {

                        addCategory(cat1);
                        // Parents are relinked only within the current tab's list. Every category
                        // is then saved, because addCategory renumbered groupOrder for all of
                        // them.
                        linkParents(getCategoriesByType(tabInt));
                        DatabaseHelper dbHelper = DatabaseHelper.getInstance(host1);
                        for (BudgetCategory cat : HomeCatFinanActivity.this.categories) {
                            dbHelper.saveFinancialCategory(cat);
                        }
                        notifyCategoriesChanged();
                        changeNotifier.notifyObservers(tabInt);
                    }
                });

                break;
            case R.id.img_menu_atualizar_categorias:
                new AlertDialog.Builder(this).setTitle(VMApp.resString(R.string.atualizar_categorias))
                        .setMessage(VMApp.resString(R.string.deseja_atualizar_as_categorias_ja_lancadas_no_app))
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Runs syncCategories only after the user confirms.
                                HomeCatFinanActivity.this.syncCategories();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
                break;
            case R.id.img_menu_definir_cores:
                new AlertDialog.Builder(this).setTitle(VMApp.resString(R.string.atualizar_cores))
                        .setMessage(VMApp.resString(R.string.deseja_atualizar_as_cores_das_categorias))
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                            @SuppressLint("NewApi")
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                final HomeCatFinanActivity outer = HomeCatFinanActivity.this;
                                List<BudgetCategory> cats = outer.categories;
                                final ColorPalette palete = new ColorPalette();
                                for (BudgetCategory cat : cats) {
                                    // Gives each category the next ColorPalette color in list
                                    // order, saves them all, then reloads the tabs from storage.
                                    cat.rank = palete.nextColor();
                                }
                                final DatabaseHelper dbHelper = DatabaseHelper.getInstance(outer);
                                for (BudgetCategory cat : cats) {
                                    dbHelper.saveFinancialCategory(cat);
                                }
                                outer.loadCategories();
                                outer.notifyCategoriesChanged();
                                Toast.makeText(outer, VMApp.resString(R.string.processo_finalizado_com_sucesso), Toast.LENGTH_LONG).show();

                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
                break;
            case R.id.img_menu_50_35_15:
                new AlertDialog.Builder(this).setTitle(getString(R.string.categorias_modelos))
                        .setMessage(VMApp.resString(R.string.deseja_incluir_as_categorias_50_35_15))
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                            @SuppressLint("NewApi")
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                final HomeCatFinanActivity outer = HomeCatFinanActivity.this;
                                final DatabaseHelper dbHelper = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext());
                                // getByKey is called once per entry of CATEGORY_CODES; its result
                                // is not used.
                                for (String key : BudgetCategory.CATEGORY_CODES) {
                                    dbHelper.getByKey(key);
                                }

                                String ordem[] = {"SL", "FA", "OE", "TR", "AL", "LA", "SH", "OS"};
                                BudgetCategory cat50 = dbHelper.getFinancialCategoryByType("ES");
                                BudgetCategory cat15 = dbHelper.getFinancialCategoryByType("EV");
                                final ColorPalette palete = new ColorPalette();
                                for (int i = 0; i < ordem.length; i++) {
                                    BudgetCategory cat = dbHelper.getFinancialCategoryByType(ordem[i]);
                                    if (cat == null)
                                        continue;
                                    // Each listed code that exists becomes a level-2 entry and
                                    // receives a new color only when its rank is 0.
                                    cat.level = 2;
                                    if (cat.rank == 0)
                                        cat.rank = palete.nextColor();
                                    // LA and SH are placed right after EV and the rest right after
                                    // ES. If EV's groupOrder is 210, LA gets 211.
                                    if (cat.code.equals("LA") || cat.code.equals("SH")) {
                                        if (cat15 != null)
                                            cat.groupOrder = cat15.groupOrder + 1;
                                    } else {
                                        if (cat50 != null)
                                            cat.groupOrder = cat50.groupOrder + 1;
                                    }
                                    dbHelper.saveFinancialCategory(cat);
                                }
                                List<BudgetCategory> all = dbHelper.listFinancialCategories();
                                for (BudgetCategory cat : all) {
                                    // Only categories with an empty code are moved under ES here;
                                    // coded ones were placed above.
                                    if (!cat.code.equals(""))
                                        continue;
                                    cat.level = 2;
                                    cat.groupOrder = cat50.groupOrder + 1;
                                    dbHelper.saveFinancialCategory(cat);
                                }
                                // syncCategories runs after the saves so parents are computed from
                                // the stored order. The broadcast and the reload come last.
                                outer.syncCategories();
                                outer.notifyCategoriesChanged();
                                outer.loadCategories();

                                Toast.makeText(outer, VMApp.resString(R.string.processo_finalizado_com_sucesso), Toast.LENGTH_LONG).show();

                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
                break;
        }
        // Returns true for every item, including ids with no case here.
        return true;
    }
}
