package app.sales.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import app.ui.AppHelpers;
import app.util.DecimalMath;

import java.util.ArrayList;
import java.util.Map;

public class AppDatabase extends SQLiteOpenHelper {
   /**
    * Scopes the duplicate checks in existsProductRef and existsDuplicateTitle to one user. It
    * stays 0 until assigned.
    */
   public long userId = 0L;

   /**
    * Returns null when no seller has this id. Null text columns become "", except versao_online,
    * which defaults to "N".
    */
   public Seller loadSellerById(long sellerId) {
      SQLiteDatabase db = this.getReadableDatabase();
      Cursor cursor = db.query("vendedores", new String[]{"idvendedor", "idperfil", "referencia", "nome", "nome_fantasia", "email", "ativo", "email_contato", "fone", "fone2", "bloqueio", "id", "uid", "token", "idacesso", "idcarteira", "idag", "tipo", "tipo_lic", "cod_sinc", "_rev_web", "versao_online", "ordem", "transmitido_web", "msg_transmitido_web", "nro_licenca", "caminho_logo", "caminho_logo_mini", "dh_cadastro", "dt_valido_ate"}, "idvendedor=?", new String[]{String.valueOf(sellerId)}, (String)null, (String)null, "ordem,idvendedor", (String)null);
      Seller seller = null;
      if(cursor != null) {
         if(cursor.moveToFirst()) {
            String fallback = "";
            seller = new Seller();
            seller.id = cursor.getInt(cursor.getColumnIndex("idvendedor"));
            seller.profileId = cursor.getLong(cursor.getColumnIndex("idperfil"));
            String value = cursor.getString(cursor.getColumnIndex("referencia"));
            if(value == null) {
               value = "";
            }

            seller.title = value;
            value = cursor.getString(cursor.getColumnIndex("nome"));
            if(value == null) {
               value = "";
            }

            seller.lastName = value;
            value = cursor.getString(cursor.getColumnIndex("nome_fantasia"));
            if(value == null) {
               value = "";
            }

            seller.firstName = value;
            value = cursor.getString(cursor.getColumnIndex("email"));
            if(value == null) {
               value = "";
            }

            seller.code = value;
            value = cursor.getString(cursor.getColumnIndex("ativo"));
            if(value == null) {
               value = "";
            }

            seller.activeFlag = value;
            value = cursor.getString(cursor.getColumnIndex("_rev_web"));
            if(value == null) {
               value = "";
            }

            seller.region = value;
            value = cursor.getString(cursor.getColumnIndex("cod_sinc"));
            String syncCode;
            if(value == null) {
               syncCode = "";
            } else {
               syncCode = value;
            }

            // An empty or null cod_sinc leaves zone at whatever value Seller starts with, instead
            // of overwriting it with "".
            if(!syncCode.equals("")) {
               seller.zone = syncCode;
            }

            value = cursor.getString(cursor.getColumnIndex("email_contato"));
            if(value == null) {
               value = "";
            }

            seller.email = value;
            value = cursor.getString(cursor.getColumnIndex("fone"));
            if(value == null) {
               value = "";
            }

            seller.phone = value;
            value = cursor.getString(cursor.getColumnIndex("fone2"));
            if(value == null) {
               value = "";
            }

            seller.document = value;
            value = cursor.getString(cursor.getColumnIndex("bloqueio"));
            if(value == null) {
               value = "";
            }

            seller.blockedFlag = value;
            seller.commission = cursor.getInt(cursor.getColumnIndex("id"));
            value = cursor.getString(cursor.getColumnIndex("uid"));
            if(value == null) {
               value = "";
            }

            seller.city = value;
            value = cursor.getString(cursor.getColumnIndex("token"));
            if(value == null) {
               value = "";
            }

            seller.stateCode = value;
            seller.maxOrders = cursor.getInt(cursor.getColumnIndex("idacesso"));
            seller.priority = cursor.getInt(cursor.getColumnIndex("idcarteira"));
            seller.goal = cursor.getInt(cursor.getColumnIndex("idag"));
            value = cursor.getString(cursor.getColumnIndex("tipo"));
            if(value == null) {
               value = "";
            }

            seller.role = value;
            value = cursor.getString(cursor.getColumnIndex("tipo_lic"));
            if(value == null) {
               value = "";
            }

            seller.gender = value;
            value = cursor.getString(cursor.getColumnIndex("nro_licenca"));
            if(value == null) {
               value = "";
            }

            seller.note = value;
            value = cursor.getString(cursor.getColumnIndex("versao_online"));
            if(value == null) {
               value = "N";
            }

            seller.deletedFlag = value;
            seller.position = cursor.getInt(cursor.getColumnIndex("ordem"));
            String transmitted = cursor.getString(cursor.getColumnIndex("transmitido_web"));
            if(transmitted != null) {
               fallback = transmitted;
            }

            seller.address = fallback;
            cursor.getString(cursor.getColumnIndex("msg_transmitido_web"));
            cursor.getString(cursor.getColumnIndex("caminho_logo"));
            cursor.getString(cursor.getColumnIndex("caminho_logo_mini"));
         }

         cursor.close();
      }

      return seller;
   }

