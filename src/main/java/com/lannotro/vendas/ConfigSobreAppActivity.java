/*
 * Shows the about screen: a link to the terms and privacy page, the app version and, while extra
 * options are on, an item to turn them off. carregarItens rebuilds the whole list, and onItemClick
 * calls it again after each change to the extra-options flag, so that item appears or disappears
 * at once.
 */
package com.lannotro.vendas;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lannotro.vendas.global.R;

import app.sms.ApiClient;
import app.core.period.BroadcastSender;
import app.sales.db.RegistryStore;
import app.sales.ui.ConfigAdapter;
import app.sales.ui.PropertyItem;
import app.sales.ui.ReadOnlyItem;
import app.sales.ui.TextItem;
import app.sales.ui.ValueCallback;
import app.util.AppUtils;

import java.util.ArrayList;

public class ConfigSobreAppActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, ValueCallback {
    public ListView listView;
    public ConfigAdapter adapter;

    /**
     * Builds the items and loads each currentValue, then clears the adapter before adding them, so
     * repeated calls replace the rows rather than appending.
     */
    public void carregarItens() {
        ArrayList<PropertyItem> options = new ArrayList<>();

        options.add(new TextItem(this, 8, 0, "informacoes_legais", VMApp.resString(R.string.termos_e_politica_de_privacidade), "", ""));

        if (true) {
            options.add(new ReadOnlyItem(this, "versao", VMApp.resString(R.string.versao), AppUtils.getAppVersionName()));
        }

        if (AppUtils.isExtraOptionsEnabled()) {
            options.add(new ReadOnlyItem(this, "desativar_opcoes_extras", VMApp.resString(R.string.desativar_opcoes_extras), ""));
        }

        for (PropertyItem option : options) {
            option.currentValue = option.loadValue();
        }

        adapter.clear();
        adapter.addAll(options);
    }

    /**
     * Counts taps on the version row. It lives only in this instance and starts again at zero when
     * the activity is recreated. The eleventh tap sets OPCOES_EXTRAS, and each later tap writes
     * the flag again.
     */
    public int cliquesVersao = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.config_bluetooth_activity);

        this.adapter = new ConfigAdapter(this);
        listView = (ListView) this.findViewById(R.id.lvConfig);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        carregarItens();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PropertyItem item = (PropertyItem) parent.getItemAtPosition(position);
        switch (item.fieldName) {
            case "release_mode":
                BroadcastSender sender = BroadcastSender.getInstance(this);
                sender.addAction("com.lannotro.vendas.CHANGE_VIDEO_MODE");
                sender.send(new Intent("com.lannotro.vendas.CHANGE_VIDEO_MODE"), true);
                carregarItens();
                break;
            case "informacoes_legais":
                // The page path is appended to the API base URI without re-encoding and opened
                // with ACTION_VIEW.
                Uri uri = ApiClient.baseUriBuilder().appendEncodedPath("webapp/faq/private-policy.html").build();
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(uri.toString()));
                startActivity(i);
                break;
            case "versao":
                cliquesVersao += 1;
                if (cliquesVersao > 10) {
                    RegistryStore.writeBoolean(RegistryStore.RegistryKey.OPCOES_EXTRAS, true);
                    Toast.makeText(this, VMApp.resString(R.string.opcoes_extras_ativadas), Toast.LENGTH_SHORT).show();
                    carregarItens();
                }
                break;
            case "desativar_opcoes_extras":
                // Clearing the flag and reloading removes this item, since carregarItens adds it
                // only while extras are enabled.
                RegistryStore.writeBoolean(RegistryStore.RegistryKey.OPCOES_EXTRAS, false);
                Toast.makeText(this, VMApp.resString(R.string.opcoes_extras_desativadas), Toast.LENGTH_SHORT).show();
                carregarItens();
                break;
        }
    }

    /**
     * Only redraws the rows; fieldName and value are not used.
     */
    @Override
    public void onValueSet(final String fieldName, Object value) {
        listView.invalidateViews();
    }
}
