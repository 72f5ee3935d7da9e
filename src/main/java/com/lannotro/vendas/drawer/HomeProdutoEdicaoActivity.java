/*
 * Edits one product record. onCreate reads an optional idmaterial extra, binds every form view,
 * and either prepares a new product (id 0 with a generated reference) or copies a stored product
 * into the fields, then starts a background ProductLoadTask with this activity. The save menu
 * action copies the fields back into the shared produto object, checks permissions, required text
 * and reference uniqueness, and saves the product and its grade list. It posts stock movements
 * when the typed stock differs from the stored one, then finishes through returnResult or a
 * LoadState dialog. Grade lists return under request code 991, barcodes under 990, and camera
 * permission uses 199.
 */
package com.lannotro.vendas.drawer;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import app.common.CommonUtils;
import com.google.zxing.integration.android.IntentIntegrator;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.dialogs.AlertBuilder;
import app.dialogs.CostCalculatorDialog;
import app.dialogs.LoadState;
import app.dialogs.Refreshable;
import app.report.ProductEditCallback;
import app.report.ProductEditListener;
import app.report.ProductLoadTask;
import app.sales.db.DatabaseHelper;
import app.sales.db.Brand;
import app.sales.db.Category;
import app.sales.db.Classificacao;
import app.sales.db.StockMovement2;
import app.sales.db.AppConfig;
import app.sales.db.LabelValue;
import app.sales.db.Permissions;
import app.sales.db.Product;
import app.sales.db.ProductGrade;
import app.sales.db.Customer;
import app.sales.ui.BrandAdapter;
import app.sales.ui.CategoryAdapter;
import app.sales.ui.OptionsAdapter;
import app.sales.ui.SimNaoAdapter;
import app.util.AppUtils;
import app.util.AppUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * Form screen for one Product; produto, grades and the view fields are public, so the helper
 * objects built with this activity (ProductLoadTask, ProductEditListener, ProductEditCallback) can
 * reach them.
 */
public class HomeProdutoEdicaoActivity extends AppCompatActivity {

    /**
     * Adapters are created in onCreate before the load thread starts, so the task handed this
     * activity already finds them set.
     */
    public CategoryAdapter categoryAdapter;
    public BrandAdapter brandAdapter;
    public OptionsAdapter optionsAdapter;

    public EditText idMaterial;
    public EditText referencia;
    public EditText dsMat;
    public EditText precoVenda;
    public EditText custo;
    public EditText percLucro;
    public View btnCalcCustos;
    public EditText codForn;
    public TextView dsMarca;
    public EditText unidMed;
    public EditText estoque;
    public EditText estoqueMin;
    public EditText estoqueMax;
    public EditText qtdeUnid;
    public EditText precoUnid;
    public EditText pesoBruto;
    public EditText pesoLiq;
    public EditText dadosTec;
    public EditText codBarras;
    public EditText percComissao;
    public EditText tipo;
    public EditText grade;
    public EditText tamanho;
    public EditText cor;

    public Spinner classificacao;
    public Spinner categoria;
    public Spinner marca;
    public Spinner ativo;
    public Spinner calcEstoque;

    /**
     * visGrade opens a read-only list of the grade descriptions; configGrade opens the grade
     * configuration screen.
     */
    public View visGrade;
    public View configGrade;
    /**
     * Holds the grade entries rebuilt from the 991 result; on save, each entry is written again
     * for the product.
     */
    public List<ProductGrade> grades = new ArrayList<>();
    public boolean gradesChanged = false;

