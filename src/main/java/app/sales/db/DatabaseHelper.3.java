package app.sales.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.format.DateFormat;
import app.util.AppUtils;
import app.ui.AppHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

// SQLite helper of the sales app: table creation, saves and queries.
public class DatabaseHelper extends SQLiteOpenHelper {
  public static final String PRODUTOS_GRADES = "produtos_grades";
  public static final String PEDIDOS_GRADES = "pedidos_grades";
  public static final String PEDIDOS_CAMPOS = "pedidos_campos";
  public static final String PEDIDOS = "pedidos";
  public static final String BILLS = "titulos";
  public static final String EMPRESAS = "empresas";
  public static final String PRODUTOS = "produtos";
  public static final String LISTAS_ENVIO_DEST = "listas_envio_dest";
  public static final String TAB_PRECOS_ITENS = "tabprecos_itens";
  public static final String DOCTOS = "doctos";
  public static final String DOCTOS_ITENS = "doctos_itens";
  /**
   * Queries filtered by user use this value. While it is 0, they match only rows whose idusuario
   * is 0.
   */
  public long userId = 0L;

  public void markEmailSent(final long idLead, final String idLeadDest, final boolean erro) {
    SQLiteDatabase acesso = this.getWritableDatabase();
    ContentValues dados = new ContentValues();
    String dtEnv = "";
    // The two branches write separate column sets. Marking the rep copy does not touch
    // status_email_env, dh_email_env or id_email.
    if (erro) {
      dados.put("status_email_env_rep", "E");
      java.util.Date timestamp = new java.util.Date();
      try {
        // In android.text.format.DateFormat, kk is the hour from 01 to 24, and z appends the time
        // zone name. If formatting throws, an empty string is stored.
        dtEnv = DateFormat.format("yyyy-MM-dd'T'kk:mm:ssz", timestamp).toString();
      } catch (Exception e) {
        // the date stays empty
      }
      dados.put("dh_email_env_rep", dtEnv);
    } else {
      dados.put("status_email_env", "E");
      dados.put("id_email", idLeadDest);
      java.util.Date timestamp = new java.util.Date();
      try {
        dtEnv = DateFormat.format("yyyy-MM-dd'T'kk:mm:ssz", timestamp).toString();
      } catch (Exception e) {
        // the date stays empty
      }
      dados.put("dh_email_env", dtEnv);
    }
    // If no order has this idpedido, nothing is written and nothing is reported.
    acesso.update(PEDIDOS, dados, "idpedido=?", new String[]{String.valueOf(idLead)});
  }

  public void savePedidoCampo(final OrderFieldValue ped) {
    SQLiteDatabase acesso = this.getWritableDatabase();
    ContentValues dados = new ContentValues();
    dados.put("idpedcampo", ped.fieldId);
    // The first put of idpedcampo is overwritten on the insert path below.
    AppHelpers.putLongValue(this, ped.sequence, dados, "idusuario");
    dados.put("idpedido", ped.orderId);
    dados.put("nome_campo", ped.fieldName);
    dados.put("valor", ped.value);
    if (ped.fieldId == 0) {
      ped.fieldId = this.nextSequence(PEDIDOS_CAMPOS, true);
      dados.put("idpedcampo", ped.fieldId);
      // On insert, fieldId is replaced by the row id that insert returns, which is -1 if the
      // insert fails. The sequence value put into idpedcampo just above is what the row stores.
      ped.fieldId = acesso.insert(PEDIDOS_CAMPOS, null, dados);
    } else {
      acesso.update(PEDIDOS_CAMPOS, dados, "idpedcampo=?",
        new String[]{String.valueOf(ped.fieldId)});
    }
  }

