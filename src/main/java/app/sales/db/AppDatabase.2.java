package app.sales.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.ui.AppHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class AppDatabase extends SQLiteOpenHelper {
	public static AppDatabase instance;
	public long userId = 0L;
	public ArrayList<String> cachedNames = new ArrayList<>();

	/**
	 * Inserts or updates one contas_lanc row. An AssertionError is thrown before any write when
	 * the account is not positive, the category is 0, the value is negative, or tipo, origem or
	 * the description is empty. A value of 0.0 is accepted.
	 */
	public void saveLancamento(DoctoSelectionListener lancamento) {
		if (lancamento.contaId <= 0L) throw new AssertionError("Conta invalida.");
		if (lancamento.sequence == 0L) throw new AssertionError("Sem categoria financeira.");
		if (lancamento.valor < 0.0) throw new AssertionError("Valor lancamento negativo.");
		if (lancamento.tipo.equals("")) throw new AssertionError("Lancamento deve possuir o tipo.");
		if (lancamento.codigoTipo.equals("")) throw new AssertionError("Lancamento deve possuir origem.");
		if (lancamento.documento.equals("")) throw new AssertionError("Lancamento sem descricao.");
		SQLiteDatabase db = getWritableDatabase();
		ContentValues memberValues = new ContentValues();
		Map<Long, BudgetCategory> velhoRegistroB = DoctoSelectionListener.categoriesById;
		memberValues.put("idconta", Long.valueOf(lancamento.contaId));
		memberValues.put("idperfil", Long.valueOf(resolveProfileId(lancamento.grupoId)));
		memberValues.put("idcatfinan", Long.valueOf(lancamento.sequence));
		memberValues.put("idbaixa", Long.valueOf(lancamento.updatedTime));
		memberValues.put("idtitulo", Long.valueOf(lancamento.paidAmountCents));
		memberValues.put("ds_lanc", lancamento.documento);
		memberValues.put("dh_cadastro", lancamento.dataEmissao.toDbString());
		memberValues.put("dt_lanc", lancamento.dataVencimento.toDbDateString());
		memberValues.put("tipo", lancamento.tipo);
		memberValues.put("origem", lancamento.codigoTipo);
		memberValues.put("numero_doc", lancamento.observacao);
		memberValues.put("vlr_lanc", Double.valueOf(lancamento.valor));
		memberValues.put("conciliado", lancamento.confirmado);
		memberValues.put("transferido", lancamento.indicador);
		memberValues.put("obs", lancamento.referencia);
		memberValues.put("fitid", lancamento.description);
		// A localId of 0 means a new entry. Its id comes from nextSequence, not from SQLite's
		// rowid, and it is stored on the object before the insert, so the caller can read it after
		// the call.
		if (lancamento.localId == 0L) {
			lancamento.localId = nextSequence("contas_lanc", true);
			memberValues.put("idlanc", Long.valueOf(lancamento.localId));
			db.insert("contas_lanc", null, memberValues);
			return;
		} else {
			db.update("contas_lanc", memberValues, "idlanc=?", new String[]{String.valueOf(lancamento.localId)});
			return;
		}
	}

	public void migrateParamsSite(SQLiteDatabase db) {
		Map<String, SyncSetting> sqlParamsVelho = SyncSetting.registry;
		// The flag_nova_estr column marks a table already in the new structure, so a second run
		// returns at once and copies nothing.
		if (columnExists(db, "params_site", "flag_nova_estr")) return;
		else {
			// Rebuild the table with the new structure, keeping the columns present in both
			createParTable(db, "params_site_NOVO");
			String[] columnVelhas = queryColumnNames(db, "params_site");
			String[] columnNovas = queryColumnNames(db, "params_site_NOVO");
			List<String> columnArrayVelhaList = Arrays.asList(columnVelhas);
			ArrayList columnPreservar = new ArrayList();
			String[] arr$ = columnNovas;
			int len$ = columnNovas.length;

			// Only columns found in both tables are copied, in the new table's order. For example,
			// old (a, b, c) and new (a, c, d, flag_nova_estr) copy a and c; b is dropped, and d
			// and the flag take their defaults.
			for (int i$ = 0; i$ < len$; ++i$) {
				String s = arr$[i$];
				if (columnArrayVelhaList.contains(s)) columnPreservar.add(s);
			}

			String colunasNovaBase = TextUtils.join(",", columnPreservar.toArray());
			StringBuilder insertBaseSql = new StringBuilder();
			insertBaseSql.append("INSERT INTO ").append("params_site_NOVO").append("(").append(colunasNovaBase).append(") SELECT ");
			insertBaseSql.append(colunasNovaBase).append(" FROM ").append("params_site");
			db.execSQL(insertBaseSql.toString());
			// The old table must be dropped before the rename, because the name params_site is
			// still taken until then.
			db.execSQL("DROP TABLE params_site");
			db.execSQL("ALTER TABLE params_site_NOVO RENAME TO params_site");
			return;
		}
	}

	/**
	 * Does nothing if rotas already exists. The table is created before its five indexes, because
	 * each index refers to it.
	 */
	public final void createRotasTable(SQLiteDatabase db) {
		if (tableExists(db, "rotas")) return;
		StringBuilder tableRotas = new StringBuilder();
		tableRotas.append("CREATE TABLE rotas (");
		tableRotas.append("idrota" + " INTEGER PRIMARY KEY AUTOINCREMENT" + ",");
		tableRotas.append("idusuario" + " INTEGER" + ",");
		tableRotas.append("ds_rota" + " VARCHAR(255)" + ",");
		tableRotas.append("ordem" + " INTEGER" + ",");
		tableRotas.append("ativo" + " VARCHAR(1)" + ",");
		tableRotas.append("solic_ini_fim" + " VARCHAR(1)" + ",");
		tableRotas.append("geofence_radio" + " INTEGER" + ",");
		tableRotas.append("acesso_rapido" + " VARCHAR(1)" + ",");
		tableRotas.append("sidrota" + " VARCHAR(36)" + ",");
		tableRotas.append("sidag" + " VARCHAR(36)" + ",");
		tableRotas.append("sidat" + " VARCHAR(36)" + ",");
		tableRotas.append("_rev" + " VARCHAR(36)" + ")");
		StringBuilder[] arr$ = new StringBuilder[]{tableRotas, new StringBuilder("CREATE INDEX rotas_001_ix ON rotas (").append("idusuario").append(");"), new StringBuilder("CREATE INDEX rotas_002_ix ON rotas (").append("sidrota").append(");"), new StringBuilder("CREATE INDEX rotas_003_ix ON rotas (").append("ds_rota").append(");"), new StringBuilder("CREATE INDEX rotas_004_ix ON rotas (").append("ativo").append(");"), new StringBuilder("CREATE INDEX rotas_005_ix ON rotas (").append("ordem").append(");")};
		int len$ = arr$.length;

		for (int i$ = 0; i$ < len$; ++i$) {
			StringBuilder sc = arr$[i$];
			db.execSQL(sc.toString());
		}
	}

	/**
	 * Returns null when no row has this id. Null text columns become "" so callers do not need
	 * null checks.
	 */
	public CargaItem getCargaItem(long cargaItemId) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.query("cargas_itens", new String[]{"idcargaitem", "instrucoes", "idpedido", "ordem", "idcarga", "sidcargaitem", "_rev", "sidcarga"}, "idcargaitem=?", new String[]{String.valueOf(cargaItemId)}, null, null, null, null);
		CargaItem ci = null;
		// If several rows matched, the last one read is the one returned.
		if (c.moveToFirst()) {
			do {
				ci = new CargaItem();
				ci.id = c.getLong(c.getColumnIndex("idcargaitem"));
				String instructions = c.getString(c.getColumnIndex("instrucoes"));
				if (instructions == null) instructions = "";
				ci.instructions = instructions;
				ci.pedidoId = c.getLong(c.getColumnIndex("idpedido"));
				ci.order = c.getInt(c.getColumnIndex("ordem"));
				ci.cargaId = c.getLong(c.getColumnIndex("idcarga"));
				String sid = c.getString(c.getColumnIndex("sidcargaitem"));
				if (sid == null) sid = "";
				ci.sid = sid;
				String rev = c.getString(c.getColumnIndex("_rev"));
				if (rev == null) rev = "";
				ci.revision = rev;
				String sidCarga = c.getString(c.getColumnIndex("sidcarga"));
				if (sidCarga == null) sidCarga = "";
				ci.sidCarga = sidCarga;
			} while (c.moveToNext());
		}

		c.close();
		return ci;
	}

	/**
	 * Returns at most 50 entries, newest idlogbk first. Each id is read again in a second query;
	 * if that query finds no row, null is added for that id.
	 */
	public ArrayList<LogBackup> getLogBackups() {
		SQLiteDatabase db = getReadableDatabase();
		ArrayList alBk = new ArrayList();
		Cursor c = db.query("log_backup", new String[]{"idlogbk"}, null, null, null, null, "idlogbk desc", "50");
		if (c != null) {
			if (c.moveToFirst()) {
				do {
					int idLogbk = c.getInt(c.getColumnIndex("idlogbk"));
					Cursor c2 = getReadableDatabase().query("log_backup", new String[]{"idlogbk", "dt_log", "status", "obs"}, "idlogbk=?", new String[]{String.valueOf(idLogbk)}, null, null, null, null);
					LogBackup logbk = null;
					if (c2 != null) {
						if (c2.moveToFirst()) {
							do {
								String dtLog = c2.getString(c2.getColumnIndex("dt_log"));
								if (dtLog == null) dtLog = "";

								String status = c2.getString(c2.getColumnIndex("status"));
								if (status == null) status = "";

								String obs = c2.getString(c2.getColumnIndex("obs"));
								if (obs == null) obs = "";

								logbk = new LogBackup(c2.getInt(c2.getColumnIndex("idlogbk")), dtLog, status, obs);
							} while (c2.moveToNext());
						}

						c2.close();
					}

					alBk.add(logbk);
				} while (c.moveToNext());
			}

			c.close();
		}

		return alBk;
	}

	/**
	 * Returns null when the id is not found. Null text columns become "", except tipo_tab, which
	 * becomes "P". referencia and ds_tab are passed on as read, null included.
	 */
	public PriceTable getTabPreco(long tabPrecoId) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.query("tabprecos", new String[]{"idtabpreco", "idusuario", "referencia", "ds_tab", "dt_val_desde", "dt_val_ate", "ativo", "tipo_tab", "perc_acres_desc_prod", "sidcatalogo", "_revcat", "pais", "regiao", "dh_cad", "agrupamento", "uid_catalogo", "ordem", "dh_modif", "status_cat", "sidmarcacat", "sidag", "sidat", "sidtabpreco", "_rev", "idtabpreco_web", "_rev_web", "cod_sinc"}, "idtabpreco=?", new String[]{String.valueOf(tabPrecoId)}, null, null, null, null);
		PriceTable t = null;
		if (c != null) {
			if (c.moveToFirst()) {
				do {
					String dtValIni2 = c.getString(c.getColumnIndex("dt_val_desde"));
					if (dtValIni2 == null) dtValIni2 = "";

					String dtValFim2 = c.getString(c.getColumnIndex("dt_val_ate"));
					if (dtValFim2 == null) dtValFim2 = "";

					String ativo = c.getString(c.getColumnIndex("ativo"));
					if (ativo == null) ativo = "";

					String sidCatalogo = c.getString(c.getColumnIndex("sidcatalogo"));
					if (sidCatalogo == null) sidCatalogo = "";

					String sidRevCat = c.getString(c.getColumnIndex("_revcat"));
					if (sidRevCat == null) sidRevCat = "";

					String pais = c.getString(c.getColumnIndex("pais"));
					if (pais == null) pais = "";

					String regiao = c.getString(c.getColumnIndex("regiao"));
					if (regiao == null) regiao = "";

					String dhCadastro = c.getString(c.getColumnIndex("dh_cad"));
					if (dhCadastro == null) dhCadastro = "";

					String agrupadrPor = c.getString(c.getColumnIndex("agrupamento"));
					if (agrupadrPor == null) agrupadrPor = "";

					String uidCatalogo = c.getString(c.getColumnIndex("uid_catalogo"));
					if (uidCatalogo == null) uidCatalogo = "";

					int ordem = c.getInt(c.getColumnIndex("ordem"));
					String dhModificacao = c.getString(c.getColumnIndex("dh_modif"));
					if (dhModificacao == null) dhModificacao = "";

					String statusCatalogo = c.getString(c.getColumnIndex("status_cat"));
					if (statusCatalogo == null) statusCatalogo = "";

					String relacionamentoCatalogos = c.getString(c.getColumnIndex("sidmarcacat"));
					if (relacionamentoCatalogos == null) relacionamentoCatalogos = "";

					String sidAg = c.getString(c.getColumnIndex("sidag"));
					if (sidAg == null) sidAg = "";

					String sidAt = c.getString(c.getColumnIndex("sidat"));
					if (sidAt == null) sidAt = "";

					String sidTabPreco = c.getString(c.getColumnIndex("sidtabpreco"));
					if (sidTabPreco == null) sidTabPreco = "";

					String rev = c.getString(c.getColumnIndex("_rev"));
					if (rev == null) rev = "";

					String tipoTab = c.getString(c.getColumnIndex("tipo_tab"));
					if (tipoTab == null) tipoTab = "P";

					t = new PriceTable(c.getLong(c.getColumnIndex("idtabpreco")), c.getLong(c.getColumnIndex("idusuario")), c.getString(c.getColumnIndex("referencia")), c.getString(c.getColumnIndex("ds_tab")), dtValIni2, dtValFim2, ativo, sidCatalogo, sidRevCat, pais, regiao, dhCadastro, agrupadrPor, uidCatalogo, ordem, dhModificacao, statusCatalogo, relacionamentoCatalogos, sidAg, sidAt, sidTabPreco, rev, tipoTab, c.getDouble(c.getColumnIndex("perc_acres_desc_prod")));
					t.webId = c.getInt(c.getColumnIndex("idtabpreco_web"));
					String str2 = c.getString(c.getColumnIndex("_rev_web"));
					if (str2 == null) str2 = "";

					t.webRevision = str2;
					String syncCode = c.getString(c.getColumnIndex("cod_sinc"));
					if (syncCode == null) syncCode = "";

					t.syncCode = syncCode;
				} while (c.moveToNext());
			}

			c.close();
		}

		return t;
	}

	/**
	 * If no company has this id, the update changes no row and nothing reports it.
	 */
	public void updateEmpresaGps(long companyId, double latitude, double longitude) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues memberValues = new ContentValues();
		memberValues.put("gps_lat", Double.valueOf(latitude));
		memberValues.put("gps_lng", Double.valueOf(longitude));
		db.update("empresas", memberValues, "idempresa=?", new String[]{String.valueOf(companyId)});
	}

	/**
	 * Both entries are saved first so that a new entry receives its idlanc; the checks below then
	 * hold. Afterwards a points to b through idlanc_dest, b points back to a through
	 * idlanc_origem, and the opposite link on each row is cleared.
	 */
	public void swapLancamentos(DoctoSelectionListener a, DoctoSelectionListener b) {
		SQLiteDatabase db = getWritableDatabase();
		saveLancamento(a);
		saveLancamento(b);
		if (a.localId <= 0L) throw new AssertionError("idlanc origem invalido.");
		if (b.localId <= 0L) throw new AssertionError("idlanc destino invalido.");
		ContentValues memberValues = new ContentValues();
		Map<Long, BudgetCategory> origem = DoctoSelectionListener.categoriesById;
		memberValues.putNull("idlanc_origem");
		memberValues.put("idlanc_dest", Long.valueOf(b.localId));
		db.update("contas_lanc", memberValues, "idlanc=?", new String[]{String.valueOf(a.localId)});
		ContentValues memberValues2 = new ContentValues();
		memberValues2.putNull("idlanc_dest");
		memberValues2.put("idlanc_origem", Long.valueOf(a.localId));
		db.update("contas_lanc", memberValues2, "idlanc=?", new String[]{String.valueOf(b.localId)});
		// Only the in-memory objects are updated here, with the ids just written to the two rows.
		a.remoteId = b.localId;
		b.id = a.localId;
		ContentValues memberValues3 = new ContentValues();
		memberValues3.put("idlanc_origem", Long.valueOf(a.localId));
	}

	public void migrateVendedores(SQLiteDatabase db) {
		if (columnExists(db, "vendedores", "flag_nova_estr")) return;
		else {
			// Rebuild the table with the new structure, keeping the columns present in both
			createVendedorTable(db, "vendedores_NOVO2");
			String[] columnVelhas = queryColumnNames(db, "vendedores");
			String[] columnNovas = queryColumnNames(db, "vendedores_NOVO2");
			List<String> columnArrayVelhaList = Arrays.asList(columnVelhas);
			ArrayList columnPreservar = new ArrayList();
			String[] arr$ = columnNovas;
			int len$ = columnNovas.length;

			// Same rule as params_site: only the shared columns are copied, and the flag column
			// prevents a second rebuild.
			for (int i$ = 0; i$ < len$; ++i$) {
				String s = arr$[i$];
				if (columnArrayVelhaList.contains(s)) columnPreservar.add(s);
			}

			String colunasNovaBase = TextUtils.join(",", columnPreservar.toArray());
			StringBuilder insertBaseSql = new StringBuilder();
			insertBaseSql.append("INSERT INTO ").append("vendedores_NOVO2").append("(").append(colunasNovaBase).append(") SELECT ");
			insertBaseSql.append(colunasNovaBase).append(" FROM ").append("vendedores");
			db.execSQL(insertBaseSql.toString());
			// Drop before rename, since the name vendedores is still taken until then.
			db.execSQL("DROP TABLE vendedores");
			db.execSQL("ALTER TABLE vendedores_NOVO2 RENAME TO vendedores");
			return;
		}
	}

	/**
	 * Does nothing if rotas_itens already exists. idrota is NOT NULL, so every item must belong to
	 * a route; the indexes follow the table for the same reason as in rotas.
	 */
	public final void createRotasItensTable(SQLiteDatabase db) {
		if (tableExists(db, "rotas_itens")) return;
		StringBuilder tableRotasItems = new StringBuilder();
		tableRotasItems.append("CREATE TABLE rotas_itens (");
		tableRotasItems.append("idrotaitem" + " INTEGER PRIMARY KEY AUTOINCREMENT" + ",");
		tableRotasItems.append("idrota" + " INTEGER NOT NULL" + ",");
		tableRotasItems.append("idusuario" + " INTEGER" + ",");
		tableRotasItems.append("tit_item" + " VARCHAR(255)" + ",");
		tableRotasItems.append("ds_item" + " VARCHAR(255)" + ",");
		tableRotasItems.append("gps_lat" + " REAL" + ",");
		tableRotasItems.append("gps_lng" + " REAL" + ",");
		tableRotasItems.append("dh_cadastro" + " VARCHAR(50)" + ",");
		tableRotasItems.append("dh_previsto" + " VARCHAR(50)" + ",");
		tableRotasItems.append("dh_realizado" + " VARCHAR(50)" + ",");
		tableRotasItems.append("instrucoes" + " VARCHAR(1000)" + ",");
		tableRotasItems.append("origem" + " VARCHAR(1)" + ",");
		tableRotasItems.append("idpedido" + " INTEGER" + ",");
		tableRotasItems.append("idempresa" + " INTEGER" + ",");
		tableRotasItems.append("ordem" + " INTEGER" + ",");
		tableRotasItems.append("visitado" + " VARCHAR(1)" + ",");
		tableRotasItems.append("sidrotaitem" + " VARCHAR(36)" + ",");
		tableRotasItems.append("_rev" + " VARCHAR(36)" + ",");
		tableRotasItems.append("sidrota" + " VARCHAR(36)" + ",");
		tableRotasItems.append("sidag" + " VARCHAR(36)" + ",");
		tableRotasItems.append("sidat" + " VARCHAR(36)" + ")");
		StringBuilder[] arr$ = new StringBuilder[]{tableRotasItems, new StringBuilder("CREATE INDEX rotas_itens_001_ix ON rotas_itens (").append("idusuario").append(");"), new StringBuilder("CREATE INDEX rotas_itens_002_ix ON rotas_itens (").append("sidrota").append(");"), new StringBuilder("CREATE INDEX rotas_itens_003_ix ON rotas_itens (").append("idpedido").append(");"), new StringBuilder("CREATE INDEX rotas_itens_004_ix ON rotas_itens (").append("idempresa").append(");"), new StringBuilder("CREATE INDEX rotas_itens_005_ix ON rotas_itens (").append("ordem").append(");")};
		int len$ = arr$.length;

		for (int i$ = 0; i$ < len$; ++i$) {
			StringBuilder sc = arr$[i$];
			db.execSQL(sc.toString());
		}
	}

	/**
	 * Items come in ordem order. Each id is loaded again through getCargaItem, and an id that no
	 * longer returns a row is skipped.
	 */
	public List<CargaItem> getCargaItens(long cargaId) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.query("cargas_itens", new String[]{"idcargaitem"}, "idcarga=?", new String[]{String.valueOf(cargaId)}, null, null, "ordem", null);
		ArrayList cargaItens = new ArrayList();
		if (c != null) {
			if (c.moveToFirst()) {
				do {
					CargaItem ci = getCargaItem(c.getLong(0));
					if (ci != null) cargaItens.add(ci);
				} while (c.moveToNext());
			}

			c.close();
		}

		return cargaItens;
	}

	/**
	 * Only the first matching row is read. Null ativo defaults to "S" (active) and other null
	 * texts to ""; null is returned when no row matches.
	 */
	public Brand getMarca(long brandId) {
		Brand m = null;
		SQLiteDatabase db = getReadableDatabase();
		String table = "marcas";
		Cursor c = db.query(table, new String[]{"idmarca", "idperfil", "idusuario", "referencia", "ds_marca", "ativo", "ordem", "sidmarca", "_rev", "sidag", "sidmarcacat", "_revcat", "idmarca_web", "_rev_web", "cod_sinc"}, "idmarca=?", new String[]{String.valueOf(brandId)}, null, null, null, null);
		if (c != null) {
			if (c.moveToFirst()) {
				String referencia = c.getString(c.getColumnIndex("referencia"));
				if (referencia == null) referencia = "";

				String dsMarca = c.getString(c.getColumnIndex("ds_marca"));
				if (dsMarca == null) dsMarca = "";

				String ativo = c.getString(c.getColumnIndex("ativo"));
				if (ativo == null) ativo = "S";

				String sidMarca = c.getString(c.getColumnIndex("sidmarca"));
				if (sidMarca == null) sidMarca = "";

				String sidRev = c.getString(c.getColumnIndex("_rev"));
				if (sidRev == null) sidRev = "";

				String sidAg = c.getString(c.getColumnIndex("sidag"));
				if (sidAg == null) sidAg = "";

				String sidMarcaCat = c.getString(c.getColumnIndex("sidmarcacat"));
				if (sidMarcaCat == null) sidMarcaCat = "";

				String revCat = c.getString(c.getColumnIndex("_revcat"));
				if (revCat == null) revCat = "";

				m = new Brand(c.getLong(c.getColumnIndex("idmarca")), c.getLong(c.getColumnIndex("idperfil")), referencia, dsMarca, ativo, sidMarca, sidRev, sidAg, sidMarcaCat, revCat);
				m.order = c.getInt(c.getColumnIndex("ordem"));
				m.userId = c.getLong(c.getColumnIndex("idusuario"));
				m.webId = c.getInt(c.getColumnIndex("idmarca_web"));
				String strWeRev = c.getString(c.getColumnIndex("_rev_web"));
				if ((strWeRev == null)) strWeRev = "";

				m.webRevision = strWeRev;
				String strSincCod = c.getString(c.getColumnIndex("cod_sinc"));
				if ((strSincCod == null)) strSincCod = "";

				m.syncCode = strSincCod;
			}

			c.close();
		}

		return m;
	}

	public List<PriceTable> getTabPrecos(long employeeId, boolean froCadproducts) {
		SQLiteDatabase db = getReadableDatabase();
		// ativo is read as 'S' when null, so only rows explicitly marked 'N' are left out.
		Cursor c = db.query("tabprecos", new String[]{"idtabpreco"}, "idusuario=? and ifnull(ativo, 'S') <> 'N'", new String[]{String.valueOf(employeeId)}, null, null, null, null);
		ArrayList lst = new ArrayList();
		// The cadastro entry comes first, with id 0, this helper's userId and type "A", so it
		// cannot collide with a stored table id.
		if (froCadproducts)
			lst.add(new PriceTable(0L, userId, "", VMApp.getResourceString(R.string.cadastro_de_produtos), "", "", "", "", "", "", "", "", "", "", 0, "", "", "", "", "", "", "", "A", 0.0));
		if (c != null) {
			if (c.moveToFirst()) {
				do {
					PriceTable t = getTabPreco(c.getLong(c.getColumnIndex("idtabpreco")));
					if (t != null) lst.add(t);
				} while (c.moveToNext());
			}

			c.close();
		}

		return lst;
	}

	public void updateUltimaAtividade(long idEmpresa) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues val = new ContentValues();
		// Stored as epoch milliseconds in a numeric value, not as a formatted date string like the
		// other date columns.
		val.put("dh_ativ_recente", Long.valueOf((new Date()).getTime()));
		db.update("empresas", val, "idempresa=?", new String[]{String.valueOf(idEmpresa)});
	}

	/**
	 * Inserts when pedido.id is 0, using an id from nextSequence that is also written back to
	 * pedido.id; otherwise updates the row with that iddocto.
	 */
	public void saveDocto(SalesOrder pedido) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues memberValues = new ContentValues();
		memberValues.put("idoperacao", Long.valueOf(pedido.serverId));
		AppHelpers.putLongValue(this, pedido.customerId, memberValues, "idusuario");
		memberValues.put("idcondpagto", Long.valueOf(pedido.salesmanId));
		memberValues.put("idcobranca", Long.valueOf(pedido.priceTableId));
		memberValues.put("status", pedido.status);
		memberValues.put("serie", pedido.number);
		memberValues.put("numero", pedido.paymentTerm);
		memberValues.put("chave_nfe", pedido.note);
		memberValues.put("tipo", pedido.documentType);
		memberValues.put("dt_emissao", pedido.remarks.toDbString());
		memberValues.put("idempresa", Long.valueOf(pedido.deliveryTime));
		memberValues.put("vlr_bruto", Double.valueOf(pedido.totalValue));
		memberValues.put("vlr_total", Double.valueOf(pedido.netValue));
		memberValues.put("dt_cadastro", pedido.observation.toDbString());
		memberValues.put("obs", pedido.uid);
		if (pedido.id == 0L) {
			pedido.id = nextSequence("doctos", true);
			memberValues.put("iddocto", Long.valueOf(pedido.id));
			db.insert("doctos", null, memberValues);
			return;
		} else {
			db.update("doctos", memberValues, "iddocto=?", new String[]{String.valueOf(pedido.id)});
			return;
		}
	}
}
