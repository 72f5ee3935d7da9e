/*
 * Robolectric tests that walk from the product list to a new product's grade setup and on to the
 * grade register. One test creates a grade with three items, assigns it to the product and checks
 * that saving the product stores one grade row per item. The other checks that the grade register
 * is started for a result, so the grade setup hears when it closes. In the first test, the setup's
 * result is handed to the product edit screen by hand before the product is saved.
 */
package com.lannotro.vendas.registers;

import static com.lannotro.vendas.registers.Screen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import com.lannotro.vendas.drawer.HomeGradesActivity;
import com.lannotro.vendas.drawer.HomeGradesProdutosActivity;
import com.lannotro.vendas.drawer.HomeLstProdutosActivity;
import com.lannotro.vendas.drawer.HomeProdutoEdicaoActivity;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.testing.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Product grades: a grade registered with its items, then chosen for a product from its edit screen. */
@RunWith(RobolectricTestRunner.class)
public class GradesTest {

    @Test
    public void aGradeRegisteredForTheProductGivesItsVariations() {
        Class<HomeLstProdutosActivity> type = HomeLstProdutosActivity.class;
        HomeLstProdutosActivity list = AppStart.open(type, AppStart.tapDrawerEntry(AppStart.start(), type.getSimpleName()));
        menu(list, R.id.action_add_produto);
        HomeProdutoEdicaoActivity edit = next(list, HomeProdutoEdicaoActivity.class);
        waitFor(() -> edit.gradesChanged);
        type(edit, R.id.txt_prod_edicao_refer, "CAM01");
        type(edit, R.id.txt_prod_edicao_ds_mat, "Camiseta lisa");

        // The grade button leads to the product's grade setup, and the setup's menu leads to the
        // grade register.
        edit.findViewById(R.id.btn_config_grade).performClick();
        HomeGradesProdutosActivity config = next(edit, HomeGradesProdutosActivity.class);
        menu(config, R.id.action_cadastro_grades);
        HomeGradesActivity grades = next(config, HomeGradesActivity.class);
        menu(grades, R.id.action_criar_grade);
        // Creating a grade opens a dialog with a name field and a list with one editable row per
        // item.
        Dialog d = dialog();
        type(d, R.id.txt_grade_ds_grade, "Tamanho");
        ListView items = d.findViewById(R.id.lvGradeItemCad);
        String[] sizes = {"P", "M", "G"};
        // Fills the first three item rows with P, M and G through views taken from the dialog
        // list's adapter.
        for (int i = 0; i < sizes.length; i++)
            ((EditText) items.getAdapter().getView(i, null, items).findViewById(R.id.txt_desc)).setText(sizes[i]);
        d.findViewById(R.id.img_menu_salvar).performClick();
        idle();
        // The stored item summary is the three sizes in order, joined by a comma and a space.
        assertEquals("P, M, G", value("select info_itens from grades where ds_grade=?", "Tamanho"));
        // Exactly one grade is expected in the register: the one just created.
        assertEquals(1, grades.gradesAdapter.getCount());
        back(config, grades);

        // The last child of gradeHolder is the add entry, so it is reached by index rather than by
        // id.
        int add = config.gradeHolder.getChildCount() - 1;
        config.gradeHolder.getChildAt(add).findViewById(R.id.txt_entity_grade_add).performClick();
        // The new grade is taken to be the last entry of gradeList, and so the last choice
        // offered.
        choose(config.gradeList.size() - 1);
        menu(config, R.id.action_salvar_grade_produto);
        // the grade register opened since then: hand the result back against the grades screen's own intent
        org.robolectric.shadows.ShadowActivity shadow = org.robolectric.Shadows.shadowOf(config);
        org.robolectric.Shadows.shadowOf(edit).receiveResult(config.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        idle();

        menu(edit, R.id.action_salvar_produto);
        String product = value("select idmaterial from produtos where referencia=?", "CAM01");
        // Saving the product stores one produtos_grades row per grade item, so P, M and G make 3.
        assertEquals(3, count("produtos_grades where idmaterial=?", product));
    }

    @Test
    public void theGradeRegisterOpenedFromTheMenuReturnsToTheGradesScreen() {
        // Follows the same route as the first test up to opening the grade register, with nothing
        // typed.
        Class<HomeLstProdutosActivity> type = HomeLstProdutosActivity.class;
        HomeLstProdutosActivity list = AppStart.open(type, AppStart.tapDrawerEntry(AppStart.start(), type.getSimpleName()));
        menu(list, R.id.action_add_produto);
        HomeProdutoEdicaoActivity edit = next(list, HomeProdutoEdicaoActivity.class);
        waitFor(() -> edit.gradesChanged);
        edit.findViewById(R.id.btn_config_grade).performClick();
        HomeGradesProdutosActivity config = next(edit, HomeGradesProdutosActivity.class);
        menu(config, R.id.action_cadastro_grades);
        // Android hands a closing screen's result to onActivityResult, which reloads the grades,
        // only when it was started with a request code of 0 or more
        assertTrue(org.robolectric.Shadows.shadowOf(config).getNextStartedActivityForResult().requestCode >= 0);
    }
}
