/*
 * Lists the products whose idusuario matches the current Customer instance's id, through a
 * CursorLoader over ProviderUris.produtosUri. The list is filtered by search text, chosen brands
 * and categories, and an active or inactive switch, and it is ordered by a column and direction
 * kept in int preferences. Each filter change restarts the loader through reloadCursor, which
 * rebuilds the query in onCreateLoader and swaps the new cursor into ProdutoCursorAdapter. Row
 * actions come back through the SyncCallback given to the adapter; the barcode scan result comes
 * back in onActivityResult. A menu action builds a PDF product report on a background task.
 */
package com.lannotro.vendas.drawer;

import app.common.CommonUtils;
import com.google.zxing.integration.android.IntentIntegrator;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import app.sms.ProviderUris;
import app.sales.db.Product;
import app.sales.db.Brand;
import app.sales.db.Category;
import app.sales.db.Customer;
import app.sales.db.Attachment;
import app.sales.db.DatabaseHelper;
import app.sales.db.Permissions;
import app.listener.ProductListener;
import app.listener.SyncCallback;
import app.report.PermissaoRequestCallback;
import app.report.DeleteProductClickListener;
import app.report.ProductListRefreshListener;
import app.report.NameComparator;
import app.report.PdfReportWriter;
import app.sales.ui.ProdutoCursorAdapter;
import app.util.ListCallback;
import app.util.AppUtils;
import app.util.CategoryPickerDialog;
import app.util.BrandPickerDialog;
import app.util.AdjustmentListener;
import app.util.ItemsListener;
import app.util.AppUtils2;
import app.util.FileConstants;
import app.dialogs.SortOrderDialog2;
import app.dialogs.StubClickListener;
import app.dialogs.PrintOptionsDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own search listener, product listener and loader callback, so the search box, the
 * adapter and LoaderManager all call into this single instance and share its filter fields.
 */
public class HomeLstProdutosActivity extends AppCompatActivity implements SearchView.OnQueryTextListener, ProductListener, LoaderManager.LoaderCallbacks<Cursor> {

    public ListView listView;
    public ProdutoCursorAdapter adapter;
    public String searchQuery = "";
    /**
     * Request codes tell onActivityResult which screen returned. UPLOAD_CODE is used by the
     * add-product menu item, UPLOAD_CODE2 by the editor opened from a row, and UPLOAD_CODE3 by the
     * image screen. All three are handled the same way.
     */
    private static final int UPLOAD_CODE  = 100;
    private static final int UPLOAD_CODE2 = 102;
    private static final int UPLOAD_CODE3 = 101;
    /**
     * Request code for the scan intent; its result is matched against pendingProdutoId in
     * onActivityResult.
     */
    private static final int BARCODE_CODE = 0x67;

    /**
     * The pending debounce timer; onQueryTextChange cancels it so that only the last keystroke's
     * timer reloads the list.
     */
    public CountDownTimer searchTimer;

    /**
     * Toggles between 1 and 0 each time the hidden check-test menu item runs.
     */
    public int checkMode = 0;

    /**
     * The last entry aliases idmaterial to _id because Android cursor adapters require a column of
     * that name to identify rows.
     */
    public static String[] PROJECTION = {
        "idmaterial",
        "ds_mat",
        "estoque_real",
        "estoque_min",
        "estoque_max",
        "vlr_custo",
        "perc_lucro",
        "preco_venda",
        "ativo",
        "sidmaterial",
        "idmaterial_web",
        "chequed",
        "progresso",
        "idmaterial as _id"
    };

