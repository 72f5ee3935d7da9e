package app.sales.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import app.ui.AppHelpers;
import app.util.AppUtils;
import com.lannotro.vendas.dao.Conta;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * 0 means unset. saveConta requires profileId to be above 0.
	 */
	public long currentCompanyId = 0L;
	public long profileId = 0L;

	/**
	 * Returns the highest idle first. Ids for which getListaEnvio returns null are skipped.
	 */
	public List<ListaEnvio> getListasEnvio(long idUsuario) {
		SQLiteDatabase db = getReadableDatabase();

		String[] columns = new String[] { "idle" };

		Cursor c = db.query("listas_envio", columns, "idusuario=?", new String[] { String.valueOf(idUsuario) }, null, null, "idle desc", null);

		List<ListaEnvio> result = new ArrayList<>();

		if (c != null) {
			if (c.moveToFirst()) {
				do {
					ListaEnvio item = getListaEnvio(c.getLong(c.getColumnIndex("idle")));

					if (item != null) {
						result.add(item);
					}
				} while (c.moveToNext());
			}

			c.close();
		}

		return result;
	}

	/**
	 * Updates every produtos row with this idmaterial. If no row matches, nothing changes.
	 */
	public void updateProdutoCusto(OrderItem2 evdItem) {
		SQLiteDatabase db = getWritableDatabase();

		ContentValues args = new ContentValues();

		args.put("vlr_custo", evdItem.costValue);
		args.put("perc_lucro", evdItem.profitPercent);
		args.put("preco_venda", evdItem.salePrice);
		args.put("tipo_calc", evdItem.calcType);

		String where = "idmaterial=?";

		String[] params = new String[] { String.valueOf(evdItem.materialId) };

		db.update("produtos", args, where, params);
	}

	/**
	 * Throws when no profile is selected. The AssertionError is thrown explicitly, so this check
	 * does not depend on assertions being enabled. An id of 0 means a new row: the id comes from
	 * nextSequence and is written back to conta before the insert. An update rewrites every
	 * column, including the profile id, with the current profileId.
	 */
	public void saveConta(Conta conta) {
		if (profileId <= 0) {
			throw new AssertionError("Nenhum perfil definido.");
		}

		SQLiteDatabase db = getWritableDatabase();
		ContentValues args = new ContentValues();

		args.put(Conta.COLUMN_NAME, conta.name);
		args.put(Conta.COLUMN_PROFILE_ID, profileId);
		args.put(Conta.COLUMN_DESCRIPTION, conta.description);
		args.put(Conta.COLUMN_CODE, conta.code);
		args.put(Conta.COLUMN_REFERENCE, conta.reference);
		args.put(Conta.COLUMN_NUMBER, conta.number);
		args.put(Conta.COLUMN_DOCUMENT, conta.document);
		args.put(Conta.COLUMN_NOTES, conta.notes);
		args.put(Conta.COLUMN_TYPE, conta.type);
		args.put(Conta.COLUMN_STATUS, conta.status);
		args.put(Conta.COLUMN_POSITION, conta.position);
		args.put(Conta.COLUMN_COLOR, conta.color);
		args.put(Conta.COLUMN_ICON, conta.icon);
		args.put(Conta.COLUMN_ACTIVE, conta.active);
		args.put(Conta.COLUMN_DATE, conta.date == null ? null : conta.date.toText());
		args.put(Conta.COLUMN_DAY, conta.day);
		args.put(Conta.COLUMN_MONTH, conta.month);
		args.put(Conta.COLUMN_BALANCE, conta.balance);
		args.put(Conta.COLUMN_CREDIT_LIMIT, conta.creditLimit);
		args.put(Conta.COLUMN_INITIAL_BALANCE, conta.initialBalance);
		args.put(Conta.COLUMN_CATEGORY, conta.category);
		args.put(Conta.COLUMN_LEVEL, conta.level);
		args.put(Conta.COLUMN_CURRENCY, conta.currency);
		args.put(Conta.COLUMN_SYNC_ID, conta.syncId);
		args.put(Conta.COLUMN_REVISION, conta.revision);

		if (conta.id == 0) {
			conta.id = nextSequence("contas", true);

			args.put(Conta.COLUMN_ID, conta.id);

			db.insert("contas", null, args);
		} else {
			db.update("contas", args, Conta.COLUMN_ID + "=?", new String[] { String.valueOf(conta.id) });
		}
	}

	/**
	 * Runs only while my_registros is empty, so calling it again once rows exist does nothing.
	 * Copies just the columns both tables share, in my_registros column order. Columns that exist
	 * only in my_registros get their defaults.
	 */
	public void migrateMyRegistros(SQLiteDatabase db) {
		Cursor c = db.query("my_registros", null, null, null, null, null, null);

		boolean hasData = c.moveToFirst();

		c.close();

		if (hasData) {
			return;
		}

		String[] columnMine = queryColumnNames(db, "registros");
		String[] columnNew = queryColumnNames(db, "my_registros");

		List<String> existingList = Arrays.asList(columnMine);

		List<String> newColumnList = new ArrayList<>();

		for (String newColumn : columnNew) {
			if (existingList.contains(newColumn)) {
				newColumnList.add(newColumn);
			}
		}

		String columnNames = TextUtils.join(",", newColumnList.toArray());

		String query = "INSERT INTO my_registros(" + columnNames + ") SELECT " + columnNames + " FROM registros";
		// Only rows of profile 1 that have no user are copied.
		query += " WHERE IDPERFIL = 1 AND IDUSUARIO IS NULL";

		db.execSQL(query);
	}

    /**
     * The flag_nova_estr column marks the rebuilt table. Once it is present the method returns, so
     * the copy runs at most once per database.
     */
    public void migrateEmpresas(SQLiteDatabase db) {
        if (columnExists(db, "empresas", "flag_nova_estr")) {
            return;
        }

        String newTableName = "empresas_NOVO2";

        createEmpresasTable(db, newTableName);

        String[] columnMine = queryColumnNames(db, "empresas");
        String[] columnNew = queryColumnNames(db, newTableName);

        List<String> existingList = Arrays.asList(columnMine);

        List<String> newColumnList = new ArrayList<>();

        for (String newColumn : columnNew) {
            if (existingList.contains(newColumn)) {
                newColumnList.add(newColumn);
            }
        }

        String columnNames = TextUtils.join(",", newColumnList.toArray());

        String query =
            new StringBuilder("INSERT INTO ")
                .append(newTableName)
                .append("(")
                .append(columnNames)
                .append(") SELECT ")
                .append(columnNames)
                .append(" FROM empresas")
                .toString();

        // Order matters here. Rows must be copied before the old table is dropped, and the drop
        // must come before the rename because the name empresas has to be free. Columns that are
        // not in the new layout are lost in the copy.
        db.execSQL(query);

        db.execSQL("DROP TABLE empresas");
        db.execSQL("ALTER TABLE " + newTableName + " RENAME TO empresas");
    }

    /**
     * There is no where clause, so every row of my_config is overwritten. Both license dates must
     * be non-null because toText is called on them.
     */
    public void updateMyConfig(AppConfig myConfig) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues args = new ContentValues();

        args.put("id", myConfig.id);
        args.put("nome", myConfig.name);
        args.put("email", myConfig.email);
        args.put("nro_licenca", myConfig.licenseNumber);
        args.put("dt_cadastro_lic", myConfig.licenseRegisteredAt.toText());
        args.put("dt_vencim_lic", myConfig.licenseExpiresAt.toText());
        args.put("tipo_lic", myConfig.licenseType);
        args.put("uid", myConfig.uid);
        args.put("token", myConfig.token);
        args.put("bloqueio", myConfig.blocked);
        args.put("versao_online_ant", myConfig.previousOnlineVersion);
        args.put("versao_online", myConfig.onlineVersion);
        args.put("origem_compra", myConfig.purchaseOrigin);

        db.update("my_config", args, null, null);
    }

	/**
	 * An id of 0 inserts a row with an id from nextSequence, and that id is written back to the
	 * object. reference must be non-null. An empty reference on insert becomes the new id as text,
	 * so id 42 gives "42".
	 */
	public void saveCondicaoPagto(PaymentTerm condicaoPagto) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("ds_cond", condicaoPagto.description);
		values.put("dias", condicaoPagto.days);
		values.put("referencia", condicaoPagto.reference);
		values.put("ativo", condicaoPagto.active);
		values.put("tipo", condicaoPagto.type);
		values.put("perc_acresc", condicaoPagto.surchargePercent);
		values.put("perc_desc", condicaoPagto.discountPercent);
		values.put("ordem", condicaoPagto.position);

		AppHelpers.putLongValue(this, condicaoPagto.userId, values, "idusuario");

		values.put("sidag", condicaoPagto.sidAg);
		values.put("sidat", condicaoPagto.sidAt);
		values.put("sidcondpagto", condicaoPagto.sidPaymentTerm);
		values.put("_rev", condicaoPagto.revision);
		values.put("idag", condicaoPagto.idAg);
		values.put("idat", condicaoPagto.idAt);
		values.put("idcondpagto_web", condicaoPagto.webId);
		values.put("_rev_web", condicaoPagto.webRevision);
		values.put("cod_sinc", condicaoPagto.syncCode);

		if (condicaoPagto.id == 0) {
			condicaoPagto.id = this.nextSequence("cond_pagtos", true);

			values.put("idcondpagto", condicaoPagto.id);

			if (condicaoPagto.reference.isEmpty()) {
				condicaoPagto.reference = String.valueOf(condicaoPagto.id);
			}

			// Overwrites the referencia put earlier so the defaulted value is the one stored.
			values.put("referencia", condicaoPagto.reference);

			db.insert("cond_pagtos", null, values);
		} else {
			String where = "idcondpagto=?";

			String[] whereArgs = new String[] { String.valueOf(condicaoPagto.id) };

			db.update("cond_pagtos", values, where, whereArgs);
		}
	}

	/**
	 * Only the sync identifiers and the revision are written. Other columns keep their values.
	 */
	public void updateCondicaoPagto(PaymentTerm condicaoPagto) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("sidcondpagto", condicaoPagto.sidPaymentTerm);
		values.put("sidag", condicaoPagto.sidAg);
		values.put("sidat", condicaoPagto.sidAt);
		values.put("_rev", condicaoPagto.revision);

		int mode = AppUtils.mode;

		String where = "idcondpagto=?";

		String[] whereArgs = new String[] { String.valueOf(condicaoPagto.id) };

		db.update("cond_pagtos", values, where, whereArgs);
	}

	/**
	 * Reads the ids first, then loads each row by its id. If several rows share an id, the last
	 * one read wins. Null text columns come back as "".
	 */
	public List<ListaEnvioDestino> getListaEnvioDestinos(long idle) {
		SQLiteDatabase db1 = this.getReadableDatabase();

		Cursor c1 = db1.query("listas_envio_dest", new String[] { "idledest" }, "idle=?", new String[] { String.valueOf(idle) }, null, null, null, null);

		List<ListaEnvioDestino> result = new ArrayList<>();

		if (c1 != null) {
			if (c1.moveToFirst()) {
				do {
					long idledest = c1.getLong(0);

					SQLiteDatabase db2 = this.getReadableDatabase();

					String[] columns = new String[] { "idledest", "idle", "idempresa", "status_envio", "msg_envio", "dh_envio" };

					Cursor c2 = db2.query("listas_envio_dest", columns, "idledest=?", new String[] { String.valueOf(idledest) }, null, null, null, null);

					ListaEnvioDestino item = null;

					if (c2 != null) {

						if (c2.moveToFirst()) {
							do {
								item = new ListaEnvioDestino();
								item.id = c2.getLong(c2.getColumnIndex("idledest"));
								item.listId = c2.getLong(c2.getColumnIndex("idle"));
								item.companyId = c2.getLong(c2.getColumnIndex("idempresa"));
								String status_envio = c2.getString(c2.getColumnIndex("status_envio"));
								if (status_envio == null) status_envio = "";
								item.status = status_envio;
								String msg_envio = c2.getString(c2.getColumnIndex("msg_envio"));
								if (msg_envio == null) msg_envio = "";
								item.message = msg_envio;
								String dh_envio = c2.getString(c2.getColumnIndex("dh_envio"));
								if (dh_envio == null) dh_envio = "";
								item.sentAt = dh_envio;
							} while (c2.moveToNext());
						}

						c2.close();

					}

					if (item != null) {
						result.add(item);
					}
				} while (c1.moveToNext());
			}

			c1.close();
		}

		return result;
	}

	/**
	 * Same two-step read as getListaEnvioDestinos, keyed by idleitem.
	 */
	public List<Totals> getListaEnvioItens(long idle) {
		SQLiteDatabase db1 = this.getReadableDatabase();

		Cursor c1 = db1.query("listas_envio_itens", new String[] { "idleitem" }, "idle=?", new String[] { String.valueOf(idle) }, null, null, null, null);

		List<Totals> result = new ArrayList<>();

		if (c1 != null) {
			if (c1.moveToFirst()) {
				do {
					long idleitem = c1.getLong(0);

					SQLiteDatabase db2 = this.getReadableDatabase();

					String[] columns = new String[] { "idleitem", "idle", "idmaterial", "idtabprecoitem" };

					Cursor c2 = db2.query("listas_envio_itens", columns, "idleitem=?", new String[] { String.valueOf(idleitem) }, null, null, null, null);

					Totals item = null;

					if (c2 != null) {

						if (c2.moveToFirst()) {
							do {
								item = new Totals();
								item.id = c2.getLong(c2.getColumnIndex("idleitem"));
								item.listId = c2.getLong(c2.getColumnIndex("idle"));
								item.materialId = c2.getLong(c2.getColumnIndex("idmaterial"));
								item.priceTableItemId = c2.getLong(c2.getColumnIndex("idtabprecoitem"));
							} while (c2.moveToNext());
						}

						c2.close();

					}

					if (item != null) {
						result.add(item);
					}
				} while (c1.moveToNext());
			}

			c1.close();
		}

		return result;
	}

	/**
	 * Returns null when no row matches. Null text columns become "". The three dates are parsed
	 * into the objects result already holds.
	 */
	public Activity2 getRotaItem(long id) {
		SQLiteDatabase db = this.getReadableDatabase();

		String[] columns = new String[] { "idrotaitem", "idusuario", "tit_item", "ds_item", "gps_lat", "gps_lng", "dh_cadastro", "dh_previsto", "dh_realizado", "instrucoes", "origem", "idpedido", "idempresa", "ordem", "visitado", "idrota", "sidag", "sidat", "sidrotaitem", "_rev", "sidrota" };

		String where = "idrotaitem=?";

		String[] params = new String[] { String.valueOf(id) };

		Cursor c = db.query("rotas_itens", columns, where, params, null, null, null, null);

		Activity2 result = null;

		if (c.moveToFirst()) {
			do {
				result = new Activity2();
				result.id = c.getLong(c.getColumnIndex("idrotaitem"));
				result.userId = c.getLong(c.getColumnIndex("idusuario"));
				String tit_item = c.getString(c.getColumnIndex("tit_item"));
				if (tit_item == null) tit_item = "";
				result.title = tit_item;
				String ds_item = c.getString(c.getColumnIndex("ds_item"));
				if (ds_item == null) ds_item = "";
				result.description = ds_item;
				result.latitude = c.getDouble(c.getColumnIndex("gps_lat"));
				result.longitude = c.getDouble(c.getColumnIndex("gps_lng"));
				result.registeredAt.parse(c.getString(c.getColumnIndex("dh_cadastro")));
				result.expectedAt.parse(c.getString(c.getColumnIndex("dh_previsto")));
				result.completedAt.parse(c.getString(c.getColumnIndex("dh_realizado")));
				String instrucoes = c.getString(c.getColumnIndex("instrucoes"));
				if (instrucoes == null) instrucoes = "";
				result.instructions = instrucoes;
				String origem = c.getString(c.getColumnIndex("origem"));
				if (origem == null) origem = "";
				result.origin = origem;
				result.orderId = c.getLong(c.getColumnIndex("idpedido"));
				result.companyId = c.getLong(c.getColumnIndex("idempresa"));
				result.position = c.getInt(c.getColumnIndex("ordem"));
				String visitado = c.getString(c.getColumnIndex("visitado"));
				if (visitado == null) visitado = "";
				result.visited = visitado;
				result.routeId = c.getLong(c.getColumnIndex("idrota"));
				String sidrotaitem = c.getString(c.getColumnIndex("sidrotaitem"));
				if (sidrotaitem == null) sidrotaitem = "";
				result.sidRouteItem = sidrotaitem;
				String _rev = c.getString(c.getColumnIndex("_rev"));
				if (_rev == null) _rev = "";
				result.revision = _rev;
				String sidrota = c.getString(c.getColumnIndex("sidrota"));
				if (sidrota == null) sidrota = "";
				result.sidRoute = sidrota;
				String sidag = c.getString(c.getColumnIndex("sidag"));
				if (sidag == null) sidag = "";
				result.sidAg = sidag;
				String sidat = c.getString(c.getColumnIndex("sidat"));
				if (sidat == null) sidat = "";
				result.sidAt = sidat;
			} while (c.moveToNext());
		}

		c.close();

		return result;
	}

	public List<Activity2> getRotaItens(long idrota) {
		SQLiteDatabase db2 = this.getReadableDatabase();

		String[] params2 = new String[] { String.valueOf(idrota) };

		// Items come back ordered by ordem.
		Cursor c2 = db2.query("rotas_itens", new String[] { "idrotaitem" }, "idrota=?", params2, null, null, "ordem", null);

		List<Activity2> rotasItens = new ArrayList<>();

		if (c2 != null) {
			if (c2.moveToFirst()) {
				do {
					Activity2 rotaItem = this.getRotaItem(c2.getLong(0));
					if (rotaItem != null) {
						rotasItens.add(rotaItem);
					}
				} while (c2.moveToNext());
			}
			c2.close();
		}

		return rotasItens;
	}

	/**
	 * Returns null when no cargas row has this id. Null text columns become "".
	 */
	public ConfigEntry getCarga(long id) {
		SQLiteDatabase db = this.getReadableDatabase();

		String[] columns = new String[] { "idcarga", "idusuario", "ds_carga", "ordem", "ativo", "acesso_rapido", "sidcarga", "_rev" };

		Cursor c = db.query("cargas", columns, "idcarga=?", new String[] { String.valueOf(id) }, null, null, null, null);

		ConfigEntry result = null;

		if (c != null) {
			if (c.moveToFirst()) {
				do {
					result = new ConfigEntry();
					result.id = c.getLong(c.getColumnIndex("idcarga"));
					result.userId = c.getLong(c.getColumnIndex("idusuario"));
					String ds_carga = c.getString(c.getColumnIndex("ds_carga"));
					if (ds_carga == null) ds_carga = "";
					result.description = ds_carga;
					result.position = c.getInt(c.getColumnIndex("ordem"));
					String ativo = c.getString(c.getColumnIndex("ativo"));
					if (ativo == null) ativo = "";
					result.active = ativo;
					String acesso_rapido = c.getString(c.getColumnIndex("acesso_rapido"));
					if (acesso_rapido == null) acesso_rapido = "";
					result.quickAccess = acesso_rapido;
					String sidcarga = c.getString(c.getColumnIndex("sidcarga"));
					if (sidcarga == null) sidcarga = "";
					result.sidCarga = sidcarga;
					String _rev = c.getString(c.getColumnIndex("_rev"));
					if (_rev == null) _rev = "";
					result.revision = _rev;
				} while (c.moveToNext());
			}

			c.close();
		}

		return result;
	}

	/**
	 * Does nothing if the table already exists, so the indexes below are never created twice.
	 * AUTOINCREMENT stops SQLite from reusing the ids of deleted rows.
	 */
	public final void createRegistrosTable(SQLiteDatabase db) {
		String table_name = "registros";

		if (tableExists(db, table_name)) {
			return;
		}

		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ").append(table_name).append(" (");
		sb.append("idregistro INTEGER PRIMARY KEY AUTOINCREMENT,");
		sb.append("idperfil INTEGER,");
		sb.append("idusuario INTEGER,");
		sb.append("nome VARCHAR(100),");
		sb.append("tag TEXT,");
		sb.append("descricao TEXT,");
		sb.append("valor TEXT)");
		db.execSQL(sb.toString());

		createIndex(db, table_name, 1, "nome");
		createIndex(db, table_name, 2, "tag");
		createIndex(db, table_name, 3, "idperfil");
		createIndex(db, table_name, 4, "idusuario");
	}

	public final void createProdutosGradesTable(SQLiteDatabase db) {
		String table_name = "produtos_grades";

		if (tableExists(db, table_name)) {
			return;
		}

		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ").append(table_name).append(" (");
		// Without AUTOINCREMENT this column is an alias of the rowid. If no id is supplied, SQLite
		// picks the next one.
		sb.append("idmatgrade INTEGER PRIMARY KEY,");
		sb.append("idmaterial INTEGER,");
		sb.append("ds_item VARCHAR(255),");
		sb.append("ordem INTEGER)");
		db.execSQL(sb.toString());

		// The index names are fixed, such as produtos_grades_001_ix. The tableExists check above
		// keeps them from being created a second time.
		db.execSQL("CREATE INDEX " + table_name + "_001_ix" + " ON " + table_name + " (" + "idmaterial" + ");");
		db.execSQL("CREATE INDEX " + table_name + "_002_ix" + " ON " + table_name + " (" + "ds_item" + ");");
		db.execSQL("CREATE INDEX " + table_name + "_003_ix" + " ON " + table_name + " (" + "ordem" + ");");
	}

	public List<Product> getProdutos(final long usuarioId, final String idsMarcas, final String idsCategorias) {
		final SQLiteDatabase db = this.getReadableDatabase();
		final List<Product> result = new ArrayList<>();

		Customer user = getUsuario(usuarioId);

		String sql = "";
		sql += "select\n";
		// The first placeholder is the rounding precision in the select list, so
		// user.decimalPlaces must be the first entry in args. With 2 places, a stored 10.456 comes
		// back as 10.46.
		sql += "\tp.referencia, p.ds_mat, p.idmaterial, p.sidmaterial, p.idusuario, P.estoque_real, P.idimg_padrao, round(p.preco_venda, ?) as preco_venda \n";
		sql += "from\n";
		sql += "\tprodutos p \n";

		List<String> where = new ArrayList<>();
		where.add("p.idusuario = ?");

		// Arguments are bound by position, so they must be added in the order their placeholders
		// appear: precision, user id, brand ids, then category ids.
		List<String> args = new ArrayList<>();
		args.add(String.valueOf(user.decimalPlaces));
		args.add(String.valueOf(usuarioId));

		// An empty list means no brand filter. The string must not be null.
		if (idsMarcas.length() > 0) {
			where.add(String.format("p.idmarca in (%s)", inPlaceholders(idsMarcas, args)));
		}

		if (idsCategorias.length() > 0) {
			where.add(String.format("p.idcategoria in (%s)", inPlaceholders(idsCategorias, args)));
		}

		where.add("ifnull(p.ativo, 'S') <> 'N'");

		// The condition added just above treats a null ativo as 'S', so only products marked 'N'
		// are left out.
		sql += "where\n";
		sql += TextUtils.join(" and ", where);

		sql += "order by p.ds_mat";

		final String[] params = args.toArray(new String[0]);

		Cursor c = db.rawQuery(sql, params);

		if (c != null) {
			if (c.moveToFirst()) {
				do {
					Product produto = new Product();
					produto.userId = c.getLong(c.getColumnIndex("idusuario"));
					produto.id = c.getLong(c.getColumnIndex("idmaterial"));
					String ds_mat = c.getString(c.getColumnIndex("ds_mat"));
					if (ds_mat == null) ds_mat = "";
					produto.description = ds_mat;
					String referencia = c.getString(c.getColumnIndex("referencia"));
					if (referencia == null) referencia = "";
					produto.reference = referencia;
					String sidMaterial = c.getString(c.getColumnIndex("sidmaterial"));
					if (sidMaterial == null) sidMaterial = "";
					produto.sidMaterial = sidMaterial;
					produto.salePrice = c.getDouble(c.getColumnIndex("preco_venda"));
					produto.stock = c.getDouble(c.getColumnIndex("estoque_real"));
					produto.defaultImageId = c.getInt(c.getColumnIndex("idimg_padrao"));
					result.add(produto);
				} while (c.moveToNext());
			}

			c.close();
		}

		return result;
	}

	/**
	 * Turns a comma-separated id list into one placeholder per id and appends each trimmed id to
	 * args, so the values are bound and not written into the SQL text. "3, 7" gives "?,?" and adds
	 * "3" and "7". split drops trailing empty entries, but an inner empty entry such as "3,,7"
	 * still adds a blank argument.
	 */
	private static String inPlaceholders(String ids, List<String> args) {
		StringBuilder sb = new StringBuilder();
		for (String id : ids.split(",")) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append("?");
			args.add(id.trim());
		}
		return sb.toString();
	}

	/**
	 * Looks for a stored category of this type first. Otherwise it takes a built-in one by code
	 * and saves it, so later calls find it in the database. Returns null when neither exists.
	 */
	public BudgetCategory getByKey(String keyName) {
		SQLiteDatabase db = getReadableDatabase();

		BudgetCategory result = getFinancialCategoryByType(keyName);

		if (result != null) {
			return result;
		}

		result = BudgetCategory.findByCode(keyName);

		if (result == null) {
			return null;
		}

		saveFinancialCategory(result);

		return result;
	}

}
