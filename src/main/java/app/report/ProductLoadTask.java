/*
 * Runnable for a worker thread that loads the product edit screen's choices. It reads categories,
 * classifications, brands and the product's grades from the database. It then posts to the UI
 * thread, where it refills the three adapters, attaches them to their spinners, selects the
 * entries that match the product's ids, and marks the grades as changed.
 */
package app.report;

import android.widget.ArrayAdapter;
import android.widget.Spinner;

import app.sales.db.Brand;
import app.sales.db.Category;
import app.sales.db.Classificacao;
import app.sales.db.Customer;
import app.sales.db.DatabaseHelper;
import app.sales.ui.BrandAdapter;
import app.sales.ui.CategoryAdapter;
import app.sales.ui.OptionsAdapter;

import com.lannotro.vendas.drawer.HomeProdutoEdicaoActivity;

import java.util.List;

public class ProductLoadTask implements Runnable {
    public final HomeProdutoEdicaoActivity activity;

    public ProductLoadTask(HomeProdutoEdicaoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            final DatabaseHelper dbHelper = DatabaseHelper.getInstance(activity.getApplicationContext());
            final List<Category> categorias = dbHelper.getCategories(true);
            final List<Classificacao> classificacoes = dbHelper.listClassifications(true);
            final List<Brand> marcas = dbHelper.getBrands(Customer.getInstance().customerId, true);
            // The grades are assigned directly from the worker thread, before the UI block runs.
            activity.grades = dbHelper.loadProductGrades(activity.produto.id);

            // Adapter and spinner changes must run on the UI thread. The query results are final
            // locals so that the posted Runnable can capture them.
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Clearing before addAll replaces the old contents instead of appending to
                    // them.
                    activity.categoryAdapter.clear();
                    activity.categoryAdapter.addAll(categorias);

                    activity.optionsAdapter.clear();
                    activity.optionsAdapter.addAll(classificacoes);

                    activity.brandAdapter.clear();
                    activity.brandAdapter.addAll(marcas);

                    activity.classificacao.setAdapter(activity.optionsAdapter);
                    activity.categoria.setAdapter(activity.categoryAdapter);
                    activity.marca.setAdapter(activity.brandAdapter);

                    Spinner classSP = activity.classificacao;
                    // The classification spinner is matched against produto.gradeId. The category
                    // spinner below uses sizeId, and the brand spinner uses brandId.
                    long classId = activity.produto.gradeId;
                    // The cast holds because optionsAdapter was attached to this spinner a few
                    // lines above.
                    ArrayAdapter adpt = (OptionsAdapter) classSP.getAdapter();
                    for (int index = 0; index < adpt.getCount(); index++) {
                        Classificacao current = (Classificacao) adpt.getItem(index);
                        // A null item ends the search. When nothing matches, the spinner keeps
                        // whatever selection it already had.
                        if (current == null) break;
                        if (current.id == classId) {
                            classSP.setSelection(index);
                            break;
                        }
                    }

                    Spinner categSP = activity.categoria;
                    long categId = activity.produto.sizeId;
                    ArrayAdapter adpt2 = (CategoryAdapter) categSP.getAdapter();
                    for (int index = 0; index < adpt2.getCount(); index++) {
                        Category current = (Category) adpt2.getItem(index);
                        if (current == null) break;
                        if (current.id == categId) {
                            categSP.setSelection(index);
                            break;
                        }
                    }

                    Spinner marcaSP = activity.marca;
                    long marcaId = activity.produto.brandId;
                    ArrayAdapter adpt3 = (BrandAdapter) marcaSP.getAdapter();
                    for (int index = 0; index < adpt3.getCount(); index++) {
                        Brand current = (Brand) adpt3.getItem(index);
                        if (current == null) break;
                        if (current.id == marcaId) {
                            marcaSP.setSelection(index);
                            break;
                        }
                    }
                    activity.gradesChanged = true;
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
}