   /**
    * Does not advance the cond_pagtos sequence, so repeated calls return the same code until a
    * save takes the number.
    */
   public String peekPaymentCondCode(boolean temporary) {
      return this.tempPrefix(temporary) + String.valueOf(this.nextSequence("cond_pagtos", false));
   }

   public void insertDocType(Tag docType) {
      SQLiteDatabase db = this.getWritableDatabase();
      ContentValues values = new ContentValues();
      values.put("idtipodoc", docType.name);
      values.put("idperfil", Long.valueOf(this.resolveProfileId(docType.id)));
      values.put("ordem", Integer.valueOf(docType.flags));
      // A null or empty name skips the insert, so no row is written with an empty idtipodoc.
      if(!TextUtils.isEmpty(docType.name)) {
         db.insert("tipos_doctos_emp", (String)null, values);
      }

   }

   /**
    * Runs only when jobs is missing, so calling it again on an existing database changes nothing.
    * The table allows each sidjob only once.
    */
   public void createJobsTable(SQLiteDatabase database) {
      if(!this.tableExists(database, "jobs")) {
         StringBuilder builder = AppHelpers.newBuilderOfFive("CREATE TABLE jobs (", "_id", " INTEGER PRIMARY KEY AUTOINCREMENT,", "idag", " INTEGER NOT NULL,");
         AppHelpers.appendFourStrings(builder, "idusuario", " INTEGER NOT NULL,", "idvendedor", " INTEGER NOT NULL,");
         AppHelpers.appendFourStrings(builder, "sidjob", " VARCHAR(50) NOT NULL,", "typ", " VARCHAR(10) NOT NULL,");
         AppHelpers.appendFourStrings(builder, "l_time", " INTEGER NOT NULL,", "q_time", " INTEGER,");
         AppHelpers.appendFourStrings(builder, "r_time", " INTEGER,", "l_time_done", " INTEGER,");
         AppHelpers.appendFourStrings(builder, "r_time_done", " INTEGER,", "idjobsession", " INTEGER,");
         AppHelpers.appendFourStrings(builder, "idsessao", " INTEGER,", "p1", " INTEGER NOT NULL,");
         AppHelpers.appendFourStrings(builder, "p2", " INTEGER NOT NULL,", "idpedido", " INTEGER,");
         AppHelpers.appendFourStrings(builder, "idpedido_web", " INTEGER,", "idempresa", " INTEGER,");
         AppHelpers.appendFourStrings(builder, "idempresa_web", " INTEGER,", "idvendedor_cad_web", " INTEGER,");
         AppHelpers.appendFourStrings(builder, "idvendedor_cad", " INTEGER,", "action", " VARCHAR(10) NOT NULL,");
         AppHelpers.appendFourStrings(builder, "msg_status", " VARCHAR(255),", "progresso", " INTEGER,");
         AppHelpers.appendFourStrings(builder, "EXTRA", " VARCHAR(255),", "EXTRA_WEB", " VARCHAR(255),");
         database.execSQL(AppHelpers.appendFourToString(builder, "chequed", " INTEGER,unique (", "sidjob", "))"));
         this.createIndex(database, "jobs", 1, "sidjob");
         this.createIndex(database, "jobs", 2, "l_time");
         this.createIndex(database, "jobs", 3, "r_time");
         this.createIndex(database, "jobs", 4, "l_time_done");
         this.createIndex(database, "jobs", 5, "r_time_done");
         this.createIndex(database, "jobs", 6, "idusuario");
         this.createIndex(database, "jobs", 7, "idjobsession");
         this.createIndex(database, "jobs", 8, "idsessao");
         this.createIndex(database, "jobs", 9, "q_time");
         this.createIndex(database, "jobs", 10, "idpedido");
         this.createIndex(database, "jobs", 11, "idvendedor");
         this.createIndex(database, "jobs", 12, "idvendedor_cad");
      }

   }

