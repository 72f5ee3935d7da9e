package app.sales.ui;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.InputType;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.sales.db.DatabaseHelper;
import app.sales.db.RegistryStore;

/**
 * Card class for knowing some properties about each app configuration.
 */
public class PropertyItem {

	/** Tipo de quadro no dialog de edição. */
	public int inputType = InputType.TYPE_CLASS_TEXT;
	/** Tipo de propriedade a exibir. */
	public int typeCode = 0;
	/** Nome do campo igual no banco. */
	public String fieldName = "";
	/** Nome descritivo do campo. */
	public String value = "";
	/** Valor atual do campo. */
	public CharSequence currentValue = "";
	/** ID do ícone de referência. */
	public int iconRes = 0;
	/** Define se será consultado no banco de dados diretamente ou através do {@link RegistryStore}. */
	public boolean isEnumType = false;

	// object context
	public Context context;

	// install callback
	public ValueCallback listener;

	/** Valor original. */
	public final CharSequence originalValue;
	/** Label que será exibido na lista de propriedades (não produz mudanças no valor). */
	public final CharSequence label;

	public PropertyItem(
		Context context, 
		int typeCode, 
		String fieldName, 
		String value,
		CharSequence originalValue,
		CharSequence label) {
		this(context, typeCode, fieldName, value, originalValue, label, InputType.TYPE_CLASS_TEXT);
	}
	
	/**
	 * Construtor.
	 */
	public PropertyItem(
		Context context, 
		int typeCode, 
		String fieldName, 
		String value,
		CharSequence originalValue,
		CharSequence label,
		int inputType) {
		// The context must implement ValueCallback, or this cast throws.
		this.context = context;
		this.listener = (ValueCallback) this.context;

		this.typeCode = typeCode;
		this.fieldName = fieldName;
		this.value = value;
		this.originalValue = originalValue;
		// currentValue starts equal to originalValue, so isUnchanged holds until an edit is made.
		this.currentValue = originalValue;
		this.inputType = inputType;
		this.label = label;
	}

	public String getFieldName() {
		return fieldName;
	}

	/** Current value as text ("" when none). */
	public String getValue() {
		return currentValue == null ? "" : currentValue.toString();
	}

	/** true: the value lives in RegistryStore under the upper-cased fieldName; false: in the registros table. */
	public void setEnumeration(boolean enumeration) {
		this.isEnumType = enumeration;
	}

	public boolean isEditable() {
		return true;
	}

	public CharSequence getLabel() {
		return this.label;
	}
	
	public CharSequence getDisplayValue() {
		return this.loadValue();
	}
	
	/**
	 * Compares text, so the same characters in different CharSequence types count as unchanged.
	 * Both null counts as unchanged. Only current null counts as changed.
	 */
	public boolean isUnchanged() {
		if(currentValue == null && originalValue == null) {
			return true;
		} else if (currentValue == null) {
			return false;
		}
		
		return originalValue.toString().equals(currentValue.toString());
	}
	
	/** Opens this item's editor (the settings screens call it on a row tap). */
	public void editValue() {
		TextInputDialog dialog = new TextInputDialog(context, inputType) {
			@Override
			public void onClose(boolean ok) {
				// Cancelling leaves currentValue and storage untouched. OK stores the typed text
				// and saves it.
				if (ok) {
					setText(editText.getText().toString());
				}

				// atualiza o modelo
				if (ok) {
					PropertyItem.this.currentValue = text;
					PropertyItem.this.saveValue();
				}
			}
		};

		dialog.title = VMApp.getResourceString(R.string.informe_o_texto);
		dialog.setText(currentValue.toString());
		dialog.show(null);
	}

	/**
	 * Obtém o texto a exibir para o valor atual, consultando o registro quando houver.
	 */
	public String loadValue() {
		// Enum types read the RegistryStore key named by the upper-cased fieldName. valueOf throws
		// if no key matches.
		if(this.isEnumType) {		
			return RegistryStore.readString(RegistryStore.RegistryKey.valueOf(fieldName.toUpperCase()), currentValue.toString());
		}
		
		DatabaseHelper helper = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext());
		// Counts registry rows for this field under the current profile. Both values are bound as
		// parameters, not concatenated.
		String query = "SELECT count(valor) FROM registros where nome = ? and idperfil = ?";
		SQLiteDatabase db = helper.getWritableDatabase();
		String[] params = { fieldName, String.valueOf(helper.profileId) };
		Cursor cursor = db.rawQuery(query, params);
		
		int count = 0;
		if (cursor.moveToFirst()) {
			count = cursor.getInt(0);
		}
		cursor.close();
		
		// With at least one row, the stored value is mapped through getRecordValue. Otherwise the
		// raw current value is shown.
		if(count > 0) {
			return helper.getRecordValue(this.fieldName, currentValue.toString());
		} else {
			return currentValue.toString();
		}
	}
	
	/**
	 * Método para salvar o valor no banco de dados e avisar o listener.
	 */
	public void saveValue() {
		// Writes to the same store that loadValue reads from, keyed the same way, then tells the
		// listener.
		if (this.isEnumType) {
			RegistryStore.writeString(RegistryStore.RegistryKey.valueOf(this.fieldName.toUpperCase()), currentValue.toString());
		} else {
			DatabaseHelper.getInstance(VMApp.instance.getApplicationContext()).setRegistro(this.fieldName, currentValue.toString());	
		}

		ValueCallback listnr = listener;
		if (listnr != null) {
			listnr.onValueSet(this.fieldName, currentValue);
		}
	}
}