  public final void createDoctosTable(final SQLiteDatabase db) {
    // Tables and indexes are created only together. If the table already exists, missing indexes
    // are not added here.
    if (!tableExists(db, DOCTOS)) {

      StringBuilder sb = new StringBuilder("CREATE TABLE ").append(DOCTOS).append(" (").
        append("iddocto").append(" INTEGER PRIMARY KEY,").
        append("idoperacao").append(" INTEGER,").
        append("idusuario").append(" INTEGER,").
        append("idcondpagto").append(" INTEGER,").
        append("idcobranca").append(" INTEGER,").
        append("idempresa").append(" INTEGER,").
        append("status").append(" VARCHAR(10),").
        append("serie").append(" VARCHAR(10),").
        append("numero").append(" VARCHAR(100),").
        append("tipo").append(" VARCHAR(10),").
        append("dt_emissao").append(" TEXT,").
        append("dt_cadastro").append(" TEXT,").
        append("vlr_bruto").append(" REAL,").
        append("vlr_total").append(" REAL,").
        append("chave_nfe").append(" TEXT,").
        append("obs").append(" TEXT)");
      // Index names are database-wide in SQLite, so the doctos_0xx_ix names must not be reused on
      // other tables.
      AppHelpers.execFourStatements(db, sb.toString(),
        "CREATE INDEX doctos_001_ix ON " + DOCTOS + " (idusuario);",
        "CREATE INDEX doctos_002_ix ON " + DOCTOS + " (idempresa);",
        "CREATE INDEX doctos_003_ix ON " + DOCTOS + " (status);");
      AppHelpers.execFourStatements(db,
        "CREATE INDEX doctos_004_ix ON " + DOCTOS + " (tipo);",
        "CREATE INDEX doctos_005_ix ON " + DOCTOS + " (dt_emissao);",
        "CREATE INDEX doctos_006_ix ON " + DOCTOS + " (numero);",
        "CREATE INDEX doctos_007_ix ON " + DOCTOS + " (chave_nfe);");
      db.execSQL("CREATE INDEX doctos_008_ix ON " + DOCTOS + " (idcondpagto);");
      db.execSQL("CREATE INDEX doctos_009_ix ON " + DOCTOS + " (idcobranca);");
      db.execSQL("CREATE INDEX doctos_010_ix ON " + DOCTOS + " (idoperacao);");
    }
  }

  public void deleteProductGrades(final long idProduto) {
    SQLiteDatabase acesso = this.getWritableDatabase();
    // Removes every grade of the product. A product with no grades is not an error.
    acesso.delete(PRODUTOS_GRADES, "idmaterial = ?", new String[]{String.valueOf(idProduto)});
  }

  public List<OrderItem2> getDocItems(final long idDonwload) {
    SQLiteDatabase acesso = this.getReadableDatabase();
    // idDonwload is a long, so it is formatted straight into the SQL text. Any numeric value
    // yields a valid statement.
    String strWhere = new StringBuilder().
      append("SELECT ").
      append("iddocitem").
      append(" FROM ").
      append(DOCTOS_ITENS).
      append(" where ").
      append("iddocto").
      append(" = ").
      append(idDonwload).
      toString();
    Cursor cursor = acesso.rawQuery(strWhere, null);
    List<OrderItem2> list = new ArrayList<>();
    if (cursor != null) {
      if (cursor.moveToFirst()) {
        OrderItem2 item;
        do {
          // Ids for which findDocumentItem returns null are skipped. The list keeps the query's
          // row order, which is not specified without ORDER BY.
          item = this.findDocumentItem(cursor.getLong(0));
          if (item != null) {
            list.add(item);
          }
        } while (cursor.moveToNext());
      }
      cursor.close();
    }
    return list;
  }

  public Product getProduct(final long idProd) {
    SQLiteDatabase acesso = this.getReadableDatabase();
    Cursor cursor = acesso.query(PRODUTOS,
      new String[]{"idmaterial", "idmaterialfilial", "ds_mat", "referencia",
        "referencia_forn", "codigo", "preco_venda", "ds_marca", "dados_tec", "idum", "estoque_real",
        "vlr_custo", "perc_lucro", "tipo_calc", "dt_atualizacao", "idimg_padrao", "idusuario",
        "cod_barras", "cod_sim1", "cod_sim2", "cod_sim3", "cod_sim4", "cod_sim5",
        "perc_comissao", "ativo", "idclassif", "idcategoria", "tipo", "grade", "tamanho", "cor",
        "calc_estoque", "pid", "vid", "sidag", "sidat", "sidmaterial", "_rev", "_revest",
        "integra_estoque", "integra_id", "_revprod", "sidcatalogo", "dh_cadastro",
        "idmarca", "estoque_min", "estoque_max", "grade_config", "com_grade", "qtde_unid", "preco_unid",
        "peso_bruto", "peso_liq", "promo_preco_venda", "promo_qtde", "idmaterial_web",
        "_rev_web", "cod_sinc", "transmitido_web", "msg_transmitido_web", "chequed", "progresso"},
      "idmaterial=?",
      new String[]{String.valueOf(idProd)}, null, null,
      null, null);
    if (cursor != null) {
      Product item = null;
      // Only the first row is read. The result is null when no product has this id.
      if (cursor.moveToFirst()) {
        item = this.readMaterial(cursor);
      }
      cursor.close();
      return item;
    }
    return null;
  }

