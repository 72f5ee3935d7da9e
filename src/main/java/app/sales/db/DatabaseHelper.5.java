package app.sales.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.ui.AppHelpers;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * A value of 0 means not set. Methods that need a profile assert profileId > 0 before
	 * querying.
	 */
	public long userId = 0L;
	public long profileId = 0L;

	public final void createFlexTable(SQLiteDatabase db) {
		// Creation is skipped when the table exists. The indexes below are created only together
		// with a new table, never added to an existing one.
		if (tableExists(db, "flex")) {
			return;
		}

		StringBuilder ddl = new StringBuilder();
		ddl.append("CREATE TABLE flex (");
		// AUTOINCREMENT keeps SQLite from reusing ids of deleted rows, unlike the plain INTEGER
		// PRIMARY KEY in the other tables.
		ddl.append("idflex").append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		ddl.append("idusuario").append(" INTEGER,");
		ddl.append("ds_flex").append(" VARCHAR(100),");
		ddl.append("vlr_credito").append(" REAL,");
		ddl.append("perc_min").append(" REAL,");
		ddl.append("dt_ini").append(" VARCHAR(50),");
		ddl.append("dt_fim").append(" VARCHAR(50),");
		ddl.append("sidflex").append(" VARCHAR(36),");
		ddl.append("_rev").append(" VARCHAR(36))");
		db.execSQL(ddl.toString());

		db.execSQL("CREATE INDEX flex_001_ix ON flex (idusuario);");
		db.execSQL("CREATE INDEX flex_002_ix ON flex (sidflex);");
		db.execSQL("CREATE INDEX flex_003_ix ON flex (ds_flex);");
	}

	public final void createGradesTable(SQLiteDatabase db) {
		if (tableExists(db, "grades")) {
			return;
		}

		StringBuilder ddl = new StringBuilder();
		ddl.append("CREATE TABLE grades (");
		// idgrade is a rowid alias; the caller supplies the value or SQLite assigns the next one.
		ddl.append("idgrade").append(" INTEGER PRIMARY KEY,");
		ddl.append("idperfil").append(" INTEGER,");
		ddl.append("ds_grade").append(" VARCHAR(100),");
		ddl.append("obs").append(" TEXT,");
		ddl.append("info_itens").append(" VARCHAR(255),");
		ddl.append("ordem").append(" INTEGER)");
		db.execSQL(ddl.toString());

		db.execSQL("CREATE INDEX grades_001_ix ON grades (ds_grade);");
		db.execSQL("CREATE INDEX grades_002_ix ON grades (ordem);");
	}

	public final void createGradesItensTable(SQLiteDatabase db) {
		// Same rule as the other create methods: an existing table is left as it is, indexes
		// included.
		if (tableExists(db, "grades_itens")) {
			return;
		}

		StringBuilder ddl = new StringBuilder();
		ddl.append("CREATE TABLE grades_itens (");
		ddl.append("idgradeitem").append(" INTEGER PRIMARY KEY,");
		ddl.append("idgrade").append(" INTEGER,");
		ddl.append("ds_item").append(" VARCHAR(255))");
		db.execSQL(ddl.toString());

		db.execSQL("CREATE INDEX grades_itens_001_ix ON grades_itens (" + "idgrade" + ");");

		db.execSQL("CREATE INDEX grades_itens_002_ix ON grades_itens (" + "ds_item" + ");");
	}

	/**
	 * Requires profileId > 0. The AssertionError is thrown explicitly, so it does not depend on
	 * JVM assertions being enabled.
	 */
	public List<Company> listEmpresasByPerfil() {
		if (this.profileId <= 0L) {
			throw new AssertionError("Nenhum perfil definido para a empresa.");
		}

		Cursor cursor = getReadableDatabase().query("empresas",
				new String[]{"idempresa"}, "idperfil=?", new String[]{String.valueOf(this.profileId)}, null, null, null, null);

		ArrayList<Company> list = new ArrayList<>(cursor.getCount());
		if (cursor.moveToFirst()) {
			do {
				// Rows for which readRecord yields null are skipped, so the list can be shorter
				// than the cursor count.
				Company item = AppHelpers.readRecord(cursor, "idempresa", this);
				if (item != null) {
					list.add(item);
				}
			} while (cursor.moveToNext());
		}
		cursor.close();

		return list;
	}

	/**
	 * Requires profileId > 0. The SQL must return an idempotent-named column idempresa, because
	 * each row is read through that column.
	 */
	public ArrayList<Company> queryEmpresas(String sql) {
		if (this.profileId <= 0L) {
			throw new AssertionError("Nenhum perfil definido.");
		}

		SQLiteDatabase db = getReadableDatabase();

		// A consulta recebida deve ter um único parâmetro: o idperfil
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(this.profileId)});
		ArrayList<Company> list = new ArrayList<Company>(cursor.getCount());
		if (cursor.moveToFirst()) {
			do {
				Company item = AppHelpers.readRecord(cursor, "idempresa", this);
				if (item != null) {
					list.add(item);
				}
			} while (cursor.moveToNext());
		}
		cursor.close();

		return list;
	}

	public Company getEmpresa2(long id) {
		SQLiteDatabase db = getReadableDatabase();

		String tables = "empresas";
		String[] columns = {"idempresa", "nome"};
		String selection = "idempresa=?";
		String[] selectionArgs = {String.valueOf(id)};

		Cursor cursor = db.query(tables, columns, selection, selectionArgs, null, null, null, null);

		Company item = null;
		// Returns null when the id is absent; a NULL name becomes "".
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				String name = cursor.getString(cursor.getColumnIndex("nome"));
				item = new Company(cursor.getInt(cursor.getColumnIndex("idempresa")), name == null ? "" : name);
			}
			cursor.close();
		}

		return item;
	}

	/**
	 * Matches only within the current profileId and returns the first hit, or null.
	 */
	@Deprecated
	public Company findEmpresaBySid(String sid) {
		if (this.profileId <= 0L) {
			throw new AssertionError("Nenhum perfil definido.");
		}
		SQLiteDatabase db = getReadableDatabase();
		Company item = null;
		String tables = "empresas";
		String[] columns = {"idempresa"};
		String selection = "sidempresa=? and idperfil=?";
		String[] selectionArgs = {sid, String.valueOf(this.profileId)};

		Cursor cursor = db.query(tables, columns, selection, selectionArgs, null, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				item = AppHelpers.readRecord(cursor, "idempresa", this);
			}
			cursor.close();
		}
		return item;
	}

	public ArrayList<Company> listEmpresasTransportadoras(boolean includeNone) {
		SQLiteDatabase db = getReadableDatabase();

		ArrayList<Company> list = new ArrayList<Company>();

		// includeNone puts a placeholder with id 0 at the head of the list, ahead of the stored
		// companies.
		if (includeNone) {
			list.add(new Company(0, VMApp.getResString(R.string.nenhuma)));
		}

		String tables = "empresas";
		String[] columns = {"idempresa"};
		// Not filtered by profile; every company flagged 'S' is listed.
		String selection = "tipo_emp_tra= 'S'";
		Cursor cursor = db.query(tables, columns, selection, null, null, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					Company item = getEmpresa(cursor.getInt(cursor.getColumnIndex("idempresa")));
					list.add(item);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}

		return list;
	}

	public void saveRota(Rota rota) {
		SQLiteDatabase db = getWritableDatabase();

		ContentValues cv = new ContentValues();
		cv.put("ds_rota", rota.description);
		cv.put("ativo", rota.active);
		cv.put("solic_ini_fim", rota.requestWindow);
		cv.put("geofence_radio", Integer.valueOf(rota.geofenceRadius));
		cv.put("acesso_rapido", rota.quickAccess);
		cv.put("ordem", Integer.valueOf(rota.order));
		AppHelpers.putLongValue(this, rota.userId, cv, "idusuario");
		cv.put("sidrota", rota.sidRota);
		cv.put("sidag", rota.sidAg);
		cv.put("sidat", rota.sidAt);
		cv.put("_rev", rota.rev);

		// An id of 0 marks a new route. The id is taken from nextSequence and written back into
		// the caller's object before the insert.
		if (rota.id == 0L) {
			rota.id = nextSequence("rotas", true);
			cv.put("idrota", Long.valueOf(rota.id));

			db.insert("rotas", null, cv);
		} else {
			db.update("rotas", cv, "idrota=?",
					new String[]{String.valueOf(rota.id)});
		}
	}

	// USUARIOS

	public Customer getUsuario(long id) {
		SQLiteDatabase db = getReadableDatabase();

		String tables = "usuarios";
		// Every column read below through getColumnIndex must be listed here. A name missing from
		// this array gives index -1 and the read fails.
		String[] columns = {"idusuario", "idperfil", "referencia", "email", "nome_usu", "url_android",
				"url_android_interna", "idvendedor", "idempresa", "idlista",
				"idfilial", "caminho_logo", "caminho_logo_mini", "nome", "nome_fantasia", "tipo_doc",
				"cnpj_cpf", "inscricao_est", "fone", "fone2", "fax",
				"cep", "endereco", "bairro", "nro_endereco", "complemento",
				"ds_cidade", "iduf", "obs", "envia_pdf", "envia_xls",
				"envia_csv", "envia_json", "envio_configurado", "envia_empresa", "envia_remetente",
				"email_alternativo", "email_representada", "end_web", "skype", "facebook",
				"cod_usuario", "num_dec_vlr_unit_prod", "num_dec_qtde_prod",
				"sidag", "sidat", "campos_adic_json",
				"titulo", "cargo",
				"idag", "idat", "message_id", "proc_status", "proc_msg",
				"ordem", "cod_sinc"
		};
		String selection = "idusuario=?";
		String[] selectionArgs = {String.valueOf(id)};

		Cursor cursor = db.query(tables, columns, selection, selectionArgs, null, null, null, null);

		Customer item = null;
		// Returns null when no row has this id. Text columns that are NULL become "" so callers
		// get non-null strings.
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				item = new Customer();
				item.customerId = cursor.getLong(cursor.getColumnIndex("idusuario"));
				item.profileRef = cursor.getLong(cursor.getColumnIndex("idperfil"));
				String s = cursor.getString(cursor.getColumnIndex("referencia"));
				item.representedName = s == null ? "" : s;
				s = cursor.getString(cursor.getColumnIndex("email"));
				item.email = s == null ? "" : s;
				s = cursor.getString(cursor.getColumnIndex("nome_usu"));
				item.userName = s == null ? "" : s;
				s = cursor.getString(cursor.getColumnIndex("url_android"));
				item.reference = s == null ? "" : s;
				s = cursor.getString(cursor.getColumnIndex("url_android_interna"));
				item.secondaryName = s == null ? "" : s;
				item.companyCode = cursor.getInt(cursor.getColumnIndex("idvendedor"));
				item.lastSync = cursor.getLong(cursor.getColumnIndex("idempresa"));
				s = cursor.getString(cursor.getColumnIndex("nome"));
				item.name = s == null ? "" : s;
				s = cursor.getString(cursor.getColumnIndex("nome_fantasia"));
				item.tradeName = s == null ? "" : s;
				s = cursor.getString(cursor.getColumnIndex("tipo_doc"));
				item.docType = s == null ? "" : s;
				s = cursor.getString(cursor.getColumnIndex("cnpj_cpf"));
				item.docNumber = s == null ? "" : s;
				s = cursor.getString(cursor.getColumnIndex("inscricao_est"));
				item.stateRegistration = s == null ? "" : s;
				s = cursor.getString(cursor.getColumnIndex("fone"));
				item.phone = s == null ? "" : s;
				s = cursor.getString(cursor.getColumnIndex("fone2"));
				item.phone2 = s == null ? "" : s;
				s = cursor.getString(cursor.getColumnIndex("fax"));
				item.fax = s == null ? "" : s;
				s = cursor.getString(cursor.getColumnIndex("cep"));
				item.zipCode = s == null ? "" : s;
				s = cursor.getString(cursor.getColumnIndex("endereco"));
				item.address = s == null ? "" : s;
				s = cursor.getString(cursor.getColumnIndex("bairro"));
				item.district = s == null ? "" : s;
				s = cursor.getString(cursor.getColumnIndex("nro_endereco"));
				item.addressNumber = s == null ? "" : s;
				s = cursor.getString(cursor.getColumnIndex("complemento"));
				item.complement = s == null ? "" : s;
				s = cursor.getString(cursor.getColumnIndex("ds_cidade"));
				item.city = s == null ? "" : s;
				s = cursor.getString(cursor.getColumnIndex("iduf"));
				item.stateCode = s == null ? "" : s;
				s = cursor.getString(cursor.getColumnIndex("obs"));
				item.notes = s == null ? "" : s;
				s = cursor.getString(cursor.getColumnIndex("titulo"));
				item.alias = s == null ? "" : s;
				s = cursor.getString(cursor.getColumnIndex("cargo"));
				item.badge = s == null ? "" : s;
				s = cursor.getString(cursor.getColumnIndex("envia_pdf"));
				item.sendPdf = s == null ? "" : s;
				s = cursor.getString(cursor.getColumnIndex("envia_xls"));
				item.reserved = s == null ? "" : s;
				s = cursor.getString(cursor.getColumnIndex("envia_csv"));
				item.extra = s == null ? "" : s;
				s = cursor.getString(cursor.getColumnIndex("envia_json"));
				item.sendJson = s == null ? "" : s;
				s = cursor.getString(cursor.getColumnIndex("envio_configurado"));
				item.sendConfigured = s == null ? "" : s;
				s = cursor.getString(cursor.getColumnIndex("envia_empresa"));
				item.sendCompany = s == null ? "" : s;
				s = cursor.getString(cursor.getColumnIndex("envia_remetente"));
				item.sendSender = s == null ? "" : s;
				s = cursor.getString(cursor.getColumnIndex("email_alternativo"));
				item.alternateEmail = s == null ? "" : s;
				s = cursor.getString(cursor.getColumnIndex("email_representada"));
				item.representedEmail = s == null ? "" : s;
				s = cursor.getString(cursor.getColumnIndex("end_web"));
				item.webSite = s == null ? "" : s;
				s = cursor.getString(cursor.getColumnIndex("skype"));
				item.skype = s == null ? "" : s;
				s = cursor.getString(cursor.getColumnIndex("facebook"));
				item.facebook = s == null ? "" : s;
				s = cursor.getString(cursor.getColumnIndex("cod_usuario"));
				item.userCode = s == null ? "" : s;
				item.decimals = cursor.getInt(cursor.getColumnIndex("num_dec_vlr_unit_prod"));
				item.rank = cursor.getInt(cursor.getColumnIndex("num_dec_qtde_prod"));
				s = cursor.getString(cursor.getColumnIndex("sidag"));
				item.legacyAgentGroupTag = s == null ? "" : s;
				s = cursor.getString(cursor.getColumnIndex("sidat"));
				item.legacyAgentTag = s == null ? "" : s;
				s = cursor.getString(cursor.getColumnIndex("campos_adic_json"));
				item.customFieldsJson = s == null ? "" : s;
				item.agentGroupId = cursor.getInt(cursor.getColumnIndex("idag"));
				item.agentId = cursor.getInt(cursor.getColumnIndex("idat"));
				item.messageId = cursor.getInt(cursor.getColumnIndex("message_id"));
				item.processStatus = cursor.getInt(cursor.getColumnIndex("proc_status"));
				s = cursor.getString(cursor.getColumnIndex("proc_msg"));
				item.processMessage = s == null ? "" : s;
				item.syncFlag = cursor.getInt(cursor.getColumnIndex("ordem"));
				s = cursor.getString(cursor.getColumnIndex("caminho_logo"));
				item.logoPath = s == null ? "" : s;
				s = cursor.getString(cursor.getColumnIndex("caminho_logo_mini"));
				item.logoMiniPath = s == null ? "" : s;
				s = cursor.getString(cursor.getColumnIndex("cod_sinc"));
				item.syncCode = s != null ? s : "";
			}
			cursor.close();
		}

		return item;
	}

	public void updatePerfilAuth(long profileId, String uid, String token, String type) {
		SQLiteDatabase db = getWritableDatabase();

		ContentValues cv = new ContentValues();
		// Overwrites all three auth fields for the profile; a null argument is stored as NULL.
		cv.put("uid", uid);
		cv.put("token", token);
		cv.put("tipo", type);

		String whereClause = "idperfil=?";
		String[] whereArgs = {String.valueOf(profileId)};

		db.update("perfis", cv, whereClause, whereArgs);
	}

	public void updateUsuario(Customer customer) {
		SQLiteDatabase db = getWritableDatabase();

		ContentValues cv = new ContentValues();
		cv.put("idag", Integer.valueOf(customer.agentGroupId));
		cv.put("idat", Integer.valueOf(customer.agentId));
		cv.put("cod_sinc", customer.syncCode);
		cv.put("proc_status", Integer.valueOf(customer.processStatus));
		// proc_msg goes through AppUtils.truncate with a limit of 1000.
		cv.put("proc_msg", AppUtils.truncate(customer.processMessage, 1000));

		String whereClause = "idusuario=?";
		String[] whereArgs = {String.valueOf(customer.customerId)};

		db.update("usuarios", cv, whereClause, whereArgs);

		whereClause = "idperfil=?";
		whereArgs = new String[]{String.valueOf(customer.profileRef)};
		cv = new ContentValues();
		cv.put("idag", Integer.valueOf(customer.agentGroupId));
		// The agent-group id is copied to the perfis row of profileRef as well, so both tables
		// carry the same idag.
		db.update("perfis", cv, whereClause, whereArgs);

		// Clears the static Customer.instance after the rows change.
		Customer.instance = null;
	}

	public void saveProdutoGrade(SyncRecord2 objProdutoGrade) {
		SQLiteDatabase db = null;
		ContentValues cv = null;

		cv = new ContentValues();
		db = getWritableDatabase();

		cv.put("idmaterial", Long.valueOf(objProdutoGrade.webId));
		cv.put("ds_item", objProdutoGrade.tableName);
		cv.put("ordem", Integer.valueOf(objProdutoGrade.syncState));
		// A localId of 0 marks a new row. The id is allocated and stored in the object before the
		// insert; otherwise the existing row is updated by idmatgrade.
		if (objProdutoGrade.localId == 0L) {
			objProdutoGrade.localId = nextSequence("produtos_grades", true);
			cv.put("idmatgrade", Long.valueOf(objProdutoGrade.localId));
			db.insert("produtos_grades", null, cv);
		} else {
			db.update("produtos_grades", cv, "idmatgrade=?", new String[]{String.valueOf(objProdutoGrade.localId)});
		}
	}

	public ProductSnapshot findProdutoByBarcode(String barcode, long userId, long priceTableId) {
		SQLiteDatabase db = getReadableDatabase();
		Product item = null;
		String tables = "produtos";
		String[] columns = {"idmaterial"};
		String selection = "cod_barras=? and idusuario =? ";
		String[] selectionArgs = {barcode, String.valueOf(userId)};
		Cursor cursor = db.query(tables, columns, selection, selectionArgs, null, null, null, null);
		if (cursor != null) {
			// Only the first matching row is used if a barcode repeats for the user.
			if (cursor.moveToFirst()) {
				item = AppHelpers.readAltRecord(cursor, "idmaterial", this);
			}
			cursor.close();
		}

		if (item == null) {
			return null;
		}
		ProductSnapshot result = new ProductSnapshot();
		result.copyFrom(item);

		// A priceTableId of 0 skips the price lookup, and the snapshot keeps the price copied from
		// the product.
		if (priceTableId == 0L) {
			return result;
		}

		PriceTableItem tabPrecoItem = findTabPrecoItem(priceTableId, item.id);
		// With a price table given, a product missing from that table is reported as not found,
		// the same as an unknown barcode.
		if (tabPrecoItem == null) {
			return null;
		}
		result.salePrice = tabPrecoItem.unitPrice;

		return result;
	}

	/**
	 * Filters by the userId argument, unlike findProdutoBySid, which uses the userId field.
	 */
	public Product findProdutoByWebId(long userId, int webId) {
		SQLiteDatabase db = getReadableDatabase();
		Product item = null;
		String tables = "produtos";
		String[] columns = {"idmaterial"};
		String selection = "idusuario =? and idmaterial_web =?";
		String[] selectionArgs = {String.valueOf(userId), String.valueOf(webId)};

		Cursor cursor = db.query(tables, columns, selection, selectionArgs, null, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				item = AppHelpers.readAltRecord(cursor, "idmaterial", this);
			}
			cursor.close();
		}

		return item;
	}

	@Deprecated
	public Product findProdutoBySid(String sid) {
		SQLiteDatabase db = getReadableDatabase();
		Product item = null;
		String tables = "produtos";
		String[] columns = {"idmaterial"};
		String selection = "sidmaterial=? and idusuario =? ";
		// Uses the userId field, so it must be set before calling.
		String[] selectionArgs = {sid, String.valueOf(this.userId)};

		Cursor cursor = db.query(tables, columns, selection, selectionArgs, null, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				item = AppHelpers.readAltRecord(cursor, "idmaterial", this);
			}
			cursor.close();
		}

		return item;
	}

	/**
	 * Only the titulos row is removed; its settlements in titulos_baixas are removed by
	 * deleteBaixasByTitulo.
	 */
	public void deleteTitulo(long id) {
		SQLiteDatabase db = getWritableDatabase();

		String whereClause = "idtitulo = ?";
		String[] whereArgs = {String.valueOf(id)};
		db.delete("titulos", whereClause, whereArgs);
	}

	public void deleteBaixasByTitulo(long id) {
		SQLiteDatabase db = getWritableDatabase();

		String whereClause = "idtitulo = ?";
		String[] whereArgs = {String.valueOf(id)};
		db.delete("titulos_baixas", whereClause, whereArgs);
	}

	/**
	 * Deletes one settlement of a title and recomputes balances. baixaRemover.customerId is used
	 * as the idtitulo both to load the settlements and to update the titulos row. A null argument
	 * or a title with no settlements leaves the database untouched.
	 */
	public void removeBaixa(PaymentSettlement baixaRemover) {
		if (baixaRemover == null) {
			return;
		}

		SQLiteDatabase db = getWritableDatabase();
		double novoSaldo = 0;
		int cont = 0;

		ArrayList<PaymentSettlement> baixas = getBaixas(baixaRemover.customerId);
		if (baixas.size() == 0) {
			return;
		}

		// Finds the index of the settlement whose recordId matches. On exit, cont points to that
		// entry, or to 0 when there is no match.
		while (true) {
			if (cont >= baixas.size()) {
				// Não encontrada: remove a primeira
				cont = 0;
				break;
			}
			if (baixas.get(cont).recordId == baixaRemover.recordId) {
				break;
			}
			cont++;
		}
		// After this removal, cont is the index of the settlement that followed the removed one,
		// so only entries from cont onward get new balances.
		baixas.remove(cont);

		if (baixas.size() == 0) {
			// With no settlements left, the title returns to the balance it had before the removed
			// one.
			novoSaldo = baixaRemover.remainingBalance;
		} else {
			// Recalcula o saldo do título nas baixas seguintes à removida
			boolean saldoZerado = true;
			// Each following settlement starts from the balance before the previous one. Example:
			// balances 100/70/50 with amounts paid 30/20/10; removing the middle one gives the
			// last 70, and the title gets 70 - 10 = 60.
			for (; cont < baixas.size(); cont++) {
				if (saldoZerado) {
					novoSaldo = baixaRemover.remainingBalance;
					saldoZerado = false;
				} else {
					novoSaldo = baixas.get(cont - 1).remainingBalance - baixas.get(cont - 1).settledAmount;
				}
				baixas.get(cont).remainingBalance = novoSaldo;
			}

			// The title's balance is what is left after the last remaining settlement. When the
			// removed one was last, the loop above does not run and this uses the new last entry
			// unchanged.
			novoSaldo = baixas.get(baixas.size() - 1).remainingBalance - baixas.get(baixas.size() - 1).settledAmount;
		}

		// The title update, the delete and the per-settlement rewrites commit together. An
		// exception before setTransactionSuccessful makes endTransaction roll all of them back.
		db.beginTransaction();
		try {
			ContentValues cv = new ContentValues();
			cv.put("vlr_saldo", Double.valueOf(novoSaldo));
			// The title is always reopened, whatever its previous status.
			cv.put("status", "AB");
			db.update("titulos", cv, "idtitulo=?", new String[]{String.valueOf(baixaRemover.customerId)});
			db.delete("titulos_baixas", "idbaixa = ?", new String[]{String.valueOf(baixaRemover.recordId)});

			// Rewrites every remaining settlement, including those before the removed one whose
			// values did not change.
			for (PaymentSettlement baixa : baixas) {
				cv.clear();
				cv.put("vlr_saldo_tit", Double.valueOf(baixa.remainingBalance));
				db.update("titulos_baixas", cv, "idbaixa=?", new String[]{String.valueOf(baixa.recordId)});
			}

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void updateTituloBoleto(BillTitle objTit) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("idcobranca", Long.valueOf(objTit.chargeId));
		cv.put("bol_tipo", objTit.installmentOf);
		cv.put("bol_code", objTit.cancelReason);
		cv.put("bol_link", objTit.extraG);
		cv.put("bol_paynumber", objTit.extraH);
		cv.put("bol_arq", objTit.extraI);
		// paidDate and discountDate must be non-null, since toDbString is called on both.
		cv.put("bol_dh_gerado", objTit.paidDate.toDbString());
		cv.put("bol_dh_envio", objTit.discountDate.toDbString());

		String whereClause = "idtitulo=?";
		String[] whereArgs = {String.valueOf(objTit.titleRowId)};
		db.update("titulos", cv, whereClause, whereArgs);
	}
}