   /**
    * Matches the reference without regard to case, among this.userId's products only. The
    * material's own row is left out, so saving an existing product does not count itself as a
    * duplicate.
    */
   public boolean existsProductRef(long materialId, String reference) {
      SQLiteDatabase db = this.getReadableDatabase();
      // quotes are doubled because the reference is placed inside a SQL string literal
      String escapedReference = reference == null ? null : reference.replace("'", "''");
      Cursor cursor = AppHelpers.queryFirst("SELECT count(%s) FROM %s where %s = %s and %s = \'%s\' COLLATE NOCASE and %s <> %s", new Object[]{"referencia", "produtos", "idusuario", this.userId, "referencia", escapedReference, "idmaterial", materialId}, db, (String)null);
      int count = cursor.getInt(0);
      cursor.close();
      return count > 0;
   }

   /**
    * Returns 0 when no charge matches. When several match without regard to case, only the first
    * row's id is used.
    */
   public long findChargeId(String reference, long ownerId) {
      SQLiteDatabase db = this.getReadableDatabase();
      // quotes are doubled because the reference is placed inside a SQL string literal
      String escapedReference = reference == null ? null : reference.replace("'", "''");
      StringBuilder builder = AppHelpers.newBuilderOfFive("SELECT  ", "idcobranca", " FROM ", "formas_cobrancas", " where ");
      AppHelpers.appendFourStrings(builder, "referencia", " = \'", escapedReference, "\' COLLATE NOCASE and ");
      builder.append("idusuario").append(" = ").append(String.valueOf(ownerId));
      Cursor cursor = db.rawQuery(builder.toString(), (String[])null);
      long chargeId = 0L;
      if(cursor != null) {
         if(cursor.moveToFirst()) {
            chargeId = cursor.getLong(0);
         }

         cursor.close();
      }

      return chargeId;
   }

