/*
 * Creates or edits one image attachment and returns its id to the caller. onCreate either starts a
 * new Attachment for the materialId extra or loads the one named by the idimg extra and previews
 * its stored file. A new picture comes from the gallery or the camera and always passes through
 * CropImageActivity, whose output becomes imageUri. The rotate button only adds to an angle and
 * rotates the preview. Saving writes the record first; then, if the image changed, SaveImageTask
 * re-encodes imageUri into a full-size file and a thumbnail with that angle before returning.
 */
package com.lannotro.vendas.drawer;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import app.common.CommonUtils;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;
import com.soundcloud.android.crop.Crop;
import com.soundcloud.android.crop.CropImageActivity;

import app.dialogs.Refreshable;
import app.sales.db.DatabaseHelper;
import app.sales.db.Attachment;
import app.sales.db.Customer;
import app.util.AppUtils;
import app.util.AppUtils2;
import app.util.FileConstants;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class HomeImagemEdicaoActivity extends AppCompatActivity {
	public static final int NO_REQUEST = 0;
	/** The product this image is being created for; 0 when editing an existing image. */
	public long materialId = 0;
	/**
	 * 0 means a new attachment is being created; otherwise it is the id of the record loaded in
	 * onCreate.
	 */
	public long imageId = 0;
	/**
	 * The camera writes its photo to this file, and onActivityResult reads it from this path
	 * rather than from the result intent.
	 */
	public String cameraFilePath;
	public Attachment imageRecord;
	public ImageView imageView;
	/**
	 * Source image for the preview, rotation and save. It stays null until a crop finishes or an
	 * existing image is loaded, and rotate does nothing while it is null.
	 */
	public Uri imageUri;
	/**
	 * Degrees added in steps of 90 since the last crop. It is applied to the preview and to the
	 * saved files, never to imageUri's file, and may grow past 360.
	 */
	public float rotation = 0;
	/**
	 * Decides on save whether the image files are rewritten.
	 */
	public Boolean hasChanges = false;
	/**
	 * Order matters: both permission callbacks check only grantResults[0], which is
	 * READ_EXTERNAL_STORAGE.
	 */
	public String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};


	/**Crop photo offered by CropImageActivity
	 */

	public final void cropImage(Uri original) {
		// Every crop writes to the same cache file, replacing the previous output.
		File tempFile = new File(getCacheDir(), "cropped");
		Uri croppedUri = Uri.fromFile(tempFile);
		// Set before the crop starts, so a cancelled crop still counts as a change.
		hasChanges = true;

		try  {
			InputStream is = getContentResolver().openInputStream(original);

			BitmapFactory.Options o = new BitmapFactory.Options();
			// Reads only the dimensions without decoding pixels; outWidth and outHeight become
			// max_x and max_y so the crop limit matches the source size.
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(is, null, o);

			Intent intent = new Intent();
			intent.setData(original);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, croppedUri);
			intent.putExtra("max_x", o.outWidth);
			intent.putExtra("max_y", o.outHeight);
			intent.setClass(this, CropImageActivity.class);
			startActivityForResult(intent, Crop.REQUEST_CROP);

			if (is != null) {
				is.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// When the source cannot be opened or measured, the crop is started with a 1:1 aspect
			// and no size limit instead.
			Intent intent = new Intent();
			intent.setData(original);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, croppedUri);
			intent.putExtra("aspect_x", 1);
			intent.putExtra("aspect_y", 1);
			intent.setClass(this, CropImageActivity.class);
			startActivityForResult(intent, Crop.REQUEST_CROP);
		}
	}

	/**
	*Select photo from gallery and then crop it
	 */

	public final void pickFromGallery() {
		// The gallery needs only the storage permission.
		if (!CommonUtils.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
			final Activity activity = this;
			AppUtils2.requestPermissionsWithRationale(this, permissions, new Refreshable() {
				@Override
				public void refresh() {
					// Requests both permissions under code 200; onRequestPermissionsResult calls
					// pickFromGallery again if storage is granted.
					ActivityCompat.requestPermissions(activity, permissions, 200);
				}
			});
		}
		else {
			Crop.pickImage(this);
		}
	}

	/**
	 * Capture photo from camera, save to file, and then crop it
	 */

	public final void captureFromCamera() {
		// The camera path needs both permissions.
		if (!CommonUtils.hasPermissions(this, permissions)) {
			final Activity activity = this;
			AppUtils2.requestPermissionsWithRationale(this, permissions, new Refreshable() {
				@Override
				public void refresh() {
					ActivityCompat.requestPermissions(activity, permissions, 199);
				}
			});
		}
		// The permission request is asynchronous, so this checks again and leaves; the code 199
		// callback calls this method again.
		if (!CommonUtils.hasPermissions(this, permissions)) {
			return;
		}
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// Nothing happens when no app can handle the capture intent.
		if (takePictureIntent.resolveActivity(getPackageManager()) != null) {

			File photoFile;
			try {
				photoFile = File.createTempFile(FileConstants.TMP, FileConstants.DOT_JPG, AppUtils.getSharedDir());
			} catch (IOException e) {
				// If the temporary file cannot be created, the method returns silently.
				return;
			}
			cameraFilePath = photoFile.getAbsolutePath();
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, AppUtils.getFileUri(photoFile));
			// Request code 1655 is matched in onActivityResult.
			startActivityForResult(takePictureIntent, 1655);
		}
	}

	/**
	 * Sends back the record's attachmentId, read after saveImagem has run.
	 */
	public void returnResult() {
		Intent intent = new Intent();
		Bundle b = new Bundle();
		b.putLong("idimg",imageRecord.attachmentId);
		intent.putExtras(b);
		setResult(RESULT_OK, intent);
		finish();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent result) {
		super.onActivityResult(requestCode, resultCode, result);

		// Handled before the result != null check, since the photo is read from cameraFilePath and
		// the result intent is not used.
		if (resultCode == RESULT_OK && requestCode == 1655) {
			/* Send the photo taken by the camera app to the cropping activity. */
			try {
				cropImage(Uri.fromFile(new File(cameraFilePath)));
			} catch (Exception e) {
				AppUtils.showErrorDialog(this, VMApp.getResString(R.string.nao_foi_possivel_ler_o_arquivo_capturado));
				return;
			}
		}

		if (resultCode == RESULT_OK && result != null) {
			/* Crop the photo picked from the gallery. */
			if (requestCode == Crop.REQUEST_PICK) {
				// The picked image's Uri is sent to the crop screen; the preview updates only when
				// the crop returns.
				cropImage(result.getData());
			}

			if (requestCode == Crop.REQUEST_CROP) {
			  /*Get the result from the CropImageActivity and put the image in
			   * imageView
			   */
				if (resultCode == RESULT_OK) {
					hasChanges = true;
					// The crop output replaces imageUri and clears any rotation chosen earlier.
					imageUri = result.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
					rotation = 0;
					// The preview is decoded sampled to about 200x200, not at full size.
					Bitmap resizedBitmap = CommonUtils.decodeSampledBitmap(imageUri.getPath(), 200, 200);
					imageView.setImageBitmap(resizedBitmap);
				}
				else {
					//Error
					if (resultCode ==  Crop.RESULT_ERROR) {
						Toast.makeText(this, ((Throwable)result.getSerializableExtra("error")).getMessage(),
									Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_edicao_imagem_activity);
		Bundle b = getIntent().getExtras();
		if (b != null) {
			if (b.containsKey("idimg")) {
				imageId = b.getLong("idimg", 0);
			}
			if (b.containsKey("idmaterial")) {
				materialId = b.getLong("idmaterial", 0);
			}
		}

		final DatabaseHelper ruleConnection = DatabaseHelper.getInstance(getApplicationContext());

		imageView = (ImageView) findViewById(R.id.txt_edicao_imagem);
		Bitmap resizedBitmap;
		// A new record stores materialId; an existing one is loaded by id and its
		// stored file shown.
		if (imageId == 0) {
			imageRecord = new Attachment();
			imageRecord.materialId = materialId;
		}
		else {
			// The stored file becomes imageUri so rotate and save work on it; hasChanges stays
			// false until an edit, so saving without edits keeps the file.
			imageRecord  = ruleConnection.findImageById(imageId);
			File tmpFile = Attachment.fileFor(imageRecord.attachmentId);
			imageUri = Uri.fromFile(tmpFile);
			resizedBitmap = CommonUtils.decodeSampledBitmap(imageUri.getPath(), 200, 200);
			imageView.setImageBitmap(resizedBitmap);

			((EditText)findViewById(R.id.txt_edicao_imagem_titulo)).setText(imageRecord.title);
			((EditText)findViewById(R.id.txt_edicao_imagem_resumo)).setText(imageRecord.summary);
		}

		Button galleryButton = (Button) findViewById(R.id.btn_pegar_imagem_galeria);
		galleryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickFromGallery();

			}
		});
		Button cameraButton = (Button) findViewById(R.id.btn_pegar_imagem_camera);
		cameraButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				captureFromCamera();
			}
		});
		Button rotateButton = (Button) findViewById(R.id.btn_girar_imagem);
		rotateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (imageUri != null) {
					hasChanges = true;
					// Each press decodes the unrotated source again and rotates it by the running
					// total. Example: the third press rotates by 270, so rotations never compound.
					rotation += 90;
					Bitmap resizedBitmap = CommonUtils.decodeSampledBitmap(imageUri.getPath(), 200, 200);
					// When decoding fails, the angle and hasChanges have already been updated.
					if (resizedBitmap == null) {
						Toast.makeText(HomeImagemEdicaoActivity.this, VMApp.getResString(R.string.nao_foi_possivel_girar_a_imagem),
								Toast.LENGTH_SHORT).show();
						return;
					}
					imageView.setImageBitmap(CommonUtils.rotateBitmap(resizedBitmap, (int) rotation));
				}
			}
		});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {
			case 200: {
				// Only the first result, storage, is checked; on success the gallery flow
				// restarts.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					pickFromGallery();
				}
				else {
					AppUtils.showErrorDialog(this, VMApp.getResString(R.string.o_app_nao_tem_permissao_para_acessar_o_armazenamento_do_aparelho_favor_conceda_as_permissoes_para_continuar));
				}
				break;
			}
			case 199: {
				// Also checks only the storage result; if the camera is denied, the recheck in
				// captureFromCamera returns without capturing.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					captureFromCamera();
				}
				else {
					AppUtils.showErrorDialog(this, VMApp.getResString(R.string.o_app_nao_tem_permissao_para_acessar_a_camera_do_aparelho_favor_conceda_as_permissoes_para_continuar));
				}
				break;
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.menu_imagem_edicao, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();

		if (imageRecord == null) {
			// Without a record, the item is reported as not handled.
			return false;
		}

		switch (itemId) {
			case R.id.action_salvar_imagem:
				Customer user = Customer.getInstance();
				// The owner fields come from the Customer singleton at save time.
				imageRecord.profileId = user.profileRef;
				imageRecord.userId = user.customerId;
				imageRecord.title = ((EditText)findViewById(R.id.txt_edicao_imagem_titulo)).getText().toString();
				imageRecord.summary = ((EditText)findViewById(R.id.txt_edicao_imagem_resumo)).getText().toString();

				DatabaseHelper ruleConnection = DatabaseHelper.getInstance(getApplicationContext());
				// The row is saved and its revision updated before any file work, so the record
				// persists even if SaveImageTask later fails.
				ruleConnection.saveImagem(imageRecord);
				ruleConnection.updateRevision("imagens", "idimg", imageRecord.attachmentId);


				// Files are rewritten only when there is a source image and something changed;
				// otherwise the result is returned at once.
				if (imageUri != null && hasChanges) {
					new SaveImageTask(HomeImagemEdicaoActivity.this, imageRecord).execute(new Uri[]{imageUri});

				}
				else {
					returnResult();
				}
				break;
		}
		return true;
	}

	/**
	 * Re-encodes the chosen image off the main thread into the record's image and thumbnail paths,
	 * then returns the result or shows an error.
	 */
	public class SaveImageTask extends AsyncTask {

		public String path;
		public String thumbnailPath;

		public SaveImageTask(Context context, Attachment imagem) {
			// Paths are taken from the record when the task is created.
			path = imagem.path();
			thumbnailPath = imagem.thumbnailPath();
		}

		@Override
		public Object doInBackground(Object[] uris) {
			Uri[] imageUris = (Uri[]) uris;
			Boolean result = true;
			try {
				Uri imageUri = imageUris[0];
				Bitmap resizedBitmap = CommonUtils.decodeSampledBitmap(imageUri.getPath(), 1024, 1024);
				Bitmap resizedBitmapThumb = CommonUtils.decodeSampledBitmap(imageUri.getPath(), 128, 128);
				// Reads the outer activity's rotation when the task runs; at 0 the bitmaps are
				// saved as decoded.
				if (rotation > 0) {
					resizedBitmap = CommonUtils.rotateBitmap(resizedBitmap, (int) rotation);
					resizedBitmapThumb = CommonUtils.rotateBitmap(resizedBitmapThumb, (int) rotation);
				}

		        //Save resized image and thumbnail.
				File imgFile = new File(path);
				File thumbFile = new File(thumbnailPath);
				// The non-short-circuit & makes both saves run even if the first fails; the result
				// is true only when both succeed.
				result = CommonUtils.saveBitmapJpeg(resizedBitmap, imgFile, 100)
						& CommonUtils.saveBitmapJpeg(resizedBitmapThumb, thumbFile, 100);

				// Drops Picasso's cached bitmaps for these paths so the new content is shown.
				Picasso.get().invalidate(imgFile);
				Picasso.get().invalidate(thumbFile);

			} catch (Exception e) {
				// Any decoding, rotation or write failure is reported as false.
				result = false;
			}
			return result;
		}

		@Override
		public void onPostExecute(Object result) {
			// On failure the screen stays open with an error, so the image can be picked again.
			if (!(Boolean) result) {
				AppUtils.showErrorDialog(HomeImagemEdicaoActivity.this, VMApp.getResString(R.string.nao_foi_possivel_finalizar_a_operacao));
				return;
			}
			// On success the record id is sent back and the screen closes.
			returnResult();
		}

	}

}
