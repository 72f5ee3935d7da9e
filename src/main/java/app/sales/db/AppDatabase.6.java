package app.sales.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import app.sms.ProviderUris;
import app.util.AppUtils;
import app.util.AppUtils2;
import app.util.FileConstants;
import app.jobs.SyncItem;
import com.lannotro.vendas.dao.Conta;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

// Saves and reads sales records and creates and indexes the tables.
public class AppDatabase extends SQLiteOpenHelper {
	/**
	 * clearTable reads these ids, so they must be set before it is called.
	 */
	public long userId=0;
	public long profileId=0;

	
	public void saveImagem(Attachment item) {
		SQLiteDatabase bd=getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("idmaterial", Long.valueOf(item.createdAt));
		values.put("idimgmat", Long.valueOf(item.boundTime));
		values.put("titulo", item.description);
		values.put("resumo", item.extraInfo);
		values.put("detalhe", item.notes);
		values.put("tipo", item.groupName);
		values.put("ordem", Integer.valueOf(item.unitCount));
		values.put("sidmaterial", item.jobName);
		values.put("sidag", item.kind);
		values.put("sidimg", item.legacyTag);
		values.put("_rev", item.mode);
		values.put("referencia", item.header);
		values.put("nome_arq", item.itemCode);
		values.put("transferido", item.nature);
		values.put("sidimgcat", item.origin);
		values.put("_revimgcat", item.priceText);
		values.put("idperfil", Long.valueOf(resolveProfileId(item.queuedAt)));
		values.put("idusuario", Long.valueOf(resolveProfileId(item.retryCount)));
		values.put("cod_sinc", item.webUrl);
		values.put("idimg_web", Integer.valueOf(item.startIndex));
		values.put("_rev_web", item.version);
		// An attachmentId of 0 means a new row. The id comes from nextSequence and is written back
		// into item before the insert, so the caller sees it. Otherwise every column of the
		// existing row is overwritten.
		if(item.attachmentId==0) {
			item.attachmentId=nextSequence("imagens",true);
			values.put("idimg", Long.valueOf(item.attachmentId));
			bd.insert("imagens", null, values);
		} else {
			bd.update("imagens", values, "idimg=?",new String[]{String.valueOf(item.attachmentId)});
		}
	}
	
	public final void createAssocProdNfeTable(SQLiteDatabase bd) {
		// The existence check makes this safe to call on every create or upgrade. The indexes are
		// created only together with the table, so an index added here later will not reach an
		// existing table.
		if(tableExists(bd,"assoc_prod_nfe"))
			return;
		String sql; 
		sql="CREATE TABLE assoc_prod_nfe ("+"idassoc"+" INTEGER PRIMARY KEY AUTOINCREMENT,"+"idusuario"+" INTEGER,"+"idempresa"+" INTEGER,"+"codigo_prod"+" VARCHAR(100),"+"idmaterial"+" INTEGER)";
		bd.execSQL(sql);
		bd.execSQL("CREATE INDEX assoc_prod_nfe_001_ix ON assoc_prod_nfe ("+"idusuario"+");");
		bd.execSQL("CREATE INDEX assoc_prod_nfe_002_ix ON assoc_prod_nfe ("+"idempresa"+");");
		bd.execSQL("CREATE INDEX assoc_prod_nfe_003_ix ON assoc_prod_nfe ("+"codigo_prod"+");");
		bd.execSQL("CREATE INDEX assoc_prod_nfe_004_ix ON assoc_prod_nfe ("+"idmaterial"+");");
	}
	
	
	public void clearTable(String nomeTabela) {
		SQLiteDatabase bd=getWritableDatabase();
		// tables whose rows belong to a profile rather than to a user
		List<String> list=new ArrayList<String>(Arrays.asList( "empresas", "vendedores", "params_site", "metas_vendas", "contas", "contas_lanc","marcas","notif","cat_financeiras","registros","areas_gerais","eventos","tipos_eventos","tipos_doctos_emp","motivo_eventos","status_eventos","grades","acessos_itens"));
		try {
			// These item tables are passed to deleteByUser or deleteRowsByProfile with their
			// parent table and join column. They do not fall through to the generic idusuario or
			// idperfil delete below.
			if(nomeTabela.equals("cargas_itens")) {
				deleteByUser(bd,userId,"cargas","idcarga",new String[] { "cargas_itens"});
			} else if(nomeTabela.equals("listas_envio_itens")) {
				deleteByUser(bd,userId,"listas_envio","idle", new String[] { "listas_envio_itens"});
			} else if(nomeTabela.equals("listas_envio_dest")) {
				deleteByUser(bd,userId,"listas_envio","idle", new String[] { "listas_envio_dest"});
			} else if(nomeTabela.equals("doctos_itens")) {
				deleteByUser(bd,userId,"doctos","iddocto", new String[] { "doctos_itens"});
			} else if(nomeTabela.equals("produtos_grades")) {
				deleteByUser(bd,userId,"produtos","idmaterial", new String[] { "produtos_grades"});
			} else if(nomeTabela.equals("pedidos_grades")) {
				deleteByUser(bd,userId,"pedidos","idpedido", new String[] { "pedidos_grades"});
			} else if(nomeTabela.equals("pedidos_itens")) {
				deleteByUser(bd,userId,"pedidos","idpedido", new String[] { "pedidos_itens"});
			} else if(nomeTabela.equals("grades_itens")) {
				deleteRowsByProfile(profileId,bd,"grades","idgrade", new String[] { "grades_itens"});
			} else if(nomeTabela.equals("contas_lanc")) {
				deleteRowsByProfile(profileId,bd,"contas",Conta.H, new String[] { "contas_lanc"});
			} else {
				// Any table not named above is cleared by idperfil if it is in the list, otherwise
				// by idusuario. With userId or profileId still 0, only rows stored with 0 are
				// removed.
				if(list.contains(nomeTabela))
					bd.delete(nomeTabela,"idperfil=?", new String[] {String.valueOf(profileId)});
				else
					bd.delete(nomeTabela,"idusuario=?", new String[] {String.valueOf(userId)});
			}
		} catch(Exception e){int highlightColor=AppUtils.highlightColor;}
	}