    private static final int LOADER_ID = 0x06;
    private static final int PERM_BARCODE = 199;
    public String[] cameraPermissions = { Manifest.permission.CAMERA };
    /**
     * Product id set just before the barcode scanner starts; the scan result is written to this
     * product. It is not cleared afterwards, so it keeps the last scanned product's id.
     */
    public long pendingProdutoId;
    /**
     * Brand and category filters. onCreateLoader turns a non-empty list into an "in (...)" clause,
     * and an empty list applies no filter.
     */
    public List<Brand> selectedMarcas = new ArrayList<Brand>();
    public List<Category> selectedCategorias = new ArrayList<Category>();
    /**
     * When false, only active rows show; when true, only rows with ativo = 'N' show, not active
     * and inactive together.
     */
    public boolean showInactive;

    /**
     * Restarting rather than initialising the loader throws away the old query, so onCreateLoader
     * runs again with the current filter fields.
     */
    public void reloadCursor() {
        LoaderManager.getInstance(this).restartLoader(LOADER_ID, null, this);
    }

    public void updateCursor(Cursor c) {
        adapter.swapCursor(c);
    }

    /**
     * Returns before any request code is checked when data is null, so a result without an intent
     * is ignored, even RESULT_OK.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (data == null) {
            return;
        }

        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case UPLOAD_CODE:
                    case UPLOAD_CODE2:
                    case UPLOAD_CODE3:
                        // The returned screen's idmaterial extra (0 if absent) is passed to
                        // notifyProdutoChanged, the same call DeleteProdutoTask makes after a
                        // deletion.
                        long idproduto = data.getLongExtra("idmaterial", 0L);
                        ProviderUris.notifyProdutoChanged(idproduto);
                        break;
                    case BARCODE_CODE:
                        if (pendingProdutoId == 0) return;

                        DatabaseHelper db = DatabaseHelper.getInstanceFromApp();
                        Product produto = db.getProduct(pendingProdutoId);
                        if (produto == null) return;

                        // findProductByBarcode gets the scanned code and the pending product id.
                        // Any non-null result is shown as a conflict with that product's reference
                        // and description, and the barcode is not saved.
                        String barcode = data.getStringExtra("SCAN_RESULT");
                        Product conflict = db.findProductByBarcode(barcode, pendingProdutoId);

                        if (conflict == null) {
                            produto.barcode = barcode;
                            db.saveProduto(produto, true);
                            Toast.makeText(this, String.format(VMApp.getResString(R.string.produto_s_atualizado_com_o_codigo_de_barras_lido),
                                    produto.reference), Toast.LENGTH_LONG).show();
                        } else {
                            AppUtils.showMessage(this, String.format(VMApp.getResString(R.string.codigo_de_barra_ja_utilizando_em_outro_produto_s_s),
                                    conflict.reference, conflict.description));
                        }
                        break;
                }
        }

    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_lst_produtos_activity);

        // The adapter gets four row actions through this callback, plus the two decimal settings
        // and this activity as its product listener. The callback method names do not match what
        // they do here: started opens images, succeeded opens the editor, failed deletes or
        // inactivates, and cancelled scans a barcode.
        adapter = new ProdutoCursorAdapter(this, new SyncCallback() {
            @Override
            public void onTransmitStarted(Product produto) {
                if (produto == null) {
                    return;
                }

                Intent intent = new Intent(getApplicationContext(), HomeProdutoImagensActivity.class);
                intent.putExtra("idmaterial", produto.id);
                startActivityForResult(intent, UPLOAD_CODE3);
            }

            @Override
            public String getStatusText() {
                // Gives the adapter the current search text.
                return searchQuery;
            }

            @Override
            public void onTransmitSucceeded(Product produto) {
                if (produto == null) {
                    return;
                }

                Intent editorIntent = new Intent(getApplicationContext(), HomeProdutoEdicaoActivity.class);
                editorIntent.putExtra("idmaterial", produto.id);
                startActivityForResult(editorIntent, UPLOAD_CODE2);
            }

            @Override
            public void onTransmitFailed(Product produto) {
                if (produto == null) {
                    return;
                }
                final HomeLstProdutosActivity activity = HomeLstProdutosActivity.this;
                // Two permission checks run in order. The first applies only when the active
                // profile has an agency and the product has a location code, and it shows the
                // general blocked message. The second always applies and shows the site-blocked
                // message. Either one stops before any dialog.
                if (AppUtils.getActiveProfile().hasAgency() && !TextUtils.isEmpty(produto.locationCode)) {
                    if (CommonUtils.isNotRecognized("PERM_CAD_PRODUTOS")) {
                        AppUtils.showAlert(activity, getString(R.string.acesso_bloqueado_titulo), getString(R.string.acesso_bloqueado));
                        return;
                    }
                }

                if (Permissions.isNotAllowed("PERM_CAD_PRODUTOS")) {
                    AppUtils.showAlert(activity, getString(R.string.acesso_bloqueado_titulo), getString(R.string.acesso_bloqueado_site));
                } else {
                    DatabaseHelper db = DatabaseHelper.getInstanceFromApp();
                    // An active product the database says cannot be deleted gets an inactivate
                    // offer. Every other case gets a plain delete confirmation, including an
                    // inactive product that still cannot be deleted; DeleteProdutoTask then
                    // re-checks and shows its own refusal message.
                    if (produto.isActive() && !db.canDeleteMaterial(produto.id)) {
                        new AlertDialog.Builder(activity)
                                .setTitle(VMApp.getResString(R.string.inativar_produtos))
                                .setMessage(VMApp.getResString(R.string.o_produto_nao_pode_ser_excluido_pois_pode_estar_sendo_usado_em_algum_pedido_ja_cadastrado__tabela_de_precos_ou_algum_outro_cadastro__como_alternativa_e_possivel_inativar_para_nao_ser_usado_em_novas_vendas))
                                .setPositiveButton(activity.getString(R.string.inativar), new DeleteProductClickListener(activity, db, produto))
                                .setNegativeButton(android.R.string.cancel, null)
                                .show();
                    } else {
                        new AlertDialog.Builder(activity)
                                .setTitle(VMApp.getResString(R.string.excluir_produto))
                                .setMessage(activity.getString(R.string.deseja_apagar_o_produto))
                                .setPositiveButton(activity.getString(android.R.string.ok), new ProductListRefreshListener(activity, produto))
                                .setNegativeButton(android.R.string.cancel, null).show();
                    }
                }
            }

            @Override
            public void onTransmitCancelled(Product produto) {
                if (produto == null) return;
                final HomeLstProdutosActivity activity = HomeLstProdutosActivity.this;
                // If the camera permission is missing, it is requested with a rationale. The scan
                // below starts only if the permission is already held when the second check runs,
                // so a request just shown does not launch the scanner on this tap.
                if (!CommonUtils.hasPermissions(activity, cameraPermissions)) {
                    AppUtils2.requestPermissionsWithRationale(activity, cameraPermissions, new PermissaoRequestCallback(activity, activity));
                }
                if (CommonUtils.hasPermissions(activity, cameraPermissions)) {
                    IntentIntegrator integrator = new IntentIntegrator(activity);
                    // Limits the scan to one-dimensional formats and uses a portrait capture
                    // screen with orientation locked and a beep on success.
                    integrator.setDesiredBarcodeFormats(IntentIntegrator.ONE_D_CODE_TYPES);
                    integrator.setCaptureActivity(PortraitCaptureActivity.class);
                    integrator.setOrientationLocked(true);
                    integrator.setBeepEnabled(true);
                    pendingProdutoId = produto.id;
                    startActivityForResult(integrator.createScanIntent(), BARCODE_CODE);
                }
            }
        }, AppUtils.getQuantityDecimals(), AppUtils.getPriceDecimals(), this);

        listView = (ListView) findViewById(R.id.lvProdutos);
        listView.setAdapter(adapter);

        // Starts the first load with the default filters: no search, no brands or categories, and
        // active products only.
        LoaderManager.getInstance(this).restartLoader(LOADER_ID, null, this);
    }

    /**
     * Builds a where clause from parts joined by "and", with bound arguments for the user id and
     * search text. Brand and category ids and the status letter are formatted into the SQL text
     * directly.
     */
    @Override public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        List<String> wheres = new ArrayList<String>();
        List<String> whereArgs = new ArrayList<String>();
        wheres.add("idusuario = ?");
        whereArgs.add(String.valueOf(Customer.getInstance().customerId));

