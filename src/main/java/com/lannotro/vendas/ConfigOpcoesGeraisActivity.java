/*
 * Builds the general-options settings screen in the same way as the Bluetooth screen and reuses
 * its layout for the lvConfig list. Each row is made with a storage key, a label and a default,
 * loaded with its saved value, and added to a ConfigAdapter. onItemClick gives the language and
 * currency rows their own dialogs, which apply the choice through Lingver or MoneyCurrency and
 * redraw the list. Every other row edits itself through editValue. The row for brands per
 * represented company is added only when Customer.listAll holds more than one record.
 */
package com.lannotro.vendas;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.lannotro.vendas.global.R;
import com.yariksoffice.lingver.Lingver;

import app.dialogs.CurrencyPickerDialog;
import app.listener.OrderListener;
import app.sales.db.RegistryStore;
import app.sales.db.Customer;
import app.sales.ui.ConfigAdapter;
import app.sales.ui.EntryListPreference;
import app.sales.ui.PropertyItem;
import app.sales.ui.TextItem;
import app.sales.ui.ValueCallback;
import app.util.AppUtils;
import app.util.AppUtils2;
import app.util.MoneyCurrency;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class ConfigOpcoesGeraisActivity extends AppCompatActivity
		implements AdapterView.OnItemClickListener, ValueCallback {
	
	public ConfigAdapter adapter;
	public ListView listView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.config_bluetooth_activity);
		
		adapter = new ConfigAdapter(this);
		
		listView = (ListView) findViewById(R.id.lvConfig);
		listView.setAdapter(adapter);
		
		String[] simNaoEntries = new String[] { getString(R.string.sim), getString(R.string.nao) };
		String[] simNaoValues = new String[] { "S", "N" };
		
		// Alterar Idioma
		PropertyItem item = new TextItem(this,
				8, 0,
				RegistryStore.RegistryKey.IDIOMA_PADRAO.name(),
				VMApp.getResString(R.string.idioma_padrao),
				Lingver.getInstance().getLocale().getLanguage(),
				Lingver.getInstance().getLocale().getLanguage());
		// The default shown is the language code of the locale Lingver currently uses, so the row
		// reflects the active language when nothing is stored.
		item.currentValue = item.loadValue();
		adapter.add(item);
		
		// Alterar Moeda
		item = new TextItem(this,
				8, 0,
				RegistryStore.RegistryKey.MOEDA_PADRAO_FULLNAME.name(),
				VMApp.getResString(R.string.moeda_padrao),
				MoneyCurrency.loadSaved().name,
				MoneyCurrency.loadSaved().name);
		// The default is the name of the currency saved in MoneyCurrency.
		item.currentValue = item.loadValue();
		adapter.add(item);
		
		// Envio da cópia de segurança
		item = new EntryListPreference(this,
				RegistryStore.RegistryKey.FAZER_BACKUP_2.name(), VMApp.getResString(R.string.envio_da_copia_de_seguranca), "S",
				simNaoEntries, simNaoValues);
		item.setEnumeration(true);
		item.currentValue = item.loadValue();
		adapter.add(item);
		
		// Incluir imagens em copia de seguranca
		item = new EntryListPreference(this,
				RegistryStore.RegistryKey.INCLUIR_IMAGENS_EM_COPIA_SEGURANCA.name(), VMApp.getResString(R.string.incluir_imagens_ao_criar_a_copia_de_seguranca), "S",
				simNaoEntries, simNaoValues);
		item.setEnumeration(true);
		item.currentValue = item.loadValue();
		adapter.add(item);
		
		// Horário de alerta de vencimentos de títulos
		String[] hora_alarma_entries = getResources().getStringArray(R.array.titulos_hora_alarma_entries);
		String[] hora_alarma_values = getResources().getStringArray(R.array.titulos_hora_alarma_values);
		item = new EntryListPreference(this,
				RegistryStore.RegistryKey.HORA_ALERTA_TITULOS.name(), VMApp.getResString(R.string.horario_de_alerta_de_vencimentos_de_titulos), "9",
				hora_alarma_entries, hora_alarma_values);
		item.setEnumeration(true);
		item.currentValue = item.loadValue();
		adapter.add(item);
		
		// Usa novo financeiro
		item = new EntryListPreference(this,
				RegistryStore.RegistryKey.USA_PAINEL_FINANCEIRO_FRAGMENT.name(), VMApp.getResString(R.string.usa_novo_financeiro), "S",
				simNaoEntries, simNaoValues);
		item.setEnumeration(true);
		item.currentValue = item.loadValue();
		adapter.add(item);
		
		// The cast requires listAll to return an ArrayList, or a ClassCastException is thrown
		// here.
		int n = ((ArrayList) Customer.listAll()).size();
		
		// Usar marcas por representada
		if (n > 1) {
			item = new EntryListPreference(this,
					"usa_marcas_por_representada", VMApp.getResString(R.string.usar_marcas_por_representada), "N",
					new String[]{getString(R.string.sim), getString(R.string.nao)}, new String[]{"S", "N"});
			item.currentValue = item.loadValue();
			adapter.add(item);
		}
		
		// Exibir representada na venda
		item = new EntryListPreference(this,
				RegistryStore.RegistryKey.EXIBIR_REPRESENTADA_VENDA.name(), VMApp.getResString(R.string.exibir_representada_na_venda), "N",
				simNaoEntries, simNaoValues);
		item.setEnumeration(true);
		item.currentValue = item.loadValue();
		adapter.add(item);
		
		listView.setOnItemClickListener(this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> l, View v, int position, long id) {
		final PropertyItem item = (PropertyItem) l.getItemAtPosition(position);
		String fieldName = item.getFieldName();
		if (RegistryStore.RegistryKey.IDIOMA_PADRAO.name().equals(fieldName)) {
			final String[] languages = AppUtils2.supportedLanguages();
			
			String deviceLanguage = Locale.getDefault().getLanguage();
			// The dialog preselects the device language, not the one saved in Lingver. For a
			// language not in the list, indexOf returns -1 and no item starts checked.
			final int position2 = new ArrayList<>(Arrays.asList(AppUtils2.supportedLanguages())).indexOf(deviceLanguage);
			
			final ConfigOpcoesGeraisActivity host = this;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setSingleChoiceItems(languages, position2, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The checked position is read from the dialog's list; for a single-choice
					// click it equals which.
					int index = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
					final Lingver lingver = Lingver.getInstance();
					final Context context = VMApp.instance.getApplicationContext();
					lingver.setLocale(context, languages[index]);
					
					// The currency resets to the default whenever the language just chosen is not
					// the first supported entry.
					if (index != 0)
						MoneyCurrency.savePreferences(MoneyCurrency.defaultCurrency);
					
					listView.invalidateViews();
					
					// The language change takes full effect only after a restart, which this
					// message asks for.
					AppUtils.showMessage((Activity) host, ((Activity) host).getString(R.string.e_necessario_reiniciar_o_app));
					
					// A single-choice click does not close the dialog by itself, so it is
					// dismissed here.
					dialog.dismiss();
				}
			});
			final String title = getString(R.string.selecione_o_idioma);
			builder.setTitle(title);
			builder.show();
		} else if (RegistryStore.RegistryKey.MOEDA_PADRAO_FULLNAME.name().equals(fieldName)) {
			
			// The callback saves the chosen currency and writes its name straight into the row's
			// currentValue, so the row shows it without reloading. item is final so the callback
			// can capture it.
			CurrencyPickerDialog currencyPickerDialog = new CurrencyPickerDialog(this, new OrderListener() {
				@Override
				public void onOrderUpdated(MoneyCurrency model) {
					MoneyCurrency.savePreferences(model);
					item.currentValue = model.name;
					listView.invalidateViews();
				}
			});
			String title = VMApp.getResString(R.string.ajuda);
			currencyPickerDialog.dialog.setTitle(title);
			currencyPickerDialog.dialog.show();
		} else {
			// No redraw happens here; the list refreshes through onValueSet when the item reports
			// its new value.
			item.editValue();
		}
	}
	
	@Override
	public void onValueSet(String key, Object value) {
		// Redraws every visible row after any item reports a changed value.
		listView.invalidateViews();
	}
}