   /**
    * The caller's SQL must return every column read below. Zero rows give an empty list, not null.
    */
   public ArrayList<ProductSnapshot> queryMaterials(String sql) {
      SQLiteDatabase db = this.getReadableDatabase();
      Cursor cursor = db.rawQuery(sql, (String[])null);
      ArrayList<ProductSnapshot> list = new ArrayList<>(cursor.getCount());
      if(cursor.moveToFirst()) {
         do {
            ProductSnapshot product = new ProductSnapshot();
            product.id = cursor.getLong(cursor.getColumnIndex("idmaterial"));
            String value = cursor.getString(cursor.getColumnIndex("referencia"));
            if(value == null) {
               value = "";
            }

            product.reference = value;
            value = cursor.getString(cursor.getColumnIndex("ds_mat"));
            if(value == null) {
               value = "";
            }

            product.description = value;
            product.salePrice = cursor.getDouble(cursor.getColumnIndex("preco_venda"));
            product.stock = cursor.getDouble(cursor.getColumnIndex("estoque_real"));
            product.unitQuantity = cursor.getDouble(cursor.getColumnIndex("qtde_unid"));
            product.unitPrice = cursor.getDouble(cursor.getColumnIndex("preco_unid"));
            // derive the unit price from the sale price when it is not stored
            if(product.unitPrice == 0.0D && product.unitQuantity > 0.0D) {
               // For example, a sale price of 10 over a unit quantity of 4 gives a unit price of
               // 2.5. When the unit quantity is zero or negative, the unit price stays 0.
               product.unitPrice = DecimalMath.divide2(product.salePrice, product.unitQuantity, 2);
            }

            value = cursor.getString(cursor.getColumnIndex("referencia_forn"));
            if(value == null) {
               value = "";
            }

            product.supplierReference = value;
            value = cursor.getString(cursor.getColumnIndex("idum"));
            if(value == null) {
               value = "";
            }

            product.unitId = value;
            value = cursor.getString(cursor.getColumnIndex("ds_marca"));
            if(value == null) {
               value = "";
            }

            product.brand = value;
            product.defaultImageId = cursor.getLong(cursor.getColumnIndex("idimg_padrao"));
            value = cursor.getString(cursor.getColumnIndex("com_grade"));
            if(value == null) {
               value = "";
            }

            // Only an exact upper-case "S" counts as having a grid. Null, empty and any other
            // value mean no grid.
            product.hasGrid = value.equals("S");
            product.userId = this.resolveUserId(cursor.getLong(cursor.getColumnIndex("idusuario")));
            product.cost = cursor.getDouble(cursor.getColumnIndex("vlr_custo"));
            product.commissionPercent = cursor.getDouble(cursor.getColumnIndex("perc_comissao"));
            list.add(product);
         } while(cursor.moveToNext());
      }

      cursor.close();
      return list;
   }

   /**
    * Finds the seller by the id column rather than idvendedor, then reloads the full record.
    * Returns null when nothing matches.
    */
   public Seller findSellerByRecordId(long recordId) {
      SQLiteDatabase db = this.getReadableDatabase();
      Cursor cursor = db.query("vendedores", new String[]{"idvendedor"}, "id=?", new String[]{String.valueOf(recordId)}, (String)null, (String)null, (String)null, (String)null);
      Seller seller = null;
      if(cursor != null) {
         if(cursor.moveToFirst()) {
            seller = this.loadSellerById((long)cursor.getInt(0));
         }

         cursor.close();
      }

      return seller;
   }

   /**
    * Peek only: the empresas sequence is not advanced, so the code can repeat until a save
    * consumes it.
    */
   public String peekCompanyCode(boolean temporary) {
      return this.tempPrefix(temporary) + String.valueOf(this.nextSequence("empresas", false));
   }

