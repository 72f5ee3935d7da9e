package app.sales.ui;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import java.util.Set;

/**
 * Picks one of the paired Bluetooth devices (the printer of ChoiceField). entries hold the device
 * names and entryValues their addresses at the same index; the tapped row becomes selectedIndex
 * and onDialogClosed(ok) reports how the dialog was closed.
 */
public class ChoiceDialog {

    public final Context context;
    public CharSequence title;
    public CharSequence[] entries = new CharSequence[0];
    public CharSequence[] entryValues = new CharSequence[0];
    public int selectedIndex = -1;
    public String value;
    public AlertDialog dialog;

    public ChoiceDialog(Context context) {
        this.context = context;
        this.title = VMApp.getResString(R.string.impressora_bluetooth);
        loadPairedDevices();
    }

    /** Fills entries/entryValues with the paired devices; none when Bluetooth is unavailable. */
    public void loadPairedDevices() {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter == null) {
                Toast.makeText(context, VMApp.getResString(R.string.no_bluetooth_adapter_available), Toast.LENGTH_LONG).show();
                return;
            }
            Set<BluetoothDevice> paired = adapter.getBondedDevices();
            if (paired == null) {
                return;
            }
            entries = new CharSequence[paired.size()];
            entryValues = new CharSequence[paired.size()];
            int i = 0;
            for (BluetoothDevice device : paired) {
                entries[i] = device.getName() == null ? device.getAddress() : device.getName();
                entryValues[i++] = device.getAddress();
            }
        } catch (SecurityException e) {
            Toast.makeText(context, VMApp.getResString(R.string.o_app_nao_tem_permissao_para_acessar_o_bluetooth_do_aparelho_favor_conceda_essas_permissoes_para_continuar), Toast.LENGTH_LONG).show();
        }
    }

    public void setValue(String value) {
        this.value = value;
    }

    /** Index of value in entryValues, or -1. */
    public int findIndexOfValue(String value) {
        return SingleChoiceDialog.lastIndexOf(entryValues, value);
    }

    /** Called once when the dialog closes: ok is true when a device was picked. */
    public void onDialogClosed(boolean ok) {
    }

    public void show(Bundle state) {
        if (entries.length == 0) {
            Toast.makeText(context, VMApp.getResString(R.string.nenhuma_impressora_bluetooth_pareada), Toast.LENGTH_LONG).show();
            onDialogClosed(false);
            return;
        }
        dialog = SingleChoiceDialog.showList(context, title, entries, findIndexOfValue(value), new SingleChoiceDialog.Choice() {
            @Override
            public void picked(int which) {
                selectedIndex = which;
            }

            @Override
            public void closed(boolean ok) {
                onDialogClosed(ok);
            }
        });
    }
}
