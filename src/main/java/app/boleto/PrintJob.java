/*
 * Holds the data for one print request, which PrintConfirmListener reads when the dialog is
 * confirmed, plus a click listener that opens the Bluetooth printer FAQ page in a browser.
 */
package app.boleto;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.lannotro.vendas.VMApp;

import app.sms.ApiClient;
import app.sales.db.BillTitle;

import java.util.ArrayList;
import java.util.List;

public class PrintJob {
	public Context getContext() {
		return VMApp.instance.getApplicationContext();
	}
		
	public StringBuilder _text;
	/**
	 * Sent as extras with the print Intent; the defaults are 3 and 0.
	 */
	public int _nroLinhasAvancoFim = 3, _alinhamentoTexto = 0;	
	
	public List<BillTitle> _items = new ArrayList();
	public ArrayList<String> _msgs = new ArrayList();	
	public Context context;
	public String _textFile, _footer;	
	
	public final View.OnClickListener faqClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        	Uri url = ApiClient.baseUriBuilder().appendEncodedPath("webapp/faq/impressoras-bluetooth.html").build();

            Intent launchBrowser = new Intent(Intent.ACTION_VIEW);
            // The new-task flag is needed because the activity is started from the application
            // context rather than from an Activity.
            launchBrowser.setFlags((Intent.FLAG_ACTIVITY_NEW_TASK));
            launchBrowser.setData(Uri.parse(url.toString()));
            getContext().startActivity(launchBrowser);
        }
    };
}