   /**
    * Writes through the database passed in rather than opening one, so the baixa row and the title
    * update run on the same connection as the caller. Both customerId and companyId must be
    * non-zero, or AssertionError is thrown and nothing is written.
    */
   public void saveBaixa(BillTitle title, PaymentSettlement settlement, SQLiteDatabase database) {
      if(settlement.customerId != 0L && settlement.companyId != 0L) {
         ContentValues values = new ContentValues();
         values.put("idtitulo", Long.valueOf(settlement.customerId));
         AppHelpers.putLongValue(this, settlement.createdAt, values, "idusuario");
         values.put("idpedido", Long.valueOf(settlement.userId));
         values.put("iddocto", Long.valueOf(settlement.profileId));
         values.put("idempresa", Long.valueOf(settlement.companyId));
         values.put("idconta", Long.valueOf(settlement.accountId));
         values.put("dt_cadastro", settlement.registrationDate.toDbString());
         values.put("dt_baixa", settlement.settlementDate.toDbString());
         values.put("vlr_baixa", Double.valueOf(settlement.settledAmount));
         values.put("perc_multa", Double.valueOf(settlement.finePercent));
         values.put("vlr_multa", Double.valueOf(settlement.fineAmount));
         values.put("perc_juros", Double.valueOf(settlement.interestPercent));
         values.put("vlr_juros", Double.valueOf(settlement.interestAmount));
         values.put("perc_desconto", Double.valueOf(settlement.discountPercent));
         values.put("vlr_desconto", Double.valueOf(settlement.discountAmount));
         values.put("perc_outras_desp", Double.valueOf(settlement.otherChargesPercent));
         values.put("vlr_outras_desp", Double.valueOf(settlement.otherChargesAmount));
         values.put("vlr_saldo_tit", Double.valueOf(settlement.remainingBalance));
         values.put("forma_recebimento", settlement.paymentMethod);
         values.put("idcobranca", Long.valueOf(settlement.chargeId));
         values.put("obs", settlement.notes);
         values.put("obs_recibo", settlement.paymentDescription);
         values.put("assinatura", settlement.comment);
         values.put("nro_recibo", Long.valueOf(settlement.extraId));
         values.put("dt_recibo", settlement.textDocument.toDbString());
         long recordId = settlement.recordId;
         // A recordId of 0 marks a new baixa. The id from the sequence is stored back into the
         // settlement before the insert, so the caller can read it afterwards. Any other value
         // updates that existing row.
         if(recordId == 0L) {
            settlement.recordId = (long)this.nextSequence("titulos_baixas", true);
            values.put("idbaixa", Long.valueOf(settlement.recordId));
            database.insert("titulos_baixas", (String)null, values);
         } else {
            database.update("titulos_baixas", values, "idbaixa=?", new String[]{String.valueOf(recordId)});
         }

         // The title's status and balance are written as the caller set them. Nothing here
         // recomputes them from the baixa amounts.
         values = new ContentValues();
         Map<Long, PaymentMethod> chargeCache = BillTitle.chargeCache;
         values.put("status", title.status);
         values.put("vlr_saldo", Double.valueOf(title.balance));
         database.update("titulos", values, "idtitulo=?", new String[]{String.valueOf(title.titleRowId)});
      } else {
         throw new AssertionError("Dados incompletos na baixa.");
      }
   }

   /**
    * Runs only when log_backup is missing, so neither the table nor its two indexes are created
    * twice.
    */
   public final void createLogBackupTable(SQLiteDatabase database) {
      if(!this.tableExists(database, "log_backup")) {
         StringBuilder builder = AppHelpers.newBuilderOfFive("CREATE TABLE log_backup (", "idlogbk", " INTEGER PRIMARY KEY AUTOINCREMENT,", "dt_log", " TEXT,").append("status").append(" TEXT,");
         builder.append("obs").append(" TEXT").append(")");
         database.execSQL(builder.toString());
         database.execSQL("CREATE INDEX log_backup_001_ix ON log_backup (dt_log);");
         database.execSQL("CREATE INDEX log_backup_002_ix ON log_backup (status);");
      }

   }

   /**
    * Counts only this.userId's titles and leaves out titleId itself, so re-saving a title does not
    * find itself. NUMERO is compared without regard to case, while type and amount must match
    * exactly.
    */
   public boolean existsDuplicateTitle(long titleId, long companyId, String number, String type, double amount) {
      SQLiteDatabase db = this.getReadableDatabase();
      String[] args = new String[6];
      args[0] = String.valueOf(this.userId);
      args[1] = String.valueOf(companyId);
      args[2] = number;
      args[3] = type;
      args[4] = String.valueOf(amount);
      args[5] = String.valueOf(titleId);
      Cursor cursor = db.rawQuery("SELECT count(IDTITULO) FROM TITULOS where IDUSUARIO = ? and IDEMPRESA = ? and NUMERO = ?  COLLATE NOCASE  and TIPO = ? and VLR_TITULO = ? and IDTITULO <> ?", args);
      cursor.moveToFirst();
      int count = cursor.getInt(0);
      cursor.close();
      return count > 0;
   }