  public List<BillTitle> getTitulosByPedido(final long idPedido) {
    List<BillTitle> titList = new ArrayList<>();
    // Id 0 returns an empty list without querying.
    if (idPedido == 0) {
      return titList;
    }
    SQLiteDatabase acesso = this.getReadableDatabase();
    Map<Long, TitleEntry> titleEntries = BillTitle.entries;

    Cursor cursor = acesso.query(BILLS, new String[]{"idtitulo"},
      "idusuario = ? and idpedido = ? and (ifnull(tipo, 'R') = 'R')  and vlr_saldo > 0",
      new String[]{String.valueOf(this.userId), String.valueOf(idPedido)},
      null, null,
      "strftime('%s', dt_vencim)", null);
    if (cursor != null) {
      if (cursor.moveToFirst()) {
        do {
          Map<Long, TitleEntry> loopEntries = BillTitle.entries;
          titList.add(this.loadTitulo(cursor.getLong(cursor.getColumnIndex("idtitulo"))));
        } while (cursor.moveToNext());
      }
      cursor.close();
    }
    return titList;
  }

  public void updateSendStatus(final long idListaEnvioDest, final String status,
                               final String erro) {
    SQLiteDatabase acesso = this.getWritableDatabase();
    ContentValues dadosEnvio = new ContentValues();
    // A null status or erro stores SQL NULL in its column.
    dadosEnvio.put("status_envio", status);
    dadosEnvio.put("msg_envio", erro);
    String dtEnv = "";
    java.util.Date timestamp = new java.util.Date();
    try {
      dtEnv = DateFormat.format("yyyy-MM-dd'T'kk:mm:ssz", timestamp)
        .toString();
    } catch (Exception e) {
      // the date stays empty
    }
    dadosEnvio.put("dh_envio", dtEnv);
    // Only existing rows are updated. An unknown idledest adds no row.
    acesso.update( LISTAS_ENVIO_DEST, dadosEnvio, "idledest=?",
      new String[]{String.valueOf(idListaEnvioDest)});
  }

  public void saveGrade(final OrderGrade ped) {
    SQLiteDatabase acesso = this.getWritableDatabase();
    // These checks run before anything is written. A missing grade, material, order or item aborts
    // with an AssertionError, which is thrown even when assertions are disabled.
    if (ped.matGradeId <= 0) {
      throw new AssertionError("Sem grade definida.");
    }
    if (ped.materialId <= 0) {
      throw new AssertionError("Sem material na grade.");
    }
    if (ped.orderId <= 0) {
      throw new AssertionError("Sem pedido na grade.");
    }
    if (ped.itemId <= 0) {
      throw new AssertionError("Sem pedido item na grade.");
    }
    ContentValues dados = new ContentValues();
    dados.put("idpeditem", ped.itemId);
    dados.put("idmatgrade", ped.matGradeId);
    dados.put("idpedido", ped.orderId);
    dados.put("idmaterial", ped.materialId);
    dados.put("ds_item", ped.itemName);
    dados.put("qtde", ped.quantity);
    dados.put("obs", ped.note);
    dados.put("ordem", ped.order);
    // Only exactly 0 means a new row. Any other value, negative ones included, goes to the update,
    // which changes nothing when no row has that idpedgrade.
    if (ped.gradeId == 0) {
      ped.gradeId = this.nextSequence(PEDIDOS_GRADES, true);
      dados.put("idpedgrade", ped.gradeId);
      // The insert result is ignored, so gradeId keeps the value taken from nextSequence even if
      // the insert fails.
      acesso.insert(PEDIDOS_GRADES, null, dados);
    } else {
      acesso.update(PEDIDOS_GRADES, dados, "idpedgrade=?",
        new String[]{String.valueOf(ped.gradeId)});
    }
  }


