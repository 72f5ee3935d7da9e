/*
 * RegistryStore keeps app-wide settings as text rows in the my_registros table, one row per
 * RegistryKey, keyed by the constant's name in lower case. The typed readers and writers all go
 * through readString and writeString: booleans are stored as "S" or "N" and ints as decimal text.
 * Each call gets the DatabaseHelper from VMApp.instance and opens the writable database, reads
 * included.
 */
package app.sales.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lannotro.vendas.VMApp;

public class RegistryStore
{
	/**
	 * Renaming a constant changes its stored key (GCM_TOKEN is saved as gcm_token), so values
	 * written under the old name are no longer found.
	 */
	public static enum RegistryKey
	{
		GCM_TOKEN,
		ATUALIZA_PERFIL,
		ATUALIZA_PERFIL_EVENTOS,
		ATUALIZAR_PREC_VENDA_FLEX,
		ATUALIZAR_SEQ_TITULOS_BAIXAS2,
		INCREMENTA_SEQ_EMPRESAS,
		OPERACOES,
		ATUALIZAR_CAMPO_BUSCA,
		ATUALIZAR_MARCA_POR_REPRESENTADA,
		ATUALIZAR_IMAGEMS_CONTALANCS_BAIXAS,
		ATUALIZAR_REFERENCIA_REPRESENTADA,
		ATUALIZAR_CAMPO_IDCONTA_TITULO2,
		ADQUIRIR_LICENCA_CNPJ_CPF,
		ADQUIRIR_LICENCA_NOME,
		ADQUIRIR_LICENCA_EMAIL,
		ADQUIRIR_LICENCA_TIPO_DOC,
		ADQUIRIR_LICENCA_DDD_FONE,
		ADQUIRIR_LICENCA_FONE,
		ADQUIRIR_LICENCA_CEP,
		ADQUIRIR_LICENCA_ENDERECO,
		ADQUIRIR_LICENCA_NRO_ENDERECO,
		ADQUIRIR_LICENCA_DS_CIDADE,
		ADQUIRIR_LICENCA_IDUF,
		HORA_BACKUP,
		SOLIC_SENHA_RIOMAQ,
		PADROES_TAXAS_MOEDAS,
		QUEST_INICIAR,
		QUEST_VIDEO_COUNT,
		QUEST_BACKUP,
		QUEST_CADASTRAR_CONTA,
		QUEST_PAGAR_CONTA,
		QUEST_INDICAR_APP,
		MOEDA_PADRAO_ISOCODE,
		MOEDA_PADRAO_FULLNAME,
		IDIOMA_PADRAO,
		NOME_IMPRESSORA_BLUETOOTH,
		HORA_ALERTA_TITULOS,
		AGENDA_TEMPO_PRE_NOTIFICACAO,
		AGENDA_TOQUE_NOTIFICACAO,
		AGENDA_PADRAO_VIBRACAO,
		GDRIVE_BACKUP_CONFIGURADO,
		GDRIVE_APP_FOLDER_ID,
		GDRIVE_APP_FOLDER_WEBLINK,
		FAZER_BACKUP_2,
		INCLUIR_IMAGENS_EM_COPIA_SEGURANCA,
		OPCOES_EXTRAS,
		VIDEO_MODE,
		START_PERIODO_GRAFICO,
		SIM_SUBSCRIPTION_ID,
		USA_HOME_FINANCAS,
		USA_PAINEL_FINANCEIRO_FRAGMENT,
		ORDEM_BOTOES_HOME,
		IDVENDEDOR_LOGADO,
		EXIBIR_REPRESENTADA_VENDA,
		REFERRAL_COUNT
	}

	public static boolean readBoolean(RegistryKey key, boolean defaultValue)
	{
		boolean res;
		// The default becomes "S" or "N" and applies only when no row exists. A stored value
		// counts as true only when it is exactly "S", so "s" or "" reads as false.
		String value = readString(key, defaultValue ? "S" : "N");
		res = value.equals("S");
		return res;
	}

	public static int readInt(RegistryKey key)
	{
		int res;
		try
		{
			// A missing row reads as "0", and text that does not parse, such as "" or "abc", also
			// ends as 0.
			res = Integer.parseInt(readString(key, String.valueOf(0)));
		}
		catch (Exception e)
		{
			res = 0;
		}
		return res;
	}

	public static String readString(RegistryKey key, String defaultValue)
	{
		String res = defaultValue;
		DatabaseHelper appDb = DatabaseHelper.getInstance(VMApp.instance);
		SQLiteDatabase db = appDb.getWritableDatabase();
		Cursor dt = db.rawQuery("SELECT valor FROM my_registros where nome =?", new String[] { key.name().toLowerCase() });
		if (dt.moveToFirst())
		{
			res = dt.getString(0);
			// A stored SQL NULL becomes "" rather than defaultValue; defaultValue applies only
			// when no row matches.
			if (res == null)
			{
				res = "";
			}
		}
		dt.close();
		return res;
	}

	public static void writeBoolean(RegistryKey key, boolean value)
	{
		writeString(key, value ? "S" : "N");
	}

	public static void writeInt(RegistryKey key, int value)
	{
		writeString(key, String.valueOf(value));
	}

	public static void writeString(RegistryKey key, String value)
	{
		DatabaseHelper appDb = DatabaseHelper.getInstance(VMApp.instance);
		SQLiteDatabase db = appDb.getWritableDatabase();
		Cursor dt = db.rawQuery("SELECT valor FROM my_registros where nome = ?", new String[] { key.name().toLowerCase() });
		ContentValues cv = new ContentValues();
		// Existence is checked first: with no row the name/value pair is inserted, otherwise only
		// valor is updated in place.
		if (dt.getCount() == 0)
		{
			cv.put("nome", key.name().toLowerCase());
			cv.put("valor", value);
			db.insert("my_registros", null, cv);
		}
		else
		{
			cv.put("valor", value);
			db.update("my_registros", cv, "nome=?", new String[] { key.name().toLowerCase() });
		}
		dt.close();
	}
}