        if (!TextUtils.isEmpty(searchQuery)) {
            // Spaces become SQL wildcards, so "cafe forte" becomes the pattern "%cafe%forte%" and
            // also matches "cafe extra forte". Words must appear in the typed order.
            String query = CommonUtils.escapeSql(searchQuery).replace(" ", "%");
            StringBuilder wherePart = new StringBuilder();
            wherePart.append(" ( ");
            wherePart.append(" (referencia like ?) ");
            wherePart.append(" or (ds_mat like ?) ");
            wherePart.append(" or (ds_mat_busca like ?) ");
            wherePart.append(" or (cod_barras like ?) ");
            wherePart.append(" ) ");

            wheres.add(wherePart.toString());
            whereArgs.add("%" + query + "%");
            whereArgs.add("%" + query + "%");
            // Only the ds_mat_busca argument has accents removed. The other three columns are
            // matched with the text as typed, so the four placeholders and four arguments stay in
            // the same order.
            whereArgs.add("%" + CommonUtils.removeAccents(query.toString(), false) + "%");
            whereArgs.add("%" + query + "%");
        }

        if (selectedMarcas.size() > 0) {
            wheres.add(String.format(" (idmarca in (%s))", AppUtils2.joinBrandIds(selectedMarcas)));
        }

        if (selectedCategorias.size() > 0) {
            wheres.add(String.format(" (idcategoria in (%s))", AppUtils2.joinCategoryIds(selectedCategorias)));
        }

