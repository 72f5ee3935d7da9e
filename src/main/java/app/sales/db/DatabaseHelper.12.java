package app.sales.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import app.sms.ProviderUris;
import app.jobs.JobQueue;
import app.ui.AppHelpers;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper
{
   public long userId = 0L;
   public long profileId = 0L;

   /**
    * activeFlag must not be null; an empty flag skips the active filter. The profile filter always
    * applies. A positive userId also admits brands with no user or with user 0.
    */
   public List<Brand> listBrands(long userId, String activeFlag, boolean includeEmpty)
   {
      SQLiteDatabase database = this.getReadableDatabase();
      ArrayList brandList = new ArrayList();
      ArrayList whereParts = new ArrayList();
      ArrayList<String> whereArgs = new ArrayList<>();
      whereParts.add(AppHelpers.buildPair("idperfil", "=").append(this.profileId).toString());
      if(activeFlag.length() > 0)
      {
         whereParts.add("(ifnull(ativo, \'S\') = ?)");
         whereArgs.add(activeFlag);
      }

      if(userId > 0L)
      {
         whereParts.add(String.format("(idusuario = %s or idusuario = 0 or idusuario is null)", new Object[]{Long.valueOf(userId)}));
      }

      String joinedFilters = TextUtils.join(" and ", whereParts);
      Cursor cursor = database.query("marcas", new String[]{"idmarca"}, joinedFilters, whereArgs.toArray(new String[0]), null, null, "ordem", null);
      // The "no brand" entry with id 0 is added before the query results, so it is always first.
      if(includeEmpty)
      {
         brandList.add(new Brand(0L, 0L, "", VMApp.getResourceString(R.string.sem_marca2), "", "", "", "", "", ""));
      }

      if(cursor != null)
      {
         if(cursor.moveToFirst())
         {
            do
            {
               int brandId = cursor.getInt(cursor.getColumnIndex("idmarca"));
               // Each id is loaded again through getMarca, which means one extra lookup per row,
               // in "ordem" order.
               brandList.add(this.getMarca((long)brandId));
            } while(cursor.moveToNext());
         }

         cursor.close();
      }

      return brandList;
   }

   @Deprecated
   public PriceTableItem findPriceTableItemBySid(String sidtabprecoitem)
   {
      Cursor cursor = this.getReadableDatabase().query("tabprecos_itens", new String[]{"idtabprecoitem"}, "sidtabprecoitem=?", new String[]{String.valueOf(sidtabprecoitem)}, (String)null, (String)null, (String)null, (String)null);
      PriceTableItem priceTableItem = null;
      if(cursor != null)
      {
         if(cursor.moveToFirst())
         {
         	int idItem = cursor.getInt(cursor.getColumnIndex("idtabprecoitem"));
            priceTableItem = this.loadPriceTableItem(idItem);
         }

         cursor.close();
      }

      return priceTableItem;
   }

	public void setCompanyAsaasId(long empresaId, String idAsaas)
	{
		// If no company has this id, nothing is updated.
		SQLiteDatabase database = getWritableDatabase();
		ContentValues values = AppHelpers.newValues("id_asaas", idAsaas);
		database.update("empresas", values, "idempresa=?", new String[]{String.valueOf(empresaId)});
	}

   public void save(Company customer)
   {
      SQLiteDatabase database = this.getWritableDatabase();
      database.beginTransaction();
      
      try
      {
         // A company without an id is new: after saving it is queued and announced.
         boolean turnOnTriggerOnInsert = customer.companyId == 0L;
         this.saveCompany(customer);
         if(turnOnTriggerOnInsert)
         {
            JobQueue jobQueue = JobQueue.createInstance();
            // The job is written through the same database inside the open transaction, so it
            // commits or rolls back together with the company row.
            jobQueue.enqueueEmpresa(database, customer.companyId);
            ProviderUris.notifyEmpresaChanged(customer.companyId);
         }

         database.setTransactionSuccessful();
      }
      finally
      {
         database.endTransaction();
      }

   }

   public final void addRealColumn(SQLiteDatabase sdb, String tbl, String col)
   {
      this.addColumnIfNotExists(sdb, tbl, col, "REAL");
   }

   /**
    * Creates the table only when it is absent, so a later change to this definition does not reach
    * databases that already have it.
    */
   public final void createDocTypeTable(SQLiteDatabase sdb)
   {
      if(!this.tableExists(sdb, "tipos_doctos_emp"))
      {
		String[] parts = new String[]{"CREATE TABLE tipos_doctos_emp (", "idtipodoc", " VARCHAR(10) PRIMARY KEY,", "idperfil", " INTEGER,", "ordem", " INTEGER)"};
        StringBuilder builder = AppHelpers.newBuilderFive(parts[0], parts[1], parts[2], parts[3], parts[4]);
        AppHelpers.execBuilder(builder, parts[5], parts[6], sdb);
      }
   }
   public ArrayList<Classificacao> listClassifications(boolean emptyQuery)
   {
      SQLiteDatabase database = this.getReadableDatabase();
      ArrayList classificacaoList = new ArrayList();
      // Scoped to this.userId rather than an argument. When emptyQuery is set, the "none" entry
      // with id 0 goes first.
      Cursor cursor = database.query("classificacoes", new String[]{"idclassif"}, "idusuario=?", new String[]{String.valueOf(this.userId)}, null, null, null, null);
      if(emptyQuery)
      {
         classificacaoList.add(new Classificacao(0L, "", VMApp.getResourceString(R.string.nenhum), 0L));
      }

      if(cursor != null)
      {
         if(cursor.moveToFirst())
         {
            do
            {
               long idclassif = cursor.getInt(cursor.getColumnIndex("idclassif"));
               Classificacao classificacao = null;
               // Each id is re-read by a second query. Null referencia and ds_classif become empty
               // strings.
               Cursor cursor1 = this.getReadableDatabase().query("classificacoes", new String[]{"idclassif", "referencia", "ds_classif", "idusuario"}, "idclassif=?", new String[]{String.valueOf(idclassif)}, null, null, null, null);
               if(cursor1 != null)
               {
                  if(cursor1.moveToFirst())
                  {
                     do
                     {
                        long cdcateg = cursor1.getLong(cursor1.getColumnIndex("idclassif"));
                        String referencia = cursor1.getString(cursor1.getColumnIndex("referencia"));
                        String class_ = cursor1.getString(cursor1.getColumnIndex("ds_classif"));
                        long idusuario = cursor1.getLong(cursor1.getColumnIndex("idusuario"));
                        if(referencia == null)
                        {
                           referencia = "";
                        }

                        if(class_ == null)
                        {
                           class_ = "";
                        }

                        idusuario = this.resolveUserId(idusuario);
                        classificacao = new Classificacao(cdcateg, referencia, class_, idusuario);
                     } while(cursor1.moveToNext());
                  }

                  cursor1.close();
               }

               classificacaoList.add(classificacao);
            } while(cursor.moveToNext());
         }

         cursor.close();
      }

      return classificacaoList;
   }

   public final void addTextColumn(SQLiteDatabase sdb, String tbl, String col)
   {
      this.addColumnIfNotExists(sdb, tbl, col, "TEXT");
   }

   /**
    * The table and both indexes are created only when the table is absent. An existing table is
    * left as it is, even if an index is missing.
    */
   public final void createEventTypeTable(SQLiteDatabase db)
   {
      if(!this.tableExists(db, "tipos_eventos"))
      {
         String[] parts = new String[]{"CREATE TABLE tipos_eventos (", "idtipoev", " INTEGER PRIMARY KEY NOT NULL,", "idperfil", " INTEGER,", "ds_tipo", " TEXT,", "icone", " INTEGER,", "tipo", " TEXT)"};
         StringBuilder eventTypeTableBuilder = AppHelpers.newBuilderFive(parts[0], parts[1], parts[2], parts[3], parts[4]);
         AppHelpers.appendFourStrings(eventTypeTableBuilder, parts[5], parts[6], parts[7], parts[8]);
         // Each step finishes and runs one statement, then starts the next one.
         StringBuilder firstIndexBuilder = AppHelpers.appendExecAndStart(eventTypeTableBuilder, parts[9], parts[10], db, "CREATE INDEX tipos_eventos_001_ix ON tipos_eventos (");
         StringBuilder secondIndexBuilder = AppHelpers.appendExecAndStart(firstIndexBuilder, "ds_tipo", ");", db, "CREATE INDEX tipos_eventos_002_ix ON tipos_eventos (");
         AppHelpers.execBuilder(secondIndexBuilder, "tipo", ");", db);
      }

   }

   /**
    * Returns null when no row has this id. obs, operacao and dt_mov may stay null, while the other
    * text columns are turned into empty strings.
    */
   public StockMovement getStockMovement(long idmovest)
   {
      Cursor cursor = this.getReadableDatabase().query("movestoque", new String[]{"idmovest", "sinal", "operacao", "idmaterial", "idusuario", "idpedido", "idempresa", "qtde", "estoque", "dt_mov", "obs", "sidag", "sidat", "sidmaterial", "sdh_cadastro", "uid", "nome_vendedor", "integra_id", "sidmovest", "_rev", "status_sinc"}, "idmovest=?", new String[]{String.valueOf(idmovest)}, null, null, null, null);
      Object object = null;
      if(cursor != null)
      {
         if(cursor.moveToFirst())
         {
            int colobs = cursor.getColumnIndex("obs");
            String colobs1 = cursor.getString(colobs);
            int colsidag = cursor.getColumnIndex("sidag");
            String colsidag1 = cursor.getString(colsidag);
            if(colsidag1 == null)
            {
               colsidag1 = "";
            }

            int colsidat = cursor.getColumnIndex("sidat");
            String colsidat1 = cursor.getString(colsidat);
            if(colsidat1 == null)
            {
               colsidat1 = "";
            }

            int colsidmat = cursor.getColumnIndex("sidmaterial");
            String colsidmat1 = cursor.getString(colsidmat);
            if(colsidmat1 == null)
            {
               colsidmat1 = "";
            }

            colsidmat = cursor.getColumnIndex("uid");
            String uid = cursor.getString(colsidmat);
            if(uid == null)
            {
               uid = "";
            }

            colsidmat = cursor.getColumnIndex("nome_vendedor");
            String nomeVendedor = cursor.getString(colsidmat);
            if(nomeVendedor == null)
            {
               nomeVendedor = "";
            }

            colsidmat = cursor.getColumnIndex("integra_id");
            String colintegra_id = cursor.getString(colsidmat);
            if(colintegra_id == null)
            {
               colintegra_id = "";
            }

            colsidmat = cursor.getColumnIndex("sidmovest");
            String colsidmovest1 = cursor.getString(colsidmat);
            if(colsidmovest1 == null)
            {
               colsidmovest1 = "";
            }

            colsidmat = cursor.getColumnIndex("_rev");
            String _rev = cursor.getString(colsidmat);
            if(_rev == null)
            {
               _rev = "";
            }

            colsidmat = cursor.getColumnIndex("status_sinc");
            String status_sinc = cursor.getString(colsidmat);
            if(status_sinc == null)
            {
               status_sinc = "";
            }

            int colidmovest = cursor.getColumnIndex("idmovest");
            long idmovest1 = cursor.getLong(colidmovest);
            colidmovest = cursor.getColumnIndex("operacao");
            String operacao1 = cursor.getString(colidmovest);
            colidmovest = cursor.getColumnIndex("sinal");
            int sinal1 = cursor.getInt(colidmovest);
            colidmovest = cursor.getColumnIndex("idmaterial");
            long idmat = cursor.getLong(colidmovest);
            colidmovest = cursor.getColumnIndex("idusuario");
            long idusuario1 = cursor.getLong(colidmovest);
            colidmovest = cursor.getColumnIndex("idpedido");
            long idpedido1 = cursor.getLong(colidmovest);
            colidmovest = cursor.getColumnIndex("idempresa");
            long idempresa1 = cursor.getLong(colidmovest);
            // qtde and estoque are read through the helper, not cursor.getDouble directly.
            double qtde = AppHelpers.readDoubleColumn(cursor, "qtde");
            double estoque1 = AppHelpers.readDoubleColumn(cursor, "estoque");
            int coldt_mov = cursor.getColumnIndex("dt_mov");
            String dt_mov1 = cursor.getString(coldt_mov);
            int colsdh_cadastro = cursor.getColumnIndex("sdh_cadastro");
            long sdh_cadastro1 = cursor.getLong(colsdh_cadastro);
            object = new StockMovement(idmovest1, operacao1, sinal1, idmat, idusuario1, idpedido1, idempresa1, qtde, estoque1, dt_mov1, colobs1, colsidag1, colsidat1, colsidmat1, sdh_cadastro1, uid, nomeVendedor, colintegra_id, colsidmovest1, _rev, status_sinc);
         }

         cursor.close();
      }

      return (StockMovement)object;
   }

   public List<PriceTable> listPriceTables(long userId, boolean includeEmpty, String activeFlag)
   {
      SQLiteDatabase database = this.getReadableDatabase();
      String activeClause;
      // An empty flag applies no filter. "S" keeps rows whose ativo is null or anything but 'N'.
      // Any other value keeps only rows with ativo = 'N', so null rows are excluded there.
      if(activeFlag.length() == 0)
      {
         activeClause = "";
      }
      else if(activeFlag.equals("S"))
      {
         activeClause = " and ifnull(ativo, 'S') <> 'N'";
      }
      else
      {
         activeClause = " and ativo = 'N'";
      }

      // Rows are filtered by the userId argument, while the placeholder entry carries this.userId.
      // Ids for which getTabPreco returns null are skipped.
      Cursor cursor = database.query("tabprecos", new String[]{"idtabpreco"}, AppHelpers.concatTriple("idusuario", "=?", activeClause), new String[]{String.valueOf(userId)}, null, null, null, null);
      ArrayList pricetableList = new ArrayList();
      if(includeEmpty)
      {
         pricetableList.add(new PriceTable(0L, this.userId, "", "(sem tabela)", "", "", "", "", "", "", "", "", "", "", 0, "", "", "", "", "", "", "", "A", 0.0D));
      }

      if(cursor != null)
      {
         if(cursor.moveToFirst())
         {
            do
            {
               long pt_web_id = cursor.getLong(cursor.getColumnIndex("idtabpreco"));
               PriceTable price = this.getTabPreco(pt_web_id);
               if(price != null)
               {
                  pricetableList.add(price);
               }
            } while(cursor.moveToNext());
         }

         cursor.close();
      }

      return pricetableList;
   }

   public Product findProductByBarcode(String barcode, long productId)
   {
      SQLiteDatabase database = this.getReadableDatabase();
      // Empty barcodes never match, and the product with productId is excluded, so only other
      // products of the current user that share the barcode are found. Only the first match is
      // returned.
      Cursor cursor = database.query("produtos", new String[]{"idmaterial"}, "cod_barras<> '' and idmaterial<> ? and cod_barras=? and idusuario =? ", new String[]{String.valueOf(productId), barcode, String.valueOf(this.userId)}, null, null, null, null);
      Product product = null;
      if(cursor != null)
      {
         if(cursor.moveToFirst())
         {
            product = AppHelpers.readAltRecord(cursor, "idmaterial", this);
         }

         cursor.close();
      }

      return product;
   }

	public void setMainImage(List<Attachment> attachments, Attachment mainAttachment)
	{
		SQLiteDatabase database = getWritableDatabase();
		ContentValues clearValues = AppHelpers.newValues("tipo", "");
		// Every listed image is cleared before the main one is marked. If mainAttachment is also
		// in the list, it ends as "P" only because its own update runs last.
		for (Attachment attachment: attachments)
		{
			attachment.groupName = "";
			database.update("imagens", clearValues, "idimg=?", new String[]{String.valueOf(attachment.attachmentId)});
		}
		mainAttachment.groupName = "P";
		database.update("imagens", AppHelpers.newValues("tipo", "P"), "idimg=?", new String[]{String.valueOf(mainAttachment.attachmentId)});
		ContentValues productValues = new ContentValues();
		productValues.put("idimg_padrao", Long.valueOf(mainAttachment.attachmentId));
		database.update("produtos", productValues, "idmaterial=?", new String[]{String.valueOf(mainAttachment.createdAt)});
	}
	
	public void setProductImage(Attachment attachment)
	{
		SQLiteDatabase database = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("idimg_padrao", Long.valueOf(attachment.attachmentId));
		database.update("produtos", values, "idmaterial=?", new String[]{String.valueOf(attachment.createdAt)});
	}
	
	public List<Settings2> listPendingStockMovements(long userId)
	{
		SQLiteDatabase database = getReadableDatabase();
		// Pending means not yet sent (no sidmovest), status 'P', and not tied to an order
		// (idpedido = 0).
		Cursor cursor = database.query("movestoque", new String[]{"idmovest","idmaterial"},
								 "idusuario = ? and ifnull(sidmovest, '') == '' and status_sinc = 'P' and idpedido = 0",
								 new String[]{String.valueOf(userId)}, null, null,null, null);

		ArrayList pendingList = new ArrayList();
		if (cursor != null)
		{
			if (cursor.moveToFirst())
				do {
					Settings2 pending = new Settings2();
					pending.customer = AppHelpers.readAltRecord(cursor, "idmaterial", this);
					pending.company = getStockMovement(cursor.getLong(cursor.getColumnIndex("idmovest")));
					pendingList.add(pending);
				} while (cursor.moveToNext());
			cursor.close();
		}  

		return pendingList;
	}
	
	public List<PriceTableItem> listProducts(long priceTableId, String brandIds, String categoryIds)
	{
		SQLiteDatabase database = getReadableDatabase();
		ArrayList itemList = new ArrayList();
		// priceTableId must name an existing table, because its fields are read without a null
		// check. Products are filtered by the table's webId, not by this.userId.
		PriceTable priceTable = getTabPreco(priceTableId);
		Customer owner = getUsuario(priceTable.webId);
		int decimals = owner.decimals;
		ArrayList filters = AppHelpers.singletonList("p.idusuario = ?");
		ArrayList<String> queryArgs = new ArrayList<>();
		// The order of queryArgs must follow the order of the ? marks in the SQL text. The first
		// two fill the discount and the rounding places in the select list, then comes
		// p.idusuario, then the brand ids, then the category ids.
		queryArgs.add(String.valueOf(priceTable.discount));
		queryArgs.add(String.valueOf(decimals));
		queryArgs.add(String.valueOf(priceTable.webId));
		if (brandIds.length() > 0)
		{
			filters.add(String.format("p.idmarca in (%s)", new Object[]{bindIdList(brandIds, queryArgs)}));
		}
		if (categoryIds.length() > 0)
		{
			filters.add(String.format("p.idcategoria in (%s)", new Object[]{bindIdList(categoryIds, queryArgs)}));
		}
		filters.add("ifnull(p.ativo, 'S') <> 'N'");
		String where = TextUtils.join(" and ", filters);
		// The price is raised by the table's percentage and rounded to the owner's decimals. For
		// example, 10.00 with 5 and 2 decimals gives round(10.00 + 0.50, 2) = 10.50.
		String sql = AppHelpers.concatFour(AppHelpers.concatFive("", "select\n",
				"\tp.referencia, p.ds_mat, p.idmaterial, p.sidmaterial, p.idusuario, P.estoque_real, P.idimg_padrao, round(p.preco_venda + (p.preco_venda * ? / 100), ?) as preco_venda \n",
				"from\n", "\tprodutos p \n"), "where\n", where, "order by p.ds_mat");
		Cursor cursor = database.rawQuery(sql, queryArgs.toArray(new String[0]));
		if (cursor != null)
		{
			if (cursor.moveToFirst())
				do {
					Product product = new Product();
					product.localCode = cursor.getLong(cursor.getColumnIndex("idusuario"));
					product.id = cursor.getLong(cursor.getColumnIndex("idmaterial"));
					String text = cursor.getString(cursor.getColumnIndex("ds_mat"));
					if (text == null)
						text = "";
					product.description = text;
					text = cursor.getString(cursor.getColumnIndex("referencia"));
					if (text == null)
						text = "";
					product.reference = text;
					text = cursor.getString(cursor.getColumnIndex("sidmaterial"));
					if (text == null)
						text = "";
					product.locationCode = text;
					product.salePrice = cursor.getDouble(cursor.getColumnIndex("preco_venda"));
					product.realStock = cursor.getDouble(cursor.getColumnIndex("estoque_real"));
					product.timestamp = cursor.getInt(cursor.getColumnIndex("idimg_padrao"));
					PriceTableItem item = new PriceTableItem();
					item.product = product;
					item.unitPrice = product.salePrice;
					itemList.add(item);
				} while (cursor.moveToNext());
			cursor.close();
		}
		return itemList;
	}

	/**
	 * Adds one ? per comma-separated id and appends each trimmed id to args in the same order. For
	 * example, "3, 7,9" returns "?, ?, ?" and adds "3", "7", "9". Trailing empty segments are
	 * dropped by split.
	 */
	private static String bindIdList(String ids, List<String> args)
	{
		StringBuilder marks = new StringBuilder();
		for (String part : ids.split(","))
		{
			if (marks.length() > 0)
				marks.append(", ");
			marks.append('?');
			args.add(part.trim());
		}
		return marks.toString();
	}
	
	@Override
	public void onCreate(SQLiteDatabase database)
	{
		createTables(database);
	}
	
	@Override
	public void onOpen(SQLiteDatabase database)
	{
		super.onOpen(database);
		// Runs on every open, so the connection always uses rollback journaling instead of
		// write-ahead logging.
		database.disableWriteAheadLogging();
	}
	

}
