/*
 * Lets the user pick how a send list is built (all products "PT", selected products "PS", a price
 * table "T" or an attached file "A"), edit the options for that mode, and save them. The shared
 * ListaEnvio in sendOptions holds the state: bindOptions writes it into the widgets, the radio
 * listener and showSection keep one options panel visible, the table dialog and file picker fill
 * in its table or attachment, and the save menu item reads the widgets back, validates, stores the
 * list and its new item rows, then closes the screen. File picking asks for storage permission
 * first and resumes once it is granted.
 */
package com.lannotro.vendas.drawer;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.listener.GradeSelectCallback;
import app.report.LoadOptionsRunnable;
import app.sales.db.DatabaseHelper;
import app.sales.db.ListaEnvio;
import app.sales.db.PriceTable;
import app.sales.db.Totals;
import app.dialogs.SingleChoiceDialog;
import app.util.AppUtils;
import app.util.FileConstants;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class HomeListasEnvioOpcoesActivity extends AppCompatActivity {

    /**
     * Read from the launching intent's "idle" extra in onCreate; stays 0 when the extra or the
     * bundle is absent.
     */
    public long idle = 0l;

    public RadioButton allProductsRadio;
    public RadioButton selectedProductsRadio;
    public RadioButton tablePriceRadio;
    public RadioButton fileRadio;

    public TextView allProductsText;
    public TextView selectedProductsText;
    public TextView tablePriceText;
    public TextView fileText;

    public View allProductsLayout;
    public View selectedProductsLayout;
    public View priceTableLayout;
    public View fileLayout;

    public View selectProductButton;
    public View selectTableButton;
    public View selectFileButton;

    public CheckBox allProductsWithPriceCheck;
    public CheckBox allProductsWithImagesCheck;
    public CheckBox allProductsWithStockCheck;
    public CheckBox allProductsShowStockCheck;
    public RadioButton allProductsCodeRadio;
    public RadioButton allProductsDescRadio;

    public CheckBox selectedProductsWithPriceCheck;
    public CheckBox selectedProductsWithImagesCheck;
    public CheckBox selectedProductsWithStockCheck;
    public CheckBox selectedProductsShowStockCheck;
    public RadioButton selectedProductsCodeRadio;
    public RadioButton selectedProductsDescRadio;

    public CheckBox tableWithPriceCheck;
    public CheckBox tableWithImagesCheck;
    public CheckBox tableWithStockCheck;
    public CheckBox tableShowStockCheck;
    public RadioButton tableCodeRadio;
    public RadioButton tableDescRadio;

    /**
     * Working copy of the send-list settings. It is not assigned in this class, so it must be set
     * before the table dialog, the file result, bindOptions or the save menu use it, since each
     * dereferences it.
     */
    public ListaEnvio sendOptions;

    /**
     * Shared by all four mode radios and reacts only when a button becomes checked, so each switch
     * of mode triggers one showSection call from the newly checked radio and none from the one
     * being cleared.
     */
    public CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                if (buttonView == allProductsRadio)
                    showSection("PT");
                if (buttonView == selectedProductsRadio)
                    showSection("PS");
                if (buttonView == tablePriceRadio)
                    showSection("T");
                if (buttonView == fileRadio)
                    showSection("A");
            }
        }
    };

    /**
     * Opens the product picker dialog for the "PS" mode.
     */
    public View.OnClickListener productSelectListener = new ProductPickerClickListener(this);

    public View.OnClickListener tableSelectListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Loads the price tables for the configured customer id, passing false as the second
            // argument, each time the button is pressed, so the list reflects the database at
            // click time.
            final List<PriceTable> priceTables = DatabaseHelper.getInstance(HomeListasEnvioOpcoesActivity.this).getTabPrecos(AppUtils.getConfig(HomeListasEnvioOpcoesActivity.this).customerId, false);
            // With no tables there is nothing to choose, so a message is shown and no dialog is
            // opened.
            if (priceTables.size() == 0) {
                AppUtils.showMessage(HomeListasEnvioOpcoesActivity.this, VMApp.getResString(R.string.nao_existem_tabelas_de_precos_cadastradas));
                return;
            }

            SingleChoiceDialog choiceDialog = new SingleChoiceDialog(HomeListasEnvioOpcoesActivity.this, priceTables, new GradeSelectCallback() {

                @Override
                public void onSelect(int which) {
                    PriceTable tab = priceTables.get(which);
                    // Guards against a null entry in the list before its id and object are copied.
                    if (tab == null) return;
                    sendOptions.priceTableId = tab.id;
                    sendOptions.priceTable = tab;
                    // Picking a table also forces the mode to "T", so bindOptions below checks the
                    // table radio even if another mode was active.
                    sendOptions.sendType = "T";

                    // Only these three flags are read here, as "S" when checked and "N" otherwise.
                    // showStock and sortOrder keep their stored values, so bindOptions resets
                    // those two widgets to whatever sendOptions already held.
                    sendOptions.withPrice = tableWithPriceCheck.isChecked() ? "S" : "N";
                    sendOptions.withImages = tableWithImagesCheck.isChecked() ? "S" : "N";
                    sendOptions.withStock = tableWithStockCheck.isChecked() ? "S" : "N";

                    // Re-renders every widget from sendOptions so the chosen table's name appears
                    // in the table panel.
                    bindOptions(sendOptions);
                }
            });

            String title = VMApp.getResString(R.string.tabelas_de_precos);
            choiceDialog.builder.setTitle(title);
            choiceDialog.builder.show();
        }
    };

    public View.OnClickListener fileSelectListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            openFilePicker();
        }
    };

    /**
     * Shows exactly one of the four option panels and hides the rest, keyed by the same send-type
     * codes stored in ListaEnvio.sendType.
     */
    public void showSection(String txt) {
        switch (txt) {
            case "PT":
                allProductsLayout.setVisibility(View.VISIBLE);
                selectedProductsLayout.setVisibility(View.GONE);
                priceTableLayout.setVisibility(View.GONE);
                fileLayout.setVisibility(View.GONE);
                break;
            case "PS":
                allProductsLayout.setVisibility(View.GONE);
                selectedProductsLayout.setVisibility(View.VISIBLE);
                priceTableLayout.setVisibility(View.GONE);
                fileLayout.setVisibility(View.GONE);
                break;
            case "T":
                allProductsLayout.setVisibility(View.GONE);
                selectedProductsLayout.setVisibility(View.GONE);
                priceTableLayout.setVisibility(View.VISIBLE);
                fileLayout.setVisibility(View.GONE);
                break;
            case "A":
                allProductsLayout.setVisibility(View.GONE);
                selectedProductsLayout.setVisibility(View.GONE);
                priceTableLayout.setVisibility(View.GONE);
                fileLayout.setVisibility(View.VISIBLE);
                break;
            // Any other code, for example a send type not yet set to one of the four, hides all
            // panels.
            default: {
                allProductsLayout.setVisibility(View.GONE);
                selectedProductsLayout.setVisibility(View.GONE);
                priceTableLayout.setVisibility(View.GONE);
                fileLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Asked for at runtime before the file chooser opens; request code 199 links the request to
     * onRequestPermissionsResult.
     */
    public String[] storagePermissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};

    public void openFilePicker() {
        // Without the permission the picker is not opened; the request is made and
        // onRequestPermissionsResult calls this method again once it is granted.
        if (!app.common.CommonUtils.hasPermissions(this, storagePermissions)) {
            ActivityCompat.requestPermissions(this, storagePermissions, 199);
            return;
        }

        Intent intent = new Intent();

        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"application/*", "image/*"});
        // Request code 99 is matched in onActivityResult to handle the chosen file.
        startActivityForResult(intent, 99);
    }

    /**
     * Pushes a ListaEnvio into the screen. All four radios are set so only the matching one stays
     * checked, and only the matching panel's fields are filled. The flags and sortOrder for that
     * mode must be non-null because equals is called on them; "S" checks a box and "C" or "D"
     * picks the sort radio.
     */
    public void bindOptions(ListaEnvio sendOptions) {
        allProductsRadio.setChecked(sendOptions.sendType.equals("PT"));
        selectedProductsRadio.setChecked(sendOptions.sendType.equals("PS"));
        tablePriceRadio.setChecked(sendOptions.sendType.equals("T"));
        fileRadio.setChecked(sendOptions.sendType.equals("A"));
        // Called directly as well as through the radio listener so that an unknown send type still
        // reaches showSection's default branch and hides every panel.
        showSection(sendOptions.sendType);

        switch (sendOptions.sendType) {
            case "PT":
                allProductsText.setText(VMApp.getResString(R.string.todos_os_produtos_cadastrados));
                allProductsWithPriceCheck.setChecked(sendOptions.withPrice.equals("S"));
                allProductsWithImagesCheck.setChecked(sendOptions.withImages.equals("S"));
                allProductsWithStockCheck.setChecked(sendOptions.withStock.equals("S"));
                allProductsShowStockCheck.setChecked(sendOptions.showStock.equals("S"));
                allProductsCodeRadio.setChecked(sendOptions.sortOrder.equals("C"));
                allProductsDescRadio.setChecked(sendOptions.sortOrder.equals("D"));
                break;

            case "A":
                fileText.setText(sendOptions.attachmentPath);
                break;

            case "PS":
                // The count is formatted with Locale.US; for example, 3 items fill the resource
                // pattern's number with 3, while an empty list shows the "none selected" string.
                selectedProductsText.setText((sendOptions.items.size() == 0) ? VMApp.getResString(R.string.nenhum_produto_selecionado) :
                        String.format(Locale.US, VMApp.getResString(R.string.d_produto_s_selecionado_s), sendOptions.items.size()));
                selectedProductsWithPriceCheck.setChecked(sendOptions.withPrice.equals("S"));
                selectedProductsWithImagesCheck.setChecked(sendOptions.withImages.equals("S"));
                selectedProductsWithStockCheck.setChecked(sendOptions.withStock.equals("S"));
                selectedProductsShowStockCheck.setChecked(sendOptions.showStock.equals("S"));
                selectedProductsCodeRadio.setChecked(sendOptions.sortOrder.equals("C"));
                selectedProductsDescRadio.setChecked(sendOptions.sortOrder.equals("D"));
                break;

            case "T":
                // Without a chosen table the label keeps its previous text, while the flags below
                // are still bound.
                if (sendOptions.priceTable != null) {
                    tablePriceText.setText(String.format(VMApp.getResString(R.string.tabela_de_preco_s), sendOptions.priceTable.description.toUpperCase()));
                }
                tableWithPriceCheck.setChecked(sendOptions.withPrice.equals("S"));
                tableWithImagesCheck.setChecked(sendOptions.withImages.equals("S"));
                tableWithStockCheck.setChecked(sendOptions.withStock.equals("S"));
                tableShowStockCheck.setChecked(sendOptions.showStock.equals("S"));
                tableCodeRadio.setChecked(sendOptions.sortOrder.equals("C"));
                tableDescRadio.setChecked(sendOptions.sortOrder.equals("D"));
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Get uri related with the request
        if (requestCode == 99 && resultCode == RESULT_OK) {
            // A cancelled pick is excluded by the RESULT_OK check, and a null data URI ends the
            // handling with nothing changed.
            Uri uri = data.getData();

            if (uri == null)
                return;

            File file = null;
            String scheme = uri.getScheme();
            try {
                // Only content and file URIs are copied; any other scheme leaves file null and the
                // method returns below.
                if (ContentResolver.SCHEME_CONTENT.equals(scheme) || ContentResolver.SCHEME_FILE.equals(scheme)) {
                    InputStream is = getContentResolver().openInputStream(uri);
                    // The copy is named after the last segment of the URI path and written into
                    // the app's shared directory, so picking a file with the same name as an
                    // earlier one reuses that target path.
                    File picked = new File(uri.getPath());
                    File out = new File(AppUtils.getSharedDir(), picked.getName());
                    // An existing copy with the same name is deleted first so the new stream is
                    // written to a fresh file; a failed delete is only logged.
                    if (out.exists()) {
                        if (!out.delete())
                            Log.v("", "");
                    }
                    AppUtils.writeStreamToFile(is, out);

                    file = out;
                }
            } catch (Exception e) {
            }

            // Reached when the scheme was not handled or any step of the copy threw, since the
            // catch leaves file null.
            if (file == null)
                return;

            // Files with no occurrence of FileConstants.DOT in their name are rejected, and the
            // message includes the name.
            int dot = file.getName().lastIndexOf(FileConstants.DOT);
            if (dot == -1) {
                AppUtils.showMessage(this, VMApp.getResString(R.string.somente_aquivos_de_imagens_planilhas_documentos_ou_pdf_podem_ser_enviados) + " " + file.getName());
                return;
            }
            String[] extensions = new String[]{FileConstants.DOT_DOCX, FileConstants.DOT_DOC, FileConstants.DOT_XLSX, FileConstants.DOT_XLS, FileConstants.DOT_PDF, FileConstants.DOT_JPG, FileConstants.DOT_JPEG, FileConstants.DOT_PNG};
            // The extension is everything from the last FileConstants.DOT to the end, and it must
            // exactly equal one of the listed constants, so the comparison is case-sensitive.
            String extensionPerformed = file.getName().substring(dot);
            if (!Arrays.asList(extensions).contains(extensionPerformed)) {
                AppUtils.showMessage(this, VMApp.getResString(R.string.somente_aquivos_de_imagens_planilhas_documentos_ou_pdf_podem_ser_enviados));
                return;
            }


            fileText.setText(file.getAbsolutePath());
            // Only the path of the copy in the shared directory is stored; the save action later
            // checks that this file still exists.
            sendOptions.attachmentPath = file.getAbsolutePath();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_listas_envio_opcoes_activity);

        // The extras bundle may be null when the activity is started without extras, so it is
        // checked before reading "idle".
        final Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("idle")) {
                idle = bundle.getLong("idle", 0);
            }
        }

        allProductsLayout = findViewById(R.id.ll_produto_todos);
        selectedProductsLayout = findViewById(R.id.ll_produto_selecao);
        priceTableLayout = findViewById(R.id.ll_tab_preco);
        fileLayout = findViewById(R.id.ll_arquivo);

        allProductsRadio = (RadioButton) findViewById(R.id.rb_envio_produtos_todos);
        selectedProductsRadio = (RadioButton) findViewById(R.id.rb_envio_produtos_selecao);
        tablePriceRadio = (RadioButton) findViewById(R.id.rb_envio_tab_preco);
        fileRadio = (RadioButton) findViewById(R.id.rb_envio_arquivo);

        allProductsText = (TextView) findViewById(R.id.txt_produtos_todos);
        selectedProductsText = (TextView) findViewById(R.id.txt_produtos_selecao);
        tablePriceText = (TextView) findViewById(R.id.txt_tab_preco);
        fileText = (TextView) findViewById(R.id.txt_arquivo);

        // Listeners are attached right after the radios are found, so any later setChecked call,
        // including those made by bindOptions, drives showSection.
        allProductsRadio.setOnCheckedChangeListener(checkedChangeListener);
        selectedProductsRadio.setOnCheckedChangeListener(checkedChangeListener);
        tablePriceRadio.setOnCheckedChangeListener(checkedChangeListener);
        fileRadio.setOnCheckedChangeListener(checkedChangeListener);

        selectProductButton = findViewById(R.id.btn_produto_selecionar);
        selectTableButton = findViewById(R.id.btn_tab_selecionar);
        selectFileButton = findViewById(R.id.btn_arquivo_selecionar);

        selectProductButton.setOnClickListener(productSelectListener);
        selectTableButton.setOnClickListener(tableSelectListener);
        selectFileButton.setOnClickListener(fileSelectListener);

        // # section all products options
        allProductsWithPriceCheck = (CheckBox) findViewById(R.id.chk_produto_todo_com_preco);
        allProductsWithImagesCheck = (CheckBox) findViewById(R.id.chk_produto_todo_com_imagens);
        allProductsWithStockCheck = (CheckBox) findViewById(R.id.chk_produto_todo_com_estoque);
        allProductsShowStockCheck = (CheckBox) findViewById(R.id.chk_produto_todo_exibir_estoque);
        allProductsCodeRadio = (RadioButton) findViewById(R.id.rb_produto_todo_codigo);
        allProductsDescRadio = (RadioButton) findViewById(R.id.rb_produto_todo_desc);

        // # section selected products options
        selectedProductsWithPriceCheck = (CheckBox) findViewById(R.id.chk_produto_com_preco);
        selectedProductsWithImagesCheck = (CheckBox) findViewById(R.id.chk_produto_com_imagens);
        selectedProductsWithStockCheck = (CheckBox) findViewById(R.id.chk_produto_com_estoque);
        selectedProductsShowStockCheck = (CheckBox) findViewById(R.id.chk_produto_exibir_estoque);
        selectedProductsCodeRadio = (RadioButton) findViewById(R.id.rb_produto_codigo);
        selectedProductsDescRadio = (RadioButton) findViewById(R.id.rb_produto_desc);

        // section table
        tableWithPriceCheck = (CheckBox) findViewById(R.id.chk_tab_com_preco);
        tableWithImagesCheck = (CheckBox) findViewById(R.id.chk_tab_com_imagens);
        tableWithStockCheck = (CheckBox) findViewById(R.id.chk_tab_com_estoque);
        tableShowStockCheck = (CheckBox) findViewById(R.id.chk_tab_exibir_estoque);
        tableCodeRadio = (RadioButton) findViewById(R.id.rb_tab_codigo);
        tableDescRadio = (RadioButton) findViewById(R.id.rb_tab_desc);

        // Started last, on a background thread, after every view field has been assigned, so the
        // runnable receives an activity with all its widgets bound.
        new Thread(new LoadOptionsRunnable(this)).start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_lista_envio_opcoes, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        // Save action: works out the mode from the radios, copies that mode's widgets into
        // sendOptions, validates, then persists and closes.
        if (id == R.id.action_lista_envio_salvar_opcoes) {
            final DatabaseHelper db = DatabaseHelper.getInstance(getApplicationContext());
            // With no radio checked there is no mode, so a message is shown and the screen stays
            // open.
            if (!allProductsRadio.isChecked() && !selectedProductsRadio.isChecked() && !tablePriceRadio.isChecked() && !fileRadio.isChecked()) {
                AppUtils.showMessage(this, VMApp.getResString(R.string.nehuma_opcao_definida));
            } else {
                // The radios are tested in this fixed order, and "A" is the fallback because the
                // check above guarantees at least one radio is set.
                if (allProductsRadio.isChecked()) {
                    sendOptions.sendType = "PT";
                } else if (selectedProductsRadio.isChecked()) {
                    sendOptions.sendType = "PS";
                } else if (tablePriceRadio.isChecked()) {
                    sendOptions.sendType = "T";
                } else {
                    sendOptions.sendType = "A";
                }

                switch (sendOptions.sendType) {
                    case "PT": {
                        sendOptions.withPrice = allProductsWithPriceCheck.isChecked() ? "S" : "N";
                        sendOptions.withImages = allProductsWithImagesCheck.isChecked() ? "S" : "N";
                        sendOptions.withStock = allProductsWithStockCheck.isChecked() ? "S" : "N";
                        sendOptions.showStock = allProductsShowStockCheck.isChecked() ? "S" : "N";
                        sendOptions.sortOrder = allProductsCodeRadio.isChecked() ? "C" : "D";
                        break;
                    }
                    case "T": {
                        // A price-table list cannot be saved until a table is picked; returning
                        // true consumes the menu event and keeps the screen open.
                        if (sendOptions.priceTable == null) {
                            AppUtils.showMessage(this, VMApp.getResString(R.string.nehuma_tabela_de_precos_definida));
                            return true;
                        }

                        sendOptions.withPrice = tableWithPriceCheck.isChecked() ? "S" : "N";
                        sendOptions.withImages = tableWithImagesCheck.isChecked() ? "S" : "N";
                        sendOptions.withStock = tableWithStockCheck.isChecked() ? "S" : "N";
                        sendOptions.showStock = tableShowStockCheck.isChecked() ? "S" : "N";
                        sendOptions.sortOrder = tableCodeRadio.isChecked() ? "C" : "D";
                        break;
                    }
                    case "PS": {
                        sendOptions.withPrice = selectedProductsWithPriceCheck.isChecked() ? "S" : "N";
                        sendOptions.withImages = selectedProductsWithImagesCheck.isChecked() ? "S" : "N";
                        sendOptions.withStock = selectedProductsWithStockCheck.isChecked() ? "S" : "N";
                        sendOptions.showStock = selectedProductsShowStockCheck.isChecked() ? "S" : "N";
                        sendOptions.sortOrder = selectedProductsCodeRadio.isChecked() ? "C" : "D";
                        break;
                    }
                    case "A": {
                        // File mode copies no flags; it only requires a stored attachment path
                        // that still points to an existing file.
                        if (TextUtils.isEmpty(sendOptions.attachmentPath)) {
                            AppUtils.showMessage(this, VMApp.getResString(R.string.nehum_arquivo_selecionado_para_envio));
                            return true;
                        }
                        File f = new File(sendOptions.attachmentPath);
                        if (!f.exists()) {
                            AppUtils.showMessage(this, VMApp.getResString(R.string.o_arquivo_selecionado_nao_existe));
                            return true;
                        }
                        break;
                    }
                }

                // The list itself is saved before its item rows are written.
                db.saveListaEnvio(sendOptions);

                if (sendOptions.items.size() > 0) {
                    for (Totals t : sendOptions.items) {
                        // An item whose total is 0 has no row yet; items with a non-zero total are
                        // skipped by this check.
                        if (t.total == 0) {
                            final SQLiteDatabase sqldb = db.getWritableDatabase();
                            final ContentValues values = new ContentValues();

                            // The Totals fields are reused as column values: count is written to
                            // idle, sum to idmaterial and maximum to idtabprecoitem.
                            values.put("idle", t.count);
                            values.put("idmaterial", t.sum);
                            values.put("idtabprecoitem", t.maximum);

                            if (t.total == 0) {
                                // A new id is taken from the table's sequence, stored back into
                                // total so the item counts as persisted, and used as idleitem for
                                // the inserted row.
                                t.total = db.nextSequence("listas_envio_itens", true);
                                values.put("idleitem", t.total);
                                sqldb.insert("listas_envio_itens", null, values);
                            } else {
                                sqldb.update("listas_envio_itens", values, "idleitem=?", new String[]{String.valueOf(t.total)});
                            }
                        }
                    }
                }

                // The activity closes only after a save that passed validation.
                finish();
            }
        } else {
            // Other menu items are left to default handling.
            return false;
        }

        return true;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == 199) {
            // The picker is reopened only when the first requested permission was granted; an
            // empty result, as when the request is interrupted, counts as a denial and shows the
            // message.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openFilePicker();
            } else {
                AppUtils.showMessage(this, VMApp.getResString(R.string.o_app_nao_tem_permissao_para_acessar_o_armazenamento_do_aparelho_favor_conceda_essas_permissoes_para_continuar));
            }
        }
    }

}
