/*
 * Describes income and expense categories in three levels: the group rows R and D at level 0,
 * sections at level 1, and leaf categories at level 2, with groupOrder giving the display order.
 * all() builds the built-in list from string resources and gives each entry a color, and
 * findByCode searches that list. loadById and the "other" helpers read categories through
 * DatabaseHelper instead.
 */
package app.sales.db;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import java.util.ArrayList;
import java.util.List;

import app.sales.ui.EventIconAdapter;
import app.util.ColorPalette;

public class BudgetCategory {
    public static final String TYPE_RECEITA = "R";
    public static final String TYPE_DESPESA = "D";
    /** Tabela das categorias financeiras. */
    public static final String TABLE = "cat_financeiras";
    public static final String tableName = TABLE;

    /**
     * Categoria e subcategoria lembradas entre telas de lançamento; MoneyCurrency.savePreferences as
     * limpa quando a moeda padrão muda.
     */
    public static BudgetCategory cachedCategory;
    public static BudgetCategory cachedSubcategory;

    public long recordId = 0;
    public String label = "";
    public int iconIndex = 0;
    public String code = "";
    public int groupOrder = 0;
    public int level = 0;
    public String group = TYPE_RECEITA;
    /**
     * Holds a palette color. The ten-argument constructor stores its color argument here, and
     * all() then overwrites it for each built-in entry.
     */
    public int rank;
    public double ratio;
    /**
     * Target share in percent, set by the ten-argument constructor. In all(), the income section
     * uses 100, and the three expense sections use 50, 35 and 15, which sum to 100.
     */
    public double limit;
    public double share;
    public int position;
    public boolean active;
    public BudgetCategory parent;

    /**
     * The same 20 codes that all() uses, in a different order.
     */
    public static String[] CATEGORY_CODES = new String[] {
            "R", "D",
            "RE", "SL", "FA", "OE",
            "ES", "TR", "AL", "OS", "MO", "SA", "SH", "ED",
            "EV", "LA", "PS", "DI", "OB", "IN"
    };

    public BudgetCategory() {
    }

    public int iconRes() {
        // An icon index of 0 maps to the question-mark avatar, which the level-1 section entries
        // in all() receive.
        return iconIndex == 0 ? R.drawable.img_avatar_pergunta : EventIconAdapter.getIconResource(iconIndex);
    }

    /**
     * The reference id argument is ignored, and rank and limit stay at zero.
     */
    public BudgetCategory(long idCategoria, long referenceIdDEPRECATED, String nome, int indiceImagem, String sidCategoria, String grupo, int posicao, int nivel) {
        this.recordId = idCategoria;
        this.label = nome;
        this.iconIndex = indiceImagem;
        this.code = sidCategoria;
        this.group = grupo;
        this.groupOrder = posicao;
        this.level = nivel;
    }

    public boolean isIncome() {
        return group.equals(TYPE_RECEITA);
    }

    public BudgetCategory(long idCategoria, long referenceIdDEPRECATED, String nome, int indiceImagem, String sidCategoria, String grupo, int posicao, int nivel, int cor, int porcentagem) {
        this.recordId = idCategoria;
        this.label = nome;
        this.iconIndex = indiceImagem;
        this.code = sidCategoria;
        this.group = grupo;
        this.groupOrder = posicao;
        this.level = nivel;
        this.rank = cor;
        this.limit = porcentagem;
    }

