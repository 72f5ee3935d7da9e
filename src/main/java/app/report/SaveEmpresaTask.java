/*
 * Runs the contact-photo task for a company and, whatever the outcome, makes the edit activity
 * finish with a result.
 */
package app.report;

import com.lannotro.vendas.drawer.HomeEmpresaEdicaoActivity;

import app.dialogs.ContactPhotoTask;

public class SaveEmpresaTask extends ContactPhotoTask {
    public final HomeEmpresaEdicaoActivity activity;
    
    public SaveEmpresaTask(HomeEmpresaEdicaoActivity activity, long idempresa, boolean contactPhoto) {
    	super(idempresa, contactPhoto);
    	
    	this.activity = activity;
    }

    @Override
    public void onPostExecute(Boolean success) { activity.finishWithResult(); }
}
