/*
 * Shows the images attached to one product, whose id arrives in the "idmaterial" extra, in a list
 * backed by ProductImageAdapter. Loading runs on a separate thread through ProductImageLoader,
 * both at creation and whenever a started screen returns RESULT_OK. The adapter reports row
 * actions as numeric codes, and these are routed to the edit, share, delete or set-as-default
 * handlers. Delete and set-default ask for confirmation in a dialog first. updateDefaultImage
 * keeps the product's default image in step with the adapter's rows, and Back hands the product id
 * to the caller.
 */
package com.lannotro.vendas.drawer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.lannotro.vendas.global.R;

import app.report.DeleteImageClickListener;
import app.report.ImagemRemoverListener;
import app.report.ProductImageLoader;
import app.listener.ValueListener;
import app.sales.db.DatabaseHelper;
import app.sales.db.Attachment;
import app.sales.ui.ProductImageAdapter;
import app.util.AppUtils;
import app.util.FileConstants;

import java.io.File;
import java.util.ArrayList;

public class HomeProdutoImagensActivity extends AppCompatActivity {

	public ListView imagensList;
	/**
	 * Stays zero when the intent has no "idmaterial" extra; the add action and the Back result
	 * both pass this value on unchanged.
	 */
	public long idMaterial = 0;
	public ProductImageAdapter adapter;

	/**
	 * Builds a new list from the adapter's current rows in display order, so callers iterate a
	 * separate list; an empty adapter yields an empty list.
	 */
	public ArrayList<Attachment> getItems() {
		ArrayList<Attachment> content = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			content.add(adapter.getItem(i));
		}
		return content;
	}

	/** Atualiza a foto padrão na tabela de produtos. */
	public void updateDefaultImage() {
        DatabaseHelper db = DatabaseHelper.getInstance(this);
		int mainCode = 0;
        ArrayList<Attachment> all = getItems();
        boolean hasMain = false;
        // Stops at the first image marked "P". Every row's type must be non-null, or equals
        // throws here.
        for (Attachment img : all) {
            String groupName = img.type;
            // "P" identifica a imagem padrão
            if (groupName.equals("P")) {
                hasMain = true;
                break;
            }
        }
        if (hasMain == false && all.size() > 0) {
            Attachment newMain = all.get(0);
            // The type is set before the call, so setMainImage receives the chosen image already
            // marked as default.
            newMain.type = "P";
            db.setMainImage(all, newMain);
        } else if (all.size() == 0) {
		    SQLiteDatabase txn = db.getWritableDatabase();
		    ContentValues data = new ContentValues();
		    data.put("idimg_padrao", mainCode);
		    // WHERE idmaterial=x
		    txn.update("produtos", data, "idmaterial=?", new String[]{String.valueOf(idMaterial)});
        }
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
		// Any request code counts, so a successful return from the editor or from anything else
		// reloads the list.
		if (resultCode == AppCompatActivity.RESULT_OK) {
			Thread imageLoader = new Thread(new ProductImageLoader(this));
			imageLoader.start();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_produto_imagens_activity);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey("idmaterial")) {
				idMaterial = bundle.getLong("idmaterial", 0);
			}
		}
		
		imagensList = (ListView) findViewById(R.id.lvImagens);
		
		// The adapter sends 1 to edit, 2 to set as default, 3 to share and 4 to delete; other
		// codes are ignored, and the value is cast to Attachment in each case.
		ValueListener listener = new ValueListener() {
			@Override public void onValueChanged(int code, Object value) {
				switch (code) {
				case 1:
					HomeProdutoImagensActivity.this.editImage((Attachment) value);
					break;
				case 3:
					HomeProdutoImagensActivity.this.shareImage((Attachment) value);
					break;
				case 4:
					HomeProdutoImagensActivity.this.deleteImage((Attachment) value);
					break;
				case 2:
					HomeProdutoImagensActivity.this.setDefaultImage((Attachment) value);
					break;
				}
			}
		};
		adapter = new ProductImageAdapter(this, listener);
		imagensList.setAdapter(adapter);
		
		Thread imageLoader = new Thread(new ProductImageLoader(this));
		imageLoader.start();
	}

	/**
	 * On OK, the activity (passed twice) and the image go to ImagemRemoverListener; Cancel only
	 * closes the dialog.
	 */
	private void setDefaultImage(Attachment imagem) {
		HomeProdutoImagensActivity activity = HomeProdutoImagensActivity.this;
		new AlertDialog.Builder(activity)
		.setTitle(activity.getString(R.string.confirmar))
		.setMessage(activity.getString(R.string.definir_como_padrao))
		.setPositiveButton(android.R.string.ok, new ImagemRemoverListener(
		        activity, activity, imagem)).setNegativeButton(android.R.string.cancel, null)
		.show();
	}

	private void deleteImage(Attachment imagem) {
		HomeProdutoImagensActivity activity = HomeProdutoImagensActivity.this;
		new AlertDialog.Builder(activity)
		.setTitle(activity.getString(R.string.excluir))
		.setMessage(activity.getString(R.string.deseja_excluir_a_imagem))
		.setPositiveButton(android.R.string.ok, new DeleteImageClickListener(
		        activity, activity, imagem)).setNegativeButton(android.R.string.cancel, null)
		.show();
	}

	/**
	 * Shares a temporary copy of the image's thumbnail file, created in the shared directory with
	 * the TMP prefix and JPG suffix, rather than the stored file. A failure in copying or sharing
	 * is caught here, and the screen stays as it was.
	 */
	private void shareImage(Attachment imagem) {
		HomeProdutoImagensActivity activity = HomeProdutoImagensActivity.this;
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("image/*");
		try {
            File original = new File(imagem.thumbnailPath());
			File tempFile = File.createTempFile(FileConstants.TMP, FileConstants.DOT_JPG, AppUtils.getSharedDir());
			AppUtils.copyFile(original, tempFile);
			// Compartilha a imagem
			AppUtils.shareFile(activity, tempFile, "");
		} catch (Exception e) {
			e.toString();
		}
	}

	/**
	 * Uses request code 1, so a RESULT_OK return reloads the list through onActivityResult; a null
	 * image does nothing.
	 */
	private void editImage(Attachment imagem) {
		HomeProdutoImagensActivity activity = HomeProdutoImagensActivity.this;
		if (imagem != null) {
			Intent intent = new Intent(activity, HomeImagemEdicaoActivity.class);
			intent.putExtra("idimg", imagem.attachmentId);
			intent.putExtra("idmaterial", imagem.materialId);
			intent.putExtra("POSICAO", 0);
			activity.startActivityForResult(intent, 1);
		}		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_imagens_produto, menu);
		return true;
	}

	@Override
	public boolean onKeyDown(int key, KeyEvent e) {
		switch (key) {
		case KeyEvent.KEYCODE_BACK:
			// Retorna o idmaterial para a tela de produtos.
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putLong("idmaterial", idMaterial);
			intent.putExtras(bundle);
			this.setResult(Activity.RESULT_OK, intent);
			this.finish();
			break;
		}
		return super.onKeyDown(key, e);
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add_imagem_produto) {
        	Intent intent = new Intent(this.getApplicationContext(), HomeImagemEdicaoActivity.class);
        	// An idimg of 0 opens the editor for a new image of this product.
        	intent.putExtra("idimg", 0L);
			intent.putExtra("idmaterial", idMaterial);
			this.startActivityForResult(intent, 1);
        }
        return true;
    }

}
