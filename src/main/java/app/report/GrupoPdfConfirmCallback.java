/*
 * Turns the user's yes/no answer into a run of the activity's inner GerarPdfTask over the stored
 * list, started as soon as the answer arrives.
 */
package app.report;

import com.lannotro.vendas.drawer.HomeLstGrupoPDFActivity;

import app.listener.BooleanCallback;

import java.util.List;

public class GrupoPdfConfirmCallback implements BooleanCallback {
	final public HomeLstGrupoPDFActivity activity;
	final public List list;
	public GrupoPdfConfirmCallback(HomeLstGrupoPDFActivity ma, List list) {
		this.activity=ma;
		this.list=list;
	}
	@Override
	public void onResult(Boolean result) {
		activity.new GerarPdfTask(activity,list,result).execute();
	}
}