	public List<PaymentTerm> listPedidos() {
		return getCondPagtos(userId,"S");
	}

	public List<OrderFieldValue> getPedidoCampos(long idpedido) {
		SQLiteDatabase bd=getReadableDatabase();
		String vcampos[]={"idpedcampo"};
		List<OrderFieldValue> result=new ArrayList<OrderFieldValue>();
		// The first query only collects ids in idpedcampo order. Each full row is then read by id,
		// so the result keeps that order.
		Cursor c=bd.query("pedidos_campos",vcampos,"idpedido=?",new String[]{String.valueOf(idpedido)},null,null,"idpedcampo",null);
		if(c!=null) {
			if(c.moveToFirst()) {
				OrderFieldValue foc;
				do {
					long idpedcampo=c.getLong(c.getColumnIndex("idpedcampo"));
					foc=null;
					Cursor c2=bd.query("pedidos_campos",new String[]{"idpedcampo","idusuario","idpedido","nome_campo","valor"},"idpedcampo=?",new String[]{String.valueOf(idpedcampo)},null,null,null,null);
					if(c2!=null) {
						if(c2.moveToFirst()) {
							foc=new OrderFieldValue(c2.getLong(c2.getColumnIndex("idpedcampo")),c2.getLong(c2.getColumnIndex("idusuario")),c2.getLong(c2.getColumnIndex("idpedido")),c2.getString(c2.getColumnIndex("nome_campo"))==null?"":c2.getString(c2.getColumnIndex("nome_campo")),c2.getString(c2.getColumnIndex("valor"))==null?"":c2.getString(c2.getColumnIndex("valor")));
						}
						c2.close();
					}
					// foc stays null when the second lookup finds no row, and it is still added.
					// Callers must expect null entries in the result.
					result.add(foc);
				} while (c.moveToNext());
			}
			c.close();
		}
		return result;
	}

	public List<PriceTable> getTabelasPreco() {
		SQLiteDatabase bd=getReadableDatabase();
		String vcampos[]={"idtabpreco"};
		// No ordering is given, so the list follows whatever order SQLite returns. Ids for which
		// getTabPreco returns null are dropped.
		Cursor c=bd.query("tabprecos",vcampos,null,null,null,null,null,null);
		List<PriceTable> result=new ArrayList<>();
		PriceTable tab;
		if(c!=null) {
			if(c.moveToFirst()) {
				do {
					tab=getTabPreco(c.getLong(c.getColumnIndex("idtabpreco")));
					if(tab!=null)
						result.add(tab);
					
				} while (c.moveToNext());
			}
			c.close();
		}
		return result;
	}