   /**
    * Returns null when no row has this id. A null ativo defaults to "S" (active), and other null
    * text columns become "".
    */
   public PaymentMethod loadCharge(long chargeId) {
      SQLiteDatabase db = this.getReadableDatabase();
      Cursor cursor = db.query("formas_cobrancas", new String[]{"idcobranca", "ds_cob", "idusuario", "referencia", "ativo", "sidag", "sidat", "sidcobranca", "_rev", "idcobranca_web", "_rev_web", "tipo", "bol_token", "bol_pagseguro_email", "bol_pagseguro_token", "ordem", "cod_sinc"}, "idcobranca=?", new String[]{String.valueOf(chargeId)}, (String)null, (String)null, (String)null, (String)null);
      if(cursor != null) {
         cursor.moveToFirst();
      }

      PaymentMethod charge = null;
      if(cursor != null) {
         if(cursor.moveToFirst()) {
            String value = cursor.getString(cursor.getColumnIndex("ds_cob"));
            String description = value;
            if(value == null) {
               description = "";
            }

            value = cursor.getString(cursor.getColumnIndex("referencia"));
            String reference = value;
            if(value == null) {
               reference = "";
            }

            value = cursor.getString(cursor.getColumnIndex("ativo"));
            String active = value;
            if(value == null) {
               active = "S";
            }

            value = cursor.getString(cursor.getColumnIndex("sidag"));
            String agSyncId = value;
            if(value == null) {
               agSyncId = "";
            }

            value = cursor.getString(cursor.getColumnIndex("sidat"));
            String atSyncId = value;
            if(value == null) {
               atSyncId = "";
            }

            value = cursor.getString(cursor.getColumnIndex("sidcobranca"));
            String chargeSyncId = value;
            if(value == null) {
               chargeSyncId = "";
            }

            value = cursor.getString(cursor.getColumnIndex("_rev"));
            String revision = value;
            if(value == null) {
               revision = "";
            }

            value = cursor.getString(cursor.getColumnIndex("tipo"));
            String type = value;
            if(value == null) {
               type = "";
            }

            value = cursor.getString(cursor.getColumnIndex("bol_token"));
            String billetToken = value;
            if(value == null) {
               billetToken = "";
            }

            value = cursor.getString(cursor.getColumnIndex("bol_pagseguro_email"));
            String pagseguroEmail = value;
            if(value == null) {
               pagseguroEmail = "";
            }

            value = cursor.getString(cursor.getColumnIndex("bol_pagseguro_token"));
            String pagseguroToken = value;
            if(value == null) {
               pagseguroToken = "";
            }

            charge = new PaymentMethod(cursor.getLong(cursor.getColumnIndex("idcobranca")), description, this.resolveUserId(cursor.getLong(cursor.getColumnIndex("idusuario"))), reference, active, agSyncId, atSyncId, chargeSyncId, revision, type, billetToken, pagseguroEmail, pagseguroToken);
            charge.installments = cursor.getInt(cursor.getColumnIndex("ordem"));
            charge.dueDays = cursor.getInt(cursor.getColumnIndex("idcobranca_web"));
            value = cursor.getString(cursor.getColumnIndex("_rev_web"));
            String text = value;
            if(value == null) {
               text = "";
            }

            charge.notes = text;
            value = cursor.getString(cursor.getColumnIndex("cod_sinc"));
            text = value;
            if(value == null) {
               text = "";
            }

            charge.extraCode = text;
         }

         cursor.close();
      }

      return charge;
   }

   /**
    * Returns the stored counter plus one, so each sequence numbers from 1. With advance false
    * nothing is written, so the result is only a preview of the number the next advancing call
    * will hand out. For example, a stored 41 gives 42, and advancing writes 42 back.
    */
   public final int nextSequence(String sequenceName, boolean advance) {
      SQLiteDatabase db = this.getWritableDatabase();
      Cursor cursor = db.rawQuery("SELECT count(nome_seq) FROM sequencias where nome_seq = ?", new String[]{sequenceName});
      cursor.moveToFirst();
      SQLiteDatabase writableDb = db;
      // A sequence seen for the first time gets a row with counter 0 before it is read, so the
      // SELECT below always finds a row and the first number returned is 1.
      if(cursor.getInt(0) == 0) {
         writableDb = this.getWritableDatabase();
         ContentValues values = AppHelpers.newValues("nome_seq", sequenceName);
         values.put("prox_num", Integer.valueOf(0));
         writableDb.insert("sequencias", (String)null, values);
      }

      cursor.close();
      cursor = writableDb.rawQuery("SELECT prox_num FROM sequencias where nome_seq = ?", new String[]{sequenceName});
      cursor.moveToFirst();
      int next = cursor.getInt(0) + 1;
      // The counter moves only here. Peek calls must pass false, or they would use up numbers that
      // are never saved.
      if(advance) {
         ContentValues values = new ContentValues();
         values.put("prox_num", Integer.valueOf(next));
         writableDb.update("sequencias", values, "nome_seq=?", new String[]{sequenceName});
      }

      cursor.close();
      return next;
   }