  public final void createDoctosItensTable(final SQLiteDatabase db) {
    if (!tableExists(db, DOCTOS_ITENS)) {
      StringBuilder sb = new StringBuilder("CREATE TABLE ").append(DOCTOS_ITENS).append(" (").
        append("iddocitem").append(" INTEGER PRIMARY KEY,").
        append("iddocto").append(" INTEGER,").
        append("idmaterial").append(" INTEGER,").
        append("tipo_calc").append(" VARCHAR(1),").
        append("vlr_custo_unit").append(" REAL,").
        append("perc_lucro").append(" REAL,").
        append("vlr_unit_venda").append(" REAL,").
        append("vlr_unit").append(" REAL,").
        append("qtde").append(" REAL,").
        append("tipo_desconto").append(" VARCHAR(1),").
        append("vlr_bruto").append(" REAL,").
        append("perc_desc").append(" REAL,").
        append("vlr_desc").append(" REAL,").
        append("vlr_total").append(" REAL)");
      db.execSQL(sb.toString());
      // This index on iddocto backs the per-document lookup in getDocItems.
      db.execSQL("CREATE INDEX doctos_itens_001_ix ON " + DOCTOS_ITENS + " (" + "iddocto" + ");");
      AppHelpers.execAppended(new StringBuilder(),
        "CREATE INDEX doctos_itens_002_ix ON " + DOCTOS_ITENS + " (", "idmaterial", ");", db);
    }
  }

  public void deleteByUser(final SQLiteDatabase db,
                           final long idConta,
                           final String nomeTabela, final String campo, final String[] tabFated) {
    // For every row of nomeTabela owned by idConta, rows in each table of tabFated with the same
    // campo value are deleted. nomeTabela itself is touched only if it is listed in tabFated, and
    // an empty tabFated deletes nothing.
    Cursor cursor = db.query(nomeTabela, new String[]{campo}, "idusuario=?", new String[]{String.valueOf(idConta)}, null, null, null);
    if (cursor != null) {
      if (cursor.moveToFirst()) {
        do {
          for (String toDelete : tabFated) {
            final long value = cursor.getLong(0);
            // campo is used as a column name in every target table, so each table in tabFated must
            // have it, or SQLite throws.
            db.delete(toDelete, campo + "=?", new String[]{String.valueOf(value)});
          }
        } while (cursor.moveToNext());
      }
      cursor.close();
    }
  }

