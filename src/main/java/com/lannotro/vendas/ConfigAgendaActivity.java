/*
 * Edits two agenda notification settings kept in RegistryStore: how early an event reminder fires
 * and the notification ringtone. Each setting is a PropertyItem whose stored value is loaded
 * before it is added to the adapter, and tapping a row calls its editValue. The ringtone editor is
 * given ringtoneRequestCode; when a result with that code comes back, onActivityResult stores the
 * picked URI and redraws the list.
 */
package com.lannotro.vendas;

import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lannotro.vendas.global.R;

import app.sales.db.RegistryStore;
import app.sales.ui.ConfigAdapter;
import app.sales.ui.EntryListPreference;
import app.sales.ui.PropertyItem;
import app.sales.ui.RingtonePickerField;
import app.sales.ui.ValueCallback;

public class ConfigAgendaActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, ValueCallback {

    public ConfigAdapter adapter;
    public ListView listView;
    /**
     * Passed to RingtonePickerField and compared in onActivityResult, so both must use this same
     * field.
     */
    public int ringtoneRequestCode = 5500;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the Bluetooth settings layout, which only needs to provide the lvConfig list.
        setContentView(R.layout.config_bluetooth_activity);

        adapter = new ConfigAdapter(this);
        listView = (ListView) findViewById(R.id.lvConfig);
        listView.setAdapter(adapter);

        // Setup the item editors.
        Uri defaultRingtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // The RegistryKey enum name is the storage key, so renaming the constant changes where the
        // setting is read and written. Entries and values are paired by index, and "3600000" is
        // the value used as default.
        PropertyItem preNotificationItem = new EntryListPreference(this,
                RegistryStore.RegistryKey.AGENDA_TEMPO_PRE_NOTIFICACAO.name(),
                VMApp.getResString(R.string.lembrete_anticipado_do_evento),
                "3600000",
                getResources().getStringArray(R.array.agenda_pre_aviso_entries),
                getResources().getStringArray(R.array.agenda_pre_aviso_values));
        preNotificationItem.isEnumType = true;
        // Loading the value before adding the item makes the first draw show the stored choice.
        preNotificationItem.value = preNotificationItem.loadValue();
        adapter.add(preNotificationItem);

        // The title stays null if there is no default notification URI or it cannot be resolved to
        // a ringtone.
        String defaultRingtoneTitle = null;
        if (defaultRingtoneUri != null) {
            Ringtone ringtone = RingtoneManager.getRingtone(this, defaultRingtoneUri);
            if (ringtone != null) {
                defaultRingtoneTitle = ringtone.getTitle(this);
            }
        }
        PropertyItem ringtoneItem = new RingtonePickerField(this,
                RegistryStore.RegistryKey.AGENDA_TOQUE_NOTIFICACAO.name(),
                VMApp.getResString(R.string.toque_de_de_notificacao_dos_eventos), defaultRingtoneUri,
                defaultRingtoneTitle, ringtoneRequestCode);
        ringtoneItem.isEnumType = true;
        ringtoneItem.value = ringtoneItem.loadValue();
        adapter.add(ringtoneItem);

        // Register events.
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        PropertyItem item = (PropertyItem) adapterView.getItemAtPosition(position);
        item.editValue();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only results with the ringtone request code and a non-null intent are handled; anything
        // else is ignored.
        if (requestCode == ringtoneRequestCode && intent != null) {
            Uri uri = intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            // When the picker returns no URI, a toast is shown and the stored ringtone stays
            // unchanged.
            if (uri == null) {
                Toast.makeText(this, VMApp.getResString(R.string.erro_ao_ler_o_ringtone),
                        Toast.LENGTH_SHORT).show();
                return;
            }

            // Stores the URI as text under the same key name given to the ringtone item.
            RegistryStore.writeString(RegistryStore.RegistryKey.AGENDA_TOQUE_NOTIFICACAO, uri.toString());
            RegistryStore.RegistryKey.AGENDA_TOQUE_NOTIFICACAO.name();
            // Force redraw the item.
            listView.invalidateViews();
        }
    }

    /**
     * Called by the item editors after a value is set; redraws all visible rows.
     */
    @Override
    public void onValueSet(String key, Object newValue) {
        // Force redraw the item.
        listView.invalidateViews();
    }
}
