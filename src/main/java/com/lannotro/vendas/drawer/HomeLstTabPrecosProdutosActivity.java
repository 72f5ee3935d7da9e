/*
 * Lists the products of one price table, picked by the "idtabpreco" extra, under a header that
 * states the table's percentage as an increase or a discount. Tapping a row asks whether to open
 * that product's edit screen. The menu toggles price display and starts printing, and search goes
 * through the adapter's TabPrecoProdutoFilter, with typed text debounced by a CountDownTimer.
 * showPrintOptions is static and is also called from HomeLstTabPrecosItensActivity. It collects
 * report options in a PrintOptionsDialog and runs PrintPriceTableTask, which builds a PDF report
 * in a temporary file and opens it.
 */
package com.lannotro.vendas.drawer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.ui2.TabPrecoProdutoAdapter;
import app.report.NameComparator2;
import app.report.PriceTableReport;
import app.sales.db.Brand;
import app.sales.db.Category;
import app.sales.db.DatabaseHelper;
import app.sales.db.PriceTable;
import app.sales.db.PriceTableItem;
import app.dialogs.PrintOptionsDialog;
import app.util.AdjustmentListener;
import app.util.AppUtils;
import app.util.AppUtils2;
import app.util.FileConstants;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class HomeLstTabPrecosProdutosActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {

    public TabPrecoProdutoAdapter priceItemAdapter;
    public PriceTable priceTable;
    public ListView itemList;
    public CountDownTimer searchTimer;



    /**
     * A new task is created for each dialog result, since an AsyncTask can be executed only once.
     * The list named selectedCategories holds Brand objects and selectedGroups holds Category
     * objects, and both are passed on in those roles.
     */
    public static void showPrintOptions(Activity activity, PriceTable tblPre){
        new PrintOptionsDialog(activity, new AdjustmentListener() {
            @Override
            public void onResult(boolean withPrices, boolean withDiscounts, boolean withImages,
                                 List<Category> selectedGroups, List<Brand> selectedCategories) {
                PrintPriceTableTask printTask = new PrintPriceTableTask(activity, tblPre,
                        withPrices, withDiscounts, withImages, selectedGroups, selectedCategories);
                printTask.execute();
            }
        }).dialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.home_lst_tabpreco_produtos_activity);

        Bundle extras = getIntent().getExtras();

        if ((extras != null) && extras.containsKey("idtabpreco")) {
            long idTabPreco = extras.getLong("idtabpreco", 0);
            DatabaseHelper db = DatabaseHelper.getInstance(this);
            priceTable = db.getTabPreco(idTabPreco);

            TextView txt_info_perc = (TextView) findViewById(R.id.txt_info_perc);
            // A value of zero or above uses the increase template, and a negative one uses the
            // discount template with its absolute value. So -5 goes into the discount text as 5,
            // and 0 goes into the increase text.
            String template = priceTable.discount >= 0.0 ?
                    String.format(VMApp.getResourceString(R.string.s_de_acrescimo), AppUtils.formatWithPattern(priceTable.discount, "0.####")) :
                    String.format(VMApp.getResourceString(R.string.s_de_desconto), AppUtils.formatWithPattern(Math.abs(priceTable.discount), "0.####"));

            // The chosen text is then placed inside the header sentence template.
            txt_info_perc.setText(String.format(VMApp.getResourceString(R.string.exibindo_o_cadastro_de_produtos_com_s), template));
        }

        // Unlike on the items screen, this adapter receives the whole PriceTable, not just its id.
        priceItemAdapter = new TabPrecoProdutoAdapter(this, priceTable);
        itemList = (ListView) findViewById(R.id.lvTabPrecoItens);
        itemList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        itemList.setAdapter(priceItemAdapter);
        itemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                final PriceTableItem item = priceItemAdapter.getItem(index);
                // A null row is ignored, so no dialog opens for it.
                if (item == null) {
                    return;
                }

                new AlertDialog.Builder(HomeLstTabPrecosProdutosActivity.this)
                        .setTitle( VMApp.getResourceString(R.string.Produtos) )
                        .setMessage( VMApp.getResourceString(R.string.deseja_abrir_o_cadastro_do_produto))
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(getApplicationContext(), HomeProdutoEdicaoActivity.class);
                                // The product edit screen receives the product id under the
                                // "idmaterial" key.
                                intent.putExtra("idmaterial", item.product.id);
                                startActivity(intent);
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(android.R.string.no, null)
                        .show();
            }
        });

        onQueryTextSubmit("");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_lst_tabpreco_produtos, menu);
        MenuItem item = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) item.getActionView();
        searchView.setQueryHint( VMApp.getResourceString(R.string.produto_ou_codigo));
        searchView.setOnQueryTextListener(this);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Ids not listed fall through and are still reported as handled, because the method
        // returns true.
        switch ( item.getItemId() ){
            case R.id.action_tab_preco_cad_exibir_preco:
            {
                // Keeps the menu check mark and the adapter's showPrices flag in step. Both
                // invalidations make the visible rows redraw.
                item.setChecked(!item.isChecked());
                priceItemAdapter.showPrices = !priceItemAdapter.showPrices;
                priceItemAdapter.notifyDataSetInvalidated();
                itemList.invalidateViews();
                break;
            }
            case R.id.action_tab_preco_cad_precos_imprimir: {
                showPrintOptions(this, priceTable);
                break;
            }
        }


        return true;
    }


    @Override
    public boolean onQueryTextChange(final String query) {     //ao digitar letra a letra
        if (searchTimer != null) {
            searchTimer.cancel();
        }
        searchTimer = new CountDownTimer(600, 500) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                priceItemAdapter.new TabPrecoProdutoFilter().filter(query);
            }
        };
        searchTimer.start();

        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {                     //ao clicar em lupa
        // Runs the filter at once. In onCreate it is called with an empty query to fill the list
        // at start.
        priceItemAdapter.new TabPrecoProdutoFilter().filter(query);
        return false;
    }

    @SuppressLint("StaticFieldLeak")
    public static class PrintPriceTableTask extends AsyncTask<Void, Void, File>{

        public Context context;
        public ProgressDialog progressDialog;
        public PriceTable priceTable;
        public boolean withPrices, withDiscounts, withImages;
        public List<Category> selectedGroups;
        public List<Brand>  selectedCategories;

        public PrintPriceTableTask(Context context, PriceTable tblPreco, boolean withValues, boolean withDiscounts,
                            boolean withImages, List<Category> selectedGroups, List<Brand> selectedCategories){
            this.context = context;
            this.priceTable = tblPreco;
            this.withPrices = withValues;
            this.withDiscounts = withDiscounts;
            this.withImages = withImages;
            this.selectedGroups = selectedGroups;
            this.selectedCategories = selectedCategories;
        }

        @Override
        public void onPreExecute() {
            // Shown before the work starts and dismissed in onPostExecute whatever the outcome.
            progressDialog = ProgressDialog.show(context, "", context.getString(R.string.favor_aguarde));
        }

        @Override
        public File doInBackground(Void... voids) {
            try {
                DatabaseHelper db = DatabaseHelper.getInstance(context);
                List<PriceTableItem> products;
                // The choice between the two queries rests only on hasPendingAction. The pending
                // case queries by the local table id with joined brand and category ids. The other
                // case queries by both webId and id with lists of ids.
                if ( priceTable.hasPendingAction()){
                    products = db.listProducts(priceTable.id, AppUtils2.joinBrandIds( selectedCategories ), AppUtils2.joinCategoryIds( selectedGroups ));
                }else {
                    products = db.findTabPrecoItens(priceTable.webId, priceTable.id, AppUtils2.idsOfBrands(selectedCategories), AppUtils2.idsOfItems(selectedGroups));
                }
                // Sorted with NameComparator2 before the report is drawn, so the PDF follows that
                // order.
                Collections.sort(products, new NameComparator2(this) );
                // Locale.US keeps the id in ASCII digits. Table 12 gives the prefix
                // "TAB_PRECO_12_", to which createTempFile adds a unique part and the PDF suffix,
                // in the shared directory.
                File file = File.createTempFile( String.format(Locale.US, "TAB_PRECO_%d_", priceTable.id), FileConstants.DOT_PDF, AppUtils.getSharedDir());
                PriceTableReport report = new PriceTableReport();
                // PrintOptionsDialog hands over stock, prices and images in that order, so
                // withPrices holds the stock choice and withDiscounts the prices choice.
                report.showImages = withImages;
                report.showValues = withDiscounts;
                report.showStock = withPrices;
                report.generate(file, products, priceTable);
                return file;
            } catch (Exception e) {
                // Any failure, from the query to the report, returns null, which onPostExecute
                // turns into a toast.
                return null;
            }
        }

        @Override
        public void onPostExecute(File file) {
            if ( context != null ) {
                progressDialog.dismiss();
                if (file != null ){
                    // Opens the generated file through AppUtils.openPdfIntent, with empty text
                    // arguments and null as the last one.
                    AppUtils.openPdfIntent( (Activity) context, file, FileConstants.EMPTY, FileConstants.EMPTY, null );
                }else {
                    Toast.makeText(context, VMApp.getResourceString(R.string.nao_foi_possivel_gerar_a_tabela_de_precos_tente_novamente), Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