  public Company2 getEmpresa(final long idLead) {

    SQLiteDatabase acesso = this.getReadableDatabase();

    final String[] projCli = {
      "idempresa",  // 0
      "idperfil",  // 1
      "nome",  // 2
      "referencia",  // 3
      "tipo_emp",    // 4
      "tipo_emp_for", // 5
      "tipo_emp_tra", // 6
      "tipo_emp_func",    // 7
      "tipo_emp_vend",    // 8
      "nome_fantasia",   // 9
      "tipo_doc",   // 10
      "cnpj_cpf",  // 11
      "inscricao_est",    // 12
      "ddd_fone",  // 13
      "fone",  // 14
      "ddd_fone2",    // 15
      "fone2",    // 16
      "fax",  // 17
      "idendereco",   // 18
      "cep",  // 19
      "endereco",    // 20
      "bairro", // 21
      "nro_endereco", // 22
      "complemento",    // 23
      "idcidade",    // 24
      "ds_cidade",   // 25
      "iduf",   // 26
      "idcontato_comprador",   // 27
      "email_comprador",  // 28
      "fone_comprador",  // 29
      "contato_comprador",    // 30
      "obs",  // 31
      "obs_financeiras",   // 32
      "dt_atualizacao",   // 33
      "email",  // 34
      "end_web", // 35
      "skype", // 36
      "facebook",   // 37
      "whatsappid",   // 38
      "contact_id",  // 39
      "bloqueado",   // 40
      "msg_alerta", // 41
      "tipo_emp",   // 42
      "dt_aniv",   // 43
      "gps_lat",  // 44
      "gps_lng",   // 45
      "ativo",    // 46 N ou S
      "arquivado",    // 47 N ou S
      "sidag", // 48
      "sidempresa", // 49
      "_rev",   // 50
      "idempresa_web",   // 51
      "_rev_web", // 52
      "cod_sinc", // 53,
      "uid_vend", // 54,
      "idtabpreco", // 55
      "idcobranca",  // 56
      "idcondpagto",    // 57
      "limite_cred",  // 58
      "vlr_aberto_limite_cred_web", // 59
      "id_asaas", // 60
      "transmitido_web",
      "msg_transmitido_web",
    };
    // Fields are read by column name, so the order of projCli does not matter. tipo_emp is listed
    // twice, and both reads resolve to the first occurrence.
    Cursor cursor = acesso.query(EMPRESAS,
      projCli,
      "idempresa=?",
      new String[]{String.valueOf(idLead)}, null, null,
      null, null);
    // Stays null when no company has this id.
    Company2 cli = null;
    if (cursor != null) {
      if (cursor.moveToFirst()) {
        final String EMPTY = "";
        cli = new Company2();
        // Android cursors return 0 from getInt, getLong and getDouble for a NULL column, so
        // missing numeric ids and coordinates come back as 0.
        cli.companyId = cursor.getInt(cursor.getColumnIndex("idempresa"));
        cli.profileId = cursor.getLong(cursor.getColumnIndex("idperfil"));
        // 3
        String field = cursor.getString(cursor.getColumnIndex("referencia"));
        cli.reference = field == null ? EMPTY : field;
        // 2
        field = cursor.getString(cursor.getColumnIndex("nome"));
        cli.name = field == null ? EMPTY : field;
        // 4
        field = cursor.getString(cursor.getColumnIndex("tipo_emp"));
        cli.typeEmployer = field == null ? EMPTY : field;
        // 5
        field = cursor.getString(cursor.getColumnIndex("tipo_emp_for"));
        cli.typeSupplier = field == null ? EMPTY : field;
        // 6
        field = cursor.getString(cursor.getColumnIndex("tipo_emp_tra"));
        cli.typeCarrier = field == null ? EMPTY : field;
        // 7
        field = cursor.getString(cursor.getColumnIndex("tipo_emp_func"));
        cli.typeEmployee = field == null ? EMPTY : field;
        // 8
        field = cursor.getString(cursor.getColumnIndex("tipo_emp_vend"));
        cli.typeSeller = field == null ? EMPTY : field;
        // 9
        field = cursor.getString(cursor.getColumnIndex("nome_fantasia"));
        cli.tradeName = field == null ? EMPTY : field;
        // 10
        field = cursor.getString(cursor.getColumnIndex("tipo_doc"));
        cli.docType = field == null ? EMPTY : field;
        // 11
        field = cursor.getString(cursor.getColumnIndex("cnpj_cpf"));
        cli.taxId = field == null ? EMPTY : field;
        // 12
        field = cursor.getString(cursor.getColumnIndex("inscricao_est"));
        cli.stateRegistration = field == null ? EMPTY : field;
        // 13
        field = cursor.getString(cursor.getColumnIndex("ddd_fone"));
        cli.street = field == null ? EMPTY : field;
        // 14
        field = cursor.getString(cursor.getColumnIndex("fone"));
        cli.phone = field == null ? EMPTY : field;
        // 15
        field = cursor.getString(cursor.getColumnIndex("ddd_fone2"));
        cli.phoneAlt = field == null ? EMPTY : field;
        // 16
        field = cursor.getString(cursor.getColumnIndex("fone2"));
        cli.phone2 = field == null ? EMPTY : field;
        // 17
        field = cursor.getString(cursor.getColumnIndex("fax"));
        cli.fax = field == null ? EMPTY : field;
        // 18
        cli.addressId = cursor.getInt(cursor.getColumnIndex("idendereco"));
        // 19
        field = cursor.getString(cursor.getColumnIndex("cep"));
        cli.zipCode = field == null ? EMPTY : field;
        // 20
        field = cursor.getString(cursor.getColumnIndex("endereco"));
        cli.address = field == null ? EMPTY : field;
        // 21
        field = cursor.getString(cursor.getColumnIndex("bairro"));
        cli.district = field == null ? EMPTY : field;
        // 22
        field = cursor.getString(cursor.getColumnIndex("nro_endereco"));
        cli.addressNumber = field == null ? EMPTY : field;
        // 23
        field = cursor.getString(cursor.getColumnIndex("complemento"));
        cli.complement = field == null ? EMPTY : field;
        // 24
        cli.cityId = cursor.getInt(cursor.getColumnIndex("idcidade"));
        // 25
        field = cursor.getString(cursor.getColumnIndex("ds_cidade"));
        cli.cityName = field == null ? EMPTY : field;
        // 26
        field = cursor.getString(cursor.getColumnIndex("iduf"));
        cli.stateCode = field == null ? EMPTY : field;
        // 27
        cli.buyerContactId = cursor.getInt(cursor.getColumnIndex("idcontato_comprador"));
        // 28
        field = cursor.getString(cursor.getColumnIndex("email_comprador"));
        cli.buyerEmail = field == null ? EMPTY : field;
        // 29
        field = cursor.getString(cursor.getColumnIndex("fone_comprador"));
        cli.buyerPhone = field == null ? EMPTY : field;
        // 30
        field = cursor.getString(cursor.getColumnIndex("contato_comprador"));
        cli.buyerName = field == null ? EMPTY : field;
        // 31
        field = cursor.getString(cursor.getColumnIndex("obs"));
        cli.notes = field == null ? EMPTY : field;
        // 32
        field = cursor.getString(cursor.getColumnIndex("obs_financeiras"));
        cli.financialNotes = field == null ? EMPTY : field;
        // 33
        cli.creditLimit = AppHelpers.readDoubleColumn(cursor, "dt_atualizacao");
        // 34
        field = cursor.getString(cursor.getColumnIndex("email"));
        cli.email = field == null ? EMPTY : field;
        // 35
        field = cursor.getString(cursor.getColumnIndex("end_web"));
        cli.website = field == null ? EMPTY : field;
        // 36
        field = cursor.getString(cursor.getColumnIndex("skype"));
        cli.skype = field == null ? EMPTY : field;
        // 37
        field = cursor.getString(cursor.getColumnIndex("facebook"));
        cli.facebook = field == null ? EMPTY : field;
        // 38
        field = cursor.getString(cursor.getColumnIndex("whatsappid"));
        cli.whatsappId = field == null ? EMPTY : field;
        // 39
        field = cursor.getString(cursor.getColumnIndex("contact_id"));
        cli.contactId = field == null ? EMPTY : field;
        // 40
        field = cursor.getString(cursor.getColumnIndex("bloqueado"));
        cli.blocked = field == null ? EMPTY : field;
        // 41
        field = cursor.getString(cursor.getColumnIndex("msg_alerta"));
        cli.alertMessage = field == null ? EMPTY : field;
        // 42
        field = cursor.getString(cursor.getColumnIndex("tipo_emp"));
        cli.typeEmployer = field == null ? EMPTY : field;
        // 43
        field = cursor.getString(cursor.getColumnIndex("dt_aniv"));
        cli.observation = field == null ? EMPTY : field;
        // 44
        cli.gpsLat = cursor.getDouble(cursor.getColumnIndex("gps_lat"));
        // 45
        cli.gpsLng = cursor.getDouble(cursor.getColumnIndex("gps_lng"));
        // 46
        field = cursor.getString(cursor.getColumnIndex("ativo"));
        // A NULL ativo defaults to "S" and a NULL arquivado to "N", so older rows count as active
        // and not archived.
        cli.active = field == null ? "S" : field;
        // 47
        field = cursor.getString(cursor.getColumnIndex("arquivado"));
        cli.archived = field == null ? "N" : field;
        // 48
        field = cursor.getString(cursor.getColumnIndex("sidag"));
        cli.legacySid = field == null ? EMPTY : field;
        // 49
        field = cursor.getString(cursor.getColumnIndex("sidempresa"));
        cli.legacySidCompany = field == null ? EMPTY : field;
        // 50
        field = cursor.getString(cursor.getColumnIndex("_rev"));
        cli.legacyRev = field == null ? EMPTY : field;
        // 51
        cli.webCompanyId = cursor.getInt(cursor.getColumnIndex("idempresa_web"));
        // 52
        field = cursor.getString(cursor.getColumnIndex("_rev_web"));
        cli.revisionWeb = field == null ? EMPTY : field;
        // 53
        field = cursor.getString(cursor.getColumnIndex("cod_sinc"));
        cli.syncKey= field == null ? EMPTY : field;
        // 54
        field = cursor.getString(cursor.getColumnIndex("uid_vend"));
        cli.sellerUid = field == null ? EMPTY : field;
        // 55
        cli.priceTableId = cursor.getLong(cursor.getColumnIndex("idtabpreco"));
        // 57
        cli.createdAt  = cursor.getLong(cursor.getColumnIndex("idcondpagto"));
        // 56
        cli.updatedAt  = cursor.getLong(cursor.getColumnIndex("idcobranca"));
        // 58
        cli.latitudeRaw  = cursor.getDouble(cursor.getColumnIndex("limite_cred"));
        // 59
        cli.longitudeRaw   = cursor.getDouble(cursor.getColumnIndex("vlr_aberto_limite_cred_web"));
        // 60
        field = cursor.getString(cursor.getColumnIndex("id_asaas"));
        cli.syncCode = field == null ? EMPTY : field;
        // 61
        cursor.getString(cursor.getColumnIndex("transmitido_web"));
        // 62
        cursor.getString(cursor.getColumnIndex("msg_transmitido_web"));

      }
      cursor.close();
    }
    return cli;

  }

