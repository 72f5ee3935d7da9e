/*
 * Dialog button handler that starts Login2Activity from the stored Activity, whichever button it
 * is attached to.
 */
package app.ui2;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.lannotro.registro.Login2Activity;
import com.lannotro.vendas.ComprarGlobalActivity;

public class LoginRedirectListener implements DialogInterface.OnClickListener
{
	public final Activity activity;

	/**
	 * The second argument is the Activity that is kept and later used to start the login screen.
	 */
	public LoginRedirectListener(ComprarGlobalActivity activity, Activity context)
	{
		this.activity = context;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		Intent intent = new Intent(activity, Login2Activity.class);
		activity.startActivity(intent);
	}
}