    public static BudgetCategory loadById(long id) {
        // Id 0 returns a blank category without a database read; any other id returns whatever
        // getFinancialCategory yields.
        if (id == 0) {
            return new BudgetCategory();

        } else {
            BudgetCategory c = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext()).getFinancialCategory(id);
            return c;
        }
    }

    //region getCategoria
    public static BudgetCategory findByCode(String code) {
        // Searches the built-in list, rebuilt on each call, rather than the database, so any match
        // has recordId 0. The match is exact and case-sensitive, and null is returned when no code
        // matches.
        for (BudgetCategory c : BudgetCategory.all()) {
            if (c.code.equals(code)) {
                return c;
            }
        }
        return null;
    }
    //endregion

    //region outraDespesa
    public static BudgetCategory otherExpense(DatabaseHelper db) {
        return db.getByKey("OS");
    }
    //endregion

    //region outraReceita
    public static BudgetCategory otherIncome(DatabaseHelper db) {
        return db.getByKey("OE");
    }
    //endregion

    public static BudgetCategory selectOther(DatabaseHelper db,Boolean incomeOrExpense) {
        // true selects the other-income key OE and false the other-expense key OS. A null Boolean
        // throws when unboxed.
        return incomeOrExpense ? db.getByKey("OE") : db.getByKey("OS");
    }

    //region padrao
    public static BudgetCategory defaultOther(Boolean incomeOrExpense) {
        DatabaseHelper db = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext());
        // Makes the same choice as selectOther, using the singleton helper.
        return incomeOrExpense ? BudgetCategory.otherIncome(db) : BudgetCategory.otherExpense(db);
    }
    //endregion

    public static List<BudgetCategory> all() {
        // Every entry has recordId 0. groupOrder rises in steps of 5 from 0 to 95, so sorting by
        // it keeps each leaf under its section.
        ArrayList<BudgetCategory> lista = new ArrayList<>();

        lista.add(new BudgetCategory(0, 0, VMApp.getResourceString(R.string.receita1), 400, TYPE_RECEITA, TYPE_RECEITA, 0, 0));
        lista.add(new BudgetCategory(0, 0, VMApp.getResourceString(R.string.RENDA), 0, "RE", TYPE_RECEITA, 5, 1, 0, 100));
        lista.add(new BudgetCategory(0, 0, VMApp.getResourceString(R.string.salario), 60, "SL", TYPE_RECEITA, 10, 2));
        lista.add(new BudgetCategory(0, 0, VMApp.getResourceString(R.string.vendas), 40, "FA", TYPE_RECEITA, 15, 2));

        lista.add(new BudgetCategory(0, 0, VMApp.getResourceString(R.string.outras_entradas), 320, "OE", TYPE_RECEITA, 20, 2));

        lista.add(new BudgetCategory(0, 0, VMApp.getResourceString(R.string.despesas), 380, TYPE_DESPESA, TYPE_DESPESA, 25, 0));
        lista.add(new BudgetCategory(0, 0, VMApp.getResourceString(R.string.ESSENCIAL), 0, "ES", TYPE_DESPESA, 30, 1, 0, 50));

        lista.add(new BudgetCategory(0, 0, VMApp.getResourceString(R.string.moradia), 10, "MO", TYPE_DESPESA, 35, 2));
        lista.add(new BudgetCategory(0, 0, VMApp.getResourceString(R.string.alimentacao), 140, "AL", TYPE_DESPESA, 40, 2));
        lista.add(new BudgetCategory(0, 0, VMApp.getResourceString(R.string.saude), 480, "SA", TYPE_DESPESA, 45, 2));
        lista.add(new BudgetCategory(0, 0, VMApp.getResourceString(R.string.educacao), 30, "ED", TYPE_DESPESA, 50, 2));
        lista.add(new BudgetCategory(0, 0, VMApp.getResourceString(R.string.transporte), 90, "TR", TYPE_DESPESA, 55, 2));

        lista.add(new BudgetCategory(0, 0, VMApp.getResourceString(R.string.outras_saidas), 290, "OS", TYPE_DESPESA, 60, 2));

        lista.add(new BudgetCategory(0, 0, VMApp.getResourceString(R.string.ESTILO_DE_VIDA), 0, "EV", TYPE_DESPESA, 65, 1, 0, 35));
        lista.add(new BudgetCategory(0, 0, VMApp.getResourceString(R.string.lazer), 470, "LA", TYPE_DESPESA, 70, 2));
        lista.add(new BudgetCategory(0, 0, VMApp.getResourceString(R.string.shopping), 130, "SH", TYPE_DESPESA, 75, 2));
        lista.add(new BudgetCategory(0, 0, VMApp.getResourceString(R.string.pet_shop), 210, "PS", TYPE_DESPESA, 80, 2));
        lista.add(new BudgetCategory(0, 0, VMApp.getResourceString(R.string.diversos), 290, "DI", TYPE_DESPESA, 85, 2));

        lista.add(new BudgetCategory(0, 0, VMApp.getResourceString(R.string.OBJETIVOS), 0, "OB", TYPE_DESPESA, 90, 1, 0, 15));
        lista.add(new BudgetCategory(0, 0, VMApp.getResourceString(R.string.investimentos), 60, "IN", TYPE_DESPESA, 95, 2));

        ColorPalette colorPalette = new ColorPalette();
        for (BudgetCategory c : lista) {
            // Colors come from a fresh palette in list order, replacing any rank the constructor
            // set.
            c.rank = colorPalette.nextColor();
        }
        return lista;
    }

}