  public Product getProductByReference(final String reference) {
    SQLiteDatabase acesso = this.getReadableDatabase();
    // COLLATE NOCASE folds ASCII letters only. Matching is scoped to userId, and when several
    // products share the reference, only the first row is used.
    Cursor cursor = acesso.query(PRODUTOS, new String[]{"idmaterial"},
      "referencia=?  COLLATE NOCASE and idusuario =? ",
      new String[]{reference, String.valueOf(userId)}, null, null,
      null, null);
    if (cursor != null) {
      Product mat = null;
      if (cursor.moveToFirst()) {
        mat = AppHelpers.readAltRecord(cursor, "idmaterial", this);
      }
      cursor.close();
      return mat;
    }
    return null;
  }

  public ArrayList<BillTitle> getTitulosByDocto(final long idDocto) {
    SQLiteDatabase acesso = this.getReadableDatabase();
    ArrayList<BillTitle> lista = new ArrayList<>();
    // Id 0 returns an empty list. Unlike getTitulosByPedido, there is no user, type, balance or
    // ordering filter here.
    if (idDocto == 0) {
      return lista;
    }
    Map<Long, TitleEntry> titleEntries = BillTitle.entries;
    Cursor cursor = acesso.query(BILLS, new String[]{"idtitulo"},
      "iddocto=?", new String[]{String.valueOf(idDocto)},
      null, null, null,
      null);
    if (cursor != null) {
      if (cursor.moveToFirst()) {
        do {
          Map<Long, TitleEntry> loopEntries = BillTitle.entries;
          lista.add(this.loadTitulo(cursor.getLong(cursor.getColumnIndex("idtitulo"))));
        } while (cursor.moveToNext());
      }
      cursor.close();
    }
    return lista;
  }

  public void updateTabPreco(final PriceTableItem item) {
    SQLiteDatabase acesso = this.getWritableDatabase();
    ContentValues dados = new ContentValues();
    dados.put("sidtabpreco", item.tableName);
    dados.put("sidtabprecoitem", item.gradeCode);
    dados.put("sidmaterial", item.sizeCode);
    dados.put("sidag", item.description);
    dados.put("sidat", item.category);
    dados.put("_rev", item.colorCode);

    String aAtualizar = String.valueOf(item.id);
    int cor = AppUtils.highlightColor;
    // Only the row whose idtabprecoitem equals item.id changes. No row is inserted when none
    // matches.
    acesso.update(TAB_PRECOS_ITENS, dados, "idtabprecoitem=?", new String[]{aAtualizar});
  }
}