	/**
	 * Marks the order as transmitted and its job as done in one transaction. If either update or a
	 * notification throws, setTransactionSuccessful is skipped and both updates are rolled back.
	 * The order row is matched on job.tries and the job row on job.jobId.
	 */
	public void markPedidoTransmitted(SyncJob job,JSONObject obj) {
		SQLiteDatabase bd=getWritableDatabase();
		bd.beginTransaction();
		try{
			ContentValues values = new ContentValues();
			values.put("idpedido_web", Integer.valueOf(AppUtils2.optInt2(obj,"idpedido")));
			values.put("_rev_web", Integer.valueOf(AppUtils2.optInt2(obj,"_rev")));
			values.put("nro_pedido_web", Integer.valueOf(AppUtils2.optInt2(obj,"nro_pedido")));
			// "TC" replaces the status, and any earlier message is cleared.
			values.put("transmitido_web", "TC");
			values.put("msg_transmitido_web",FileConstants.EMPTY);
			bd.update("pedidos", values, "idpedido= ?",new String[]{String.valueOf(job.tries)});
			ContentValues values2 = new ContentValues();
			values2.put("idpedido_web", Integer.valueOf(AppUtils2.optInt2(obj,"idpedido")));
			values2.put("r_time", System.currentTimeMillis());
			// chequed goes back to 0 and r_time gets the current time in milliseconds.
			values2.put("chequed", Integer.valueOf(0));
			values2.put("msg_status",FileConstants.EMPTY);
			bd.update("jobs", values2, "_id= ?",new String[]{String.valueOf(job.jobId)});
			ProviderUris.notifyJobChanged(job.jobId);
			ProviderUris.notifyPedidoChanged(job.tries);
			ProviderUris.notifyPedidoEmpresaChanged(job.tries);
			bd.setTransactionSuccessful();
		} finally{
			bd.endTransaction();
		}
	}
	
	public final void createCargasTable(SQLiteDatabase bd) {
		// If the table already exists, nothing is created, indexes included.
		if(tableExists(bd,"cargas"))
			return;
		String sql; 
		sql="CREATE TABLE cargas ("+"idcarga"+" INTEGER PRIMARY KEY AUTOINCREMENT,"+"idusuario"+" INTEGER,"+"ds_carga"+" VARCHAR(255),"+"ordem"+" INTEGER,"+"ativo"+" VARCHAR(1),"+"acesso_rapido"+" VARCHAR(1),"+"sidcarga"+" VARCHAR(36),"+"_rev"+" VARCHAR(36))";
		bd.execSQL(sql);
		bd.execSQL("CREATE INDEX cargas_001_ix ON cargas (idusuario);");
		bd.execSQL("CREATE INDEX cargas_002_ix ON cargas (sidcarga);");
		bd.execSQL("CREATE INDEX cargas_003_ix ON cargas (ds_carga);");
		bd.execSQL("CREATE INDEX cargas_004_ix ON cargas (ativo);");
		bd.execSQL("CREATE INDEX cargas_005_ix ON cargas (ordem);");
	}
	
	public void deleteCatFinanceira(BudgetCategory cf) {
		SQLiteDatabase db=getWritableDatabase();
		String tableName=BudgetCategory.tableName;
		db.delete("cat_financeiras","idcatfinan = ?",new String[]{String.valueOf(cf.recordId)});
	}
	