        // With showInactive false the filter is 'S', and ifnull makes rows with a null ativo count
        // as active. With showInactive true the filter is 'N'.
        String statusValue = "";
        if (!showInactive) statusValue = "S";
                else statusValue = "N";
        if (statusValue.length() != 0) {
            wheres.add(String.format("(ifnull(ativo , 'S') = '%s')", statusValue));
        }

        // Order and direction come from the preferences that the sort dialog writes. Missing
        // values default to 0, which means code ascending.
        int prodOrdem = AppUtils.getIntPref(this, "#prod_ordem", 0);
        int prodDirecao = AppUtils.getIntPref(this, "#prod_direcao", 0);
        String direction = prodDirecao == 0 ? "asc" : "desc";

        String orderColumn = "";
        switch (prodOrdem) {
            case 0:
                // Code sort casts referencia to integer, so "10" sorts after "9" instead of
                // between "1" and "2".
                orderColumn = String.format(" cast(%s as integer) ", "referencia");
                break;
            case 1:
                orderColumn = String.format(" %s ", "ds_mat");
                break;
            case 2:
                orderColumn = String.format(" %s ", "vlr_custo");
                break;
            case 3:
                orderColumn = String.format(" %s ", "perc_lucro");
                break;
            case 4:
                orderColumn = String.format(" %s ", "preco_venda");
                break;
            case 5:
                orderColumn = String.format(" %s ", "estoque_real");
                break;
        }

        String order = String.format(" %s %s ", orderColumn, direction);

        return new CursorLoader(this,
                ProviderUris.produtosUri, PROJECTION, TextUtils.join(" and ", wheres) + "\n",
                whereArgs.toArray(new String[0]), order );
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Swaps rather than changes the cursor. The loader owns the cursor and closes the old one
        // itself.
        updateCursor((Cursor) data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference before the loader closes its cursor, so the list never
        // reads a closed cursor.
        adapter.swapCursor(null);
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_lst_produtos, menu);
        // Typing goes through onQueryTextChange, which is debounced; submitting goes through
        // onQueryTextSubmit, which reloads at once.
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        String hint = VMApp.getResString(R.string.produto_codigo_ou_barras);
        searchView.setQueryHint(hint);
        searchView.setOnQueryTextListener(this);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Hides the selection and check-test items every time the menu is prepared, so neither
        // item can be picked from the menu.
        if (menu == null) return false;

