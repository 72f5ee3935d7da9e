/*
 * Shows the top-level settings menu as a list of group headings, each opening its own settings
 * activity. onCreate fills a ConfigAdapter with six TextItems, each carrying a key string.
 * onItemClick dispatches on that key, and onValueSet, the ValueCallback hook, redraws the list.
 */
package com.lannotro.vendas;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.lannotro.vendas.global.R;

import app.sales.ui.ConfigAdapter;
import app.sales.ui.PropertyItem;
import app.sales.ui.TextItem;
import app.sales.ui.ValueCallback;

public class ConfigActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, ValueCallback {

    public ConfigAdapter adapter;
    public ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.config_activity);

        adapter = new ConfigAdapter(this);
        listView = (ListView) findViewById(R.id.lvConfig);
        listView.setAdapter(adapter);

        // The fourth argument is the key that onItemClick matches in its switch. Any key added or
        // renamed here must match a case there, or tapping the row does nothing.
        adapter.add(new TextItem(this, 4, 0, "grupo_opcoes_gerais",
                VMApp.getResString(R.string.opcoes_gerais), "", ""));
        adapter.add(new TextItem(this, 4, 0, "grupo_vendas",
                VMApp.getResString(R.string.vendas), "", ""));
        adapter.add(new TextItem(this, 4, 0, "grupo_bluetooth_printer",
                VMApp.getResString(R.string.impressora_bluetooth), "", ""));
        adapter.add(new TextItem(this, 4, 0, "grupo_agenda",
                VMApp.getResString(R.string.agenda), "", ""));
        adapter.add(new TextItem(this, 4, 0, "grupo_processos_internos",
                VMApp.getResString(R.string.outros_processos), "", ""));
        adapter.add(new TextItem(this, 4, 0, "grupo_sobre_o_app",
                VMApp.getResString(R.string.sobre_o_app), "", ""));

        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        PropertyItem item = (PropertyItem) adapterView.getItemAtPosition(position);

        // A key with no matching case falls through and opens nothing. Every screen is started
        // from the application context.
        switch (item.fieldName) {
            case "grupo_opcoes_gerais":
                startActivity(new Intent(getApplicationContext(), ConfigOpcoesGeraisActivity.class));
                break;
            case "grupo_vendas":
                startActivity(new Intent(getApplicationContext(), ConfigVendasActivity.class));
                break;
            case "grupo_bluetooth_printer":
                startActivity(new Intent(getApplicationContext(), ConfigBluetoothActivity.class));
                break;
            case "grupo_agenda":
                startActivity(new Intent(getApplicationContext(), ConfigAgendaActivity.class));
                break;
            case "grupo_processos_internos":
                startActivity(new Intent(getApplicationContext(), ConfigProcessosActivity.class));
                break;
            case "grupo_sobre_o_app":
                startActivity(new Intent(getApplicationContext(), ConfigSobreAppActivity.class));
                break;
        }
    }

    /**
     * Redraws all visible rows, not just the one whose value changed.
     */
    @Override
    public void onValueSet(String key, Object newValue) {
        // Force redraw the item.
        listView.invalidateViews();
    }
}
