/*
 * Builds a customer registration card from the Company2 held in form and sends it out in one of
 * five ways chosen from a single-choice dialog: view as PDF, Bluetooth print, share as plain text,
 * share as PDF, or hand the PDF to a converter. The text routes call buildCardText directly. The
 * three PDF routes go through startExport, whose ExportTask builds the PDF bytes off the UI thread
 * and returns them to writeTo with the chosen mode. Every route reads form and loaded, so form
 * must be set, by loadFromRecord or by assignment, before an option is picked.
 */
package app.dialogs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.listener.StreamWriterListener;
import app.report.BluetoothPrinter;
import app.report.ClientCardPdf;
import app.sales.db.Company2;
import app.sales.db.Customer;
import app.sales.db.Prefs;
import app.util.AppUtils;
import app.util.FileConstants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ClientCardDialog implements StreamWriterListener {

	public final Activity activity;
	public Company2 form;
	/**
	 * True only after loadFromRecord. It selects the own-data title, drops the birthday and buyer
	 * lines, and is passed to the PDF builder as includeImages.
	 */
	public boolean loaded = false;
	public DialogInterface.OnClickListener menuListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The chosen index is stored as a string preference keyed by the activity's local
			// class name, and showOptions reads it back to preselect the same entry next time.
			AppUtils.putStringPref(activity.getLocalClassName(), String.valueOf(which));
			// These indices follow the item order built in showOptions, so both must change
			// together. Choices 0, 3 and 4 map to export modes 0, 1 and 2, which writeTo handles.
			switch (which) {
				case 0:
					startExport(ClientCardDialog.this, 0);
					break;
				case 1:
					BluetoothPrinter bluetoothPrinter = new BluetoothPrinter(activity);
					// Logo printing defaults to true when the preference has never been set.
					bluetoothPrinter.printPhoto = Prefs.getBoolean("imprimir_logo_bluetooth_representada", true);
					bluetoothPrinter.loadPhoto(Customer.getUserThumbFile());
					bluetoothPrinter.setText(buildCardText());
					bluetoothPrinter.feedLines = AppUtils.getBluetoothFeedLines();
					bluetoothPrinter.showPreviewDialog();
					break;
				case 2:
					// Shares the same text the Bluetooth route prints, through the system chooser.
					String msg = buildCardText().toString();
					Intent i = new Intent();
					i.setType("text/plain");
					i.setAction(Intent.ACTION_SEND);
					i.putExtra(Intent.EXTRA_TEXT, msg);
					activity.startActivity(Intent.createChooser(i, activity.getString(R.string.compartilhar)));
					break;
				case 3:
					startExport(ClientCardDialog.this, 1);
					break;
				case 4:
					startExport(ClientCardDialog.this, 2);
					break;
			}
			// Runs after every choice. The export choices keep going on the task's own progress
			// dialog.
			dialog.dismiss();
		}
	};


	/**
	 * Create a new view dialog for client card info.
	 */
	public ClientCardDialog(Activity activity) {
		this.activity = activity;
	}


	public static void startExport(ClientCardDialog fragment, int function) {
		// The task reads form and loaded at this moment and uses the dialog itself as callback, so
		// the finished bytes come back to writeTo on the UI thread.
		AsyncTask<Void, Void, ByteArrayOutputStream> task = fragment.new ExportTask(fragment.activity, fragment.form, function, fragment.loaded, fragment);
		task.execute();
	}

	@Override
	public void writeTo(ByteArrayOutputStream byteArrayOutputStream, int function) {
		try {
			// Each call creates a new temporary file in the shared directory, named from the dados
			// string with a .pdf suffix.
			File tmpFile = File.createTempFile(VMApp.getResourceString(R.string.dados), FileConstants.DOT_PDF, AppUtils.getSharedDir());
			FileOutputStream outputStream = new FileOutputStream(tmpFile);
			outputStream.write(byteArrayOutputStream.toByteArray());
			// Mode 0 opens the file in a PDF viewer. Mode 1 shares it under a name formatted with
			// the last backup value. Any other mode goes to sharePdf.
			if (function == 0) {
				AppUtils.openPdfIntent(activity, tmpFile, FileConstants.EMPTY, FileConstants.EMPTY, null);
			} else if (function == 1) {
				String fileName = String.format(VMApp.getResourceString(R.string.dados_s), app.sales.db.AppConfig.current().lastBackup);
				AppUtils.sharePdf(activity, tmpFile, fileName);
			} else {
				// sharePdf writes its own temporary copy from the same bytes rather than reusing
				// tmpFile.
				sharePdf(byteArrayOutputStream);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Gera a ficha cadastral do cliente como texto.
	 */
	public final StringBuilder buildCardText() {
		Company2 vo = this.form;
		boolean isMyData = this.loaded;
		StringBuilder s = null;

		// Any exception while formatting is printed, and whatever text was appended before it is
		// returned.
		try {
			s = new StringBuilder();

			// Titulo
			s.append(isMyData ? VMApp.getResourceString(R.string.ficha_cadastral1) : VMApp.getResourceString(R.string.ficha_cadastral_de_cliente)).append(FileConstants.LINE_SEPARATOR);
			// Bare separator appends like this one split the card into title, identity, contact,
			// address, buyer and notes blocks.
			s.append(FileConstants.LINE_SEPARATOR);

			s.append(String.format(VMApp.getResourceString(R.string.razao_social_s), vo.name)).append(FileConstants.LINE_SEPARATOR);
			s.append(String.format(VMApp.getResourceString(R.string.nome_fantasia_s), vo.tradeName)).append(FileConstants.LINE_SEPARATOR);
			// One line holds both the document type and the tax id, filled in that order into the
			// s_s5 pattern.
			s.append(String.format(VMApp.getResourceString(R.string.s_s5), vo.docType, vo.taxId)).append(FileConstants.LINE_SEPARATOR);
			s.append(String.format(VMApp.getResourceString(R.string.r_g_i_e_s), vo.stateRegistration)).append(FileConstants.LINE_SEPARATOR);
			s.append(FileConstants.LINE_SEPARATOR);
			s.append(String.format(VMApp.getResourceString(R.string.fone_s), vo.phone)).append(FileConstants.LINE_SEPARATOR);
			s.append(String.format(VMApp.getResourceString(R.string.celular_fax_s), vo.phone2)).append(FileConstants.LINE_SEPARATOR);
			s.append(String.format(VMApp.getResourceString(R.string.e_mail_s), vo.email)).append(FileConstants.LINE_SEPARATOR);
			s.append(String.format(VMApp.getResourceString(R.string.site_s), vo.website)).append(FileConstants.LINE_SEPARATOR);
			s.append(String.format(VMApp.getResourceString(R.string.skype_s), vo.skype)).append(FileConstants.LINE_SEPARATOR);
			s.append(String.format(VMApp.getResourceString(R.string.facebook_s), vo.facebook)).append(FileConstants.LINE_SEPARATOR);
			// The user's own card has no birthday line. A client card prints the label with an
			// empty value.
			if (!isMyData) {
				s.append(String.format(VMApp.getResourceString(R.string.aniversario_s), "")).append(FileConstants.LINE_SEPARATOR);
            }

			// Endereço
			s.append(FileConstants.LINE_SEPARATOR);
			s.append(String.format(VMApp.getResourceString(R.string.cep_s), vo.zipCode)).append(FileConstants.LINE_SEPARATOR);
			// Street and number share one line, as do city and state code below.
			s.append(String.format(VMApp.getResourceString(R.string.endereco_s_nro_s), vo.address, vo.addressNumber)).append(FileConstants.LINE_SEPARATOR);
			s.append(String.format(VMApp.getResourceString(R.string.complemento_s), vo.complement)).append(FileConstants.LINE_SEPARATOR);
			s.append(String.format(VMApp.getResourceString(R.string.bairro_s), vo.district)).append(FileConstants.LINE_SEPARATOR);
			s.append(String.format(VMApp.getResourceString(R.string.cidade_s_uf_s), vo.cityName, vo.stateCode)).append(FileConstants.LINE_SEPARATOR);

			// Comprador
			if (!isMyData) {
				// Buyer lines appear only on a client card; loadFromRecord never fills these
				// fields.
				s.append(FileConstants.LINE_SEPARATOR);
				s.append(String.format(VMApp.getResourceString(R.string.nome_comprador_s), vo.buyerName)).append(FileConstants.LINE_SEPARATOR);
				s.append(String.format(VMApp.getResourceString(R.string.fone_comprador_s), vo.buyerPhone)).append(FileConstants.LINE_SEPARATOR);
				s.append(String.format(VMApp.getResourceString(R.string.e_mail_comprador_s), vo.buyerEmail)).append(FileConstants.LINE_SEPARATOR);
			}
			s.append(FileConstants.LINE_SEPARATOR);
			s.append(String.format(VMApp.getResourceString(R.string.obs_s), vo.notes)).append(FileConstants.LINE_SEPARATOR);

			// Data atual
			Date date = new Date();
			// The date pattern comes from the dd_mm_yyyy resource with the default locale. The two
			// separators leave a blank line before the closing app name.
			s.append(VMApp.getResourceString(R.string.data2) + new SimpleDateFormat(VMApp.getResourceString(R.string.dd_mm_yyyy), Locale.getDefault()).format(date)).append(FileConstants.LINE_SEPARATOR).append(FileConstants.LINE_SEPARATOR);

			// Assinatura
			s.append(VMApp.getAppName()).append(FileConstants.LINE_SEPARATOR);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * Carrega a ficha com os dados do próprio usuário.
	 */
	public ClientCardDialog loadFromRecord() {
		// The user's record comes from the current configuration. Only the fields copied below are
		// set, so the buyer fields of the new Company2 keep their defaults.
		Customer vo = AppUtils.getCurrentConfig();
		Company2 form = new Company2();
		form.name = vo.name;
		form.tradeName = vo.tradeName;
		// Field names differ between the two types: docNumber feeds taxId, webSite feeds website
		// and city feeds cityName.
		form.taxId = vo.docNumber;
		form.docType = vo.docType;
		form.phone = vo.phone;
		form.phone2 = vo.phone2;
		form.email = vo.email;
		form.stateRegistration = vo.stateRegistration;
		form.website = vo.webSite;
		form.skype = vo.skype;
		form.facebook = vo.facebook;
		form.zipCode = vo.zipCode;
		form.address = vo.address;
		form.addressNumber = vo.addressNumber;
		form.complement = vo.complement;
		form.district = vo.district;
		form.cityName = vo.city;
		form.stateCode = vo.stateCode;
		form.notes = vo.notes;
		this.form = form;
		// Returning this lets a caller chain straight into showOptions.
		this.loaded = true;
		return this;
	}


	/**
	 * Envia o arquivo PDF gerado.
	 */
	public final void sharePdf(ByteArrayOutputStream byteArrayOutputStream) {
		try {
			// Writes its own temporary PDF, separate from any file made in writeTo.
			File tmpFile = File.createTempFile(VMApp.getResourceString(R.string.dados), FileConstants.DOT_PDF, AppUtils.getSharedDir());
			FileOutputStream outputStream = new FileOutputStream(tmpFile);
			outputStream.write(byteArrayOutputStream.toByteArray());
			String userEmail = FileConstants.EMPTY;
			// The converter gets an empty e-mail, no recipients and the form's trade display name.
			// This needs form to be set.
			AppUtils.sendToConverter(activity, tmpFile, userEmail, new String[]{}, this.form.displayNameTrade());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showOptions(String s) {
		// The order of this array defines the indices that menuListener switches on.
		String[] items = new String[]{VMApp.getResourceString(R.string.visualiar_pdf), VMApp.getResourceString(R.string.impressora_bluetooth), VMApp.getResourceString(R.string.enviar_como_texto), VMApp.getResourceString(R.string.enviar_como_pdf), VMApp.getResourceString(R.string.enviar_como_imagem)};
		androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(activity);
		int checkedItem;
		// Preselects the index that menuListener stored under this activity's class name.
		checkedItem = AppUtils.parseIntOrNull(AppUtils.getPref(activity, activity.getLocalClassName()));
		dialog.setSingleChoiceItems(items, checkedItem, menuListener
		);
		// Cancel closes without a choice. Tapping an item runs menuListener at once, with no
		// confirm step.
		dialog.setNegativeButton(android.R.string.cancel, null);
		dialog.setTitle(s
		);
		dialog.show();
	}

	/**
	 * Generates an PDF document for client card info.
	 */
	public class ExportTask extends AsyncTask<Void, Void, ByteArrayOutputStream> {
		public Company2 client;
		public final int mode;
		public final Context context;
		/**
		 * startExport fills this from the dialog's loaded flag.
		 */
		public final boolean includeImages;
		public ProgressDialog progress;
		/**
		 * Receives the bytes and the mode when the task finishes. When it is null, the result is
		 * dropped.
		 */
		public final StreamWriterListener callback;


		public ExportTask(Context context, Company2 aClient, int mode, boolean includeImages, StreamWriterListener callback) {
			this.context = context;
			this.mode = mode;
			this.client = aClient;
			this.includeImages = includeImages;
			this.callback = callback;
		}


		@Override
		public ByteArrayOutputStream doInBackground(Void... params) {
			// Stays null if the PDF builder throws. The error goes only to the debug log, and the
			// null is still passed to the callback.
			ByteArrayOutputStream stream = null;
			try {
				ClientCardPdf pdfCard = new ClientCardPdf();
				stream = pdfCard.buildPdf(context, client, includeImages);
			} catch (Exception e) {
				Log.d("error", e.toString());
			}
			return stream;
		}

		@Override
		public void onPostExecute(ByteArrayOutputStream result) {
			// Runs on the UI thread after doInBackground. The mode is passed unchanged so writeTo
			// can pick the route.
			if (callback != null)
				callback.writeTo(result, mode);
			// progress is created in onPreExecute, so the task has to be started with execute for
			// this dismiss to have a dialog.
			progress.dismiss();
		}

		@Override
		public void onPreExecute() {
			// Shows a wait dialog before the background work starts; it stays up until
			// onPostExecute.
			progress = ProgressDialog.show(context, "", context.getString(R.string.favor_aguarde));
		}


	} // end class.
}
