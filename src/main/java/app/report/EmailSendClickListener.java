/*
 * On a dialog button press, starts a new SendEmailTask of the HomeLstCobrancaEmailFragment. The
 * button index is not checked, so any button bound to this listener starts the send.
 */
package app.report;

import android.content.DialogInterface;

import com.lannotro.vendas.drawer.HomeLstCobrancaEmailFragment;

public class EmailSendClickListener implements DialogInterface.OnClickListener {

	public final HomeLstCobrancaEmailFragment fragment;

	public EmailSendClickListener(HomeLstCobrancaEmailFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		fragment.new SendEmailTask().execute();
	}

}
