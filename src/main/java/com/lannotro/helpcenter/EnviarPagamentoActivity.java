/*
 * Lets the user attach a payment receipt (a camera photo, a gallery image or a PDF) and mails it
 * to support with a contact name, a message, licence details and device details. Tapping the
 * attachment image opens a bottom sheet whose three buttons call back into the activity's onClick,
 * which starts the camera, the image picker or a PDF chooser. Each route ends in onActivityResult:
 * photos pass through the crop screen before their Uri joins attachments, and PDFs are first
 * turned into a local file. The confirm button checks the name and the attachments, then runs
 * SendPaymentTask, which builds an HTML body, re-encodes JPEG files and, on success, turns confirm
 * into a close button. Permission requests return through onRequestPermissionsResult, which
 * retries the matching open method.
 */
package com.lannotro.helpcenter;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.common.CommonUtils;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;
import com.soundcloud.android.crop.CropImageActivity;

import app.mail.MailSender;
import app.sales.db.AppConfig;
import app.sales.db.Customer;
import app.dialogs.Refreshable;
import app.dialogs.SupportContactDialog;
import app.util.AppUtils;
import app.util.Attachment;
import app.util.FileConstants;
import app.util.AppUtils2;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.soundcloud.android.crop.Crop;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;
import androidx.core.app.ActivityCompat;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as the click listener for the sheet's buttons, so the onClick method below handles the
 * camera, gallery and PDF choices.
 */
public class EnviarPagamentoActivity extends AppCompatActivity implements View.OnClickListener {

    public EditText contactNameField;
    public EditText messageField;
    public Button confirmButton;
    public Button cancelButton;
    public ImageView attachmentImage;

    /**
     * Uris of the chosen receipts, in the order they were added. Each new pick appends and nothing
     * removes an entry, while the preview shows only the latest one.
     */
    public List<Uri> attachments = new ArrayList<>();

    /**
     * Requested as a whole by both open methods. openCamera needs every entry, while openGallery
     * checks only the storage entry but still requests the full array.
     */
    public String[] permissions = new String[] {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };

    /**
     * Set by attachmentClickListener just before the sheet is shown. onClick dismisses it, so it
     * is non-null whenever a sheet button is pressed.
     */
    public BottomSheetDialogFragment attachmentSheet;

