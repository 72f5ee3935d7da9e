/*
 * Edits the app's own user record: onCreate loads a Customer by the "idusuario" extra, or builds a
 * new one tied to a profile that has no agency, and fills the form from it. Tapping the avatar
 * opens ImageSourceSheet, whose buttons come back to onClick. The gallery and camera paths both
 * end in cropImage, and onActivityResult sets imageChanged only after a crop succeeds. The save
 * menu item copies every field back into currentUser, checks the two decimal counts and saves,
 * then either passes the cropped image to HomeUserEditTask or calls finishWithResult. The
 * signature actions read and write through DatabaseHelper, keyed by currentUser.customerId.
 */
package com.lannotro.vendas.drawer;

import app.common.CommonUtils;
import com.soundcloud.android.crop.Crop;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import androidx.core.app.ActivityCompat;
import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;
import com.soundcloud.android.crop.CropImageActivity;

import app.core.period.BroadcastSender;
import app.sales.db.DatabaseHelper;
import app.sales.db.Tag;
import app.sales.db.Profile;
import app.sales.db.Customer;
import app.dialogs.ClientCardDialog;
import app.dialogs.DocTypeDialog;
import app.dialogs.Refreshable;
import app.dialogs.SignatureDialog;
import app.listener.SaveCallback;
import app.listener.SignatureCallback;
import app.report.HomeUserEditTask;
import app.sales.ui.HintListAdapter;
import app.util.AppUtils;
import app.util.AppUtils2;
import app.util.FileConstants;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class HomeUsuarioEdicaoActivity extends AppCompatActivity implements View.OnClickListener, SignatureCallback {

    /**
     * The record being edited, set once in onCreate and read by every menu action; a customerId of
     * 0 means it has never been saved, and the signature actions refuse to run in that state.
     */
    public Customer currentUser;
    public EditText userName;
    public EditText fullName;
    public EditText tradeName;
    public EditText documentNumber;
    public EditText stateRegistration;
    public EditText phone1;
    public EditText phone2;
    public EditText fax;
    public EditText title;
    public EditText role;
    public EditText notes;
    public EditText zipCode;
    public EditText address;
    public EditText addressNumber;
    public EditText neighborhood;
    public EditText complement;
    public EditText city;
    public EditText stateId;
    public EditText email;
    public EditText website;
    public EditText skype;
    public EditText facebook;
    public EditText userCode;
    public EditText unitPriceDecimals;
    public EditText quantityDecimals;
    /**
     * Avatar source: the stored thumbnail file after onCreate, the "cropped" cache file once
     * cropImage runs, and null after the remove button; save uploads it only when imageChanged is
     * also true.
     */
    public Uri imageUri;
    /**
     * Absolute path of the temp file given to the camera in takePhoto, read back in
     * onActivityResult under request code 1655, because the camera writes to that file rather than
     * returning the image.
     */
    public String cameraImagePath;
    /**
     * Stays false for a thumbnail preloaded in onCreate, so an unchanged avatar is not uploaded
     * again on save.
     */
    public Boolean imageChanged = false;
    /**
     * Kept so that onClick can dismiss the sheet after any of its buttons is pressed.
     */
    public BottomSheetDialogFragment imageSheet;
    public Spinner documentTypeSpinner;
    /**
     * Starts false; the listener swallows the first onItemSelected call, which the setSelection in
     * onCreate triggers, so the document-type dialog opens only on a real user choice.
     */
    public boolean spinnerPrimed;

    public ImageView avatarView;

    /**
     * Sends the image at uri to CropImageActivity with the cache file as output; the result comes
     * back to onActivityResult under Crop.REQUEST_CROP.
     */
    public final void cropImage(Uri uri) {
        // The crop output always goes to the same "cropped" file in the cache dir. imageChanged
        // is set only when the crop succeeds, so a cancelled crop uploads nothing.
        imageUri = Uri.fromFile(new File(getCacheDir(), "cropped"));

        try {
            InputStream inputStream = getContentResolver().openInputStream(uri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds, decodeStream fills only outWidth and outHeight and
            // allocates no pixels, so a 4000x3000 photo gives max_x 4000 and max_y 3000 for the
            // cropper's size limits.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(inputStream, null, options);

            int max_x = options.outWidth;
            int max_y = options.outHeight;

            Intent intent = new Intent();
            intent.setData(uri);
            intent.putExtra("output", imageUri);
            intent.putExtra("max_x", max_x);
            intent.putExtra("max_y", max_y);
            intent.setClass(this, CropImageActivity.class);

            startActivityForResult(intent, Crop.REQUEST_CROP);

            if (inputStream != null) {
                inputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();

            Intent intent = new Intent();
            intent.setData(uri);
            intent.putExtra("output", imageUri);
            intent.putExtra("aspect_x", 1);
            intent.putExtra("aspect_y", 1);
            intent.setClass(this, CropImageActivity.class);

            startActivityForResult(intent, Crop.REQUEST_CROP);
        }
    }

    public View.OnClickListener avatarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ImageSourceSheet sheet = new HomeUsuarioEdicaoActivity.ImageSourceSheet();
            // Must be set before the sheet builds its view, because onCreateView hands this listener to
            // every button.
            sheet.clickListener = HomeUsuarioEdicaoActivity.this;
            imageSheet = sheet;
            imageSheet.show(getSupportFragmentManager(), imageSheet.getTag());
        }
    };

    /**
     * Shared by both image paths: the gallery requests these with code 200 and the camera with
     * code 199, and onRequestPermissionsResult uses those codes to retry the right action.
     */
    public String[] permissions = new String[] {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };

    /**
     * Opens the gallery picker only when storage permission is already held; otherwise it shows
     * the rationale and requests permission with code 200, and the grant callback calls this
     * method again.
     */
    public final void pickFromGallery() {
        if (!CommonUtils.hasPermissions(HomeUsuarioEdicaoActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            final AppCompatActivity activity = this;

            AppUtils2.requestPermissionsWithRationale(this, permissions, new Refreshable() {
                @Override
                public void refresh() {
                    ActivityCompat.requestPermissions(activity, permissions, 200);
                }
            });
        }
        // The request above is asynchronous, so permission is still missing on this pass and the
        // method returns; the picker opens only on the retry after a grant.
        if (!CommonUtils.hasPermissions(HomeUsuarioEdicaoActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) return;
        // The picked image returns to onActivityResult as Crop.REQUEST_PICK.
        Crop.pickImage(this);
    }

    /**
     * Callback from SignatureCallback: stores the base64 signature against the current user's id,
     * the same write the menu's signature dialog makes through its own callback.
     */
    @Override
    public void onSignature(String base64Image) {
        DatabaseHelper.getInstance(this).updateUserSignature(currentUser.customerId, base64Image);
    }

    /**
     * Needs both permissions; if either is missing it requests both with code 199 and returns, and
     * onRequestPermissionsResult calls takePhoto again after a grant.
     */
    public final void takePhoto() {
        if (!CommonUtils.hasPermissions(this, permissions)) {
            ActivityCompat.requestPermissions(this, permissions, 199);
            return;
        }

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;

            try {
                // The temp file goes in the shared dir and its path is stored before launch, since
                // the result arrives in onActivityResult and the camera writes to this file; if
                // the file cannot be created no camera is started.
                photoFile = File.createTempFile(FileConstants.TMP, FileConstants.DOT, AppUtils.getSharedDir());
                cameraImagePath = photoFile.getAbsolutePath();

                Uri imageURI = AppUtils.getFileUri(photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageURI);

                // 1655 is the request code onActivityResult checks before cropping the photo.
                startActivityForResult(takePictureIntent, 1655);
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Ends the screen with RESULT_OK and the saved user's id under "idusuario", the same key
     * onCreate reads; it is called directly from save when there is no changed image to upload.
     */
    public void finishWithResult() {
        BroadcastSender sender = BroadcastSender.getInstance(this);
        // The work-area change broadcast goes out before the cached Customer.instance is cleared and
        // the screen finishes.
        sender.addAction("com.lannotro.vendas.CHANGE_AREA_TRAB");
        sender.send(new Intent("com.lannotro.vendas.CHANGE_AREA_TRAB"), true);
        Customer.instance = null;

        Intent data = new Intent();
        Bundle b = new Bundle();
        long id = currentUser.customerId;
        b.putLong("idusuario", id);

        data.putExtras(b);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The camera branch runs first and falls through to the checks below; its request code
        // matches neither of them, so only the crop is started.
        if (requestCode == 1655 && resultCode == RESULT_OK) {
            try {
                // The camera result goes through cropImage with request code REQUEST_CROP. On failure,
                // return skips the branches below.
                File photoFile = new File(cameraImagePath);
                Uri uri = Uri.fromFile(photoFile);
                cropImage(uri);
            } catch (Exception e) {
                AppUtils.showMessage(
                    this, VMApp.getResString(R.string.nao_foi_possivel_ler_o_arquivo_capturado)
                );
                return;
            }
        }

        // The gallery result's content URI is cropped the same way as a camera photo.
        if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK && data != null) {
            // getData holds the picked image's content URI, which cropImage opens through the
            // content resolver.
            cropImage(data.getData());
        }
        else if (requestCode == Crop.REQUEST_CROP) {
            if (resultCode == RESULT_OK) {
                imageChanged = true;
                // The cropper's "output" extra replaces imageUri, and imageChanged marks it for
                // upload on save.
                imageUri = data.getParcelableExtra("output");
                // Decoded at about 200x200 for the preview, so a large crop does not load at full
                // size into the ImageView.
                Bitmap bitmap = CommonUtils.decodeSampledBitmap(imageUri.getPath(), 200, 200);
                avatarView.setImageBitmap(bitmap);
            } else if (resultCode == Crop.RESULT_ERROR) {
                // Crop.RESULT_ERROR carries a Throwable under "error", whose message is shown; a
                // cancelled crop falls through both branches and leaves the avatar and
                // imageChanged as they were.
                Toast.makeText(this, ((Throwable) data.getSerializableExtra("error")).getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Receives clicks from the four sheet buttons, which all share this listener, and tells them
     * apart by view id.
     */
    @Override
    public void onClick(View buttonView) {
        // Dismissed first, so the sheet closes whichever button was pressed, including ids that
        // match no case.
        imageSheet.dismiss();

        switch (buttonView.getId()) {
            case R.id.btn_galeria_usuario_edicao:
                pickFromGallery();
                break;
            case R.id.btn_camera_usuario_edicao:
                takePhoto();
                break;
            case R.id.btn_remover_imagem:
                // Removing resets the preview and clears imageUri so that save skips the upload;
                // for an existing record the photo and thumbnail files are deleted at once, before
                // any save.
                avatarView.setImageResource(R.drawable.img_avatar_vazio);
                imageUri = null;

                if (null != currentUser) {
                    File thumbFile = Customer.getPhotoFile(currentUser.customerId);
                    if (thumbFile.exists()) thumbFile.delete();

                    thumbFile = Customer.getThumbFile(currentUser.customerId);
                    if (thumbFile.exists()) thumbFile.delete();
                }
                break;
            case R.id.btn_exportar_imagem:
                // Export copies the stored photo into a new temp file in the shared dir and shares
                // that copy; any failure, such as a missing photo, is swallowed and nothing is
                // shown.
                long idusuario = currentUser.customerId;

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/*");
                try {
                    File data = Customer.getPhotoFile(idusuario);
                    File tmpShare = File.createTempFile(FileConstants.TMP, FileConstants.DOT, AppUtils.getSharedDir());
                    AppUtils.copyFile(data, tmpShare);
                    AppUtils.shareFile(this, tmpShare, "");
                } catch (Exception sendEx) {
                    //noinspection ResultOfMethodCallIgnored
                    sendEx.toString();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_edicao_usuario_activity);

        Bundle b = getIntent().getExtras();
        // Without an "idusuario" extra the id stays 0, which selects the new-user branch below.
        long id = 0;
        if (null != b && b.containsKey("idusuario")) {
            id = b.getLong("idusuario", 0);
        }

        userName = (EditText) findViewById(R.id.txt_usuario_edicao_nome_usuario);
        fullName = (EditText) findViewById(R.id.txt_usuario_edicao_nome);
        tradeName = (EditText) findViewById(R.id.txt_usuario_edicao_fantasia);
        documentTypeSpinner = findViewById(R.id.cmbTipoDoctoEmp);
        documentNumber = (EditText) findViewById(R.id.txt_usuario_edicao_cnpj);
        stateRegistration = (EditText) findViewById(R.id.txt_usuario_edicao_ie);
        phone1 = (EditText) findViewById(R.id.txt_usuario_edicao_fone1);
        phone2 = (EditText) findViewById(R.id.txt_usuario_edicao_fone2);
        fax = (EditText) findViewById(R.id.txt_usuario_edicao_fax);
        title = (EditText) findViewById(R.id.txt_usuario_edicao_titulo);
        role = (EditText) findViewById(R.id.txt_usuario_edicao_cargo);
        notes = (EditText) findViewById(R.id.txt_usuario_edicao_obs);
        zipCode = (EditText) findViewById(R.id.txt_usuario_edicao_cep);
        address = (EditText) findViewById(R.id.txt_usuario_edicao_endereco);
        addressNumber = (EditText) findViewById(R.id.txt_usuario_edicao_nro_endereco);
        neighborhood = (EditText) findViewById(R.id.txt_usuario_edicao_bairro);
        complement = (EditText) findViewById(R.id.txt_usuario_edicao_complemento);
        city = (EditText) findViewById(R.id.txt_usuario_edicao_ds_cidade);
        stateId = (EditText) findViewById(R.id.txt_usuario_edicao_iduf);
        email = (EditText) findViewById(R.id.txt_usuario_edicao_midia_email);
        website = (EditText) findViewById(R.id.txt_usuario_edicao_midia_site);
        skype = (EditText) findViewById(R.id.txt_usuario_edicao_midia_skype);
        facebook = (EditText) findViewById(R.id.txt_usuario_edicao_midia_facebook);
        userCode = (EditText) findViewById(R.id.txt_usuario_edicao_cod_usuario);
        unitPriceDecimals = (EditText) findViewById(R.id.txt_usuario_edicao_num_dec_vlr_unit_prod);
        quantityDecimals = (EditText) findViewById(R.id.txt_usuario_edicao_num_dec_qtde_prod);
        avatarView = (ImageView) findViewById(R.id.img_usuario_edicao_imagem);

        DatabaseHelper db = DatabaseHelper.getInstance(getApplicationContext());
        if (id != 0) {
            currentUser = db.getUsuario(id);
        } else {
            currentUser = new Customer();

            // Preenche o perfil do usuário (proprio) na criação
            List<Profile> perfils = Profile.findAll();
            for (Profile perfil : perfils) {
                // The new user takes the first profile without an agency; if the list is empty or
                // every profile has one, profileRef stays 0.
                if (!perfil.hasAgency()) {
                    currentUser.profileRef = perfil.localId;
                    break;
                }
            }

            if (currentUser.profileRef == 0) {
                // cria o perfil se não tiver
                Profile perfil = new Profile();
                // profileRef is read from localId only after savePerfil returns, so the save has
                // to come first.
                db.savePerfil(perfil);
                currentUser.profileRef = perfil.localId;
            }
        }

        userName.setText(currentUser.userName);
        fullName.setText(currentUser.name);
        tradeName.setText(currentUser.tradeName);

        HintListAdapter spinnerAdapter = new HintListAdapter(this);
        // The true argument is passed both here and in onSaved below, so the reloaded list is
        // built the same way as the first one.
        spinnerAdapter.addAll(db.listTiposDoctos(true));
        documentTypeSpinner.setAdapter(spinnerAdapter);
        // Seleciona o tipo de documento do usuário, ou o primeiro se não encontrado
        int selection = 0;
        for (int i = 0; i < spinnerAdapter.getCount(); i++) {
            Tag item = (Tag) spinnerAdapter.getItem(i);
            // Matching ignores case, so a stored docType of "cnpj" selects an item named "CNPJ";
            // docType must be non-null here, and when no item matches, index 0 stays selected.
            if (item != null && item.name.toLowerCase().equals(currentUser.docType.toLowerCase())) {
                selection = i;
                break;
            }
        }
        documentTypeSpinner.setSelection(selection);
        documentTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // this method may be executed when onCreat ended
                if (!spinnerPrimed) {
                    spinnerPrimed = true;
                    return;
                }

                Tag docType = (Tag) parent.getSelectedItem();
                if (docType == null) return;
                // Only an item with priority 2 opens DocTypeDialog; its onSaved reloads the
                // adapter so a newly added type appears in the list.
                if (docType.priority != 2) return;
                DocTypeDialog dialog = new DocTypeDialog(HomeUsuarioEdicaoActivity.this, new SaveCallback() {
                    @Override
                    public void onSaved() {
                        DatabaseHelper db = DatabaseHelper.getInstance(HomeUsuarioEdicaoActivity.this);
                        spinnerAdapter.clear();
                        spinnerAdapter.addAll(db.listTiposDoctos(true));
                    }
                });
                dialog.dialog.show();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        documentNumber.setText(currentUser.docNumber);
        stateRegistration.setText(currentUser.stateRegistration);
        phone1.setText(currentUser.phone);
        // Each formatter is attached after setText, so the loaded number is shown as stored and
        // only later typing is formatted.
        phone1.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        phone2.setText(currentUser.phone2);
        phone2.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        fax.setText(currentUser.fax);
        fax.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        title.setText(currentUser.alias);
        role.setText(currentUser.badge);
        notes.setText(currentUser.notes);
        zipCode.setText(currentUser.zipCode);
        address.setText(currentUser.address);
        addressNumber.setText(currentUser.addressNumber);
        neighborhood.setText(currentUser.district);
        complement.setText(currentUser.complement);
        city.setText(currentUser.city);
        stateId.setText(currentUser.stateCode);
        email.setText(currentUser.email);
        website.setText(currentUser.webSite);
        skype.setText(currentUser.skype);
        facebook.setText(currentUser.facebook);
        userCode.setText(currentUser.userCode);
        // Both decimal counts are shown as plain integers; save parses them back and checks that
        // they lie between 0 and 4.
        unitPriceDecimals.setText(String.valueOf(currentUser.decimals));
        quantityDecimals.setText(String.valueOf(currentUser.rank));

        // Only a saved record has a thumbnail file; imageChanged stays false here, so showing it
        // does not cause an upload.
        if (currentUser.customerId > 0) {
            File imageFile = Customer.getThumbFile(currentUser.customerId);
            if (imageFile.exists()) {
                // Integer division gives whole MiB, so a 4.9 MiB file gives 4 and is shown, while
                // a 5 MiB file gives 5 and the placeholder stays.
                long size = imageFile.length() / (1024 * 1024);
                if (size < 5) {
                    imageUri = Uri.fromFile(imageFile);
                    avatarView.setImageURI(imageUri);
                }
            }
        }

        avatarView.setOnClickListener(avatarClickListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_usuario_edicao, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.action_enviar_dados_representada:
                // Builds a shareable card from stored data, so unsaved form edits are not part of
                // it.
                ClientCardDialog hlp = new ClientCardDialog(this);
                hlp.loadFromRecord();
                hlp.showOptions(VMApp.getResString(R.string.compartilhar_dados));
                break;

            case R.id.action_salvar_usuario:
                // Saving is blocked when the "PERM_DADOS_VENDEDOR" check fails or when the user
                // has an agent; in both cases returning false leaves the record untouched.
                if (CommonUtils.isNotRecognized("PERM_DADOS_VENDEDOR")) {
                    AppUtils.showAlert(this, getString(R.string.acesso_bloqueado_titulo), getString(R.string.acesso_bloqueado));
                    return false;
                }
                if (currentUser.hasAgent()) {
                    AppUtils.showAlert(this, getString(R.string.acesso_bloqueado_titulo), getString(R.string.acesso_bloqueado_site));
                    return false;
                }

                currentUser.userName = userName.getText().toString();
                currentUser.name = fullName.getText().toString();
                currentUser.tradeName = tradeName.getText().toString();
                Tag docType = (Tag) documentTypeSpinner.getSelectedItem();
                // Only items with priority 0 are stored as the document type; an empty selection
                // or any other priority stores an empty string.
                currentUser.docType = docType == null || docType.priority != 0
                    ? "" : docType.name.trim();
                currentUser.docNumber = documentNumber.getText().toString();
                currentUser.stateRegistration = stateRegistration.getText().toString();
                currentUser.phone = phone1.getText().toString();
                currentUser.phone2 = phone2.getText().toString();
                currentUser.fax = fax.getText().toString();
                currentUser.alias = title.getText().toString();
                currentUser.badge = role.getText().toString();
                currentUser.notes = notes.getText().toString();
                currentUser.zipCode = zipCode.getText().toString();
                currentUser.address = address.getText().toString();
                currentUser.addressNumber = addressNumber.getText().toString();
                currentUser.district = neighborhood.getText().toString();
                currentUser.complement = complement.getText().toString();
                currentUser.city = city.getText().toString();
                currentUser.stateCode = stateId.getText().toString();
                currentUser.email = email.getText().toString();
                currentUser.webSite = website.getText().toString();
                currentUser.skype = skype.getText().toString();
                currentUser.facebook = facebook.getText().toString();
                currentUser.userCode = userCode.getText().toString();
                // An entry that can't be parsed falls back to 2 for unit-price decimals and 0 for
                // quantity decimals, so an empty unit field saves as 2.
                currentUser.decimals = AppUtils.parseIntOr(unitPriceDecimals.getText().toString(), 2);
                currentUser.rank = AppUtils.parseIntOr(quantityDecimals.getText().toString(), 0);

                // An out-of-range value shows a message and breaks out before saving; the screen
                // stays open, but currentUser already holds the edited fields.
                if (currentUser.decimals < 0 || currentUser.decimals > 4) {
                    AppUtils.showMessage(this, VMApp.getResString(R.string.erro_ao_definir_as_casas_decimais_do_valor_unitario));
                    break;
                }

                if (currentUser.rank < 0 || currentUser.rank > 4) {
                    AppUtils.showMessage(this, VMApp.getResString(R.string.erro_ao_definir_as_casas_decimais_da_quantidade_do_produto));
                    break;
                }

                // Read before saving, since after saveUsuario the id is no longer the unsaved 0;
                // seeding default data then uses the id as it stands after the save.
                boolean isNewUser = currentUser.customerId == 0;

                DatabaseHelper db = DatabaseHelper.getInstance(getApplicationContext());
                db.saveUsuario(currentUser);
                if (isNewUser) AppUtils2.seedDefaultData(currentUser.profileRef, currentUser.customerId, db);

                // With a new cropped image, HomeUserEditTask receives its URI and this branch does
                // not finish the screen; otherwise the screen finishes at once.
                if (imageUri != null && imageChanged) {
                    try {
                        new HomeUserEditTask(this, currentUser).execute(imageUri);
                        System.gc();
                    } catch (Exception e) {
                    }
                } else {
                    finishWithResult();
                }
                break;
            case R.id.action_usuario_assinatura_eletr:
            {
                // The signature is keyed by customerId, so an unsaved record gets a toast and no
                // dialog.
                if (currentUser.customerId == 0) {
                    Toast.makeText(
                        this,
                        VMApp.getResString(R.string.e_necessario_salvar_os_dados_para_ser_possivel_continuar),
                        Toast.LENGTH_LONG
                    ).show();
                    return false;
                }

                // The stored signature is passed to the dialog so it opens showing it.
                String currentSignature = DatabaseHelper.getInstance(this).getUserSignature(currentUser.customerId);
                SignatureDialog dialog = new SignatureDialog(this, currentSignature, new SignatureCallback() {
                    @Override
                    public void onSignature(String base64Image) {
                        DatabaseHelper.getInstance(HomeUsuarioEdicaoActivity.this).updateUserSignature(
                            currentUser.customerId,
                            base64Image
                        );
                    }
                });
                dialog.dialog.setTitle(VMApp.getResString(R.string.assinatura));
                dialog.show();
                break;
            }
            case R.id.action_usuario_assinatura_eletr_limpar:
                if (currentUser.customerId == 0) {
                    Toast.makeText(this, VMApp.getResString(R.string.e_necessario_salvar_os_dados_para_ser_possivel_continuar), Toast.LENGTH_LONG).show();
                    return false;
                }

                // Clearing also needs a saved record and acts on the database at once, with no
                // confirmation.
                DatabaseHelper.getInstance(this).clearAssinatura(currentUser.customerId);
                break;
        }
        return true;
    }

    /**
     * Both cases check only grantResults[0], which answers permissions[0], READ_EXTERNAL_STORAGE;
     * takePhoto checks both permissions again itself and asks once more if the camera is still
     * missing.
     */
    @Override
    public void onRequestPermissionsResult(int permissionType, String[] permissions, int[] grantResults) {
        switch (permissionType) {
            case 200:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickFromGallery();
                } else {
                    AppUtils.showMessage(this, VMApp.getResString(R.string.o_app_nao_tem_permissao_para_acessar_o_armazenamento_do_aparelho_favor_conceda_as_permissoes_para_continuar));
                }
                break;
            case 199:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takePhoto();
                } else {
                    AppUtils.showMessage(this, VMApp.getResString(R.string.o_app_nao_tem_permissao_para_acessar_a_camera_do_aparelho_favor_conceda_as_permissoes_para_continuar));
                }
                break;
        }
    }
    /**
     * Bottom sheet with the four image actions; clickListener must be set before show, because
     * onCreateView copies it onto each button.
     */
    public static class ImageSourceSheet extends BottomSheetDialogFragment {

        public View.OnClickListener clickListener;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.activity_usuario_edicao_sheet, container, false);
            int[] ids = {
                    R.id.btn_galeria_usuario_edicao,
                    R.id.btn_camera_usuario_edicao,
                    R.id.btn_remover_imagem,
                    R.id.btn_exportar_imagem,

            };

            // Each id is looked up in the inflated sheet layout and given the same listener, so
            // all four ids must exist in that layout.
            for (int id : ids) {
                View btn = view.findViewById(id);
                btn.setOnClickListener(clickListener);
            }
            return view;
        }
    }
}
