/*
 * Handles the confirm button of the print dialog: it reads the three checkboxes and stops if no
 * bonded printer is found. Otherwise it sends one print Intent to BtDeviceService, carrying the
 * chosen text, the log file path, the booklet image path, and the alignment and line-feed values
 * taken from the PrintJob.
 */
package app.boleto;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.Toast;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.printer.BtDeviceService;

import app.common.CommonUtils;

import java.io.File;
import java.text.Normalizer;

public class PrintConfirmListener implements DialogInterface.OnClickListener {
	public final CheckBox logBox, textoBox, carneBox;
	public final PrintJob owner;
	
	/**
	 * Arguments come in the order text, log, booklet, which differs from the order the fields are
	 * declared in.
	 */
	public PrintConfirmListener(PrintJob printJob, CheckBox textoBox, CheckBox logBox, CheckBox carneBox) {
		this.owner = printJob;
		
		this.logBox = logBox;
		this.textoBox = textoBox;
		this.carneBox = carneBox;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		PrintJob instance = owner;
		boolean printText = textoBox.isChecked(), printLog = logBox.isChecked(), printCarne = carneBox.isChecked();
		if (!CommonUtils.findBondedPrinter(instance.getContext()))
			return;
		
		Toast.makeText(instance.context, VMApp.getResString(R.string.imprimindo),Toast.LENGTH_LONG).show();
		
		
		Intent intent = new Intent(instance.getContext(), BtDeviceService.class);
		intent.setAction("action_print_ticket");
		
		if (printText) {
			if (instance._text != null) {
				String text = instance._text.toString();
				
				String result = Normalizer.normalize(text, Normalizer.Form.NFD);
				// NFD splits an accented letter into a base letter plus a combining mark, and
				// dropping non-ASCII then keeps only the base, so São becomes Sao.
				String strNormalized = result.replaceAll("[^\\x00-\\x7F]", "");
			
				intent.putExtra("text", strNormalized);
			}
			// The log file path is attached whenever text printing is on, even when _text is null.
			intent.putExtra("file_log", instance._textFile);
		}			
		if (printLog){
			int idLogo = app.util.AppUtils.highlightColor;
		}
		
		if (printCarne && instance._items.size() > 0) {							
			CarnePageRenderer carne = new CarnePageRenderer();
			carne.items.addAll(instance._items);
			File carneImage = carne.renderToFile();
			if (carneImage != null)
				intent.putExtra("file_carne", carneImage.getAbsolutePath());
		}			
			
		intent.putExtra("alinhamento_text", instance._alinhamentoTexto);
		intent.putExtra("nro_linhas_avanco_fim", instance._nroLinhasAvancoFim);
		instance.getContext().startService(intent);
	}		
}