	public Conta getConta(long idconta) {
		Conta result=null;
		SQLiteDatabase bd=getReadableDatabase();
		String vcampos[]={Conta.H,Conta.J,Conta.K,Conta.L,Conta.N,Conta.M,Conta.O,Conta.P,Conta.Q,Conta.R,Conta.S,Conta.T,Conta.U,Conta.V,Conta.W,Conta.X,Conta.Y,Conta.Z,Conta.a0,Conta.b0,Conta.c0,Conta.d0,Conta.e0,Conta.f0,Conta.g0,Conta.h0};
		// The query is by key, but the loop keeps only the last row read. Returns null when no row
		// matches.
		Cursor c=bd.query("contas",vcampos,Conta.H+"=?",new String[]{String.valueOf(idconta)},null,null,null,null);
		if(c!=null) {
			if(c.moveToFirst()) {
				do{
					result=new Conta(c.getInt(c.getColumnIndex(Conta.H)),c.getString(c.getColumnIndex(Conta.J))==null?"":c.getString(c.getColumnIndex(Conta.J)),c.getString(c.getColumnIndex(Conta.K))==null?"":c.getString(c.getColumnIndex(Conta.K)),c.getString(c.getColumnIndex(Conta.L))==null?"":c.getString(c.getColumnIndex(Conta.L)),c.getString(c.getColumnIndex(Conta.N))==null?"":c.getString(c.getColumnIndex(Conta.N)),c.getString(c.getColumnIndex(Conta.M))==null?"":c.getString(c.getColumnIndex(Conta.M)),c.getString(c.getColumnIndex(Conta.O))==null?"":c.getString(c.getColumnIndex(Conta.O)),c.getString(c.getColumnIndex(Conta.P))==null?"":c.getString(c.getColumnIndex(Conta.P)),c.getString(c.getColumnIndex(Conta.Q))==null?"":c.getString(c.getColumnIndex(Conta.Q)),c.getInt(c.getColumnIndex(Conta.R)),c.getInt(c.getColumnIndex(Conta.S)),c.getInt(c.getColumnIndex(Conta.T)),c.getString(c.getColumnIndex(Conta.U))==null?"":c.getString(c.getColumnIndex(Conta.U)),c.getString(c.getColumnIndex(Conta.V))==null?"":c.getString(c.getColumnIndex(Conta.V)),c.getInt(c.getColumnIndex(Conta.W)),c.getString(c.getColumnIndex(Conta.X)),c.getInt(c.getColumnIndex(Conta.Y)),c.getDouble(c.getColumnIndex(Conta.a0)),c.getDouble(c.getColumnIndex(Conta.b0)),c.getDouble(c.getColumnIndex(Conta.c0)));
					result.y=c.getInt(c.getColumnIndex(Conta.d0));
					result.z=c.getInt(c.getColumnIndex(Conta.e0));
					result.A=c.getString(c.getColumnIndex(Conta.f0))==null?"":c.getString(c.getColumnIndex(Conta.f0));
					result.E=c.getString(c.getColumnIndex(Conta.g0))==null?"":c.getString(c.getColumnIndex(Conta.g0));
					// A null in this column defaults to "S", not to the empty string used for the
					// other text columns.
					result.D=c.getString(c.getColumnIndex(Conta.h0))==null?"S":c.getString(c.getColumnIndex(Conta.h0));
					result.t=c.getInt(c.getColumnIndex(Conta.Z));
				}while(c.moveToNext());
			}
			c.close();
		}
		return result;
	}
	
	public List<OrderGrade> getPedidoGrades(long idpeditem) {
		List<OrderGrade> result=new ArrayList<OrderGrade>();
		// Rows come back in ordem order. Unlike getPedidoCampos, an id whose full row can't be
		// read again is skipped rather than added as null.
		Cursor c=getReadableDatabase().query("pedidos_grades",new String[]{"idpedgrade"},"idpeditem=?",new String[]{String.valueOf(idpeditem)},null,null,"ordem",null);
		if(c!=null) {
			if(c.moveToFirst()) {
				OrderGrade person;
				do {	
					long idpedgrade=c.getLong(c.getColumnIndex("idpedgrade"));
					Cursor c2=getReadableDatabase().query("pedidos_grades",new String[]{"idpedgrade","idpeditem","idmatgrade","idpedido","idmaterial","ds_item","qtde","obs","ordem"},"idpedgrade=?",new String[]{String.valueOf(idpedgrade)},null,null,null,null);
					person=null;
					if(c2!=null) {
						if(c2.moveToFirst()) {
							person=new OrderGrade();
							person.a=c2.getLong(c2.getColumnIndex("idpedgrade"));
							person.b=c2.getLong(c2.getColumnIndex("idpeditem"));
							person.e=c2.getLong(c2.getColumnIndex("idmatgrade"));
							person.c=c2.getLong(c2.getColumnIndex("idpedido"));
							person.d=c2.getLong(c2.getColumnIndex("idmaterial"));
							person.f=c2.getString(c2.getColumnIndex("ds_item"))==null?"":c2.getString(c2.getColumnIndex("ds_item"));
							person.g=c2.getDouble(c2.getColumnIndex("qtde"));
							person.h=c2.getString(c2.getColumnIndex("obs"))==null?"":c2.getString(c2.getColumnIndex("obs"));
							person.i=c2.getInt(c2.getColumnIndex("ordem"));
						}
						c2.close();
					}
					if(person!=null)
						result.add(person);
				} while (c.moveToNext());
			}
			c.close();
		}		
		return result;
	}