    /**
     * A new sheet is built on every tap and kept in attachmentSheet, so onClick calls dismiss on
     * the same instance.
     */
    public View.OnClickListener attachmentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PaymentSheetFragment modalBottomSheet = new PaymentSheetFragment();
            Bundle bundle = new Bundle();
            // The fragment's onCreate reads this "string" argument, so the bundle has to be
            // supplied before the sheet is shown.
            bundle.putString("string", "");
            modalBottomSheet.setArguments(bundle);
            // Set before the sheet creates its view, because onCreateView passes this listener
            // to the three buttons.
            modalBottomSheet.clickListener = EnviarPagamentoActivity.this;
            attachmentSheet = modalBottomSheet;
            attachmentSheet.show(getSupportFragmentManager(),
                    attachmentSheet.getTag());
        }
    };
    /**
     * Absolute path of the file handed to the camera app as its output. Case 1655 in
     * onActivityResult reads it to build the Uri passed to the crop screen.
     */
    public String capturedFilePath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enviar_pagamento);

        contactNameField = findViewById(R.id.txt_env_pagto_nome_contato);
        messageField = findViewById(R.id.txt_env_pagto_msg);

        attachmentImage =  findViewById(R.id.img_anexo_1);
        attachmentImage.setOnClickListener(this.attachmentClickListener);

        // Prefills the contact name from the stored user and puts focus on whichever field still
        // needs typing: the name when it is empty, otherwise the message.
        Customer user = AppUtils.getConfig(this);
        if (user != null) {
            contactNameField.setText(user.userName);

            if (user.userName.length() == 0) contactNameField.requestFocus();
            else messageField.requestFocus();
        }

        confirmButton = (Button) findViewById(R.id.ok);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the trimmed text is tested, so a name of spaces is rejected; the untrimmed
                // text is what the task later sends.
                if (contactNameField.getText().toString().trim().length() == 0) {
                    AppUtils.showMessage(EnviarPagamentoActivity.this, "O nome para contato não pode ser vazio");
                    return;
                }

                if (attachments.size() == 0) {
                    AppUtils.showMessage(EnviarPagamentoActivity.this, "O comprovante não foi anexado.");
                    return;
                }
                AppConfig config = AppConfig.current();

                // With no configured email, no mail is attempted and the support contact dialog
                // opens instead; the task also checks the same field again in the background.
                if (config.email.length() == 0) {
                    SupportContactDialog contactDialog = new SupportContactDialog(EnviarPagamentoActivity.this);
                    contactDialog.builder.show();
                } else {
                    // The task receives the activity's own attachments list, not a copy, and reads
                    // the contact name from the field when it is constructed.
                    SendPaymentTask sendPaymentTask = new SendPaymentTask(EnviarPagamentoActivity.this, "Pagamento informado", messageField.getText().toString(), attachments);
                    sendPaymentTask.execute();
                }
            }
        });

        cancelButton = (Button) findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Dismissed first so the sheet is gone before the camera, picker or chooser opens. The
        // buttons are told apart only by view id, and any other id just closes the sheet.
        attachmentSheet.dismiss();
        int viewId = view.getId();
        if (viewId == R.id.btn_camera) {
            openCamera();
        } else if (viewId == R.id.btn_galeria) {
            openGallery();
        } else if (viewId == R.id.btn_pdf) {
            // Request code 1 brings the chosen PDF back to onActivityResult, where it is turned
            // into a local file. EXTRA_LOCAL_ONLY asks for documents already on the device.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            intent.setType("application/pdf");

            startActivityForResult(intent, 1);
        }
    }

    /**
     * Scales so the image keeps its aspect ratio. Landscape becomes 640 wide, and portrait or
     * square becomes 480 tall. For example, 1280x720 gives 640x360, 720x1280 gives 270x480 and
     * 1000x1000 gives 480x480. The constructor arguments are not read by transform.
     */
    public class ResizeTransformation implements Transformation {
        public ResizeTransformation(int maxWidth, int maxHeight) {
        }

        @Override
        public Bitmap transform(Bitmap bitmap) {
            int width;
            int height;
            if (bitmap.getWidth() > bitmap.getHeight()) {
                width = 640;
                height = (int) (640 * (((double) bitmap.getHeight()) / ((double) bitmap.getWidth())));
            } else {
                height = 480;
                width = (int) (480 * (((double) bitmap.getWidth()) / ((double) bitmap.getHeight())));
            }
            Bitmap result = Bitmap.createScaledBitmap(bitmap, width, height, false);
            // createScaledBitmap can return the same instance when the size is unchanged. The
            // source is recycled only when a new bitmap is returned, as Picasso's Transformation
            // contract expects.
            if (result != bitmap) {
                bitmap.recycle();
            }
            return result;
        }

        @Override
        public String key() {
            // Picasso puts this string in its cache key. Because it is a constant, every instance
            // of this transformation contributes the same key part.
            return "640x480";
        }
    }


    /**
     * Mails the receipt off the main thread: onPreExecute shows a progress dialog, doInBackground
     * builds the body and attachments and sends them, and onPostExecute reports the outcome
     * through the activity's buttons. As an inner class it reads the activity's fields and methods
     * directly.
     */
    public class SendPaymentTask extends AsyncTask<Void, Void, Boolean> {
        public List<Uri> attachmentUris;
        public String subject;
        public String body;
        public Context context;
        public String contactName;

        public ProgressDialog progressDialog;

        public SendPaymentTask(Context context, String subject, String text, List<Uri> attachments) {
            this.context = context;
            this.attachmentUris = attachments;
            this.subject = subject;
            this.body = text;
            // Read on the calling thread at construction, so the background step never reads the
            // view.
            this.contactName = contactNameField.getText().toString();
        }

        @Override
        public void onPreExecute() {
            progressDialog = new ProgressDialog(this.context);

            progressDialog.setMessage(getString(R.string.favor_aguarde));
            progressDialog.show();
        }

        @Override
        public Boolean doInBackground(Void... voids) {
            Boolean result = false;

            try {

                AppConfig config = AppConfig.current();

                // Checked again here, so a task that runs without a configured email reports
                // failure instead of sending.
                if (config.email.length() == 0) {
                    result = false;

                } else {

                    String licenseTypeName = AppConfig.planLabel(config.licenseType);

                    MailSender mailSender = new MailSender();

                    String emailTo = "ticket@helpdesk.example";
                    String cc = "";
                    String bcc = "";

                    String emailSender = "suporte@helpdesk.example";

                    String emailDestinatario = AppUtils.getActiveProfile().email;

                    String text = FileConstants.HTML_BREAK
                            + "CONTATO DE SUPORTE" + FileConstants.HTML_BREAK + FileConstants.HTML_BREAK
                            + String.format("De: %s", config.plan)  + FileConstants.HTML_BREAK
                            + String.format("Contato: %s", contactName) + FileConstants.HTML_BREAK
                            + String.format("Assunto: %s", subject) + FileConstants.HTML_BREAK
                            + String.format("Mensagem: %s", body) + FileConstants.HTML_BREAK
                            + FileConstants.HTML_BREAK
                            + FileConstants.HTML_BREAK
                            + String.format("Tipo Licença: %s", licenseTypeName) + FileConstants.HTML_BREAK
                            + String.format("Email: %s", config.deviceId) + FileConstants.HTML_BREAK
                            + String.format("Cód. Licença: %s", config.phone+"-"+config.lastBackup)
                            + Helpdesk.buildDeviceInfo(this.context);

                    ArrayList<Attachment> attachments = new ArrayList<>();

                    // Attachments are classified by path extension alone. A path ending in
                    // DOT_JPG, compared in lower case, is treated as a photo; anything else is
                    // sent as a PDF from its own path.
                    for (Uri uri: this.attachmentUris) {

                        Attachment attachment = new Attachment();

                        if (uri.getPath().toLowerCase().endsWith(FileConstants.DOT_JPG)) {

                            // The image is re-encoded at quality 75 into a new cache file, with
                            // 640 by 640 passed to the sampled decode, so the mail carries its own
                            // copy and the crop output file is left as it is.
                            Bitmap bitmap = CommonUtils.decodeSampledBitmap(uri.getPath(), 640, 640);

                            File tempFile = File.createTempFile("comprovante", FileConstants.DOT_JPG, getCacheDir());
                            CommonUtils.saveBitmapJpeg(bitmap, tempFile, 75);

                            attachment.name = tempFile.getName();
                            attachment.path = tempFile.getAbsolutePath();
                            attachment.mimeType = "image/jpg";

                        } else {
                            File tempFile = new File(uri.getPath());

                            attachment.name = tempFile.getName();
                            attachment.path = uri.getPath();
                            attachment.mimeType = "application/pdf";
                        }

                        attachments.add(attachment);

                    }

                    // Each body line already ends with HTML_BREAK, and the replace turns any
                    // LINE_SEPARATOR left anywhere in the text into a break as well.
                    JSONObject sendResponse = mailSender.sendEmail(
                            emailDestinatario,
                            "",
                            emailTo,
                            cc,
                            emailSender,
                            bcc,
                            "TICKET COMPROVANTE DE PAGAMENTO",
                            text.replace(FileConstants.LINE_SEPARATOR, FileConstants.HTML_BREAK),
                            attachments);

                    // Only a status of sent or queued counts as success. Any other status, a
                    // missing key (JSONObject.get throws) or any earlier exception gives false.
                    result = sendResponse.get("status").equals("sent") || sendResponse.get("status").equals("queued");
                }

            } catch (Exception ex) {

                Log.d("error", ex.toString());
                result = false;

            }

            return result;
        }

        @Override
        public void onPostExecute(Boolean result) {

            // Returns before touching the dialog or any view when there is no context.
            if (context == null) {

                return;

            }

            if (progressDialog.isShowing())
                progressDialog.dismiss();

            if (result) {

                // On success, confirm becomes a close button that ends the activity with RESULT_OK
                // and cancel is hidden, so the send handler can no longer be triggered from this
                // screen.
                confirmButton.setText(VMApp.getResourceString(R.string.fechar));

                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent();

                        ((Activity) context).setResult(Activity.RESULT_OK, intent);

                        finish();
                    }
                });

                cancelButton.setVisibility(View.GONE);

                AppUtils.showAlert(EnviarPagamentoActivity.this, "Comprovante enviado", "O comprovante foi enviado com sucesso; aguarde o contato via e-mail.");


            } else {

                AppUtils.showMessage((Activity) context, getString(R.string.erro_ao_enviar_o_ticket));
            }
        }
    }

    /**
     * Only the storage permission is checked here. When it is missing, the Refreshable passed to
     * the rationale helper requests the whole permissions array with code 200. With the permission
     * in place, the Crop library's picker starts and answers under Crop.REQUEST_PICK.
     */
    public final void openGallery() {
        if (!CommonUtils.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            AppUtils2.requestPermissionsWithRationale(this, permissions, new Refreshable() {
                @Override
                public void refresh() {
                    ActivityCompat.requestPermissions(EnviarPagamentoActivity.this, permissions,
                            200);
                }
            });
            return;
        }

        Crop.pickImage(this);
    }

    /**
     * Needs every entry of permissions; otherwise it requests them with code 199 and stops, and a
     * full grant calls it again. When some app handles the capture intent, it creates a temp JPEG
     * in the shared directory, keeps its path in capturedFilePath and passes its Uri as the output
     * extra; the photo returns under 1655. With no such app, nothing happens.
     */
    public final void openCamera() {
        if (!CommonUtils.hasPermissions(this, permissions)) {
            ActivityCompat.requestPermissions(this, permissions,
                    199);
            return;
        }
        Intent capturePicture = new Intent("android.media.action.IMAGE_CAPTURE");
        if (capturePicture.resolveActivity(getPackageManager()) != null) {
            try {
                File file = File.createTempFile(
                        "comprovante",
                        FileConstants.DOT_JPG,
                        AppUtils.getSharedDir()
                );
                capturedFilePath = file.getAbsolutePath();

                capturePicture.putExtra("output", AppUtils.getFileUri(file));
                startActivityForResult(capturePicture, 1655);
            } catch (IOException ex) {
                // Error occurred while creating the File
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            // For the camera every entry must be granted; for the gallery only grantResults[0],
            // the storage entry in the array's order, decides whether to retry. An empty result
            // means the request was cancelled. A retry calls the open method again, which checks
            // the full array again.
            case 199: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                    && allGranted(grantResults)) {

                    openCamera();

                } else {
                    AppUtils.showMessage(this, "O app não tem permissão para acessar a câmera do aparelho. Favor conceda as permissões para continuar.");
                }
            } break;
            case 200: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    openGallery();

                } else {
                    AppUtils.showMessage(this, "O app não tem permissão para acessar o armazenamento do aparelho. Favor conceda as permissões para continuar.");
                }
            } break;
        }
    }

    /**
     * Returns true when every entry is PERMISSION_GRANTED. An empty array also gives true, which
     * is why the caller checks the length first.
     */
    private static boolean allGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    /**
     * Turns a picked Uri into a File. A file Uri maps straight to its path without copying, a
     * content Uri is streamed into a new temp file in the shared directory with the given
     * extension, and any other scheme gives null. Any exception also gives null, which the caller
     * treats as nothing attached.
     */
    public File copyUriToFile(Uri uri, String extension) {
        File result = null;
        String scheme = uri.getScheme();
        try {

            if (ContentResolver.SCHEME_FILE.equals(scheme)) {

                result = new File(uri.getPath());

            } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {

                InputStream inputStream = getContentResolver().openInputStream(uri);

                result = File.createTempFile("comprovante", extension, AppUtils.getSharedDir());

                AppUtils.writeStreamToFile(inputStream, result);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }

        return result;
    }

    /**
     * Handles the crop screen's answer. On RESULT_OK the cropped file's Uri is added to
     * attachments and shown as the preview; code 404 shows the error's message; any other code,
     * such as a cancelled crop, changes nothing.
     */
    public final void handleCropResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {

            // The crop screen hands back the output Uri under the same extra key that cropImage
            // set.
            Uri resultUri = data.getParcelableExtra(MediaStore.EXTRA_OUTPUT);

            attachments.add(resultUri);

            // ceil(sqrt(640*480)) = ceil(sqrt(307200)) = ceil(554.26) = 555, a square side with
            // about the same area as 640x480.
            final int destWidth = (int)Math.ceil(Math.sqrt(640*480));

            RequestCreator builder = Picasso.get().load(resultUri);

            ResizeTransformation resizeTransformation = new ResizeTransformation(640, 480);

            // register the transformation on the request
            builder.transform(resizeTransformation);

            // resize with centerInside fits the image inside a 555x555 box while keeping its
            // aspect ratio. Together with ResizeTransformation this only sizes the preview; the
            // attachment Uri still points to the full crop.
            builder.resize(destWidth, destWidth);

            builder.centerInside();

            // A null callback means load failures are not reported anywhere.
            builder.into(attachmentImage, null);
        } else if (resultCode == 404) {
            // crop error result
            Throwable error = (Throwable) data.getSerializableExtra("error");
            Toast.makeText(this, error.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Starts the crop screen for sourceUri, with the result written to a new JPEG in the cache
     * directory. Only the image bounds are decoded, so that the source's full width and height can
     * be passed as max_x and max_y, the crop's output size limits. The answer returns under
     * Crop.REQUEST_CROP. Any failure is only printed, and no crop screen opens.
     */
    public final void cropImage(Uri sourceUri) {
        try {

            File file = File.createTempFile(
                    "comprovante",
                    FileConstants.DOT_JPG,
                    getCacheDir());
            Uri outputUri = Uri.fromFile(file);

            InputStream inputStream = this.getContentResolver().openInputStream(sourceUri);

            BitmapFactory.Options sizeOptions = new BitmapFactory.Options();
            // No pixels are allocated; only outWidth and outHeight are filled in.
            sizeOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(inputStream, null, sizeOptions);

            Intent intent = new Intent();
            intent.setData(sourceUri);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
            intent.putExtra("max_x", sizeOptions.outWidth);
            intent.putExtra("max_y", sizeOptions.outHeight);

            intent.setClass(EnviarPagamentoActivity.this, CropImageActivity.class);

            startActivityForResult(intent, Crop.REQUEST_CROP);

            if (inputStream != null) {
                inputStream.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Routes each request code: 1 is a chosen PDF, 1655 a camera photo, Crop.REQUEST_PICK a
     * gallery image, and Crop.REQUEST_CROP the finished crop. The camera photo and the gallery
     * image both go to cropImage. Read failures show a toast or message.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

            case 1:
                try {

                    // A cancelled chooser just leaves the switch through break.
                    if (resultCode != Activity.RESULT_OK) {
                        break;
                    }

                    Uri uri = data.getData();

                    if (uri == null)
                        return;

                    File tempFile = copyUriToFile(uri, FileConstants.DOT_PDF);

                    if (tempFile == null)
                        break;

                    // Stored as a file Uri so the send task can read it through getPath. The
                    // preview shows a generic file icon instead of the document.
                    attachments.add(Uri.fromFile(tempFile));
                    attachmentImage.setImageResource(R.drawable.file);

                } catch (Exception ex) {
                    Toast.makeText(this, VMApp.getResourceString(R.string.nao_foi_possivel_ler_o_arquivo_capturado), Toast.LENGTH_LONG).show();
                }

                break;

            case 1655:
                if (resultCode != Activity.RESULT_OK) {

                    return;
                }
                try {

                    // The camera app wrote the photo to capturedFilePath, the output file set in
                    // openCamera.
                    Uri sourceUri = Uri.fromFile(new File(capturedFilePath));

                    cropImage(sourceUri);

                } catch (Exception ex) {
                    try {
                        AppUtils.showMessage(this, VMApp.getResourceString(R.string.nao_foi_possivel_ler_o_arquivo_capturado));
                    } catch (Exception ex2) {
                        Toast.makeText(this, VMApp.getResourceString(R.string.nao_foi_possivel_ler_o_arquivo_capturado), Toast.LENGTH_LONG).show();
                    }
                }

                break;

            case Crop.REQUEST_CROP:

                try {

                    handleCropResult(resultCode, data);

                } catch (Exception ex) {

                    Toast.makeText(this, VMApp.getResourceString(R.string.nao_foi_possivel_ler_o_arquivo_capturado), Toast.LENGTH_LONG).show();
                }

                break;

            case Crop.REQUEST_PICK:

                if (resultCode != Activity.RESULT_OK) {

                    return;
                }

                if (data == null) return;

                try {

                    Uri uri = data.getData();

                    cropImage(uri);

                } catch (Exception ex) {
                    Toast.makeText(this, VMApp.getResourceString(R.string.nao_foi_possivel_ler_o_arquivo_capturado), Toast.LENGTH_LONG).show();
                }
        }
    }

    /**
     * Bottom sheet holding the PDF, gallery and camera buttons. All three share clickListener, and
     * the activity's onClick tells them apart by view id.
     */
    public static class PaymentSheetFragment extends BottomSheetDialogFragment {
        public View.OnClickListener clickListener;
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            String mString = getArguments().getString("string");
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.activity_enviar_pagamento_sheet, container, false);

            View viewPdf = view.findViewById(R.id.btn_pdf);
            View viewGaleria = view.findViewById(R.id.btn_galeria);
            View viewCamera = view.findViewById(R.id.btn_camera);

            viewPdf.setOnClickListener(clickListener);
            viewGaleria.setOnClickListener(clickListener);
            viewCamera.setOnClickListener(clickListener);

            return view;
        }

    }
}
