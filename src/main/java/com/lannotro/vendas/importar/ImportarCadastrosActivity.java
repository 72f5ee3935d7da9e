/*
 * Imports catalog records from spreadsheets and product photos from device storage. A picked
 * spreadsheet is copied into the shared directory and checked for a ZIP signature. It is then
 * either read directly or handed to LeituraArquivoTask. readSpreadsheet loads it into a
 * PlanilhaLeitor, detectSpreadsheetType maps the header row to a type code 0 to 5, and
 * confirmImport wraps that type's rows in a JSON document that ImportacaoTask consumes.
 * ImageImportTask groups image URIs by the code at the start of each file name and saves each
 * image as a product attachment with a full-size JPEG and a thumbnail. Both pickers need storage
 * read permission and are called again from onRequestPermissionsResult once it is granted.
 */
package com.lannotro.vendas.importar;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ShareCompat;

import app.common.CommonUtils;
import app.sales.db.AppConfig;
import app.sales.db.Attachment;
import app.sales.db.Customer;
import app.sales.db.DatabaseHelper;
import app.sales.db.PriceTable;
import app.sales.db.Product;
import app.sales.db.Profile;
import app.catalog.importer.ArquivoImportacaoListener;
import app.catalog.importer.ConfirmarImportacaoListener;
import app.catalog.importer.ImportacaoTask;
import app.catalog.importer.ItemOrdenador;
import app.catalog.importer.LeituraArquivoTask;
import app.catalog.importer.PlanilhaLeitor;
import app.dialogs.ConfirmCheckDialog;
import app.dialogs.Refreshable;
import app.listener.BooleanCallback;
import app.util.AppUtils;
import app.util.AppUtils2;
import app.util.FileConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ImportarCadastrosActivity extends AppCompatActivity {
    /**
     * Both widgets are found in onCreate and passed to ImportacaoTask, so they must exist before
     * confirmImport runs.
     */
    public ProgressBar progressBar;
    public TextView messageLabel;
    /**
     * Replaced on every readSpreadsheet call and read later by the confirm dialog, so the dialog
     * always works on the most recently loaded workbook.
     */
    public PlanilhaLeitor xlsReader;
    /**
     * Shared by both pickers and by the permission requests that guard them.
     */
    public String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * The type code comes from detectSpreadsheetType, and getImportTypeLabel turns it into the
     * dialog title and message. Nothing is imported until the user taps yes.
     */
    public void confirmImport(final int type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(this.getImportTypeLabel(type).toUpperCase());

        builder.setMessage(String.format(VMApp.resString(R.string.confirma_a_importacao_da_planilha_s), this.getImportTypeLabel(type)))
                .setCancelable(false)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        // If no workbook has been loaded, tapping yes does nothing.
                        if(xlsReader == null) return;

                        try {
                            JSONObject root = new JSONObject();
                            JSONObject catalog = new JSONObject();

                            // Each type code adds exactly one key under "CatalogoQuard". For
                            // example, type 2 produces {"CatalogoQuard":{"cond_pagtos":[...]}}. A
                            // code outside 0 to 5 leaves root as an empty object.
                            if(0 == type) {
                                catalog.put("empresas", xlsReader.clientes());
                                root.put("CatalogoQuard", catalog);
                            }

                            if(1 == type) {
                                catalog.put("produtos", xlsReader.materiais());
                                root.put("CatalogoQuard", catalog);
                            }

                            if(2 == type) {
                                catalog.put("cond_pagtos", xlsReader.condicoesPagamento());
                                root.put("CatalogoQuard", catalog);
                            }

                            if(3 == type) {
                                catalog.put("formas_cobrancas", xlsReader.cobrancas());
                                root.put("CatalogoQuard", catalog);
                            }

                            if(5 == type) {
                                catalog.put("tabprecos", xlsReader.tabelasPreco());
                                root.put("CatalogoQuard", catalog);
                            }

                            if(4 == type) {
                                catalog.put("marcas", xlsReader.marcas());
                                root.put("CatalogoQuard", catalog);
                            }

                            // The JSON is written to a fresh temp file in the shared directory,
                            // and that file is handed to ImportacaoTask instead of the JSON object
                            // itself.
                            final File jsonFile = File.createTempFile(FileConstants.TMP,"",  AppUtils.getSharedDir());

                            // toString(1) indents nested values by one space per level.
                            writeJsonFile(root.toString(1), jsonFile);

                            Customer configs = AppUtils.getConfig(ImportarCadastrosActivity.this);
                            DatabaseHelper db = DatabaseHelper.getInstance(ImportarCadastrosActivity.this);

                            // Price tables are loaded for the configured customer id and passed
                            // along with the config, so the task has them when it starts.
                            List<PriceTable> priceTables = db.getTabPrecos(configs.customerId, false);

                            // Runs the import asynchronously. The progress bar and message label
                            // given here are the ones it reports to.
                            new ImportacaoTask(ImportarCadastrosActivity.this, ImportarCadastrosActivity.this, jsonFile, progressBar, messageLabel, configs, priceTables).execute();
                        }
                        catch(Exception ex) {
                            // Any failure while building the JSON, writing the file or loading the
                            // config ends up here, and no task is started.
                            AppUtils.showMessage(ImportarCadastrosActivity.this, VMApp.resString(R.string.nao_foi_posivel_fazer_a_leitura));
                            ex.printStackTrace();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null).show();
    }


    /**
     * Returns a type code from the header row: 4 for brands, 0 for customers, 1 for products, 2
     * for payment conditions, 3 for billing methods, 5 for price tables, or -1 if nothing matches.
     * The checks run in that order and the first match wins. All comparisons lowercase both sides,
     * so case does not matter.
     */
    public int detectSpreadsheetType(String[] headers) {
        // Brands are tested first, so a first header containing "(3MC)" returns 4 even if later
        // tests would also match.
        boolean isMarcas = headers[0].toLowerCase().equals("Cód. marca".toLowerCase()) ||
                headers[0].toLowerCase().contains("(3MC)".toLowerCase());

        if(isMarcas)
            return 4;

        boolean isClientes = headers[0].toLowerCase().equals("CÓDIGO (OBRIGATÓRIO)".toLowerCase()) ||
                headers[0].toLowerCase().equals("Cód. cliente".toLowerCase()) ||
                headers[0].toLowerCase().contains("(v2)".toLowerCase()) ||
                headers[0].toLowerCase().contains("(3CL)".toLowerCase());

        if(isClientes)
            return 0;

        // From here on headers[2] is read, so the array needs at least three entries whenever the
        // brand and customer tests fail.
        boolean isProdutos = headers[2].toLowerCase().equals("Ref. Do fornecedor".toLowerCase()) ||
                headers[0].toLowerCase().equals("Cód. produto".toLowerCase()) ||
                headers[0].toLowerCase().contains("(3PR)".toLowerCase());

        if(isProdutos)
            return 1;

        boolean isCondicoes = headers[0].toLowerCase().equals("Cód. condição".toLowerCase()) ||
                headers[2].toLowerCase().equals("Dias".toLowerCase()) ||
                headers[0].toLowerCase().contains("(3CP)".toLowerCase());

        if(isCondicoes)
            return 2;

        // the prefix check on the third header always runs, even when the first header matches
        boolean isFormasCobranca = headers[0].toLowerCase().equals("Cód. cobrança".toLowerCase()) |
                headers[2].toLowerCase().startsWith("ATIVO".toLowerCase()) ||
                headers[0].toLowerCase().contains("(3FC)".toLowerCase());

        if(isFormasCobranca)
            return 3;

        // Price tables are the last type tested, so a sheet whose third header is "Preço unit" is
        // only treated as a price table if none of the earlier tests matched.
        boolean isTabPreco = headers[2].toLowerCase().equals("Preço unit".toLowerCase()) ||
                headers[0].toLowerCase().equals("Código prod. tab.".toLowerCase()) ||
                headers[0].toLowerCase().contains("(3TP)".toLowerCase());

        if(isTabPreco)
            return 5;

        // The caller shows an alert and cancels when it gets -1.
        return -1;
    }

    /**
     * Copies the content behind a content: or file: URI into the shared directory and returns the
     * copy. It returns null for a null URI, for any other scheme, or if copying throws.
     */
    public File copyUriToFile(Uri uri) {
        File file = null;

        if (uri == null)
            return null;

        final String scheme = uri.getScheme();

        try {
            // The two scheme branches do the same thing: open the stream through the content
            // resolver and write it to a file with the same name.
            if ("content".equals(scheme)) {
                InputStream is = getContentResolver().openInputStream(uri);
                // Only the last segment of the URI path is kept as the name. For example, a path
                // ending in /Clientes.xls gives a copy named Clientes.xls in the shared directory.
                File df = new File(uri.getPath());
                file = new File(AppUtils.getSharedDir(), df.getName());
                // Any earlier copy with the same name is deleted first. If the delete fails, the
                // code only logs and then writes over the file anyway.
                if (file.exists() && !file.delete()) {
                    Log.v("", "");
                }
                AppUtils.writeStreamToFile(is, file);
            }
            else if ("file".equals(scheme))
            {
                InputStream is = getContentResolver().openInputStream(uri);
                File df = new File(uri.getPath());
                file = new File(AppUtils.getSharedDir(), df.getName());
                if (file.exists() && !file.delete()) {
                    Log.v("", "");
                }
                AppUtils.writeStreamToFile(is, file);
            }
        } catch (Exception ex) {
            // The message is read but not used, and the caller only sees null.
            String m = ex.getMessage();
            return null;
        }

        return file;
    }

    /**
     * Uses the same 0 to 5 codes as detectSpreadsheetType. Any other value gives an empty label.
     */
    public String getImportTypeLabel(int type) {
        switch (type) {
            case 0:
                return VMApp.resString(R.string.clientes);
            case 1:
                return VMApp.resString(R.string.produtos);
            case 2:
                return VMApp.resString(R.string.condicoes_de_pagamento);
            case 3:
                return VMApp.resString(R.string.formas_de_cobranca);
            case 4:
                return VMApp.resString(R.string.marcas);
            case 5:
                return VMApp.resString(R.string.tabela_de_precos);
            default:
                return "";
        }
    }

    /**
     * If permission is missing, a rationale is shown, and its callback requests permission with
     * code 199. The second check then returns, so the picker only opens from a later call, which
     * onRequestPermissionsResult makes once permission is granted.
     */
    public final void pickSpreadsheet() {
        if (!CommonUtils.hasPermissions(this, storagePermissions)) {
            AppUtils2.requestPermissionsWithRationale(this, storagePermissions, new Refreshable() {
                @Override
                public void refresh() {
                    ActivityCompat.requestPermissions((Activity) ImportarCadastrosActivity.this, storagePermissions, 199);
                }
            });
        }

        // Checked again because the request above is asynchronous and does not grant anything
        // before this line runs.
        if (!CommonUtils.hasPermissions(this, storagePermissions)) {
            return;
        }

        // EXTRA_LOCAL_ONLY limits the picker to files already on the device. The result comes back
        // to onActivityResult with request code 99.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        intent.setType("application/*");
        startActivityForResult(intent, 99);
    }

    public void clickImportarImagens(View sender) {
        pickImages();
    }

    public void clickImportarXls(View sender) {
        pickSpreadsheet();
    }

    /**
     * Copies the six bundled template spreadsheets from assets into the shared directory and opens
     * a share chooser with them attached as streams.
     */
    public void clickLink(View sender) {
        final String[] models = {"Clientes.xls", "Produtos.xls", "Tabela de Precos.xls", "FormasCobranca.xls", "Condicoes de pagamento.xls", "Marcas.xls"};
        List<File> files = new ArrayList<>();

        for (String name : models) {
            try {
                // Template names must match the files under planilhas_modelos in the app assets
                // exactly.
                InputStream inputStream = VMApp.instance.getApplicationContext().getAssets().open("planilhas_modelos/" + name);
                File file = new File(AppUtils.getSharedDir(), name);
                AppUtils.writeStreamToFile(inputStream, file);
                files.add(file);
            } catch (Exception ex) {
                ex.printStackTrace();
                // The first copy that fails stops the loop. Templates copied before it are still
                // attached, and the rest are left out.
                break;
            }
        }

        AppConfig configs = AppConfig.current();

        ShareCompat.IntentBuilder builder =
                ShareCompat.IntentBuilder.from(this);

        builder.setType("application/octet-stream");
        // The recipient is taken from the current AppConfig deviceId.
        builder.setEmailTo(new String[]{configs.deviceId});
        builder.setSubject(getString(R.string.planilhas_excel_modelo));

        for (File file : files) {
            builder.addStream(AppUtils.getFileUri(file));
        }

        startActivity(builder.createChooserIntent());
    }

    /**
     * Must differ from REQUEST_READ_IMPORT_SPREADSHEET so onRequestPermissionsResult can tell
     * which picker to reopen.
     */
    static final int REQUEST_READ_IMPORT_IMAGES = 200;

    /**
     * Unlike pickSpreadsheet, this requests permission directly and returns. The picker is opened
     * again from onRequestPermissionsResult.
     */
    public final void pickImages() {
        if (!CommonUtils.hasPermissions(this, storagePermissions)) {
            ActivityCompat.requestPermissions(this, storagePermissions, REQUEST_READ_IMPORT_IMAGES);
            return;
        }

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Allows selecting several images. The result comes back to onActivityResult with request
        // code 100, as ClipData when there are several.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        intent.setType("image/*");
        startActivityForResult(intent, 100);
    }

    /**
     * One picked image, split into a product code and an optional sequence number. The constructor
     * also registers the entry in the scanner's groupsByCode, so creating one has a side effect
     * even when the object is not kept.
     */
    public class ImageFileEntry {
        public Uri uri;
        public String fileName = "";
        public String code = "";
        public int sequence = 0;
        public long timestamp;

        public ImageFileEntry(ImageScanner scanner, Uri uri, String fileName, long nowTimestamp) {
            this.uri = uri;
            this.timestamp = nowTimestamp;
            this.fileName = fileName;
            // Uses the last separator in scanner.separators that occurs in the name. If a name
            // contains both, the one later in the array wins.
            String separators = "";

            for (String s : scanner.separators) {
                if (this.fileName.contains(s)) {
                    separators = s;
                }
            }

            // The chosen separator and NAME_SEPARATOR go inside a regex character class, so each
            // of their characters splits the name, and runs of them count as a single split.
            String[] res = fileName.split("[" + separators + FileConstants.NAME_SEPARATOR + "]+");

            // A name that yields fewer than two parts keeps an empty code and is not added to any
            // group, so it is never imported.
            if (res.length < 2)
                return;

            this.code = res[0];

            // The second part is parsed as the sequence only when there are at least three parts.
            // If parsing fails, the sequence stays 0.
            if (res.length > 2) {
                try {
                    this.sequence = Integer.parseInt(res[1]);
                } catch (Exception ex) {
                    // não é um número
                }
            }

            // Entries with the same code share one list. That list's order later decides which
            // image becomes the product's main image.
            if (!scanner.groupsByCode.containsKey(this.code)) {
                scanner.groupsByCode.put(this.code, new ArrayList<ImageFileEntry>());
            }

            scanner.groupsByCode.get(this.code).add(this);
        }
    }

    /**
     * Holds the separator and suffix settings plus the groups built up by ImageFileEntry
     * constructors during one import run.
     */
    public class ImageScanner {
        public String[] separators = {FileConstants.DASH, FileConstants.UNDERSCORE};
        public String[] fileSuffixes = {FileConstants.DOT_JPG, FileConstants.DOT_JPEG, FileConstants.DOT_PNG};
        /**
         * A Hashtable rejects null keys. The code key is never null because it starts as an empty
         * string or comes from split.
         */
        public Map<String, List<ImageFileEntry>> groupsByCode = new Hashtable<>();
    }

    /**
     * Resolves file names for the picked URIs, groups and sorts them by code, and saves each image
     * against the product whose reference matches the code. Progress messages go to a modal
     * dialog.
     */
    public class ImageImportTask extends AsyncTask<Void, String, Boolean> {
        public Activity activity;
        public List<Uri> uris;
        public ProgressDialog progressDialog;

        public ImageImportTask(Activity activity, List<Uri> uris) {
            this.activity = activity;
            this.uris = uris;
        }

        /**
         * Writes the attachment record before producing any image files. The record's paths then
         * decide where the resized full image and thumbnail are written.
         */
        public void saveProductImage(DatabaseHelper db, ImageFileEntry fileEntry, Product product, int index) throws IOException {
            Attachment attachment = new Attachment();
            attachment.materialId = product.id;
            attachment.imageMaterialId = fileEntry.timestamp;
            attachment.userId = product.localCode;
            attachment.fileName = fileEntry.fileName;
            // Only the entry at index 0 of its sorted group is typed "P" and set as the product's
            // image. The rest are saved as extra attachments.
            attachment.type = index == 0 ? "P" : "";

            db.saveImagem(attachment);

            if (attachment.type.equals("P")) {
                db.setProductImage(attachment);
            }

            // If the copy fails, this is null and the next line throws. doInBackground catches
            // that, and the whole run reports failure.
            File localFile = copyUriToFile(fileEntry.uri);
            // The full image is decoded within 1024 by 1024 and the thumbnail within 128 by 128,
            // and both are saved as JPEG at quality 100.
            Bitmap bitmap = CommonUtils.decodeSampledBitmap(localFile.getAbsolutePath(), 1024, 1024);
            Bitmap thumb = CommonUtils.decodeSampledBitmap(localFile.getAbsolutePath(), 128, 128);

            File largeFile = new File(attachment.path());
            File tmbFile = new File(attachment.thumbnailPath());

            CommonUtils.saveBitmapJpeg(bitmap, largeFile, 100);
            CommonUtils.saveBitmapJpeg(thumb, tmbFile, 100);
        }

        /**
         * For content URIs, asks the resolver for the DATA column and falls back to DISPLAY_NAME.
         * A null value returns null, and the caller skips that URI.
         */
        public String resolveFileName(Uri uri) {
            String scheme = uri.getScheme();

            if (scheme != null && scheme.equals("content")) {
                Cursor cursor = VMApp.instance.getApplicationContext().getContentResolver().query(uri, null, null, null, null);

                try {
                    if (cursor != null && cursor.moveToFirst()) {
                        // getColumnIndex returns -1 for a missing column, which is what triggers
                        // the DISPLAY_NAME fallback.
                        int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);

                        if (columnIndex == -1) {
                            columnIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                        }

                        String fileName = cursor.getString(columnIndex);

                        if (fileName != null) {
                            uri = Uri.parse(fileName);
                        } else {
                            return null;
                        }
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }

            // If the cursor had no rows, the original URI's path is used. In every case only the
            // text after the last '/' is returned. For example, /storage/emulated/0/DCIM/ABC_1.jpg
            // gives ABC_1.jpg.
            String path = uri.getPath();

            int cut = path.lastIndexOf('/');

            if (cut != -1) {
                path = path.substring(cut + 1);
            }

            return path;
        }

        /**
         * Returns false on any exception, including partway through saving. Images saved before
         * the failure stay saved.
         */
        @Override
        public Boolean doInBackground(Void... voids) {
            try {
                ImageScanner scanner = new ImageScanner();

                // The active profile's localId is passed as the timestamp of every entry and is
                // stored as the attachment's imageMaterialId.
                Profile profile = AppUtils.getActiveProfile();

                for (Uri uri : uris) {
                    final String fileName = this.resolveFileName(uri);

                    if (fileName == null)
                        continue;

                    // Only names ending in one of the suffixes, compared in lowercase, become
                    // entries. The constructor result is discarded because registering in the
                    // scanner is all that is needed.
                    for (String suffix : scanner.fileSuffixes) {
                        if (fileName.toLowerCase().endsWith(suffix)) {
                            new ImageFileEntry(scanner, uri, fileName, profile.localId);
                        }
                    }
                }

                // Single-entry groups need no sorting. Larger groups are ordered by ItemOrdenador,
                // and that order decides which image becomes the main one.
                for (List<ImageFileEntry> entries : scanner.groupsByCode.values()) {
                    if(entries.size() < 2)
                        continue;

                    Collections.sort(entries, new ItemOrdenador(scanner));
                }

                DatabaseHelper db = DatabaseHelper.getInstance(activity);


                // Groups are visited in Hashtable order, which is not the order the images were
                // picked.
                for (List<ImageFileEntry> entries : scanner.groupsByCode.values()) {
                    for(int i = 0; i < entries.size(); i++) {
                        ImageFileEntry fileEntry = entries.get(i);

                        publishProgress(String.format(VMApp.resString(R.string.processando_s), fileEntry.fileName));

                        // Never true for grouped entries, because only entries with a code are
                        // registered.
                        if (TextUtils.isEmpty(fileEntry.code)) {
                            continue;
                        }

                        // Images whose code matches no product reference are skipped without
                        // counting as a failure.
                        Product product = db.getProductByReference(fileEntry.code);

                        if (product == null) {
                            continue;
                        }

                        // i is the index within the sorted group, so i == 0 marks the main image.
                        saveProductImage(db, fileEntry, product, i);
                    }
                }

                return true;
            } catch (Exception ex) {
                 String message = ex.toString();
                 return false;
            }
        }

        /**
         * The dialog shown in onPreExecute is dismissed here, and the message shown depends on the
         * result.
         */
        @Override
        public void onPostExecute(Boolean value) {
            if (activity != null) {
                progressDialog.dismiss();

                if (value) {
                    AppUtils.showMessage(activity, VMApp.resString(R.string.importacao_finalizada_com_sucesso));
                } else {
                    AppUtils.showMessage(activity, VMApp.resString(R.string.nao_foi_possivel_importar_as_imagens_dos_produtos));
                }
            }
        }

        /**
         * The dialog cannot be cancelled or closed by touching outside it, so it stays up until
         * onPostExecute.
         */
        @Override
        public void onPreExecute() {
            progressDialog = ProgressDialog.show(activity, null, VMApp.resString(R.string.processando_imagens));
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }

        /**
         * Each "processing" message published in doInBackground replaces the dialog text.
         */
        @Override
        public void onProgressUpdate(String... value) {
            if (value.length > 0) {
                progressDialog.setMessage(value[0]);
            }
        }
    }

    /**
     * asZip is true when the file starts with the ZIP signature. Otherwise the file goes straight
     * to readSpreadsheet.
     */
    public void handleSelectedFile(File file, boolean asZip) {
        if(asZip) {
            // The cached name is the MD5 of the picked file plus the .xls suffix in the temp
            // directory. If that file exists, it is read directly and the background task is
            // skipped.
            File zipedFile = new File(AppUtils.getTempDir(), CommonUtils.computeMd5(file) + FileConstants.DOT_XLS);

            if(zipedFile.exists()) {
                readSpreadsheet(zipedFile);
            } else {
                // A ZIP-signed file without the .xlsx suffix is first copied to a temp name that
                // has it. The name is currentTimeMillis modulo 1000, so it is a number from 0 to
                // 999, for example 437.xlsx.
                if(!file.getName().toLowerCase().endsWith(FileConstants.DOT_XLSX)) {
                    File from = file;
                    // If the copy fails, the exception is only printed, and the task still gets
                    // the new path.
                    file = new File(AppUtils.getTempDir(), String.valueOf(System.currentTimeMillis() % 1000) + FileConstants.DOT_XLSX);
                    try {
                        AppUtils.copyFile(from, file);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }

                // Runs on the thread pool executor so it does not wait behind other AsyncTasks.
                new LeituraArquivoTask(this, this, file).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            return;
        }

        readSpreadsheet(file);
    }

    /**
     * Loading, header detection and the confirmation dialog all run on the calling thread. Any
     * exception shows the read-failure message.
     */
    public void readSpreadsheet(File file) {
        try{
            // A new reader replaces any previous one before loading, so a failed load leaves
            // xlsReader set to an empty reader, not the old one.
            xlsReader = new PlanilhaLeitor();

            xlsReader.loadWorkbook(file);

            int type = detectSpreadsheetType(xlsReader.cabecalho());

            // An unrecognised header row stops here, and no confirmation dialog is shown.
            if (type == -1) {
                AppUtils.showAlert(ImportarCadastrosActivity.this, VMApp.resString(R.string.atencao_nao_foi_possivel_identificar_o_tipo_de_conteudo_da_planilha_xls), VMApp.resString(R.string.processo_cancelado));
                return;
            }

            confirmImport(type);
        }catch(Exception ex){
            String msgError =  VMApp.resString(R.string.nao_foi_posivel_fazer_a_leitura);
            AppUtils.showMessage(this, msgError);
            ex.printStackTrace();
        }
    }

    /**
     * Despite its name, saveDir is the target file, and it is overwritten. The bytes come from
     * String.getBytes with the platform default charset, which is UTF-8 on Android.
     */
    public void writeJsonFile(String json, File saveDir) throws IOException {
        FileOutputStream fos = null;

        // A single write call is made. The channel is closed inside the try block, and the finally
        // block only logs the path.
        ByteBuffer byteBuffer = ByteBuffer.wrap(json.getBytes());
        fos = new FileOutputStream(saveDir);
        FileChannel fileChannel = fos.getChannel();

        try
        {
            fileChannel.write(byteBuffer);

            fileChannel.close();
        }
        finally {
            Log.i("Error", "Exportar para " + saveDir.getAbsolutePath());
        }
    }

    /**
     * Request code 99 carries a picked spreadsheet and 100 carries picked images. The two branches
     * do not share state.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);

        // A cancelled pick returns RESULT_CANCELED and nothing happens.
        if (requestCode == 99) {
            if (resultCode == Activity.RESULT_OK) {
                final Uri uri = result.getData();
                if (uri != null) {
                    File file = copyUriToFile(uri);

                    if (file == null)
                        return;

                    try {

                        InputStream is = new FileInputStream(file);
                        // Reads the first four bytes to sniff the format.
                        byte[] buf = new byte[4];
                        is.read(buf, 0, 4);
                        boolean asZip = false;

                        // 'P','K',3,4 is the ZIP local file header signature, which XLSX files
                        // start with. Older binary XLS files do not, so they go down the non-ZIP
                        // path.
                        if ((buf[0] == 'P') && (buf[1] == 'K') && (buf[2] == 3) && (buf[3] == 4))
                            asZip = true;

                        // Integer division rounds down. For example, 3,000,000 bytes gives 2 and
                        // skips the warning, while 3,145,728 bytes gives 3 and shows it.
                        long sizeInMbytes = (file.length() / 1024 / 1024);

                        // Large files show a warning first, and ArquivoImportacaoListener
                        // continues the import when OK is tapped. Smaller files are handled
                        // immediately.
                        if(sizeInMbytes > 2) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setTitle(VMApp.resString(R.string.tamanho_do_arquivo));
                            builder.setMessage(VMApp.resString(R.string.alguns_aparelhos_podem_nao_suporar_tamanhos_grandes_de_arquivos_para_importar_caso_isso_ocorra_desdobre_o_arquivo_em_dois_ou_mais_e_faca_a_importacao_de_cada_arquivo))
                                    .setPositiveButton(android.R.string.ok, new ArquivoImportacaoListener(this, file, asZip)).show();
                        } else {
                            handleSelectedFile(file, asZip);
                        }
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        } else if (requestCode == 100 && result != null) {
            // Only result != null guards this branch. Unlike the spreadsheet branch, the result
            // code is not checked.
            List<Uri> uris = new ArrayList<>();

            // When there is no ClipData, getData is added even if it is null, so the empty-list
            // check below only fires for ClipData with zero items.
            if (result.getClipData() == null) {
                Uri uri = result.getData();
                uris.add(uri);
            }

            if (result.getClipData() != null) {
                for (int i = 0; i < result.getClipData().getItemCount(); i++) {
                    final ClipData.Item item = result.getClipData().getItemAt(i);
                    uris.add(item.getUri());
                }
            }

            // Shows a message and stops when no URIs were collected.
            if (uris.size() == 0) {
                AppUtils.showMessage(ImportarCadastrosActivity.this, VMApp.resString(R.string.nenhum_arquivo_selecionado));
                return;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle(VMApp.resString(R.string.importacao_de_imanges));

            // The message is the plural form for the count. ConfirmarImportacaoListener receives
            // the URI list and runs when yes is tapped.
            builder.setMessage(VMApp.getQuantityString2(R.plurals.qtde_imagens, uris.size(), uris.size()))
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.yes, new ConfirmarImportacaoListener(ImportarCadastrosActivity.this, uris))
                    .setNegativeButton(android.R.string.cancel, null).show();
        }
    }

    public LinearLayout importLayout;

    /**
     * Finds the views that confirmImport later passes to ImportacaoTask. Without this, progressBar
     * and messageLabel would be null.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_importar_cadastros);

        importLayout = (LinearLayout)findViewById(R.id.llhImpDado);
        progressBar = (ProgressBar) findViewById(R.id.pbarimportarq);
        messageLabel = (TextView) findViewById(R.id.lbl_msg_imp_arq);
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_importar_cadastros, menu);
        return true;
    }

    /**
     * Only the deactivate-products action is handled. The method returns true for every item, so
     * no item is passed on to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_inativar_produtos) {
            ConfirmCheckDialog confirmDialog = new ConfirmCheckDialog(ImportarCadastrosActivity.this);

            confirmDialog.dialog.setTitle(getString(R.string.inativar_produtos));
            confirmDialog.messageView.setText(VMApp.resString(R.string.esta_opcao_inativa_todos_os_produtos_do_cadastro__permanecerao_ativos_somente_os_produtos_importados_pela_planilha));
            confirmDialog.checkBox.setText(getString(R.string.sim_entendi));
            // Submit starts disabled and requires the checkbox, so the user must tick it before
            // continuing.
            confirmDialog.setSubmitEnabled(false);
            confirmDialog.submitButton.setText(getString(R.string.continuar));
            confirmDialog.setCheckVisible(true);
            confirmDialog.setRequireCheck(true);

            // The callback ignores its value and calls setProdutosActiveByUser with false for the
            // current customer id. It then reports that the process finished.
            confirmDialog.submitCallback = new BooleanCallback() {
                @Override
                public void onResult(Boolean value) {
                    DatabaseHelper db = DatabaseHelper.getInstance(ImportarCadastrosActivity.this);
                    long customerId = Customer.getInstance().customerId;
                    db.setProdutosActiveByUser(customerId, false);
                    AppUtils.showMessage(ImportarCadastrosActivity.this, getString(R.string.processo_finalizado));
                }
            };

            confirmDialog.dialog.show();
        }

        return true;
    }

    /**
     * Matches the literal 199 used in pickSpreadsheet's permission request.
     */
    static final int REQUEST_READ_IMPORT_SPREADSHEET = 199;

    /**
     * On a grant, the same picker is called again, so its permission check passes and the chooser
     * opens. On a denial, or an empty result array, the same storage-permission message is shown.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_READ_IMPORT_SPREADSHEET: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickSpreadsheet();
                } else {
                    AppUtils.showMessage(ImportarCadastrosActivity.this, VMApp.resString(R.string.o_app_nao_tem_permissao_para_acessar_o_armazenamento_do_aparelho_favor_conceda_essas_permissoes_para_continuar));
                }

                return;
            }
            case REQUEST_READ_IMPORT_IMAGES: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickImages();
                } else {
                    AppUtils.showMessage(ImportarCadastrosActivity.this, VMApp.resString(R.string.o_app_nao_tem_permissao_para_acessar_o_armazenamento_do_aparelho_favor_conceda_essas_permissoes_para_continuar));
                }

                return;
            }
        }
    }
}
