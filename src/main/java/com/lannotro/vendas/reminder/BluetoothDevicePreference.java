/*
 * Lists the Bluetooth devices already paired with the phone as a single-choice preference. The
 * constructor fills the entries with names and the entry values with addresses, showing a toast if
 * that fails. onPrepareDialogBuilder preselects the row that matches the stored value and records
 * each tap in _index. onDialogClosed then saves the entry text at _index when OK was pressed.
 */
package com.lannotro.vendas.reminder;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.widget.Toast;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;


import java.util.Set;

@SuppressLint("MissingPermission")
public class BluetoothDevicePreference extends ListPreference {

    @SuppressWarnings("ConstantConditions")
    public BluetoothDevicePreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        try {
            BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
            if (btAdapter == null) {
                Toast.makeText(context, VMApp.getResourceString(R.string.no_bluetooth_adapter_available), Toast.LENGTH_LONG).show();
            }
            Set<BluetoothDevice> pairedDevices = btAdapter.getBondedDevices();
            // Both arrays share one index, so position i pairs a device's name with its address.
            // The set's iteration order decides the list order.
            CharSequence[] es = new CharSequence[pairedDevices.size()];
            CharSequence[] ev = new CharSequence[pairedDevices.size()];
            int i = 0;
            for (BluetoothDevice d : pairedDevices) {
                es[i] = d.getName();
                ev[i++] = d.getAddress();
            }
            setEntries(es);
            setEntryValues(ev);

        } catch(Exception exc) {
            Toast.makeText(context, VMApp.getResourceString(R.string.no_bluetooth_adapter_available), Toast.LENGTH_LONG).show();
            exc.toString();
        }

    }

    /**
     * Row chosen in the dialog. It is -1 when the stored value matches no entry and no row has
     * been tapped.
     */
    public int _index;

    @Override
    public void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        // If the dialog opened with no match (-1) and the user presses OK without tapping a row,
        // nothing is saved.
        if (positiveResult && _index >= 0 && getEntryValues() != null) {
            String val = getEntries()[_index].toString();
            if (callChangeListener(val)) {
                setValue(val);
            }
        }
    }

    @Override
    public void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);

        if (getEntries() != null && getEntryValues() != null) {
            int s = findIndexOfValue(getValue());
            _index = s;

            // A tap only records the row. The value is committed on OK in onDialogClosed.
            builder.setSingleChoiceItems(getEntries(), s, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    _index = which;
                }
            });
            // Passing this lets the base preference handle both buttons and close the dialog,
            // which leads to onDialogClosed with positiveResult true for OK.
            builder.setPositiveButton(android.R.string.ok, this).setNegativeButton(android.R.string.cancel, this);
        } else {
            Toast.makeText(getContext(), VMApp.getResourceString(R.string.nenhuma_impressora_bluetooth_pareada), Toast.LENGTH_LONG).show();
        }
    }

}
