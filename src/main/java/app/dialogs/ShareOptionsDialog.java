/*
 * Presents a list of ways to output a report and runs the one picked. The options bitmask decides
 * which entries appear. showOptions builds matching lists of labels and codes and preselects the
 * code last stored under the activity's class name. It then saves the new pick under that key and
 * dispatches on its code. PDF-based choices first write the report's PDF bytes to a temporary
 * file.
 */
package app.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.listener.ReportSource;
import app.report.BluetoothPrinter;
import app.sales.db.Prefs;
import app.sales.db.Customer;
import app.util.AppUtils;
import app.util.FileConstants;

public class ShareOptionsDialog {

	public final Activity activity;

	public final ReportSource content;

	// Bitmask of the options to show
	public int options = 1;

	/**
	 * Creates an empty .pdf file in the shared directory, named from the report's file name;
	 * File.createTempFile throws IllegalArgumentException when that prefix is shorter than three
	 * characters.
	 */
	public File newTempFile() throws IOException {
		return File.createTempFile(content.getFileName(),
				FileConstants.DOT_PDF, AppUtils.getSharedDir());
	}

	public ShareOptionsDialog(Activity activity, ReportSource content) {
		this.activity = activity;
		this.content = content;
	}

	public void showOptions() {

		// These two lists stay index-aligned, so the tapped row index also selects the code.
		final List<String> dlgItems = new ArrayList<String>();
		final List<Integer> dlgCodesItems = new ArrayList<Integer>();
		// (options | bit) == options holds only when the bit is already set. With options = 9 (1 +
		// 8), the list shows view PDF and send PDF, with codes [1, 8].
		if ((options | 1) == options) {
			dlgItems.add(VMApp.getResString(R.string.visualiar_pdf));
			dlgCodesItems.add(1);
		}
		if ((options | 2) == options) {
			dlgItems.add(VMApp.getResString(R.string.impressora_bluetooth));
			dlgCodesItems.add(2);
		}
		if ((options | 4) == options) {
			dlgItems.add(VMApp.getResString(R.string.enviar_como_texto));
			dlgCodesItems.add(4);
		}
		if ((options | 8) == options) {
			dlgItems.add(VMApp.getResString(R.string.enviar_como_pdf));
			dlgCodesItems.add(8);
		}
		if ((options | 16) == options) {
			dlgItems.add(VMApp.getResString(R.string.enviar_como_imagem));
			dlgCodesItems.add(16);
		}
		if ((options | 32) == options) {
			dlgItems.add(VMApp.getResString(R.string.visualizar_como_excel));
			dlgCodesItems.add(32);
		}
		if ((options | 64) == options) {
			dlgItems.add(VMApp.getResString(R.string.enviar_como_excel));
			dlgCodesItems.add(64);
		}

		Integer overrideChoice = AppUtils.parseIntOrNull(
				AppUtils.getPref(activity, activity.getLocalClassName()));
		// indexOf returns -1 when the stored code is not among the offered codes, including a null
		// from parsing, and -1 leaves every row unchecked.
		int preselectedIndex = dlgCodesItems.indexOf(overrideChoice);

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		builder.setSingleChoiceItems(dlgItems.toArray(new String[0]), preselectedIndex,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						int code = dlgCodesItems.get(which);

						// The pick is stored before its action runs, so it is preselected next
						// time even if the action fails.
						AppUtils.putStringPref(activity.getLocalClassName(), String.valueOf(code));

						switch (code) {
						case 1: {
							// exibir o pdf
							ByteArrayOutputStream p = content.getPdf();
							// The PDF bytes go into a fresh temp file before it is opened; any
							// exception is printed, and the dialog still closes afterwards.
							try {
								File tempFile = newTempFile();
								FileOutputStream stream = new FileOutputStream(
										tempFile);
								stream.write(p.toByteArray());
								stream.close();

								AppUtils.openPdfIntent(activity, tempFile,
										FileConstants.EMPTY, FileConstants.EMPTY,
										null);
							} catch (Exception e) {
								e.printStackTrace();
							}
							break;
						}
						case 2: {
							BluetoothPrinter printer = new BluetoothPrinter(
									activity);
							// Logo printing defaults to true when the preference is unset.
							printer.printPhoto = Prefs
									.getBoolean("imprimir_logo_bluetooth_representada", true);
							printer.loadPhoto(Customer.getUserThumbFile());
							printer.setText(content.getText());
							printer.feedLines = AppUtils.getBluetoothFeedLines();
							printer.showPreviewDialog();
							break;
						}
						case 4: {
							// The plain text is sent through a chooser, so the user picks the
							// receiving app.
							Intent shareIntent = new Intent();
							shareIntent.setType("text/plain");
							shareIntent.setAction(Intent.ACTION_SEND);
							shareIntent.putExtra(Intent.EXTRA_TEXT, content.getText().toString());

							activity.startActivity(Intent.createChooser(shareIntent,
									activity.getString(R.string.compartilhar)));
							break;
						}
						case 8: {
							// obter o objeto do relatório PDF
							ByteArrayOutputStream p = content.getPdf();

							try {
								File tempFile = newTempFile();
								FileOutputStream stream = new FileOutputStream(
										tempFile);
								stream.write(p.toByteArray());
								stream.close();

								AppUtils.sharePdf(activity, tempFile, content.getTitle());
							} catch (Exception e) {
								e.printStackTrace();
							}
							break;
						}
						case 16: {
							// obter o objeto do relatório PDF
							ByteArrayOutputStream p = content.getPdf();

							try {
								File tempFile = newTempFile();
								FileOutputStream stream = new FileOutputStream(
										tempFile);
								stream.write(p.toByteArray());
								stream.close();

								AppUtils.sendToConverter(activity, tempFile,
										FileConstants.EMPTY, new String[0], content.getTitle());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						break;
						// The spreadsheet cases pass content.getSpreadsheet() straight to
						// AppUtils, with no temp file.
						case 32: {
							// exibir a planilha excel
							AppUtils.openFile(activity, content.getSpreadsheet());
							break;
						}

						case 64:
							// compartilhar a planilha
							AppUtils.shareFile(activity, content.getSpreadsheet(), "");
							break;

						}

						// Reached after every code, including one that matches no case, so any tap
						// closes the list.
						dialog.dismiss();
					}
				});

		// instanciar e configurar os botões

		builder.setNegativeButton(android.R.string.cancel, null);

		builder.setTitle(activity.getString(R.string.selecionar));
        // show() creates and displays the dialog in one step; the negative button only closes it.
        builder.show();
	}

}