        MenuItem selMenu = menu.findItem(R.id.action_selecao);
        if (selMenu != null) {
            selMenu.setVisible(false);
        }

        MenuItem checkTeste = menu.findItem(R.id.action_checar_teste);

        if (checkTeste != null) {
            checkTeste.setVisible(false);
        }

        return true;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.action_exibir_produtos_inativos:
                // The checked state is flipped by hand because Android does not toggle checkable
                // menu items itself. The new state then becomes the inactive filter.
                item.setChecked(!item.isChecked());
                showInactive = item.isChecked();
                reloadCursor();
                break;
            case R.id.action_filtrar_categorias:
                CategoryPickerDialog categoryDialog = new CategoryPickerDialog(this, new ItemsListener() {
                    @Override public void onItemsLoaded(List<Category> items) {
                        selectedCategorias.clear();
                        selectedCategorias.addAll(items);
                        reloadCursor();
                    }
                });
                // Pre-selects the categories already in the filter. The callback replaces the
                // whole list and does not merge, so unticking an item removes it.
                categoryDialog.selectedIds = AppUtils2.idsOfItems(selectedCategorias);
                categoryDialog.showDialog();
                break;
            case R.id.action_filtrar_marcas:
                BrandPickerDialog dialog = new BrandPickerDialog(this, new ListCallback() {
                    @Override public void onItemsReady(List<Brand> items) {
                        selectedMarcas.clear();
                        selectedMarcas.addAll(items);
                        reloadCursor();
                    }
                });
                dialog.selectedIds = AppUtils2.idsOfBrands(selectedMarcas);
                dialog.show();
                break;
            case R.id.action_add_produto:
                Intent editor = new Intent(getApplicationContext(), HomeProdutoEdicaoActivity.class);
                // Opens the editor with idmaterial 0; the result returns with UPLOAD_CODE.
                editor.putExtra("idmaterial", 0l);
                startActivityForResult(editor, UPLOAD_CODE);
                break;
            case R.id.action_ordenar_produto:

                int prodOrdem = AppUtils.getIntPref(this, "#prod_ordem", 0);
                int prodDirecao = AppUtils.getIntPref(this, "#prod_direcao", 0);

