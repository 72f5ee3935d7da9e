/*
 * Runs UploadRevsTask on a new background thread for every start request, passing it this service
 * and the start id. START_REDELIVER_INTENT asks the system to redeliver the start intent if the
 * process dies before that start id is stopped. onDestroy interrupts the thread started last.
 * RevPayload turns one record's fields into a JSON object with per-key length limits.
 */
package com.lannotro.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.sales.db.Profile;
import app.sms.UploadRevsTask;
import app.util.LengthLimitedJson;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadRevsService extends Service {

	public Profile uploader;
	public Thread uploadThread;

	public class RevPayload {
		/**
		 * Strings default to "" rather than null.
		 */
		public String sidProduto="",sidCatalogo="",sidMarcaCat="",dhCadastro="",referencia="",dsProd="";
		public double vlrUnit=0.0;
		public int pontos=0;
		public String pag="",detalhe="",unidMed="",linha="",uid="";
		public JSONObject toJson () {
			// maxLengths maps JSON keys to their size limits; sidmarcacat, vlr_unit, pontos and
			// vlr_unid_med get no entry here.
			LengthLimitedJson json	=	new	LengthLimitedJson();
			HashMap<String, Integer> maxLengths	=	new HashMap<String, Integer>();

			maxLengths.put("sidprodrev", 36);
			maxLengths.put("sidproduto", 36);
			maxLengths.put("sidcatalogo", 36);
			maxLengths.put("dh_cadastro", 100);
			maxLengths.put("referencia", 100);
			maxLengths.put("ds_prod", 255);
			maxLengths.put("pag", 20);
			maxLengths.put("detalhe", 2000);
			maxLengths.put("unid_med", 20);
			maxLengths.put("linha", 255);
			maxLengths.put("uid", 36);

			json.maxLengths = maxLengths;
			
			try {

				// sidprodrev is always sent empty, and vlr_unid_med always as 0.0.
				json.put("sidprodrev", "");
				json.put("sidproduto", sidProduto);
				json.put("sidcatalogo", sidCatalogo);
				// An empty sidMarcaCat is passed as null instead of "".
				json.put("sidmarcacat", !sidMarcaCat.equals("") ? sidMarcaCat : null);
				json.put("dh_cadastro", dhCadastro);
				json.put("referencia", referencia);
				json.put("ds_prod", dsProd);
				json.put("vlr_unit", vlrUnit);
				json.put("pontos", pontos);
				json.put("pag", pag);
				json.put("detalhe", detalhe);
				json.put("unid_med", unidMed);
				json.put("vlr_unid_med", 0.0);
				json.put("linha", linha);
				json.put("uid", uid);

			} catch (JSONException e) {
				// A failing put is only printed, and the object built so far is still returned.
				e.printStackTrace();
			}
			
			return json;
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		startUpload(startId);
		
		return START_REDELIVER_INTENT;
	}
	
	public final void startUpload (int startId) {
		// Each start creates its own thread; uploadThread keeps only the newest one.
		uploadThread	=	new Thread(new UploadRevsTask(this, startId));
		uploadThread.setPriority(Thread.MAX_PRIORITY);
		uploadThread.start();
	}
	
	public void onDestroy () {
		super.onDestroy();
		
		if (uploadThread != null) {
			Thread temp	=	uploadThread;
			// The field is cleared before the interrupt so it no longer refers to the stopping
			// thread.
			uploadThread	=	null;
			temp.interrupt();
		}
	}
}
