/*
 * Builds the settings screen for Bluetooth receipt printing. onCreate fills a ConfigAdapter with
 * one PropertyItem per setting, each made with a storage key, a label and a default, and loads the
 * saved value into the item before adding it. Taps reach onItemClick, which opens a multi-choice
 * dialog for the report fields, prints a test page, or passes any other row to that item's own
 * editValue. The permissions field drives a request with code 199 at start-up and again before a
 * test print, and onRequestPermissionsResult shows a message when the request is refused.
 */
package com.lannotro.vendas;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.lannotro.vendas.global.R;

import app.ui2.BluetoothConfigListener;
import app.dialogs.Refreshable;
import app.report.BluetoothPrinter;
import app.sales.db.Prefs;
import app.sales.db.RegistryStore;
import app.sales.db.Customer;
import app.sales.ui.BottomNotice;
import app.sales.ui.ChoiceField;
import app.sales.ui.ConfigAdapter;
import app.sales.ui.EntryListPreference;
import app.sales.ui.PropertyItem;
import app.sales.ui.TextItem;
import app.sales.ui.ValueCallback;
import app.util.AppUtils;
import app.util.AppUtils2;
import app.util.BluetoothFields;
import app.util.CheckedItemsClickListener;
import app.util.FileConstants;
import app.common.CommonUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ConfigBluetoothActivity extends AppCompatActivity
		implements AdapterView.OnItemClickListener, ValueCallback {
	
	/**
	 * Holds every setting row built in onCreate; onItemClick gets rows back from the ListView by
	 * position.
	 */
	public ConfigAdapter adapter;
	public ListView listView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout must be set before findViewById, or listView would be null and setAdapter
		// would throw.
		setContentView(R.layout.config_bluetooth_activity);
		
		adapter = new ConfigAdapter(this);
		
		listView = (ListView) findViewById(R.id.lvConfig);
		listView.setAdapter(adapter);
		
		// These are shared Yes/No choices: the entries are the shown labels, and "S"/"N" are the
		// matching stored values, paired by index.
		String[] simNaoEntries = new String[] { getString(R.string.sim), getString(R.string.nao) };
		String[] simNaoValues = new String[] { "S", "N" };
		
		// Nome da impressora
		PropertyItem item = new ChoiceField(this,
				RegistryStore.RegistryKey.NOME_IMPRESSORA_BLUETOOTH.name(),
				VMApp.getResString(R.string.impressora_bluetooth), "", VMApp.getResString(R.string.nao_definida1));
		item.setEnumeration(true);
		// loadValue reads the stored value so the row shows it before any edit; every row below
		// repeats this step before adapter.add.
		item.currentValue = item.loadValue();
		adapter.add(item);
		// Modelo do relatorio
		String[] mod_relatorio_entries = getResources().getStringArray(R.array.mod_relatorio_bluetooth);
		String[] mod_relatorio_values = getResources().getStringArray(R.array.mod_relatorio_bluetooth_values);
		item = new EntryListPreference(this,
				"modelo_relatorio_bluetooth", VMApp.getResString(R.string.modelo_do_relatorio), "8",
				mod_relatorio_entries, mod_relatorio_values);
		item.currentValue = item.loadValue();
		adapter.add(item);
		// Imprimir logo
		item = new EntryListPreference(this,
				"imprimir_logo_bluetooth_representada", VMApp.getResString(R.string.imprimir_logo), "S",
				simNaoEntries, simNaoValues);
		item.currentValue = item.loadValue();
		adapter.add(item);
		// Número de cópias
		String[] nro_copias_bluetooth_entries = getResources().getStringArray(R.array.nro_copias_pedido_bluetooth_entries);
		String[] nro_copias_bluetooth_values = getResources().getStringArray(R.array.nro_copias_pedido_bluetooth_values);
		item = new EntryListPreference(this,
				"nro_copias_pedido_bluetooth", VMApp.getResString(R.string.numero_de_copias), "1",
				nro_copias_bluetooth_entries, nro_copias_bluetooth_values);
		item.currentValue = item.loadValue();
		adapter.add(item);
		// Número de linhas branco no final após a impressão
		String[] nro_linhas_avanco_fim_bluetooth_entries = getResources().getStringArray(R.array.nro_linhas_avanco_fim_bluetooth_entries);
		String[] nro_linhas_avanco_fim_bluetooth_values = getResources().getStringArray(R.array.nro_linhas_avanco_fim_bluetooth_values);
		item = new EntryListPreference(this,
				"nro_linhas_avanco_fim_bluetooth", VMApp.getResString(R.string.avancar_linhas_apos_a_impressao), "3",
				nro_linhas_avanco_fim_bluetooth_entries, nro_linhas_avanco_fim_bluetooth_values);
		item.currentValue = item.loadValue();
		adapter.add(item);
		
		// Imprimir parcelas no pedido
		item = new EntryListPreference(this,
				"imprimir_parcelas_venda_bluetooth", VMApp.getResString(R.string.imprimir_parcelas), "S",
				simNaoEntries, simNaoValues);
		item.currentValue = item.loadValue();
		adapter.add(item);
		
		// Imprimir canhoto
		item = new EntryListPreference(this,
				"imprimir_canhoto_vendas_bluetooth", VMApp.getResString(R.string.imprimir_canhoto), "S",
				simNaoEntries, simNaoValues);
		item.currentValue = item.loadValue();
		adapter.add(item);
		
		// Imprimir carne
		item = new EntryListPreference(this,
				"imprimir_carne_bluetooth", VMApp.getResString(R.string.imprimir_carne), "N",
				simNaoEntries, simNaoValues);
		item.currentValue = item.loadValue();
		adapter.add(item);
		
		// Texto Rodapé
		item = new BottomNotice(this,
				"texto_rodape_impressao_bluetooth", VMApp.getResString(R.string.texto_rodape_impressao_bluetooth),
				VMApp.getResString(R.string.obg_pela_preferencia), VMApp.getResString(R.string.obg_pela_preferencia));
		item.currentValue = item.loadValue();
		adapter.add(item);
		
		// Alinhamento da impressão
		String[] align_relatorio_entries = getResources().getStringArray(R.array.alinhar_texto_impressao_bluetooth_entries);
		String[] align_relatorio_values = getResources().getStringArray(R.array.alinhar_texto_impressao_bluetooth_values);
		item = new EntryListPreference(this,
				"alinhar_texto_impressao_bluetooth", VMApp.getResString(R.string.alinhamento_da_impressao_bluetooth), "0",
				align_relatorio_entries, align_relatorio_values);
		item.currentValue = item.loadValue();
		adapter.add(item);
		
		// Personalização dos campos do relatório
		item = new TextItem(this,
				8, 0,
				"configurar_campos_text", VMApp.getResString(R.string.configurar_campos_bluetooth), "", "");
		// This row and the next are actions, not stored choices. onItemClick matches their keys
		// "configurar_campos_text" and "teste_impressao_bluetooth" as literals, so a key renamed
		// here must also be renamed in that switch.
		item.currentValue = item.loadValue();
		adapter.add(item);
		
		// Teste da impressora
		item = new TextItem(this,
				8, 0,
				"teste_impressao_bluetooth", VMApp.getResString(R.string.teste_de_impressao1), "", "");
		item.currentValue = item.loadValue();
		adapter.add(item);
		
		listView.setOnItemClickListener(this);
		
		// When the permission is missing, AppUtils2 first shows a rationale. Its Refreshable
		// callback then makes the real system request with code 199, whose answer goes to
		// onRequestPermissionsResult.
		if (!CommonUtils.hasPermissions(this, permissions)) {
			// Inside the anonymous Refreshable, this refers to the callback, so the activity is
			// captured here for requestPermissions.
			final ConfigBluetoothActivity activity = this;
			AppUtils2.requestPermissionsWithRationale(this, permissions, new Refreshable() {
				@Override
				public void refresh() {
					ActivityCompat.requestPermissions(activity, permissions, 199);
				}
			});
		}
		
	}
	
	/**
	 * Without the permission this method only requests it and returns, so the user has to tap
	 * again after granting it. Otherwise it builds the app title, three numbered lines and a
	 * closing line, sets up a BluetoothPrinter from stored preferences and ends with
	 * showPreviewDialog.
	 */
	public void printTestPage(Activity ctx) {
		if (!CommonUtils.hasPermissions(this, permissions)) {
			ActivityCompat.requestPermissions(this, permissions, 199);
			return;
		}
		
		StringBuilder buffer = new StringBuilder();
		
		buffer.append(VMApp.getResString(R.string.app_vendas_mobile));
		buffer.append(FileConstants.LINE_SEPARATOR);
		
		// With i going 0, 1 and 2, three lines are formatted through teste_linha_d; Locale.US
		// keeps the number formatting independent of the device locale.
		for (int i = 0; i < 3; i++) {
			buffer.append(String.format(Locale.US, VMApp.getResString(R.string.teste_linha_d), i));
			buffer.append(FileConstants.LINE_SEPARATOR);
		}
		
		buffer.append(VMApp.getResString(R.string.teste_impressao_ok));
		
		BluetoothPrinter printer = new BluetoothPrinter(ctx);
		printer.title = VMApp.getResString(R.string.teste_de_impressao);
		printer.initCommand = true;
		// The key matches the "imprimir logo" row built in onCreate, so the test page follows that
		// setting; true is used when nothing is stored.
		printer.printPhoto = Prefs.getBoolean("imprimir_logo_bluetooth_representada", true);
		printer.loadPhoto(Customer.getUserThumbFile());
		printer.setText(buffer);
		printer.feedLines = AppUtils.getBluetoothFeedLines();
		printer.showPreviewDialog();
	}
	
	@Override
	public void onItemClick(AdapterView<?> l, View v, final int position, long id) {
		// The row is taken from the adapter by position, and the switch dispatches on its field
		// name, not on its position.
		PropertyItem item = (PropertyItem) l.getItemAtPosition(position);
		String fieldName = item.getFieldName();
		switch (fieldName) {
			case "configurar_campos_text": {
				BluetoothFields.FieldsConfig fields = new BluetoothFields.FieldsConfig(this, new BluetoothConfigListener(this));
				// values and entries come from two arrays matched by index. The loop below indexes
				// checked, which is sized from entries, by values.size(), so the two arrays are
				// expected to have the same length.
				List<String> values = Arrays.asList(getResources().getStringArray(R.array.campos_relatorio_bluetooth_values));
				String[] entries = fields.context.getResources().getStringArray(R.array.campos_relatorio_bluetooth_entries);
				boolean[] checked = new boolean[entries.length];
				// Marca os campos já selecionados
				List<String> selected = Arrays.asList(BluetoothFields.cachedFields.split(FileConstants.COMMA));
				for (int i = 0; i < values.size(); i++) {
					checked[i] = selected.contains(values.get(i));
				}
				// OK passes the dialog to CheckedItemsClickListener along with the values list.
				// Cancel has no listener, so it only closes the dialog.
				new AlertDialog.Builder(fields.context)
						.setMultiChoiceItems(entries, checked, null)
						.setPositiveButton(android.R.string.ok, new CheckedItemsClickListener(fields, values))
						.setTitle(fields.context.getString(R.string.configurar_campos_bluetooth))
						.setNegativeButton(android.R.string.cancel, null)
						.show();
				break;
			}
			case "teste_impressao_bluetooth":
				// Any exception from the test print is dropped, and the list is redrawn only when
				// printTestPage returns normally.
				try {
					printTestPage(this);
					listView.invalidateViews();
				} catch (Exception e) {
				}
				break;
			default:
				// Every other row edits its own value; the list is redrawn right away, and again
				// through onValueSet when a value is reported.
				item.editValue();
				listView.invalidateViews();
				break;
		}
	}
	
	/**
	 * Field initializers run during construction, before onCreate, so this array is already set
	 * when onCreate reads it even though it is declared lower in the class.
	 */
	public String[] permissions = new String[] { Manifest.permission.BLUETOOTH };
	
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {
			case 199:
				// Only the first result is checked because a single permission is requested. An
				// empty result array counts as a refusal. Only a message is shown, and nothing
				// retries.
				if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
					AppUtils.showMessage(this, VMApp.getResString(R.string.o_app_nao_tem_permissao_para_acessar_o_bluetooth_do_aparelho_favor_conceda_essas_permissoes_para_continuar));
				}
				break;
		}
	}
	
	@Override
	public void onValueSet(String key, Object value) {
		// Redraws every visible row so a newly set value appears.
		listView.invalidateViews();
	}
}