                String[] items = {
                        VMApp.getResString(R.string.codigo),
                        VMApp.getResString(R.string.descricao),
                        VMApp.getResString(R.string.vlr_custo),
                        VMApp.getResString(R.string.perc_lucro),
                        VMApp.getResString(R.string.preco_de_venda),
                        VMApp.getResString(R.string.qtde_estoque)
                };
                // Starts the dialog at the saved order and direction. Its indexes 0 to 5 match the
                // cases in onCreateLoader's switch, so the item order here must stay aligned with
                // that switch.
                SortOrderDialog2 dialog2 = new SortOrderDialog2(this, items, prodOrdem, prodDirecao);
                dialog2.builder.setTitle(VMApp.getResString(R.string.ordenacao));
                dialog2.listener = new StubClickListener() {
                    @Override
                    public void onClick(View view) {
                        int ordem, direcao;
                        // selectedOrder and selectedDirection are fields of the StubClickListener
                        // that the dialog fills in before calling onClick.
                        ordem = selectedOrder;
                        direcao = selectedDirection;
                        AppUtils.putIntPref(HomeLstProdutosActivity.this, "#prod_ordem", ordem);
                        AppUtils.putIntPref(HomeLstProdutosActivity.this, "#prod_direcao", direcao);
                        reloadCursor();
                        adapter.notifyDataSetChanged();
                    }
                };
                dialog2.builder.show();
                break;
            case R.id.action_checar_teste:
                // Sets the chequed value of product id 5 to 1 or 0, following checkMode, before
                // checkMode flips.
                adapter.setChequed(5l, checkMode == 0 ? 1 : 0);
                checkMode = checkMode == 0 ? 1 : 0;
                break;
            case R.id.action_selecao:
                // Shows or hides the row checkboxes; notifyDataSetChanged redraws the visible rows
                // with the new state.
                adapter.showCheckbox = !adapter.showCheckbox;
                adapter.notifyDataSetChanged();
                break;
            case R.id.action_add_homescreen:
                AppUtils2.addShortcut(this.getApplicationContext(), this, R.drawable.shortcut_produtos, "cadastro_produtos_pinned", VMApp.getResString(R.string.produtos));
                break;
            case R.id.action_imprimir:
                new PrintOptionsDialog(HomeLstProdutosActivity.this, new AdjustmentListener() {
                    // The report uses the categories and brands chosen in the print dialog, not
                    // the list's current filters, and the current Customer id as the report's
                    // company id.
                    @Override public void onResult(boolean includeEstoque, boolean includePreco, boolean includeImagem, List<Category> categories, List<Brand> marcas) {
                        new ReportProdutosTask(HomeLstProdutosActivity.this,
                                Customer.getInstance().customerId,
                                includeEstoque, includePreco, includeImagem,
                                categories, marcas).execute();
                    }
                }).dialog.show();
        }
        return true;
    }

    @Override public boolean onQueryTextSubmit(String query) {
        // Applies the submitted text at once. Returning false lets the SearchView also run its
        // default submit handling.
        searchQuery = query;
        reloadCursor();
        return false;
    }

    // Debounces typing so the list is only reloaded after a short pause
    @Override public boolean onQueryTextChange(final String text) {
        if (searchTimer != null) searchTimer.cancel();
        // With a 600 ms timer and a 500 ms tick, typing "ab" quickly cancels the timer for "a" and
        // reloads only once, 600 ms after "b". onTick does nothing.
        searchTimer = new CountDownTimer(600L, 500L) {
            @Override public void onTick(long millisUntilFinished) {}

            @Override public void onFinish() {
                searchQuery = text;
                reloadCursor();
            }
        }.start();

        return false;
    }

    @SuppressLint("StaticFieldLeak")
    public static class ReportProdutosTask extends AsyncTask<Void, Void, File> {
        public Context context;
        public ProgressDialog progressDialog;
        public long empresaId;
        public boolean includeStock;
        public boolean includePrices;
        public boolean includeImages;
        public List<Category> categorias;
        public List<Brand> marcas;

        public ReportProdutosTask(Context context, long empresaId,
                                  boolean includeStock, boolean includePrices,
                                  boolean includeImages,
                                  List<Category> categoriaIds, List<Brand> marcaIds) {
            this.context = context;
            this.empresaId = empresaId;
            this.includeStock = includeStock;
            this.includePrices = includePrices;
            this.includeImages = includeImages;
            this.categorias = categoriaIds;
            this.marcas = marcaIds;
        }

        @Override protected void onPreExecute() {
            // Shows a modal wait dialog on the UI thread before the background work begins;
            // onPostExecute dismisses it.
            this.progressDialog = ProgressDialog.show(context, "", context.getString(R.string.favor_aguarde));
        }

        @Override protected File doInBackground(Void... voids) {
            File file;
            try {
                // Loads the products for the company id, limited to the joined brand and category
                // ids from the print dialog, then sorts them with NameComparator.
                List<Product> produtos = DatabaseHelper.getInstanceFromApp().getProdutos(empresaId, AppUtils2.joinBrandIds(marcas), AppUtils2.joinCategoryIds(categorias));
                Collections.sort(produtos, new NameComparator(this));
                // createTempFile adds a unique suffix after this prefix. Two reports for company 7
                // get different names that both begin "REL_PRODUTOS_7_" and end in the PDF
                // extension.
                String filename = String.format(Locale.US, "REL_PRODUTOS_%d_", empresaId);
                file = File.createTempFile(filename, FileConstants.DOT_PDF, AppUtils.getSharedDir());

                PdfReportWriter writer = new PdfReportWriter();
                writer.showStock = includeStock;
                writer.showValue = includePrices;
                writer.showImages = includeImages;
                writer.writeReport(file, produtos);
            } catch (Exception ex) {
                file = null;
            }
            return file;
        }

        @Override protected void onPostExecute(final File result) {
            if (context == null) return;

            progressDialog.dismiss();

            if (result != null) {
                // Opens the finished PDF with the PDF MIME type passed for both type arguments.
                AppUtils.openPdfIntent((Activity) context, result, FileConstants.MIME_PDF, FileConstants.MIME_PDF, null);
            } else {
                String message = VMApp.getResString(R.string.nao_foi_possivel_gerar_a_tabela_de_precos_tente_novamente);
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Inner, non-static class, so RefreshTask and any other subclass need an instance of this
     * activity to be created.
     */
    public class DeleteProdutoTask extends AsyncTask<Void, Void, Boolean> {

        public Activity activity;
        public ProgressDialog progressDialog;
        public Product produto;

        public DeleteProdutoTask(Activity activity, Product produto) {
            this.activity = activity;
            this.produto = produto;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(activity, "", VMApp.getResString(R.string.favor_aguarde));
            // The wait dialog cannot be dismissed by touch or back, so the user cannot act on the
            // list while files and rows are being deleted.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                DatabaseHelper db = DatabaseHelper.getInstanceFromApp();

                // Re-checks on the background thread that the product can be deleted. A false
                // result deletes nothing and leads to the explanatory message in onPostExecute.
                if (!db.canDeleteMaterial(produto.id)) {
                    return false;
                }

                List<Attachment> attachments = db.listImagesByMaterial(produto.id);
                // For each image, the file and its thumbnail are removed from disk and then the
                // image row. A failed file delete does not stop the loop, so the row is still
                // removed.
                for (Attachment attachment : attachments) {
                    File f = new File(attachment.path());
                    if (!f.delete()) {
                        System.out.print("");
                    }
                    f = new File(attachment.thumbnailPath());
                    if (!f.delete()) {
                        System.out.print("");
                    }
                    db.deleteImagem(attachment);
                }
                // The product row is deleted last, after all its images, so an exception part way
                // through leaves the product and its remaining images in place.
                db.deleteMaterial(produto);
                return true;
            } catch (Exception ex) {
                return false;
            }
        }

        @Override protected void onPostExecute(Boolean result) {
            if (activity == null) return;

            progressDialog.dismiss();

            // Unboxes the result; doInBackground returns true or false on every path, never null.
            boolean success = result;
            if (success) {
                // Signals the change for this product id, as onActivityResult does when an editor
                // returns.
                ProviderUris.notifyProdutoChanged(produto.id);
            } else {
                AppUtils.showMessage(activity, VMApp.getResString(R.string.o_produto_nao_pode_ser_apagado_por_que_ele_esta_contido_em_algum_pedido_ou_alguma_tabela_de_preco_tente_inativar_o_produto));
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only PERM_BARCODE is handled. A missing or denied first result shows a message telling
        // the user to grant camera access; a grant does nothing, and the user taps the scan action
        // again.
        if (requestCode == PERM_BARCODE) {
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                AppUtils.showMessage(this, VMApp.getResString(R.string.o_app_nao_tem_permissao_para_acessar_a_camera_do_aparelho_favor_conceda_as_permissoes_para_continuar));
            }
        }
    }

    /**
     * Started by app.report.ProductListRefreshListener when the delete is confirmed: deletes the
     * product and its images (DeleteProdutoTask); the list reloads when it finishes.
     */
    public class RefreshTask extends DeleteProdutoTask {
        public RefreshTask(Activity activity, Product produto) {
            super(activity, produto);
        }
    }
}
