/*
 * Error listener that keeps no reference to the given activity and ignores every reported error.
 */
package app.ui2;

import app.listener.ErrorListener;

import com.lannotro.vendas.ConfigBluetoothActivity;

public class BluetoothConfigListener implements ErrorListener
{
	public BluetoothConfigListener(ConfigBluetoothActivity activity)
	{
		super();
	}

	@Override
	public void onError(Object error)
	{
	}
}
