package app.sales.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.jobs.SyncItem;
import app.ui.AppHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Helper over the app's local SQLite tables. Readers map NULL text columns to "" (tipo_desconto to
 * "P"), so callers get empty strings rather than null from these fields.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
  public long userId = 0L;

  public long currentCompanyId = 0L;

	public final void createCategoriesTable(SQLiteDatabase db) {

		// Creation is skipped when the table exists, so the indexes below are only built with a
		// new table. An index added here later will not reach databases that already have it.
		if (tableExists(db, "categorias")) {
			return;
		}

		db.execSQL(AppHelpers.appendFour(AppHelpers.newBuilderQuad("CREATE TABLE categorias (", "idcategoria", " INTEGER PRIMARY KEY,", 
			"referencia", " TEXT,"), 
			"ds_cat", " TEXT,", 
			"idusuario", " INTEGER)"));
		db.execSQL(new StringBuilder().append("CREATE INDEX categorias_001_ix ON categorias (")
                                 .append("referencia").append(");").toString());
		db.execSQL("CREATE INDEX categorias_002_ix ON categorias (ds_cat);");
		db.execSQL(new StringBuilder().append("CREATE INDEX categorias_003_ix ON categorias (")
                                 .append("idusuario").append(");").toString());
  }

	public final void createFinanceCategoryTable(SQLiteDatabase db) {
		// As with categorias, an existing table skips both the CREATE and the index creation.
		if (tableExists(db, "cat_financeiras")) {
			return;
		}

		StringBuilder sql = AppHelpers.newBuilderOf("CREATE TABLE cat_financeiras (");
		sql.append("idcatfinan").append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		sql.append("idperfil").append(" INTEGER,");
		sql.append("ds_cat").append(" TEXT,");
		sql.append("icone").append(" INTEGER,");
		sql.append("tipo").append(" TEXT,");
		sql.append("ordem").append(" INTEGER,");
		sql.append("nivel").append(" INTEGER,");
		sql.append("sinal").append(" VARCHAR(2),");
		sql.append("perc_meta").append(" REAL,");
		sql.append("vlr_orcamento").append(" REAL,");
		AppHelpers.execBuilder(sql, "cor", " INTEGER)", db);

		createIndex(db, "cat_financeiras", 1, "ds_cat");
		createIndex(db, "cat_financeiras", 2, "tipo");
		createIndex(db, "cat_financeiras", 3, "ordem");
		createIndex(db, "cat_financeiras", 4, "nivel");
		createIndex(db, "cat_financeiras", 5, "sinal");
  }

	public void saveBrand(Brand marca) {

		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put("referencia", marca.reference);
		values.put("ds_marca", marca.name);
		values.put("idperfil", resolveProfileId(marca.profileId));
		// A userId of 0 or less is stored as NULL instead of 0.
		values.put("idusuario", marca.userId > 0L ? marca.userId : null);
		values.put("ativo", marca.active);
		values.put("ordem", marca.order);
		values.put("sidag", marca.remoteAgencyId);
		values.put("sidmarca", marca.remoteBrandId);
		values.put("_rev", marca.revision);
		values.put("sidmarcacat", marca.remoteBrandCategoryId);
		values.put("_revcat", marca.revisionCategory);
		values.put("idmarca_web", marca.webId);
		values.put("_rev_web", marca.webRevision);
		values.put("cod_sinc", marca.syncCode);

		// id 0 marks a new row. Its id comes from the marcas sequence, and an empty reference
		// defaults to that id as text, e.g. id 42 gives "42". reference must not be null here.
		if (marca.id == 0L) {
			marca.id = nextSequence("marcas", true);
			values.put("idmarca", Long.valueOf(marca.id));
			if (marca.reference.isEmpty()) {
				marca.reference = String.valueOf(marca.id);
			}

			// Re-put so the defaulted reference replaces the value set above. Updates keep
			// whatever reference the caller passed.
			values.put("referencia", marca.reference);
			db.insert("marcas", null, values);
    } else {
        db.update("marcas", values, "idmarca=?", new String[] { String.valueOf(marca.id) });
    }
  }

	public void deleteCompany(Company2 companhia) {
		getWritableDatabase().delete("empresas", "idempresa = ?", 
			new String[] { String.valueOf(companhia.companyId) });
  }

	public List<ServiceCharge> loadQuotes() {
		// The outer query only yields each row's sigla, in ordem order. Each sigla is then looked
		// up again in full.
		Cursor c = getReadableDatabase().query("cotacoes", new String[] { "sigla" }, null, null, null, null, "ordem", null);
		ArrayList<ServiceCharge> cotacoes = new ArrayList<>();

		if (c != null) {
      if (c.moveToFirst()) {
        do {
          ServiceCharge cotacao = null;
          String sigla = c.getString(c.getColumnIndex("sigla"));
          // If a sigla occurs in n rows, the outer loop visits it n times. Each visit keeps only
          // the last row the unordered inner query returns, so that quote appears n times in the
          // result.
          Cursor c2 = getReadableDatabase().query("cotacoes", new String[] { "idtaxamoeda", "sigla", "nome", "valor", "ordem", "cripto", "resid_flag" }, "sigla=?", new String[] { String.valueOf(sigla) }, null, null, null, null);

          if (c2 != null) {
            if (c2.moveToFirst()) {
              do {
                cotacao = new ServiceCharge();
                cotacao.id = c2.getLong(c2.getColumnIndex("idtaxamoeda"));
                cotacao.name = c2.getString(c2.getColumnIndex("sigla"));
                if (cotacao.name == null) {
                  cotacao.name = "";
                }
                cotacao.code = c2.getString(c2.getColumnIndex("nome"));
                if (cotacao.code == null) {
                  cotacao.code = "";
                }

                cotacao.rate = c2.getDouble(c2.getColumnIndex("valor"));
                cotacao.priority = c2.getInt(c2.getColumnIndex("ordem"));
                cotacao.installments = c2.getInt(c2.getColumnIndex("cripto"));
                cotacao.graceDays = c2.getInt(c2.getColumnIndex("resid_flag"));
              } while (c2.moveToNext());
            }
            c2.close();
          }

          if (cotacao != null) {
            cotacoes.add(cotacao);
          }
        } while (c.moveToNext());
      }
      c.close();
    }

		return cotacoes;
	}  
    
	public void updateOrderSeller(long orderId, long vendedorId) {
		SQLiteDatabase readableDb = getWritableDatabase();

		ContentValues cv = new ContentValues();
		cv.put("idvendedor", Long.valueOf(vendedorId));
		readableDb.update("pedidos", cv, "idpedido= ?", new String[] { String.valueOf(orderId) });
	}

	public void updateProduct(SQLiteDatabase pDB, Product product) {
		// An empty reference is rejected before any write. Only the reference and web sync columns
		// are updated.
		if (product.reference.length() == 0) {
			throw new AssertionError("referencia no produto nao pode ser vazio");
    }
		
    ContentValues cv = new ContentValues();
		cv.put("referencia", product.reference);
		cv.put("idmaterial_web", Long.valueOf(product.webId));
		cv.put("_rev_web", product.webRevision);
		cv.put("cod_sinc", product.syncCode);
		pDB.update("produtos", cv, "idmaterial=?", new String[] { String.valueOf(product.id) });
	}

	public void deleteFinancialEntry(Transaction conciliacao) {
		SQLiteDatabase db = getWritableDatabase();

		db.beginTransaction();

		// Transfers also remove the linked entry: the destination one, or else the origin one
		if (conciliacao.isSnoType() || "TRANSF".equals(conciliacao.codigoTipo)) {
			long vIdLanc = conciliacao.remoteId;
			// When the entry came from findFinancialEntry, remoteId holds idlanc_dest and id holds
			// idlanc_origem. A NULL link reads as 0 and is skipped by the check below.
			if (vIdLanc <= 0L) {
				vIdLanc = conciliacao.id;
			}

			if (vIdLanc > 0L) {
				db.delete("contas_lanc", 
					"idlanc = ?", 
					new String[] { String.valueOf(vIdLanc) });
      }
		}

		// The entry itself is keyed by localId. Both deletes run in one transaction, so the linked
		// entry and this one are committed together.
		db.delete("contas_lanc", "idlanc = ?", 
			new String[] { String.valueOf(conciliacao.localId) });

		db.setTransactionSuccessful();
		db.endTransaction();
	}

	public List<Transaction> findEntriesByColumn(String pColunaAVerificar, long pIdLancOrigem) {
		SQLiteDatabase db = getReadableDatabase();
		// pColunaAVerificar is spliced into the SQL as a column name and must name a contas_lanc
		// column. Only the id value is bound.
		Cursor c = db.query("contas_lanc", new String[] { "idlanc" }, 
			AppHelpers.concatPair(pColunaAVerificar, "=?"), 
			new String[] { String.valueOf(pIdLancOrigem) }, 
			null, null, null, null);
    ArrayList<Transaction> lancs = new ArrayList<>();

		if (c != null) {
      if (c.moveToFirst()) {
        do {
          // Each id is re-read in full with one query per row. Ids that no longer resolve are left
          // out.
          Transaction lanc = findFinancialEntry(c.getLong(c.getColumnIndex("idlanc")));
          if (lanc != null) {
            lancs.add(lanc);
          }
        } while (c.moveToNext());
      }

			c.close();
    }

		return lancs;
	}

	public List<Transaction> queryFinancialEntries(String pSql) {
    // pSql runs with no bound arguments and must return a column named idlanc.
    Cursor c = getReadableDatabase().rawQuery(pSql, null);
		ArrayList<Transaction> lancs = new ArrayList<>();

		if (c != null) {
      if (c.moveToFirst()) {
        do {
          Transaction lanc = findFinancialEntry(c.getLong(c.getColumnIndex("idlanc")));
          if (lanc != null) {
            lancs.add(lanc);
          }
        } while (c.moveToNext());
      }

			c.close();
    }

		return lancs;
	}

	public Transaction findFinancialEntry(long pIdLanc) {
		SQLiteDatabase db = getReadableDatabase();
		String whereClause = "idlanc=?";
		String[] whereArgs = { String.valueOf(pIdLanc) };
		Cursor c = db.query("contas_lanc", 
			new String[] {

		        "idlanc", "idconta", 
		        "idperfil", "idcatfinan", 
                "idsubcatfinan", "idlanc_origem", 
                "idlanc_dest", "idhist", 
                "idtitulo", "idbaixa", 
                "dh_cadastro", "dt_lanc", 
                "dt_bom_para", "tipo", 
                "origem", "numero_doc", 
                "vlr_lanc", "conciliado",
                "transferido", "obs", 
                "fitid", "ds_lanc" },

			whereClause, whereArgs, null, null, null, null);
		Transaction conciliacao = null;

		if (c != null) {
            if (c.moveToFirst()) {
          
        // Returns null when no row matches. If several rows match, the last one read is returned.
        do {
          conciliacao = new Transaction(
              c.getLong(c.getColumnIndex("idlanc")), 
              c.getLong(c.getColumnIndex("idconta")),
              c.getLong(c.getColumnIndex("idcatfinan")), 
              c.getLong(c.getColumnIndex("idhist")),
              c.getLong(c.getColumnIndex("idtitulo")), 
              c.getLong(c.getColumnIndex("idbaixa")), 
              (c.getString(c.getColumnIndex("dh_cadastro")) == null ? "" : 
                c.getString(c.getColumnIndex("dh_cadastro"))), 
              (c.getString(c.getColumnIndex("dt_lanc")) == null ? "" : 
                c.getString(c.getColumnIndex("dt_lanc"))), 
              (c.getString(c.getColumnIndex("dt_bom_para")) == null ? "" : 
                c.getString(c.getColumnIndex("dt_bom_para"))), 
              (c.getString(c.getColumnIndex("tipo")) == null ? "" : 
                c.getString(c.getColumnIndex("tipo"))), 
              (c.getString(c.getColumnIndex("origem")) == null ? "" : 
                c.getString(c.getColumnIndex("origem"))), 
              (c.getString(c.getColumnIndex("numero_doc")) == null ? "" : 
                c.getString(c.getColumnIndex("numero_doc"))), 
              AppHelpers.readDoubleColumn(c, "vlr_lanc"),
              (c.getString(c.getColumnIndex("conciliado")) == null ? "" : 
                c.getString(c.getColumnIndex("conciliado"))), 
              (c.getString(c.getColumnIndex("transferido")) == null ? "" : 
                c.getString(c.getColumnIndex("transferido"))), 
              (c.getString(c.getColumnIndex("obs")) == null ? "" : 
                c.getString(c.getColumnIndex("obs"))), 
              (c.getString(c.getColumnIndex("ds_lanc")) == null ? "" : 
                c.getString(c.getColumnIndex("ds_lanc"))));

          conciliacao.grupoId = c.getLong(c.getColumnIndex("idperfil"));
          // id and remoteId are overwritten with the origin and destination links, not the row's
          // own key. deleteFinancialEntry relies on this to find the paired transfer entry.
          conciliacao.id = c.getLong(c.getColumnIndex("idlanc_origem"));
          conciliacao.remoteId = c.getLong(c.getColumnIndex("idlanc_dest"));
          // description takes fitid, while ds_lanc goes through the constructor.
          conciliacao.description = (c.getString(c.getColumnIndex("fitid")) == null ? "" 
              : c.getString(c.getColumnIndex("fitid")));
        }
        while (c.moveToNext());
            }
      c.close();
        }
    
		return conciliacao;
	}

	public final OrderItem3 findOrderItem(SQLiteDatabase pDB, long pIdPeditem) {
		// A null pDB falls back to the readable database. Passing one lets loadOrderItems reuse
		// its connection.
		SQLiteDatabase db = pDB == null ? getReadableDatabase() : pDB;
		String tableName = "pedidos_itens";

		String[] columns = { 
			"idpeditem", "idpedido", "idmaterial", 
			"idusuario", "idtabpreco", "qtde", 
			"vlr_unit", "vlr_bruto", "tipo_desconto", 
			"perc_desc", "vlr_desc", "perc_desc_geral", 
			"vlr_desc_geral", "vlr_total", "vlr_final", 
			"obs", "obs_interna", "ordem", 
			"tipo_comissao", "vlr_bc_comissao", "perc_comissao", 
			"vlr_comissao", "tipo_custo", "vlr_custo_unit", 
			"vlr_custo", "perc_lucro", "vlr_lucro", 
			"sidpeditem", "sidag", "sidat", 
			"sidpedido", "sidmaterial", "_rev", 
			"vlr_frete", "vlr_seguro", "vlr_acresc", 
			"vlr_acresc_geral", "preco_venda", "vlr_flex_unit", 
			"vlr_flex" };

		String whereClause = "idpeditem=?";
		String[] whereArgs = { String.valueOf(pIdPeditem) };
		Cursor c = db.query(tableName, columns, whereClause, whereArgs, null, null, null, null);
		OrderItem3 item = null;

		if (c != null) {
      // Only the first matching row is read. Returns null when the id is not found.
      if (c.moveToFirst()) {
        item = new OrderItem3(
            null, 
            c.getLong(c.getColumnIndex("idpeditem")),
            c.getLong(c.getColumnIndex("idpedido")), 
            c.getLong(c.getColumnIndex("idmaterial")), 
            c.getLong(c.getColumnIndex("idusuario")), 
            c.getLong(c.getColumnIndex("idtabpreco")), 
            c.getDouble(c.getColumnIndex("qtde")), 
            c.getDouble(c.getColumnIndex("vlr_unit")),  
          c.getDouble(c.getColumnIndex("vlr_bruto")), 
            (c.getString(c.getColumnIndex("tipo_desconto")) == null ? "P" : 
          c.getString(c.getColumnIndex("tipo_desconto"))),
          c.getDouble(c.getColumnIndex("perc_desc")), 
          c.getDouble(c.getColumnIndex("vlr_desc")), 
          c.getDouble(c.getColumnIndex("perc_desc_geral")), 
          c.getDouble(c.getColumnIndex("vlr_desc_geral")), 
          c.getDouble(c.getColumnIndex("vlr_total")), 
          c.getDouble(c.getColumnIndex("vlr_final")), 
          (c.getString(c.getColumnIndex("obs")) == null ? "" : 
          c.getString(c.getColumnIndex("obs"))), 
          (c.getString(c.getColumnIndex("obs_interna")) == null ? "" :
          c.getString(c.getColumnIndex("obs_interna"))), 
          c.getInt(c.getColumnIndex("ordem")), 
          (c.getString(c.getColumnIndex("tipo_comissao")) == null ? "" : 
          c.getString(c.getColumnIndex("tipo_comissao"))), 
          c.getDouble(c.getColumnIndex("vlr_bc_comissao")),
          c.getDouble(c.getColumnIndex("perc_comissao")), 
          c.getDouble(c.getColumnIndex("vlr_comissao")), 
          (c.getString(c.getColumnIndex("tipo_custo")) == null ? "" : 
          c.getString(c.getColumnIndex("tipo_custo"))), 
          c.getDouble(c.getColumnIndex("vlr_custo_unit")), 
          c.getDouble(c.getColumnIndex("vlr_custo")), 
          c.getDouble(c.getColumnIndex("perc_lucro")), 
          c.getDouble(c.getColumnIndex("vlr_lucro")), 
          (c.getString(c.getColumnIndex("sidpeditem")) == null ? "" : 
          c.getString(c.getColumnIndex("sidpeditem"))),
          (c.getString(c.getColumnIndex("sidag")) == null ? "" : 
          c.getString(c.getColumnIndex("sidag"))),
          (c.getString(c.getColumnIndex("sidat")) == null ? "" : 
          c.getString(c.getColumnIndex("sidat"))),
          (c.getString(c.getColumnIndex("sidpedido")) == null ? "" : 
          c.getString(c.getColumnIndex("sidpedido"))),
          (c.getString(c.getColumnIndex("sidmaterial")) == null ? "" : 
          c.getString(c.getColumnIndex("sidmaterial"))),
          (c.getString(c.getColumnIndex("_rev")) == null ? "" : 
          c.getString(c.getColumnIndex("_rev"))), 
          c.getDouble(c.getColumnIndex("vlr_frete")), 
          c.getDouble(c.getColumnIndex("vlr_seguro")), 
          c.getDouble(c.getColumnIndex("vlr_acresc")), 
          c.getDouble(c.getColumnIndex("vlr_acresc_geral")), 
          c.getDouble(c.getColumnIndex("preco_venda")), 
          c.getDouble(c.getColumnIndex("vlr_flex_unit")), 
          c.getDouble(c.getColumnIndex("vlr_flex")));
      }
      c.close();
    }

		return item;
	}

	public List<OrderItem3> loadOrderItems(long idpedido) {
		SQLiteDatabase db = getReadableDatabase();
		ArrayList<OrderItem3> itens = new ArrayList<>();
		String tableName = "pedidos_itens";
		String whereClause = "idpedido=?";
		String[] whereArgs = { String.valueOf(idpedido) };
    // Items come back in ordem order.
    Cursor c = db.query(tableName, new String[] { "idpeditem" }, 
			whereClause, 
			whereArgs, null, null, 
			"ordem", null);

		if (c != null) {
      if (c.moveToFirst()) {
        do {
          OrderItem3 item = findOrderItem(db, c.getLong(c.getColumnIndex("idpeditem")));
          itens.add(item);
        } while (c.moveToNext());
      }
      c.close();
    }

		return itens;
	}

	public OrderItem3 findOrderItemByMaterial(long pIdEmpresa, long pIdMat) {
		SQLiteDatabase db = getReadableDatabase();
		String sql = "";
		sql = sql + "select\n";
		sql = sql + "\tite.idpeditem\n";
		sql = sql + "from\n";
		sql = sql + "\tpedidos_itens ite\n";
		sql = sql + "\tjoin pedidos p on ite.idpedido = p.idpedido\n";
		sql = sql + "where\n";
		// Picks the most recent item (highest idpeditem) for this material and company. Only
		// orders with tipo_ped 'P' count, and orders with status_ped 'CA' are excluded.
		sql = sql + " p.idempresa = ?\n";
		sql = sql + " and ite.idmaterial = ?\n";
		sql = sql + " and p.tipo_ped = 'P'\n";
		sql = sql + " and p.status_ped != 'CA'\n";
		sql = sql + " order by ite.idpeditem desc limit 1";

		String[] selectionArgs = { String.valueOf(pIdEmpresa), String.valueOf(pIdMat) };
		OrderItem3 pedi = null;

		// Returns null when no such item exists.
		Cursor c = db.rawQuery(sql, selectionArgs, null);
    if (c != null) {
      if (c.moveToFirst()) {
        pedi = findOrderItem(null, c.getLong(c.getColumnIndex("idpeditem")));
      }
      c.close();
    }

		return pedi;
	}

	public Map loadSyncRecords(Profile perfil, String tableName, String nomeCampo) {
		SQLiteDatabase db = getReadableDatabase();
		HashMap itens = new HashMap<>();
		
    // nomeCampo is spliced into both the projection and the filter. Rows where it is 0, negative
    // or NULL are excluded.
    Cursor c = db.query(tableName, new String[] { "cod_sinc", nomeCampo, "_rev_web" }, 
			"idperfil=? and " + nomeCampo + " > 0", 
			new String[] { String.valueOf(perfil.localId) }, null, null, null, null);

		if (c != null) {
      if (c.moveToFirst()) {
        do {
          // Columns are read by position, so they must stay in the projection's order: cod_sinc,
          // nomeCampo, _rev_web.
          SyncItem si = new SyncItem(
              (c.getString(0) == null ? "" : c.getString(0)),
              c.getInt(1), 
              (c.getString(2) == null ? "" : c.getString(2)));
          // Records sharing a key overwrite each other. The last row read wins.
          itens.put(si.key, si);
        } while (c.moveToNext());
      }
      c.close();
    }

		return itens;
	}
}
