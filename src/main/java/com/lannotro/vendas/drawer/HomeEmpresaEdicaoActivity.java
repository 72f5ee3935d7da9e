/*
 * Implements the screen that creates or edits one company record and saves it through
 * DatabaseHelper. onCreate loads the record named by the "idempresa" extra, or a new one when that
 * extra is 0 or absent, and copies it into the form and spinners. The save menu action runs
 * permission checks, required-field checks and a duplicate-code query, copies the form back into
 * empresa and saves it. The company picture takes this path: bottom sheet, then camera or gallery,
 * then a crop activity, then onActivityResult. imageUri and imageChanged carry the crop result to
 * the save step. CEP and CNPJ lookups open dialogs whose callbacks fill the address and identity
 * fields.
 */
package com.lannotro.vendas.drawer;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import app.common.CommonUtils;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;
import com.soundcloud.android.crop.Crop;
import com.soundcloud.android.crop.CropImageActivity;
import com.squareup.picasso.Picasso;

import app.sales.db.Company2;
import app.sales.db.Tag;
import app.sales.db.LabelValue;
import app.sales.db.PaymentMethod;
import app.sales.db.PaymentTerm;
import app.sales.db.PriceTable;
import app.sales.db.Profile;
import app.sales.db.Permissions;
import app.sales.db.CnpjResult;
import app.sales.db.DatabaseHelper;
import app.sales.db.AppConfig;
import app.sales.db.Customer;
import app.listener.DateSelectListener;
import app.listener.EmailFieldsListener;
import app.listener.OrderSendListener;
import app.listener.SaveCallback;
import app.sales.ui.SimNaoAdapter;
import app.sales.ui.PriceTableAdapter;
import app.sales.ui.CondPagtoAdapter;
import app.sales.ui.FormaCobrancaAdapter;
import app.sales.ui.HintListAdapter;
import app.util.BirthdayDate;
import app.util.AppUtils;
import app.util.FileConstants;
import app.util.AppUtils2;
import app.dialogs.CnpjConfirmDialog;
import app.dialogs.CepConfirmDialog;
import app.dialogs.DocTypeDialog;
import app.dialogs.ClientCardDialog;
import app.dialogs.DateDialog;
import app.dialogs.AlertBuilder;
import app.dialogs.Refreshable;
import app.core.period.AccountLoader;
import app.report.SaveEmpresaTask;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class HomeEmpresaEdicaoActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Company role flags; the save step writes each one back as "S" when checked and "N" when not.
     */
    public CheckBox checkCliente, checkFornecedor, checkTransportadora;

    public EditText editReferencia, editNome, editFantasia;
    public EditText editCnpj, editIe, editFone, editFone2, editFax;
    public EditText editEndereco, editComplemento, editBairro, editCep, editDddFone, editDddFone2, editCidade, editUf;

    public EditText editEmailComprador, editFoneComprador, editContatoComprador;
    public EditText editEmailMidia, editSiteMidia, editSkypeMidia, editFacebookMidia;
    /**
     * Strips non-digits from the CEP field and opens the lookup dialog only for exactly 8 digits.
     * For example, "12345-678" becomes "12345678" and opens the dialog, while "1234-5" becomes
     * "12345" and gets the 8-digit message.
     */
    public View.OnClickListener cepClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String cep = AppUtils.keepDigits(editCep.getText().toString());
            // An empty string fails this pattern too, so a field with no digits stops here with
            // the invalid-CEP message.
            if (cep.matches("[0-9]+") == false) {
                AppUtils.showMessage(HomeEmpresaEdicaoActivity.this, VMApp.getStringResource(R.string.cep_invalido));
                return;
            }
            if (cep.length() == 8) {
                // The dialog's callback overwrites street, district, complement, city and state
                // with the lookup result; the number and CEP fields are left as typed.
                CepConfirmDialog dialog = new CepConfirmDialog(HomeEmpresaEdicaoActivity.this, cep, new EmailFieldsListener() {
                    @Override
                    public void onFieldsChanged(String endereco, String bairro, String complemento, String cidade, String uf) {
                        editEndereco.setText(endereco);
                        editBairro.setText(bairro);
                        editComplemento.setText(complemento);
                        editCidade.setText(cidade);
                        editUf.setText(uf);
                    }
                });
                dialog.builder.setTitle(getString(R.string.title_activity_confirma_cep_dialog));
                dialog.builder.show();
            } else if (cep.length() == 0) {
                AppUtils.showMessage(HomeEmpresaEdicaoActivity.this, getString(R.string.cep_invalido));
            } else {
                AppUtils.showMessage(HomeEmpresaEdicaoActivity.this, getString(R.string.cep_invalido_o_cep_deve_possuir_8_numerais));
            }
        }
    };
    public EditText editObs, editObsFinanceira;
    public EditText editNumero;
    public EditText editIdEmpresa;
    public EditText editLimiteCredito;
    /**
     * Shows the company picture; it is reset to the empty avatar on removal and replaced by the
     * cropped image after a successful crop.
     */
    public ImageView imageEmpresa = null;

    public Spinner spinnerAtivo, spinnerTipoDocto, spinnerTabPreco, spinnerFormaCob, spinnerCondPagto;

    public ImageButton cepButton, buscarCnpjButton;

    /**
     * The record being edited; onCreate always assigns it, and the save action copies every form
     * field into it before db.save.
     */
    public Company2 empresa;
    public Button dtAnivButton;
    /**
     * Target of the crop output; startCrop points it at the cache file "cropped" and the crop
     * result overwrites it. Removing the image sets it to null so save skips the image task.
     */
    public Uri imageUri;
    /**
     * Absolute path of the temp file the camera writes to; onActivityResult reads it back for
     * request 1655.
     */
    public String currentPhotoPath;
    /**
     * Set once a crop finishes. Together with a non-null imageUri, it decides
     * whether save stores the image.
     */
    public Boolean imageChanged = false;
    /**
     * The sheet currently on screen; onClick dismisses it, so it must be set before any sheet
     * button can fire.
     */
    public BottomSheetDialogFragment bottomSheet;
    /**
     * Starts false so the spinner's first selection callback is swallowed; see the listener set in
     * onCreate.
     */
    public boolean tipoSpinnerReady;

    /**
     * Sends source to CropImageActivity with its output going to the cache file "cropped", so each
     * crop overwrites the last one. It first reads only the image bounds (inJustDecodeBounds
     * decodes no pixels) and passes width and height as max_x/max_y. If opening or decoding
     * throws, it falls back to a 1:1 aspect crop with no size limit. The result arrives in
     * onActivityResult under Crop.REQUEST_CROP.
     */
    public final void startCrop(Uri source) {
        Context context = this;
        // Set before the try so both the normal and the fallback intent use the same output Uri.
        imageUri = Uri.fromFile(new File(context.getCacheDir(), "cropped"));
        try {
            InputStream writer = getContentResolver().openInputStream(source);

            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(writer, null, o);

            // limit the crop to the size of the source image
            Intent intent = new Intent();
            intent.setData(source);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            intent.putExtra("max_x", o.outWidth);
            intent.putExtra("max_y", o.outHeight);
            intent.setClass(context, CropImageActivity.class);
            startActivityForResult(intent, Crop.REQUEST_CROP);
            if (writer != null) {
                writer.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Intent intent = new Intent();
            intent.setData(source);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            intent.putExtra("aspect_x", 1);
            intent.putExtra("aspect_y", 1);
            intent.setClass(context, CropImageActivity.class);
            startActivityForResult(intent, Crop.REQUEST_CROP);
        }
    }

    /**
     * Opens a day-and-month picker seeded from the BirthdayDate kept in the button's tag. Free
     * licenses get the upgrade alert instead.
     */
    public View.OnClickListener aniversarioClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (AppConfig.isFreeLicense()) {
                new AlertBuilder(HomeEmpresaEdicaoActivity.this).dialog.show();
                return;
            }

            DateDialog dialog = new DateDialog(HomeEmpresaEdicaoActivity.this, ((BirthdayDate) view.getTag()));
            dialog.messageView.setText(VMApp.getStringResource(R.string.selecione_o_aniversario));
            dialog.confirmCheck.setVisibility(View.GONE);
            dialog.onDateSelected = new DateSelectListener() {
                @Override
                public void onDatePicked(int year, int monthOfYear, int dayOfMonth) {
                    // A fresh BirthdayDate gets only day and month, so its year keeps that class's
                    // initial value. The save step later formats that year into the stored date.
                    BirthdayDate date = new BirthdayDate();
                    date.day = dayOfMonth;
                    date.month = monthOfYear;
                    // The tag, not the button text, is what save reads, so the new date must be
                    // stored here.
                    view.setTag(date);
                    ((Button) view).setText(date.toDisplayString());
                }
            };
            dialog.dialog.show();
        }
    };

    /**
     * Bottom sheet with gallery, camera and remove buttons. All three forward to clickListener,
     * which must be set before the sheet's view is created.
     */
    public static class ImagePickerSheet extends BottomSheetDialogFragment {
        public View.OnClickListener clickListener;


        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            getArguments().getString("string");
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View layout = inflater.inflate(R.layout.activity_empresa_edicao_sheet, container, false);
            int[] ids = new int[]{R.id.btn_galeria_empresa_edicao, R.id.btn_camera_empresa_edicao, R.id.btn_remover_imagem_empresa_edicao};
            for (int id : ids) {
                layout.findViewById(id).setOnClickListener(clickListener);
            }
            return layout;
        }

    }

    /**
     * Builds a new picker sheet each time the picture is tapped. It routes the sheet's buttons to
     * this activity's onClick and keeps the sheet in bottomSheet so onClick can dismiss it.
     */
    public View.OnClickListener imageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            HomeEmpresaEdicaoActivity activity = HomeEmpresaEdicaoActivity.this;

            ImagePickerSheet sheet = new ImagePickerSheet();
            Bundle bundle = new Bundle();
            bundle.putString("string", "");
            sheet.setArguments(bundle);
            sheet.clickListener = activity;
            activity.bottomSheet = sheet;
            activity.bottomSheet.show(activity.getSupportFragmentManager(), activity.bottomSheet.getTag());
        }
    };

    /**
     * Handles the three sheet buttons after closing the sheet. Remove resets the picture, clears
     * imageUri, and deletes both stored image files for the company.
     */
    @Override
    public void onClick(View v) {
        bottomSheet.dismiss();
        int id = v.getId();
        if (id == R.id.btn_camera_empresa_edicao) {
            takePhoto();

        } else if (id == R.id.btn_galeria_empresa_edicao) {
            pickFromGallery();

        } else if (id == R.id.btn_remover_imagem_empresa_edicao) {
            imageEmpresa.setImageResource(R.drawable.img_cliente_info_avatar_vazio);
            imageEmpresa.setScaleType(ImageView.ScaleType.CENTER);
            imageUri = null;
            if (empresa != null) {
                File file = empresa.cacheFile();
                // Invalidating Picasso's cache before deleting keeps a cached bitmap of the
                // removed file from being shown elsewhere.
                Picasso.get().invalidate(file);
                file.delete();

                File mediaFile = empresa.mediaFile();
                Picasso.get().invalidate(mediaFile);
                mediaFile.delete();
            }
        }
    }


    /**
     * Both permissions are requested together. Gallery checks only the first entry, while the
     * camera checks both. onRequestPermissionsResult looks only at the first grant result.
     */
    public String[] storagePermissions = { //
            "android.permission.READ_EXTERNAL_STORAGE", //
            "android.permission.CAMERA",};

    /**
     * Without read access it shows a rationale first, and its refresh callback requests the
     * permissions under code 200. That result re-enters this method through
     * onRequestPermissionsResult.
     */
    public final void pickFromGallery() {
        if (CommonUtils.hasPermissions(this, storagePermissions[0]) == false) {
            final Activity activity = this;
            AppUtils2.requestPermissionsWithRationale(this, storagePermissions, new Refreshable() {
                @Override
                public void refresh() {
                    ActivityCompat.requestPermissions(activity, storagePermissions, 200);
                }
            });
            return;
        }
        // Starts the gallery picker; the chosen image returns under Crop.REQUEST_PICK.
        Crop.pickImage(this);
    }

    /**
     * Requests permissions under code 199 when either one is missing. It silently returns when no
     * camera app can handle the intent.
     */
    public final void takePhoto() {
        if (CommonUtils.hasPermissions(this, storagePermissions) == false) {
            ActivityCompat.requestPermissions(this, storagePermissions, 199);
            return;
        }

        Intent photoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (photoIntent.resolveActivity(getPackageManager()) == null)
            return;

        try {
            File dir = AppUtils.getSharedDir();
            // The temp file lives in the shared dir, and its path is kept so the result handler
            // can crop it. The local Uri below is only handed to the camera app; the imageUri
            // field is set later by startCrop.
            File image = File.createTempFile(FileConstants.TMP, FileConstants.DOT_JPG, dir);

            currentPhotoPath = image.getAbsolutePath();
            Uri imageUri = AppUtils.getFileUri(image);
            photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(photoIntent, 1655);
        } catch (IOException ignored) {
        }
    }

    /**
     * Returns RESULT_OK with an empty extras bundle to the caller, then closes the screen.
     */
    public void finishWithResult() {
        Bundle conData = new Bundle();
        Intent intent = new Intent();
        intent.putExtras(conData);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera result under code 1655: crops the file captured at currentPhotoPath. If that
        // field is null, new File throws, the exception is caught here, and the read error is
        // shown.
        if (requestCode == 1655 && resultCode == RESULT_OK) {
            try {
                startCrop(Uri.fromFile(new File(currentPhotoPath)));
            } catch (Exception e) {
                AppUtils.showMessage(this, VMApp.getStringResource(R.string.nao_foi_possivel_ler_o_arquivo_capturado));
                return;
            }

        }
        // The gallery pick started by pickFromGallery. The chosen image comes back as the
        // data Uri and is sent to the crop.
        if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK && data != null) {
            startCrop(data.getData());

        } else if (requestCode == Crop.REQUEST_CROP) {

            // A successful crop marks the image as changed and shows it. Save only runs the image
            // task when both imageChanged and imageUri are set. A cancelled crop touches neither
            // field in this branch.
            if (resultCode == RESULT_OK) {
                imageChanged = true;
                imageUri = data.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                imageEmpresa.setImageURI(imageUri);
                imageEmpresa.setScaleType(ImageView.ScaleType.CENTER_CROP);

            } else if (resultCode == Crop.RESULT_ERROR) {
                // The crop library puts the failure in the "error" extra; its message is shown as
                // a short toast.
                Throwable error = (Throwable) data.getSerializableExtra("error");
                Toast.makeText(this, error.getMessage(), Toast.LENGTH_SHORT).show();

            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_edicao_empresas_activity);

        // 0 means a new company: either there are no extras or no "idempresa" key.
        long idempresa = 0;
        Bundle conData = getIntent().getExtras();
        if (conData != null && conData.containsKey("idempresa")) {
            idempresa = conData.getLong("idempresa", 0);
        }

        imageEmpresa = (ImageView) findViewById(R.id.img_empresa_edicao_imagem);

        editReferencia = (EditText) findViewById(R.id.txt_referencia_empresa);
        editNome = (EditText) findViewById(R.id.txt_nome_emp2);
        checkCliente = (CheckBox) findViewById(R.id.chk_tipo_cli);
        checkFornecedor = (CheckBox) findViewById(R.id.chk_tipo_forn);
        checkTransportadora = (CheckBox) findViewById(R.id.chk_tipo_transp);
        editIdEmpresa = (EditText) findViewById(R.id.txt_idempresa);
        editFantasia = (EditText) findViewById(R.id.txt_fantasia2);
        editCnpj = (EditText) findViewById(R.id.txt_cnpj);
        editIe = (EditText) findViewById(R.id.txt_ie2);
        editDddFone = (EditText) findViewById(R.id.txt_edicao_ddd_fone);
        editFone = (EditText) findViewById(R.id.txt_edicao_fone);
        editDddFone2 = (EditText) findViewById(R.id.txt_edicao_ddd_fone2);
        editFone2 = (EditText) findViewById(R.id.txt_edicao_fone2);
        editFax = (EditText) findViewById(R.id.txt_fax2);
        editCep = (EditText) findViewById(R.id.txt_cep2);
        editEndereco = (EditText) findViewById(R.id.txt_endereco2);
        editNumero = (EditText) findViewById(R.id.txt_nro_endereco);
        editBairro = (EditText) findViewById(R.id.txt_bairro2);
        editComplemento = (EditText) findViewById(R.id.txt_complemento2);
        editCidade = (EditText) findViewById(R.id.txt_ds_cidade2);
        editUf = (EditText) findViewById(R.id.txt_iduf2);

        editEmailComprador = (EditText) findViewById(R.id.txt_email_comprador2);
        editFoneComprador = (EditText) findViewById(R.id.txt_fone_comprador2);
        editContatoComprador = (EditText) findViewById(R.id.txt_contato_comprador2);

        editEmailMidia = (EditText) findViewById(R.id.txt_edicao_midia_email);
        editSiteMidia = (EditText) findViewById(R.id.txt_edicao_midia_site);
        editSkypeMidia = (EditText) findViewById(R.id.txt_edicao_midia_skype);
        editFacebookMidia = (EditText) findViewById(R.id.txt_edicao_midia_facebook);

        dtAnivButton = (Button) findViewById(R.id.btnDtAniv);
        editObs = (EditText) findViewById(R.id.txt_obs);
        editLimiteCredito = (EditText) findViewById(R.id.txt_limite_cred);
        editObsFinanceira = (EditText) findViewById(R.id.txt_obs_finan);
        spinnerAtivo = (Spinner) findViewById(R.id.cmbAtivo);
        cepButton = (ImageButton) findViewById(R.id.btnCep);
        buscarCnpjButton = (ImageButton) findViewById(R.id.btn_buscar_cnpj);
        spinnerTipoDocto = (Spinner) findViewById(R.id.cmbTipoDoctoEmp);
        spinnerTabPreco = (Spinner) findViewById(R.id.cmbTabPreco);
        spinnerFormaCob = (Spinner) findViewById(R.id.cmbFormaCob);
        spinnerCondPagto = (Spinner) findViewById(R.id.cmbCondPagto);

        // The CEP button is hidden at start but still wired, so showing it elsewhere enables the
        // lookup.
        cepButton.setVisibility(View.GONE);
        cepButton.setOnClickListener(cepClickListener);

        // Position 0 of this yes/no adapter maps to active "S"; see the selection logic below.
        SimNaoAdapter simNaoAdapter = new SimNaoAdapter(this, 0);
        spinnerAtivo.setAdapter(simNaoAdapter);


        DatabaseHelper db = DatabaseHelper.getInstance(getApplicationContext());

        if (idempresa == 0) {
            // New record: the code is the next one suggested by the database for the active
            // profile. The credit limit shows the field's initial value, and the active spinner
            // starts at yes.
            empresa = new Company2();
            empresa.companyId = 0;
            empresa.reference = db.peekCompanyCode(AppUtils.getActiveProfile().hasAgency());
            empresa.typeEmployer = "S";
            editReferencia.setText(empresa.reference);
            editLimiteCredito.setText(String.valueOf(empresa.creditLimit));
            spinnerAtivo.setSelection(0);

        } else {
            empresa = db.getEmpresa(idempresa);
            editIdEmpresa.setText(String.valueOf(empresa.companyId));
            editReferencia.setText(empresa.reference);
            editNome.setText(empresa.name);
            // Each flag is stored as "S"/"N"; only an exact "S" checks the box.
            checkCliente.setChecked(empresa.typeEmployer.equals("S"));
            checkFornecedor.setChecked(empresa.typeSupplier.equals("S"));
            checkTransportadora.setChecked(empresa.typeCarrier.equals("S"));

            editFantasia.setText(empresa.tradeName);
            editCnpj.setText(empresa.taxId);
            editIe.setText(empresa.stateRegistration);
            editDddFone.setText(empresa.street);
            editFone.setText(empresa.phone);
            editDddFone2.setText(empresa.phoneAlt);
            editFone2.setText(empresa.phone2);
            editFax.setText(empresa.fax);
            editObs.setText(empresa.notes);

            // A non-empty financial note is highlighted so it stands out when the record is
            // opened.
            if (empresa.financialNotes.isEmpty() == false) {
                editObsFinanceira.setBackgroundColor(AppUtils.getColorCompat(R.color.hint_color));
            }

            editObsFinanceira.setText(empresa.financialNotes);
            editLimiteCredito.setText(String.valueOf(empresa.creditLimit));
            spinnerAtivo.setSelection(empresa.active.equals("S") ? 0 : 1);

            editCep.setText(empresa.zipCode);
            editEndereco.setText(empresa.address);
            editNumero.setText(empresa.addressNumber);
            editBairro.setText(empresa.district);
            editComplemento.setText(empresa.complement);
            editCidade.setText(empresa.cityName);
            editUf.setText(empresa.stateCode);

            editEmailComprador.setText(empresa.buyerEmail);
            editFoneComprador.setText(empresa.buyerPhone);
            editContatoComprador.setText(empresa.buyerName);

            editEmailMidia.setText(empresa.email);
            editSiteMidia.setText(empresa.website);
            editSkypeMidia.setText(empresa.skype);
            editFacebookMidia.setText(empresa.facebook);

            File file = Company2.cacheFile(empresa.companyId);
            // Integer division gives whole megabytes. A 4.9 MB file gives 4 and is shown; a 5.2 MB
            // file gives 5 and is skipped. A missing file has length 0 but fails exists().
            long fileSize = file.length() / (1024 * 1024);
            if (file.exists() && fileSize < 5) {
                imageEmpresa.setImageURI(Uri.fromFile(file));
                imageEmpresa.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        }

        final HintListAdapter tipoAdapter = new HintListAdapter(this);
        tipoAdapter.addAll(db.listTiposDoctos(true));
        spinnerTipoDocto.setAdapter(tipoAdapter);

        // select the saved document type by name, or the first entry
        String docTypeName = empresa.docType;
        HintListAdapter docTypeAdapter = (HintListAdapter) spinnerTipoDocto.getAdapter();
        boolean docTypeFound = false;
        for (int position = 0; position < docTypeAdapter.getCount(); position++) {
            Tag item = (Tag) docTypeAdapter.getItem(position);
            if (item != null && item.name.toLowerCase().equals(docTypeName.toLowerCase())) {
                spinnerTipoDocto.setSelection(position);
                docTypeFound = true;
                break;
            }
        }
        if (!docTypeFound) {
            spinnerTipoDocto.setSelection(0);
        }

        // Spinner fires a selection callback once after layout; the tipoSpinnerReady flag absorbs
        // that first call. Later picks of an entry with priority 2 open the document-type dialog.
        // When that dialog saves, the list is reloaded into the same adapter.
        spinnerTipoDocto.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (!tipoSpinnerReady) {
                    tipoSpinnerReady = true;
                    return;
                }
                Tag docType = (Tag) parent.getSelectedItem();
                if (docType == null) {
                    return;
                }
                if (docType.priority == 2) {
                    DocTypeDialog dialog = new DocTypeDialog(HomeEmpresaEdicaoActivity.this, new SaveCallback() {
                        @Override
                        public void onSaved() {
                            DatabaseHelper db = DatabaseHelper.getInstance(HomeEmpresaEdicaoActivity.this);
                            tipoAdapter.clear();
                            tipoAdapter.addAll(db.listTiposDoctos(true));
                        }
                    });
                    dialog.dialog.show();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        PriceTableAdapter tabPrecoAdapter = new PriceTableAdapter(this, 0);
        tabPrecoAdapter.addAll(db.getTabPrecos(AppUtils.getLoggedUserId(this), true));
        spinnerTabPreco.setAdapter(tabPrecoAdapter);

        // Selects the saved price table by id; an unknown id, or 0 for a new record, falls back to
        // the first table.
        long priceTableId = empresa.priceTableId;
        PriceTableAdapter priceTableAdapter = (PriceTableAdapter) spinnerTabPreco.getAdapter();
        boolean priceTableFound = false;
        for (int position = 0; position < priceTableAdapter.getCount(); position++) {
            PriceTable item = (PriceTable) priceTableAdapter.getItem(position);
            if (item != null && item.id == priceTableId) {
                spinnerTabPreco.setSelection(position);
                priceTableFound = true;
                break;
            }
        }
        if (!priceTableFound) {
            spinnerTabPreco.setSelection(0);
        }

        FormaCobrancaAdapter formaCobAdapter = new FormaCobrancaAdapter(this);
        // A "none" entry with id 0 is put first, so a chargeId of 0 or an id not in the list both
        // select it.
        formaCobAdapter.add(new PaymentMethod(0, VMApp.getStringResource(R.string.nenhuma), 0, "", "", "", "", "", "", "", "", "", ""));
        formaCobAdapter.addAll(db.listFormasCobranca());
        spinnerFormaCob.setAdapter(formaCobAdapter);

        long formaCobId = empresa.chargeId;
        FormaCobrancaAdapter paymentMethodAdapter = (FormaCobrancaAdapter) spinnerFormaCob.getAdapter();
        if (paymentMethodAdapter != null) {
            boolean paymentMethodFound = false;
            for (int position = 0; position < paymentMethodAdapter.getCount(); position++) {
                PaymentMethod item = (PaymentMethod) paymentMethodAdapter.getItem(position);
                if (item != null && item.id == formaCobId) {
                    spinnerFormaCob.setSelection(position);
                    paymentMethodFound = true;
                    break;
                }
            }
            if (!paymentMethodFound) {
                spinnerFormaCob.setSelection(0);
            }
        }

        CondPagtoAdapter condPagtoAdapter = new CondPagtoAdapter(this, 0);
        // Same pattern as the payment methods: a leading "none" term with id 0 catches 0 and
        // unmatched ids.
        condPagtoAdapter.add(new PaymentTerm(0, VMApp.getStringResource(R.string.nenhuma), "", 0, "", "", "", 0, 0, "", "", "", ""));
        condPagtoAdapter.addAll(db.listPedidos());
        spinnerCondPagto.setAdapter(condPagtoAdapter);

        long condPagtoId = empresa.paymentTermsId;
        CondPagtoAdapter paymentTermAdapter = (CondPagtoAdapter) spinnerCondPagto.getAdapter();
        if (paymentTermAdapter != null) {
            boolean paymentTermFound = false;
            for (int position = 0; position < paymentTermAdapter.getCount(); position++) {
                PaymentTerm item = (PaymentTerm) paymentTermAdapter.getItem(position);
                if (item != null && item.termId == condPagtoId) {
                    spinnerCondPagto.setSelection(position);
                    paymentTermFound = true;
                    break;
                }
            }
            if (!paymentTermFound) {
                spinnerCondPagto.setSelection(0);
            }
        }

        imageEmpresa.setOnClickListener(imageClickListener);

        // The CNPJ lookup button is hidden at start but keeps its listener.
        buscarCnpjButton.setVisibility(View.GONE);
        buscarCnpjButton.setOnClickListener(cnpjClickListener);
        // The stored observation is parsed into the birthday shown on the button. The parsed
        // object is kept in the tag for the picker and for save.
        BirthdayDate date = BirthdayDate.fromIsoDate(empresa.observation);
        dtAnivButton.setText(date.toDisplayString());
        dtAnivButton.setTag(date);
        dtAnivButton.setOnClickListener(aniversarioClickListener);
        editNome.requestFocus();
    }

    /**
     * Online lookup runs only when the selected document type is named exactly "CNPJ", the license
     * is not free, and the field holds 14 digits. For example, "12.345.678/0001-90" reduces to 14
     * digits and opens the dialog.
     */
    public View.OnClickListener cnpjClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Tag docType = (Tag) spinnerTipoDocto.getSelectedItem();
            if (docType == null || docType.name.equals("CNPJ") == false) {
                AppUtils.showMessage(HomeEmpresaEdicaoActivity.this, VMApp.getStringResource(R.string.consulta_online_disponivel_apenas_para_o_cnpj));
                return;
            }

            if (AppConfig.isFreeLicense()) {
                new AlertBuilder(HomeEmpresaEdicaoActivity.this).dialog.show();
                return;
            }

            String cnpj = AppUtils.keepDigits(editCnpj.getText().toString());
            if (cnpj.matches("[0-9]+") == false) {
                AppUtils.showMessage(HomeEmpresaEdicaoActivity.this, VMApp.getStringResource(R.string.cnpj_invalido));
                return;
            }

            if (cnpj.length() != 14) {
                AppUtils.showMessage(HomeEmpresaEdicaoActivity.this, VMApp.getStringResource(R.string.cnpj_invalido));
            } else {
                CnpjConfirmDialog dialog = new CnpjConfirmDialog(HomeEmpresaEdicaoActivity.this, cnpj, new OrderSendListener() {
                    @Override
                    public void onSendRequested(Company2 empresa, CnpjResult cnpjResult) {

                        // Status is compared case-insensitively, so "ERROR" also shows the message
                        // joined with the service's text. Any other status fills the form.
                        if (cnpjResult.status.toLowerCase().equals("error")) {

                            AppUtils.showMessage(HomeEmpresaEdicaoActivity.this, VMApp.getStringResource(R.string.erro_ao_consultar_o_cnpj) + FileConstants.FILE_LINE_SEPARATOR + cnpjResult.message);

                        } else {

                            editCnpj.setText(cnpjResult.cnpj);
                            editNome.setText(cnpjResult.nome);
                            editFantasia.setText(cnpjResult.fantasia);
                            editFone.setText(cnpjResult.telefone);
                            editEmailMidia.setText(cnpjResult.email);

                            editCep.setText(cnpjResult.cep);
                            editBairro.setText(cnpjResult.bairro);
                            editEndereco.setText(cnpjResult.logradouro);
                            editNumero.setText(cnpjResult.numero);
                            editComplemento.setText(cnpjResult.complemento);
                            editCidade.setText(cnpjResult.municipio);
                            editUf.setText(cnpjResult.uf);
                        }
                    }
                });
                dialog.dialog.setTitle(VMApp.getStringResource(R.string.consultar_cnpj));
                dialog.dialog.show();
                // An AlertDialog exposes its buttons only after show(). Setting these listeners
                // replaces the dialog's default button handling with the dialog's own confirm and
                // cancel handlers.
                dialog.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(dialog.confirmClickListener);
                dialog.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(dialog.cancelClickListener);
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_empresa_edicao, menu);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns RESULT_OK to the caller before the default back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            finishWithResult();
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Menu actions need a loaded record; onCreate always sets one, so this guards only a
        // failed load.
        if (empresa == null)
            return false;

        if (id == R.id.action_enviar_ficha_cadastral) {
            // Sending the registration card needs a saved record; companyId 0 means it was never
            // saved.
            if (empresa.companyId == 0) {
                Toast.makeText(HomeEmpresaEdicaoActivity.this, VMApp.getStringResource(R.string.e_necessario_salvar_os_dados_para_ser_possivel_continuar), Toast.LENGTH_LONG).show();
                return false;
            }

            ClientCardDialog dialog = new ClientCardDialog(this);
            dialog.form = empresa;
            dialog.showOptions(VMApp.getStringResource(R.string.ficha_cadastral));

        } else if (id == R.id.action_salvar_empresa) {

            // The three checks run in order, and each blocks saving with an alert. The first two
            // are permission checks. The third blocks records linked to the web.
            if (CommonUtils.isNotRecognized("PERM_CAD_CLIENTES")) {
                AppUtils.showAlert(this, //
                        getString(R.string.acesso_bloqueado_titulo), //
                        getString(R.string.acesso_bloqueado) //
                );
                return false;

            } else if (Permissions.isNotAllowed("PERM_CAD_CLIENTES")) {
                AppUtils.showAlert(this, //
                        getString(R.string.acesso_bloqueado_titulo), //
                        getString(R.string.acesso_bloqueado_site) //
                );
                return false;

            } else if (empresa.isLinkedToWeb()) {
                AppUtils.showAlert(this, //
                        getString(R.string.acesso_bloqueado_titulo), //
                        getString(R.string.acesso_bloqueado_site) //
                );
                return false;
            }

            final Profile activeProfile = AppUtils.getActiveProfile();

            String googlePlayId = editReferencia.getText().toString();
            // For profiles that are not of the active type and have no document number, the typed
            // code is replaced by a random UUID.
            if (activeProfile.isNotTipoAtivo() == true && TextUtils.isEmpty(activeProfile.documentNumber) == true) {
                googlePlayId = AppUtils.randomUuid();
            }

            empresa.reference = googlePlayId;
            empresa.name = editNome.getText().toString();

            if (empresa.reference.trim().length() == 0) {
                AppUtils.showMessage(this, VMApp.getStringResource(R.string.o_codigo_deve_ser_preenchido));
                return false;
            }

            if (empresa.name.trim().length() == 0) {
                AppUtils.showMessage(this, VMApp.getStringResource(R.string.o_nome_deve_ser_preenchido));
                return false;
            }

            DatabaseHelper db = DatabaseHelper.getInstance(getApplicationContext());

            final long empresaId = empresa.companyId;
            final String code = empresa.reference;

            SQLiteDatabase readableDatabase = db.getReadableDatabase();
            // the typed code is bound as a query argument
            String sql = "SELECT count(%s) FROM %s where %s = %s and %s = ? COLLATE NOCASE  and %s <> %s";
            Object[] params = new Object[]{ //
                    "referencia", //
                    "empresas", //
                    "idperfil", //
                    db.profileId, //
                    "referencia", //
                    "idempresa", //
                    empresaId};
            Cursor cursor = readableDatabase.rawQuery(String.format(sql, params), new String[]{code});
            // count() always returns exactly one row, so moveToFirst and getInt(0) need no empty
            // check.
            cursor.moveToFirst();
            int count = cursor.getInt(0);
            cursor.close();

            if (count > 0) {
                AppUtils.showMessage(this, String.format(VMApp.getStringResource(R.string.o_codigo_s_ja_esta_sendo_utilizado_em_outro_cliente), empresa.reference));
                return false;
            }

            // Prefixing "0" keeps Long.valueOf working on an empty id field. An empty field gives
            // "0" and then 0; "42" gives "042" and then 42.
            String empresaCode = new StringBuilder("0").append(editIdEmpresa.getText().toString()).toString();
            empresa.companyId = Long.valueOf(empresaCode);

            empresa.typeEmployer = checkCliente.isChecked() ? "S" : "N";
            empresa.typeSupplier = checkFornecedor.isChecked() ? "S" : "N";
            empresa.typeCarrier = checkTransportadora.isChecked() ? "S" : "N";

            empresa.docType = "";
            Tag docType = (Tag) spinnerTipoDocto.getSelectedItem();
            // Only types with priority 0 are stored; any other selection saves an empty docType.
            if (docType != null && docType.priority == 0) {
                empresa.docType = docType.name.trim();
            }

            empresa.tradeName = editFantasia.getText().toString();
            empresa.taxId = editCnpj.getText().toString();
            empresa.stateRegistration = editIe.getText().toString();
            empresa.street = editDddFone.getText().toString();
            empresa.phone = editFone.getText().toString();
            empresa.phoneAlt = editDddFone2.getText().toString();
            empresa.phone2 = editFone2.getText().toString();
            empresa.fax = editFax.getText().toString();
            empresa.notes = editObs.getText().toString();
            empresa.financialNotes = editObsFinanceira.getText().toString();
            String limiteCredito = editLimiteCredito.getText().toString().trim();
            try {
                // An empty field gives 0. "1500.50" gives 1500.5. Text such as "1,5" throws, shows
                // the message and stops before anything is saved.
                empresa.creditLimit = limiteCredito.isEmpty() ? 0 : Double.parseDouble(limiteCredito);
            } catch (NumberFormatException e) {
                AppUtils.showMessage(this, VMApp.getStringResource(R.string.o_valor_e_invalido));
                editLimiteCredito.requestFocus();
                return false;
            }
            empresa.active = ((LabelValue) spinnerAtivo.getSelectedItem()).key;

            PriceTable priceTable = (PriceTable) spinnerTabPreco.getSelectedItem();
            PaymentMethod formaCobranca = (PaymentMethod) spinnerFormaCob.getSelectedItem();
            PaymentTerm condicaoPagto = (PaymentTerm) spinnerCondPagto.getSelectedItem();

            empresa.priceTableId = priceTable == null ? 0 : priceTable.id;
            empresa.paymentTermsId = condicaoPagto == null ? 0 : condicaoPagto.termId;
            empresa.chargeId = formaCobranca == null ? 0 : formaCobranca.id;

            BirthdayDate date = (BirthdayDate) dtAnivButton.getTag();
            if (date != null) {
                // A day of 0 means no birthday and clears observation. Otherwise a reminder is
                // scheduled and the date is kept as yyyy-MM-dd. For example, year 1990, month 3,
                // day 7 gives "1990-03-07". Any failure while formatting leaves an empty string.
                if (date.day != 0) {
                    date.scheduleAnniversaryReminder(empresa);
                    // stored as yyyy-MM-dd
                    String isoDate = "";
                    try {
                        if (date.year + date.month + date.day != 0) {
                            isoDate = AppUtils.padWith(String.valueOf(date.year), '0', 4) + "-"
                                    + AppUtils.padWith(String.valueOf(date.month), '0', 2) + "-"
                                    + AppUtils.padWith(String.valueOf(date.day), '0', 2);
                        }
                    } catch (Exception ignored) {
                    }
                    empresa.observation = isoDate;
                } else {
                    empresa.observation = "";
                }
            }

            empresa.zipCode = editCep.getText().toString();
            empresa.address = editEndereco.getText().toString();
            empresa.addressNumber = editNumero.getText().toString();
            empresa.district = editBairro.getText().toString();
            empresa.complement = editComplemento.getText().toString();
            empresa.cityName = editCidade.getText().toString();
            empresa.stateCode = editUf.getText().toString();

            empresa.buyerEmail = editEmailComprador.getText().toString();
            empresa.buyerPhone = editFoneComprador.getText().toString();
            empresa.buyerName = editContatoComprador.getText().toString();

            empresa.email = editEmailMidia.getText().toString();
            empresa.website = editSiteMidia.getText().toString();
            empresa.skype = editSkypeMidia.getText().toString();
            empresa.facebook = editFacebookMidia.getText().toString();

            // The record is written before the image task runs, so the task receives the company's
            // id after saving.
            db.save(empresa);
            Customer customer = Customer.getInstance();
            // Only when the customer has an agent is the online-version change broadcast.
            if (customer.hasAgent()) {
                AccountLoader.broadcastAction("com.lannotro.vendas." + "CHANGE_VERSAO_ONLINE");
            }
            // The image is handed to SaveEmpresaTask only for a new crop that was not removed
            // afterwards. Otherwise the screen returns RESULT_OK right away.
            if (imageUri != null && imageChanged) {
                try {
                    new SaveEmpresaTask(this, empresa.companyId, false).execute(imageUri);
                    System.gc();
                } catch (Exception e) {
                    Log.d("error", e.toString());
                }
            } else {
                finishWithResult();
            }
            // The revision is bumped after the save, and the screen then sets RESULT_OK and
            // finishes on both paths.
            db.updateRevision("empresas", "idempresa", empresa.companyId);
            Intent intent = new Intent();
            intent.putExtras(new Bundle());
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 199 is the camera request from takePhoto and 200 the gallery request from
        // pickFromGallery. On a grant, the same action is retried; on a refusal, a message is
        // shown.
        switch (requestCode) {
            case 199: { // CAMERA
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takePhoto();

                } else {
                    AppUtils.showMessage(this, VMApp.getStringResource(R.string.o_app_nao_tem_permissao_para_acessar_a_camera_do_aparelho_favor_conceda_as_permissoes_para_continuar));
                }
                break;
            }
            case 200: { // GALERIA
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickFromGallery();

                } else {
                    AppUtils.showMessage(this, VMApp.getStringResource(R.string.o_app_nao_tem_permissao_para_acessar_o_armazenamento_do_aparelho_favor_conceda_as_permissoes_para_continuar));
                }
                break;
            }
        }
    }

}