   /**
    * Writes one row to movestoque and, when updateProduct is true, also the new stock to
    * produtos.estoque_real. Throws AssertionError when the sign is not exactly 1 or -1, the
    * operation or note is empty, the quantity is negative, or the product id is not positive. A
    * quantity of zero is accepted. A null operation or note throws NullPointerException instead.
    */
   public final void saveStockMovement(StockMovement movement, boolean updateProduct) {
      if(movement.sign != 1 && movement.sign != -1) {
         throw new AssertionError("Movimento de estoque com sinal incorreto.");
      } else if(movement.operation.equals("")) {
         throw new AssertionError("Movimento de estoque sem operacao.");
      } else if(movement.note.isEmpty()) {
         throw new AssertionError("Obs do movimento nao pode ser vazia.");
      } else if(movement.quantity < 0.0D) {
         throw new AssertionError("Qtde nao pode ser negativo.");
      } else if(movement.productId <= 0L) {
         throw new AssertionError("O material deve ser informado.");
      } else {
         SQLiteDatabase db = this.getWritableDatabase();
         // The id is taken with advance set to true before the stock check, so a movement rejected
         // below still uses up one number.
         movement.id = (long)this.nextSequence("movestoque", true);
         double newStock = DecimalMath.multiplyAdd(movement.stock, movement.quantity, movement.sign);
         // The stock the caller passed must match what getStockQuantity returns for the product
         // now. If another movement changed it in between, both results differ and nothing is
         // written.
         if(newStock != DecimalMath.multiplyAdd(this.getStockQuantity(movement.productId), movement.quantity, movement.sign)) {
            throw new AssertionError("Controle de movimento de estoque. Entre em contato com o suporte");
         } else {
            ContentValues values = new ContentValues();
            values.put("idmovest", Long.valueOf(movement.id));
            values.put("sinal", Integer.valueOf(movement.sign));
            values.put("operacao", movement.operation);
            values.put("idmaterial", Long.valueOf(movement.productId));
            AppHelpers.putLongValue(this, movement.userId, values, "idusuario");
            values.put("idpedido", Long.valueOf(movement.orderId));
            values.put("idempresa", Long.valueOf(movement.companyId));
            values.put("qtde", Double.valueOf(movement.quantity));
            values.put("estoque", Double.valueOf(newStock));
            values.put("dt_mov", movement.movementDate.toDbDateTimeString());
            values.put("obs", movement.note);
            values.put("sidag", movement.agSyncId);
            values.put("sidat", movement.atSyncId);
            values.put("uid", movement.uid);
            values.put("sidmaterial", movement.sidMaterial);
            values.put("nome_vendedor", movement.sellerName);
            values.put("sdh_cadastro", Long.valueOf(movement.registeredAt));
            values.put("status_sinc", movement.syncStatus);
            db.insert("movestoque", (String)null, values);
            // Without updateProduct only the movement row records the new stock.
            // produtos.estoque_real keeps its old value, and the next movement must then start
            // from that old value to pass the check above.
            if(updateProduct) {
               values = new ContentValues();
               values.put("estoque_real", Double.valueOf(newStock));
               db.update("produtos", values, "idmaterial=?", new String[]{String.valueOf(movement.productId)});
            }

         }
      }
   }

   /**
    * Peek only: the formas_cobrancas sequence is not advanced by this call.
    */
   public String peekChargeCode(boolean temporary) {
      return this.tempPrefix(temporary) + String.valueOf(this.nextSequence("formas_cobrancas", false));
   }
}