	public Map<String,SyncItem> getCodSincMap(Customer customer,String tabela,String campo) {
		SQLiteDatabase bd=getReadableDatabase();
		Map<String, SyncItem> result=new HashMap<String, SyncItem>();
		// Rows with a null or empty cod_sinc are left out. Columns are read by position 0, 1, 2,
		// so the projection order must not change.
		Cursor c=bd.query(tabela, new String[] {"cod_sinc",campo,"_rev_web"},"idusuario=? and ifnull(cod_sinc, '') <> ''",new String[] { String.valueOf(customer.customerId)},null,null,null,null);
		if(c!=null) {
			SyncItem km;
			if(c.moveToFirst()) {
				do {
					km=new SyncItem(c.getString(0)==null?"":c.getString(0),c.getInt(1),c.getString(2)==null?"":c.getString(2));
					// If two rows give the same key, the row read later replaces the earlier one.
					result.put(km.key, km);
				} while(c.moveToNext());
			}
			c.close();
		}
		return result;
	}
	
	
	public void setPedidoRotaItem(long idpedido,long idrotaitem) {
		SQLiteDatabase bd=getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("idrotaitem", Long.valueOf(idrotaitem));		
		// If no order has this idpedido, no row changes and nothing reports it.
		bd.update("pedidos", values, "idpedido=?",new String[]{String.valueOf(idpedido)});
	}	
	
	public void saveListaEnvio(ListaEnvio l) {
		SQLiteDatabase db=getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("idusuario", Long.valueOf(resolveProfileId(l.userId)));
		values.put("idtabpreco", Long.valueOf(l.priceTableId));		
		values.put("ds_le", l.dsLe);
		values.put("ordem", Integer.valueOf(l.order));		
		values.put("tipo_lista", l.listType);
		values.put("tipo_envio", l.sendType);
		values.put("ordenacao", l.ordering);
		values.put("assunto", l.subject);
		values.put("corpo", l.body);
		values.put("assinatura", l.signature);
		values.put("com_preco", l.withPrice);
		values.put("com_imagens", l.withImages);
		values.put("com_estoque", l.withStock);
		values.put("exibir_estoque", l.showStock);
		values.put("caminho_anexo", l.attachmentPath);
		// The same rule applies: an id of 0 inserts and stores the new id in l, and any other id
		// overwrites that row.
		if(l.id==0) {		
			l.id=nextSequence("listas_envio",true);
			values.put("idle", Long.valueOf(l.id));
			db.insert("listas_envio", null, values);
		} else {
			db.update("listas_envio", values, "idle=?",new String[]{String.valueOf(l.id)});
		}
	}
	
	public final void createCargasItensTable(SQLiteDatabase bd) {
		if(tableExists(bd,"cargas_itens"))
			return;
		String sql; 
		// The column list is split over two strings. This part ends with a comma, and the execSQL
		// below closes the parenthesis, so the two must stay joined.
		sql="CREATE TABLE cargas_itens ("+"idcargaitem"+" INTEGER PRIMARY KEY AUTOINCREMENT,"+"idcarga"+" INTEGER NOT NULL,"+"instrucoes"+" VARCHAR(1000),"+"idpedido"+" INTEGER,"+"ordem"+" INTEGER,"+"sidcargaitem"+" VARCHAR(36),";
		bd.execSQL(sql+"_rev"+" VARCHAR(36),"+"sidcarga"+" VARCHAR(36))");
		bd.execSQL("CREATE INDEX cargas_itens_001_ix ON cargas_itens ("+"idcarga"+");");
		bd.execSQL("CREATE INDEX cargas_itens_002_ix ON cargas_itens ("+"sidcarga"+");");
		bd.execSQL("CREATE INDEX cargas_itens_003_ix ON cargas_itens ("+"idpedido"+");");
		bd.execSQL("CREATE INDEX cargas_itens_004_ix ON cargas_itens ("+"ordem"+");");
	}
	
	public void deleteConta(long idconta) {
		SQLiteDatabase db=getWritableDatabase();
		// The ledger rows in contas_lanc go first and the account second, inside one transaction.
		// Either both deletes are kept or neither is.
		db.beginTransaction();
		try{
			db.delete("contas_lanc",Conta.H + " = ?",new String[]{String.valueOf(idconta)});
			db.delete("contas",Conta.H + " = ?",new String[]{String.valueOf(idconta)});
			db.setTransactionSuccessful();
		} finally{
			db.endTransaction();
		}
	}
}