    /**
     * Shows the grade descriptions in a plain dialog with a null item listener, so tapping an
     * entry only closes it; an empty grade list shows a dialog with a title and no items.
     */
    public View.OnClickListener gradesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String values[] = new String[grades.size()];
            for(int i = 0; i < grades.size(); i++) {
                values[i] = grades.get(i).description;
                values[i] = grades.get(i).description;
            }
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(HomeProdutoEdicaoActivity.this);
            alertDialogBuilder.setTitle(VMApp.getResourceString(R.string.grade));
            alertDialogBuilder.setItems(values, null);
            AlertDialog alert = alertDialogBuilder.create();
            alert.show();

        }
    };
    /**
     * Opens the grade configuration screen, but only when the customer has no agent and the
     * license is not free; otherwise it shows a message or the AlertBuilder dialog instead.
     */
    public View.OnClickListener gradeConfigClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if(Customer.getInstance().hasAgent()) {
                AppUtils.showMessage(HomeProdutoEdicaoActivity.this, VMApp.getResourceString(R.string.opcao_indisponivel_na_versao_online));
                return;
            }
            if(AppConfig.isFreeLicense()) {
                AlertBuilder alertBuilder = new AlertBuilder(HomeProdutoEdicaoActivity.this);
                alertBuilder.dialog.show();
            } else {

                // The product id, reference, description and observation go along as extras, and
                // the list comes back in onActivityResult under request code 991.
                Intent itGrades = new Intent(getApplicationContext(), HomeGradesProdutosActivity.class);
                itGrades.putExtra("idmaterial", produto.id);
                itGrades.putExtra("referencia", produto.reference);
                itGrades.putExtra("ds_mat", produto.description);
                itGrades.putExtra("grade_config", produto.observation);
                startActivityForResult(itGrades, 991);
            }

        }
    };

    /**
     * Set in onCreate, either fresh or read from the database; onOptionsItemSelected returns false
     * while it is still null.
     */
    public Product produto;

    /**
     * Camera permission needed before the barcode scanner can start.
     */
    public String[] cameraPermissions = new String[]{ Manifest.permission.CAMERA };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_edicao_produto_activity);

        Bundle parametros = getIntent().getExtras();
        // A missing extra leaves the id at 0, which is what selects the new-product branch below.
        long idMaterial = 0;
        if(parametros != null && parametros.containsKey("idmaterial"))
            idMaterial = parametros.getLong("idmaterial", 0);

        this.idMaterial = (EditText) findViewById(R.id.txt_prod_edicao_idmaterial);
        this.referencia = (EditText) findViewById(R.id.txt_prod_edicao_refer);
        this.dsMat = (EditText) findViewById(R.id.txt_prod_edicao_ds_mat);
        this.precoVenda = (EditText) findViewById(R.id.txt_prod_edicao_preco_venda);
        this.custo = (EditText) findViewById(R.id.txt_prod_edicao_custo);
        this.percLucro = (EditText) findViewById(R.id.txt_prod_edicao_perc_lucro);
        btnCalcCustos = findViewById(R.id.btn_calc_custos);
        this.codForn = (EditText) findViewById(R.id.txt_prod_edicao_cod_forn);
        this.dsMarca = (TextView) findViewById(R.id.txt_prod_edicao_ds_marca);
        this.unidMed = (EditText) findViewById(R.id.txt_prod_edicao_unid_med);
        this.estoque = (EditText) findViewById(R.id.txt_prod_edicao_estoque);
        this.estoqueMin = (EditText) findViewById(R.id.txt_prod_edicao_estoque_min);
        this.estoqueMax = (EditText) findViewById(R.id.txt_prod_edicao_estoque_max);

        this.qtdeUnid = (EditText) findViewById(R.id.txt_prod_edicao_qtde_unid);
        this.precoUnid = (EditText) findViewById(R.id.txt_prod_edicao_preco_unid);
        this.pesoBruto = (EditText) findViewById(R.id.txt_prod_edicao_peso_bruto);
        this.pesoLiq = (EditText) findViewById(R.id.txt_prod_edicao_peso_liq);
        this.dadosTec = (EditText) findViewById(R.id.txt_prod_edicao_dados_tec);
        this.percComissao = (EditText) findViewById(R.id.txt_prod_edicao_perc_comissao);
        this.tipo = (EditText) findViewById(R.id.txt_prod_edicao_tipo);
        this.grade = (EditText) findViewById(R.id.txt_prod_edicao_grade);
        this.tamanho = (EditText) findViewById(R.id.txt_prod_edicao_tamanho);
        this.cor = (EditText) findViewById(R.id.txt_prod_edicao_cor);

        this.classificacao = (Spinner) findViewById(R.id.cmb_prod_edicao_idclassif);
        this.categoria = (Spinner) findViewById(R.id.cmb_prod_edicao_idcategoria);
        this.marca = (Spinner) findViewById(R.id.cmb_prod_edicao_marca);

        this.ativo = (Spinner) findViewById(R.id.cmbAtivo);
        this.calcEstoque = (Spinner) findViewById(R.id.cmb_prod_edicao_calc_estoque);

        this.codBarras = (EditText) findViewById(R.id.txt_prod_edicao_cod_barras);
        this.visGrade = findViewById(R.id.btn_vis_grade);
        this.configGrade = findViewById(R.id.btn_config_grade);

        // Grade, size and colour are shown but cannot be typed into on this screen.
        this.grade.setEnabled(false);
        this.tamanho.setEnabled(false);
        this.cor.setEnabled(false);

        SimNaoAdapter spinnerAtivoAdapter = new SimNaoAdapter(this, 0);
        SimNaoAdapter spinnerCalcEstoqueAdapter = new SimNaoAdapter(this, 0);
        ativo.setAdapter(spinnerAtivoAdapter);
        this.calcEstoque.setAdapter(spinnerCalcEstoqueAdapter);

        visGrade.setOnClickListener(gradesClickListener);
        configGrade.setOnClickListener(gradeConfigClickListener);

        DatabaseHelper db = DatabaseHelper.getInstance(getApplicationContext());

        // New product: id 0, both yes/no spinners at position 0, and a reference pre-filled by the
        // database helper, which is told whether the customer has an agent.
        if(idMaterial == 0) {
            produto = new Product();
            produto.id = 0;
            ativo.setSelection(0);
            calcEstoque.setSelection(0);
            produto.reference = db.describeProdutos(Customer.getInstance().hasAgent());
            referencia.setText(produto.reference);
        } else {
            produto = db.getProduct(idMaterial);

            // Cost and margin are hidden or shown according to the PERM_VISUALIZAR_LUCRO
            // permission, only for existing products.
            percLucro.setVisibility(CommonUtils.visibilityFor("PERM_VISUALIZAR_LUCRO"));
            custo.setVisibility(CommonUtils.visibilityFor("PERM_VISUALIZAR_LUCRO"));
            percLucro.setVisibility(Permissions.getVisibility("PERM_VISUALIZAR_LUCRO"));
            custo.setVisibility(Permissions.getVisibility("PERM_VISUALIZAR_LUCRO"));

            referencia.setText(produto.reference);
            dsMat.setText(produto.description);
            this.idMaterial.setText(String.valueOf(produto.id));
            this.precoVenda.setText(String.valueOf(produto.salePrice));
            this.percLucro.setText(String.valueOf(produto.margin));
            this.custo.setText(String.valueOf(produto.cost));
            this.codForn.setText(produto.supplierReference);
            this.dsMarca.setText(produto.brandName);
            this.unidMed.setText(produto.unitId);
            this.estoque.setText(String.valueOf(produto.realStock));
            this.estoqueMin.setText(String.valueOf(produto.minStock));
            this.estoqueMax.setText(String.valueOf(produto.maxStock));
            this.qtdeUnid.setText(String.valueOf(produto.volume));
            this.precoUnid.setText(String.valueOf(produto.height));
            this.pesoBruto.setText(String.valueOf(produto.netWeight));
            this.pesoLiq.setText(String.valueOf(produto.depth));
            this.dadosTec.setText(produto.technicalData);
            this.codBarras.setText(produto.barcode);
            this.percComissao.setText(String.valueOf(produto.commissionPercent));
            this.tipo.setText(produto.type);
            this.grade.setText(produto.grade);
            this.tamanho.setText(produto.size);
            this.cor.setText(produto.color);
            // Position 0 stands for the stored value "S" and any other value selects position 1;
            // for example, active "N" selects position 1.
            this.ativo.setSelection(produto.active.equals("S") ? 0 : 1);
            calcEstoque.setSelection(produto.stockCalc.equals("S") ? 0 : 1);
        }

        // The reference is locked only for a saved product (id not 0) whose locationCode is
        // non-empty; new products, or saved ones with an empty locationCode, keep it editable.
        referencia.setEnabled(!(produto.id != 0 && !produto.locationCode.equals("")));

        btnCalcCustos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The calculator starts from the product's stored kind, cost, margin and sale
                // price, not from the values currently typed, and reports back through a
                // ProductEditListener bound to this activity.
                new CostCalculatorDialog(HomeProdutoEdicaoActivity.this, produto.kind, produto.cost, produto.margin, produto.salePrice, new ProductEditListener(HomeProdutoEdicaoActivity.this)).dialog.show();
            }
        });

        optionsAdapter = new OptionsAdapter(HomeProdutoEdicaoActivity.this, 0);
        categoryAdapter = new CategoryAdapter(HomeProdutoEdicaoActivity.this, 0);
        brandAdapter = new BrandAdapter(this, 0);

        // Loading runs off the UI thread; the task receives the whole activity, so it works
        // through its public fields and adapters.
        Thread load = new Thread(new ProductLoadTask(this));
        load.start();

        dsMat.requestFocus();

    }

    /**
     * Hands the product id back to the caller as the idmaterial extra with RESULT_OK and closes
     * the screen; on save it is called directly when no price tables exist.
     */
    public void returnResult() {
        Intent it = new Intent();
        Bundle b = new Bundle();
        b.putLong("idmaterial", produto.id);
        it.putExtras(b);
        setResult(RESULT_OK, it);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_produtos_edicao, menu);
        return true;
    }

    /**
     * Returns true for every item once produto is set, whether or not the action finished.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (produto == null) return false;

        switch (id) {

             case R.id.action_prod_leitor:
                 startBarcodeScan();
                 break;

            case R.id.action_salvar_produto:

                if(gradesChanged) {

                    // Two separate permission checks, each with its own blocked-access message;
                    // either one stops the save before any field is read.
                    if (CommonUtils.isNotRecognized("PERM_CAD_PRODUTOS")) {
                        AppUtils.showAlert(this, getString(R.string.acesso_bloqueado_titulo), getString(R.string.acesso_bloqueado));
                        return true;
                    }
                    if (Permissions.isNotAllowed("PERM_CAD_PRODUTOS")) {
                        AppUtils.showAlert(this, getString(R.string.acesso_bloqueado_titulo), getString(R.string.acesso_bloqueado_site));
                        return true;
                    }

                    produto.reference = referencia.getText().toString();
                    produto.description = dsMat.getText().toString();

                    // Blank or whitespace-only reference and description are rejected before the
                    // database is touched.
                    if(produto.reference.trim().length() == 0) {
                        AppUtils.showMessage(this, VMApp.getResourceString(R.string.o_codigo_deve_ser_preenchido));
                        return true;
                    }

                    if(produto.description.trim().length() == 0) {
                        AppUtils.showMessage(this, VMApp.getResourceString(R.string.a_descricao_deve_ser_preenchida));
                        return true;
                    }

                    DatabaseHelper db = DatabaseHelper.getInstance(getApplicationContext());
                    // The current id is passed along with the reference, and a true result blocks
                    // the save with the clashing reference in the message.
                    if(db.existsProductRef(produto.id, produto.reference)) {
                        AppUtils.showMessage(this, String.format(VMApp.getResourceString(R.string.o_codigo_s_ja_esta_sendo_utilizado_em_outro_produto), produto.reference));
                        return true;
                    }

                    // Each numeric field must hold text that Double.parseDouble accepts; empty
                    // text makes it throw NumberFormatException.
                    produto.salePrice = Double.parseDouble(precoVenda.getText().toString());
                    produto.cost = Double.parseDouble(custo.getText().toString());
                    produto.margin = Double.parseDouble(percLucro.getText().toString());
                    produto.commissionPercent = Double.parseDouble(percComissao.getText().toString());
                    produto.supplierReference = codForn.getText().toString();
                    produto.brandName = dsMarca.getText().toString();
                    produto.unitId = unidMed.getText().toString();
                    produto.realStock = Double.parseDouble(estoque.getText().toString());
                    produto.minStock = Double.parseDouble(estoqueMin.getText().toString());
                    produto.maxStock = Double.parseDouble(estoqueMax.getText().toString());
                    produto.volume = Double.parseDouble(qtdeUnid.getText().toString());
                    produto.height = Double.parseDouble(precoUnid.getText().toString());
                    produto.netWeight = Double.parseDouble(pesoBruto.getText().toString());
                    produto.depth = Double.parseDouble(pesoLiq.getText().toString());
                    produto.technicalData = dadosTec.getText().toString();
                    produto.barcode = codBarras.getText().toString();
                    produto.active = ((LabelValue) ativo.getSelectedItem()).key;

                    // A position of -1 means the spinner has no selection, for example while its
                    // adapter is still empty; the product then keeps its previous id for that
                    // field.
                    if(classificacao.getSelectedItemPosition() > -1)
                        produto.gradeId = ((Classificacao)classificacao.getSelectedItem()).id;
                    if(categoria.getSelectedItemPosition() > -1)
                        produto.sizeId = ((Category)categoria.getSelectedItem()).id;
                    if(marca.getSelectedItemPosition() > -1)
                        produto.brandId = ((Brand)marca.getSelectedItem()).id;

                    produto.type = tipo.getText().toString();
                    produto.grade = grade.getText().toString();
                    produto.size = tamanho.getText().toString();
                    produto.color = cor.getText().toString();
                    produto.stockCalc = ((LabelValue)calcEstoque.getSelectedItem()).key;

                    // Salva os dados do produto
                    db.saveProduto(produto, false);

                    // Salva as grades
                    db.deleteProductGrades(produto.id);
                    // All stored grade rows for the product are deleted first; each list entry is
                    // then saved with id reset to 0 and the product's id, so the list replaces the
                    // stored set.
                    if(grades.size() > 0) {
                        for(ProductGrade g : grades) {
                            g.id = 0;
                            g.materialId = produto.id;
                            db.saveProdutoGrade(g);
                        }
                    }

                    // Se o estoque gravado difere do informado, estorna o anterior e lança o novo
                    double realStock = db.getRealStock(produto.id);


                    // Worked example: stored stock 10 and typed stock 7 give a reversal with sign
                    // -1, quantity 10 and total value 10, then a new entry with sign 1, quantity 7
                    // and total value 0. The net effect is that 7 remains. Nothing is posted when
                    // the two values are equal.
                    if(realStock != produto.realStock) {
                        StockMovement2 inventoryReversalChange = new StockMovement2();
                        // The reversal sign is the opposite of the old stock's sign, so a stored
                        // stock of -4 is reversed with sign 1 and quantity 4.
                        inventoryReversalChange.sign = realStock >= 0 ? -1 : 1;
                        inventoryReversalChange.operation = "PEI";
                        inventoryReversalChange.description = VMApp.getResourceString(R.string.estorno_por_cadastro_de_produto);
                        inventoryReversalChange.productId = produto.id;
                        inventoryReversalChange.quantity = Math.abs(realStock);
                        inventoryReversalChange.totalValue = (double) realStock;
                        db.markAsPending(inventoryReversalChange);
                        StockMovement2 inventoryDebitChange = new StockMovement2();
                        // The new entry takes the sign of the typed stock and its absolute value
                        // as quantity.
                        inventoryDebitChange.sign = produto.realStock >= 0 ? 1 : -1;
                        inventoryDebitChange.operation = "PSI";
                        inventoryDebitChange.description = VMApp.getResourceString(R.string.lancamento_por_cadastro_de_produto);
                        inventoryDebitChange.productId = produto.id;
                        inventoryDebitChange.quantity = Math.abs(produto.realStock);
                        inventoryDebitChange.totalValue = (double) 0;
                        db.markAsPending(inventoryDebitChange);
                    }

                    db.updateRevision("produtos", "idmaterial", produto.id);

                    // When the product's local code has price tables, the LoadState dialog with a
                    // ProductEditCallback continues the flow; otherwise the screen returns at
                    // once.
                    ArrayList<?> tables = (ArrayList<?>) db.getPriceTables(produto.localCode, false);

                    if(tables.size() > 0) {
                        new LoadState(this, produto, new ProductEditCallback(this)).dialog.show();
                    } else
                        returnResult();

                }

                break;

        }

        return true;
    }

    /**
     * If the permission is missing, the request is only started here, and the second check returns
     * because the grant arrives later in onRequestPermissionsResult, which calls this method
     * again. The scanner reads only 1D formats in a locked portrait capture activity with a beep,
     * and its result comes back under request code 990.
     */
    public void startBarcodeScan() {
        if(!CommonUtils.hasPermissions(this, cameraPermissions)) {
            AppUtils2.requestPermissionsWithRationale(this, cameraPermissions, new Refreshable() {
                @Override
                public void refresh() {
                    ActivityCompat.requestPermissions(HomeProdutoEdicaoActivity.this, cameraPermissions, 199);
                }
            });
        }

        if(!CommonUtils.hasPermissions(this, cameraPermissions))
            return;

        // Caso as permissões tenham sido concedidas
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.ONE_D_CODE_TYPES);
        integrator.setCaptureActivity(PortraitCaptureActivity.class);
        integrator.setOrientationLocked(true);
        integrator.setBeepEnabled(true);
        Intent intent = integrator.createScanIntent();
        startActivityForResult(intent, 990);
    }

    /**
     * Only code 199 is handled: a grant restarts the scan, while a denial or an empty result array
     * shows the missing-camera-permission message.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        if(requestCode == 199) {

            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                startBarcodeScan();

            } else
                AppUtils.showMessage(this, VMApp.getResourceString(R.string.o_app_nao_tem_permissao_para_acessar_a_camera_do_aparelho_favor_conceda_as_permissoes_para_continuar));
        }

    }

    /**
     * Results other than RESULT_OK are ignored for both request codes, and a null intent is
     * ignored too.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == RESULT_OK) {
            if(requestCode == 990) { // Leitura do código de barras

                if(data == null) return;
                String result = data.getStringExtra("SCAN_RESULT");
                DatabaseHelper db = DatabaseHelper.getInstance(getApplicationContext());
                // When the lookup returns a product, the barcode is not copied; that product's
                // reference and description are shown instead.
                Product check = db.findProductByBarcode(result, produto.id);

                if (check == null) {
                    codBarras.setText(result);
                    Toast.makeText(this, VMApp.getResourceString(R.string.codigo_de_barras_lido_com_sucesso), Toast.LENGTH_LONG).show();
                } else
                    AppUtils.showMessage(this, String.format(VMApp.getResourceString(R.string.codigo_de_barra_ja_utilizando_em_outro_produto_s_s), check.reference, check.description));

            }

            // The grade list is replaced, not merged. For example, a result of three strings
            // yields three grades with sortOrder 0, 1 and 2 and status "S", while an empty list
            // clears the grades and sets status "N". The GRADE_CONFIG extra is kept in
            // produto.observation.
            if(requestCode == 991) {

                if(data == null) return;
                ArrayList<String> result = data.getStringArrayListExtra("LISTA");
                grades.clear();
                produto.observation = data.getStringExtra("GRADE_CONFIG");
                produto.status = result.size() == 0 ? "N" : "S";
                for(int i = 0; i < result.size(); i++) {
                    ProductGrade g = new ProductGrade();
                    g.materialId = produto.id;
                    g.description = result.get(i);
                    g.sortOrder = i;
                    grades.add(g);
                }
            }
        }


    }
}
