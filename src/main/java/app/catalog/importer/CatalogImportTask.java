/*
 * Imports a JSON catalog file into the local database on a background thread, reporting per-row
 * progress to a progress bar and a status text. doInBackground first parses the file into catalogo
 * and then runs the section importers in a fixed order. Each importer reads one array under the
 * root object, inserts or updates its rows by reference, stamps revisions and publishes progress.
 * The shared total field is reset by each section to its row count and read back as the bar's
 * maximum in onProgressUpdate. A failing row stops the run with an ImportException that names the
 * 1-based row and a column letter built from a per-row field counter.
 */
package app.catalog.importer;

import android.app.Activity;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.drawer.HomeGradesProdutosActivity;
import com.lannotro.vendas.global.R;

import app.sales.db.BillTitle;
import app.sales.db.Brand;
import app.sales.db.Company2;
import app.sales.db.Customer;
import app.sales.db.DatabaseHelper;
import app.sales.db.Grade;
import app.sales.db.GradeItem;
import app.sales.db.ItemHolder;
import app.sales.db.PaymentMethod;
import app.sales.db.PaymentTerm;
import app.sales.db.PriceTable;
import app.sales.db.PriceTableItem;
import app.sales.db.Product;
import app.sales.db.RowHolder;
import app.sales.db.StockMovement2;
import app.util.AppUtils;
import app.util.AppUtils2;
import app.util.FileConstants;

import java.io.File;
import java.io.FileInputStream;
import java.nio.CharBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * As a raw AsyncTask, its parameters, progress values and result are all Object, so progress
 * arrives as the String[] given to publishProgress and the result is either null or the exception
 * that ended the run.
 */
public class CatalogImportTask extends AsyncTask {
	
	public final ProgressBar progressBar;  
	public final TextView statusText; 
	public final Customer session;
	public final List<PriceTable> tabelasPreco;
	public final File file;
	/**
	 * Set by loadJson; stays null if the file cannot be read or parsed.
	 */
	public JSONObject catalogo;
	public Activity activity;
	/**
	 * Row count of the section being imported, overwritten by each section; onProgressUpdate uses
	 * it as the bar maximum, so the bar rescales whenever a new section starts.
	 */
	public int total = 0;
	/**
	 * Cache from company reference to company, used by resolveCompanyId; importTitles replaces it
	 * with an empty map on each run.
	 */
	public Map<String, Company2> companiesByRef = new HashMap<String, Company2>();


		/**
		 * Carries the localized message with the failing row and column letter; as an inner class
		 * each instance holds a reference to the task.
		 */
		public class ImportException extends Exception {
			public ImportException(String message) {
				super(message);
			}
		}
	
		public CatalogImportTask(Activity activity, File file,
				ProgressBar progressBar, TextView statusText, Customer session,
				List<PriceTable> tabelasPreco) {
			this.progressBar = progressBar;
			this.file = file;
			this.activity = activity;
			this.session = session;
			this.tabelasPreco = tabelasPreco;
			this.statusText = statusText;
		}
	
		/**
		 * Runs on the UI thread before doInBackground, clearing any progress left from an earlier
		 * run.
		 */
		@Override
		public void onPreExecute() {
			progressBar.setProgress(0);
		}
	
		@Override
		public Object doInBackground(Object... params) {
			// The order matters: the catalog must be parsed before any section, and companies are
			// saved before titles look them up by reference. Any exception, including the
			// NullPointerException raised when loadJson left catalogo null, skips the remaining
			// steps and is returned as the task result instead of propagating.
			try {
	
				loadJson();
				importCompanies();
				importProducts();
				importPaymentMethods();
				importPaymentConditions();
				importPriceTables(this.tabelasPreco);
				importBrands();
				importTitles();
	
				return null;
	
			} catch (Exception e) {
				return e;
			}
	
		}
	
		@Override
		public void onProgressUpdate(Object[] values) {
	
			// The single String[] passed to publishProgress is itself an Object[], so it becomes
			// the varargs array: element 0 is the progress value and element 1 the message.
			String[] vals = (String[]) values;
			int value = Integer.parseInt(vals[0]);
	
			progressBar.setProgress(value);
			// The maximum is reapplied on every update because total changes between sections.
			progressBar.setMax(total);
			statusText.setText(vals[1]);
	
		}
	
		/**
		 * Parses the first ten characters with the pattern "dd MM yyyy" in the device locale; any
		 * exception, such as text in another shape, yields the current date and time instead of
		 * failing the title.
		 */
		public final Date parseDate(String string) {
	
			try {
				SimpleDateFormat format = new SimpleDateFormat("dd MM yyyy", Locale.getDefault());
				String subst = AppUtils.truncate(string, 10);	
				return format.parse(subst);
			} catch (Exception e) {
				return new Date();				
			}
	
		}
		
		/**
		 * Turns grade text into a stored grid: groups are split on FileConstants.SEMICOLON and the
		 * items inside a group on FileConstants.COMMA; the first group supplies the columns and
		 * the later groups the rows. The grid config and the produtos_grades rows are keyed by
		 * item.id, and gradesStr must not be null.
		 */
		@SuppressWarnings("unused")
		public void importGrades(Product item, DatabaseHelper db, String gradesStr) {
			
			// Empty text clears the stored grid config and returns before the existing
			// produtos_grades rows are deleted.
			if (gradesStr.length() == 0) {
				db.updateGridConfig(item.id, FileConstants.EMPTY);
				return;
			}
			
			String[] grades = gradesStr.split(FileConstants.SEMICOLON);
			ArrayList<ItemHolder> gradeArr = new ArrayList<ItemHolder>(); 
			for (String gradeStr : grades) {
				
				ItemHolder holder = new ItemHolder();
				holder.item = new Grade();                    
				holder.item.gradeName = AppUtils.truncateWithEllipsis(gradeStr, 10);
				holder.subItems = new ArrayList<GradeItem>();
				
				String[] arr = gradeStr.split(FileConstants.COMMA);
				for (String subItemTxt : arr) {
					holder.subItems.add(new GradeItem(0, 0, subItemTxt));
				}
						
				gradeArr.add(holder);
				
			}
			
	
			// One list per item of the first group, each starting with a header RowHolder tagged
			// with that item's text.
			ArrayList<List<RowHolder>> array = new ArrayList<List<RowHolder>>();
			for (GradeItem col : gradeArr.get(0).subItems) {
				
				array.add(new ArrayList<RowHolder>());
				RowHolder rowHolder = new RowHolder();
				rowHolder.tag = col.description;
				array.get(array.size() - 1).add(rowHolder);
	
			}
			
			// Each column list then gets one RowHolder per item of every later group, in group
			// order. Example: groups of 3, 2 and 4 items give 3 lists of 1 + 2 + 4 = 7 rows each.
			for (int i = 0; i < array.size(); i++) {
				
	
				for (int j = 1; j < gradeArr.size(); j++) {
					
					List<GradeItem> subItems = gradeArr.get(j).subItems;
					
					for (int k = 0; k < subItems.size(); k++) {
									
						RowHolder rowHolder = new RowHolder();
						rowHolder.tag = subItems.get(k).description;
						
						GradeItem subItem = gradeArr.get(j).subItems.get(k);
						
						array.get(i).add(rowHolder);
	
					} // end k loop
	
				} // end j loop
	
				// The JSON is rebuilt on each pass of the outer loop and item.observation keeps
				// the last one; a JSON failure is only printed, leaving observation as it was.
				try {
					JSONObject jsonObj = new JSONObject();
					jsonObj.put("versao", "1");
					jsonObj.put("keys", HomeGradesProdutosActivity.toGradesJson(gradeArr));
					jsonObj.put("values", HomeGradesProdutosActivity.toValuesJson(array));
					item.observation = jsonObj.toString();
				} catch (Exception e) {
					e.printStackTrace();
				}
	
			} // end i loop
			
			// Existing grade rows are deleted first so a reimport replaces them; each label then
			// gets a new row with its position as ordem and an id from the produtos_grades
			// sequence.
			db.deleteProductGrades(item.id);
			ArrayList<String> labels = HomeGradesProdutosActivity.collectLabels(array);
			for (int i = 0; i < labels.size(); i++) {
				
				String ds_item = labels.get(i);
				long materialId = item.id;
				SQLiteDatabase writableDatabase = db.getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put("idmaterial", Long.valueOf(materialId));
				values.put("ds_item", ds_item);
				values.put("ordem", Integer.valueOf(i));
				values.put("idmatgrade", Long.valueOf(db.nextSequence("produtos_grades", true)));
				writableDatabase.insert("produtos_grades", null, values);
	
			}
			
			// The same JSON that went into observation becomes the product's grid config.
			db.updateGridConfig(item.id, item.observation);
			
		}
	
		/**
		 * Inserts or updates companies from the empresas array, matching each by referencia;
		 * without that array nothing changes.
		 */
		public final void importCompanies() throws ImportException, JSONException {
			
			DatabaseHelper db = DatabaseHelper.getInstance(activity);
			JSONObject jsonObj = catalogo.getJSONObject("CatalogoQuard");
	
			if (!jsonObj.has("empresas"))
				return;
	
			JSONArray arr = jsonObj.getJSONArray("empresas");
			total = arr.length();
	
			// Known price tables keyed by lowercase code, so referencia_tab matches regardless of
			// case.
			HashMap<String, PriceTable> tabelas = new HashMap<String, PriceTable>();
			for (PriceTable tab : db.getTabelasPreco()) {
				tabelas.put(tab.tableCode.toLowerCase(), tab);
			}
	
			for (int i = 0; i < arr.length(); i++) {
	
				// col counts the fields handled so far, and 65 + col turns it into a letter on
				// failure: a failing lookup reports A, a failing nome B, and so on.
				int col = 0;
	
				try {
	
					JSONObject obj = arr.getJSONObject(i);
					String ref = AppUtils2.optString(obj, "referencia");
	
					Company2 item = db.findEmpresaByReferencia(ref);
					if ( item == null ) {
						item = new Company2();
						item.reference = ref;
					}
					col++;
	
					item.name = AppUtils2.optString(obj, "nome");col++;;
					item.tradeName = AppUtils2.optString(obj, "nome_fantasia");col++;;
					item.taxId = AppUtils2.optString(obj, "cnpj_cpf");col++;;
					item.stateRegistration = AppUtils2.optString(obj, "inscricao_est");col++;;
					item.phone = AppUtils2.optString(obj, "fone");col++;;
					item.phone2 = AppUtils2.optString(obj, "fone2");col++;;
					item.fax = AppUtils2.optString(obj, "fax");col++;;
					item.zipCode = AppUtils2.optString(obj, "cep");col++;;
					item.address = AppUtils2.optString(obj, "endereco");col++;;
					item.district = AppUtils2.optString(obj, "bairro");col++;;
					item.addressNumber = AppUtils2.optString(obj, "nro_endereco");col++;;
					item.complement = AppUtils2.optString(obj, "complemento");col++;;
					item.cityName = AppUtils2.optString(obj, "ds_cidade");col++;;
					item.stateCode = AppUtils2.optString(obj, "iduf");col++;;
					item.email = AppUtils2.optString(obj, "email");col++;;
					item.website = AppUtils2.optString(obj, "end_web");col++;;
					item.skype = AppUtils2.optString(obj, "skype");col++;;
					item.facebook = AppUtils2.optString(obj, "facebook");col++;;
					item.buyerEmail = AppUtils2.optString(obj, "email_comprador");col++;;
					item.buyerPhone = AppUtils2.optString(obj, "fone_comprador");col++;;
					item.buyerName = AppUtils2.optString(obj, "contato_comprador");col++;;
					item.financialNotes = AppUtils2.optString(obj, "obs_financeiras");col++;;
					item.blocked = AppUtils2.optString(obj, "bloqueado");col++;;
					item.alertMessage = AppUtils2.optString(obj, "msg_alerta");col++;;
					
					// An empty referencia_tab clears the link; a non-empty one not found among the
					// known tables leaves priceTableId unchanged, keeping an existing company's
					// previous table.
					String tabReference = obj.optString("referencia_tab", "").toLowerCase();
					if (TextUtils.isEmpty(tabReference))
						item.priceTableId = 0;
					else if (tabelas.containsKey(tabReference)) 
						item.priceTableId = tabelas.get(tabReference).id;
					col++;
	
					// Only the exact value "N" deactivates; anything else, including a missing
					// field, marks the company active.
					if (AppUtils2.optString(obj, "ativo").equals("N")) {
						item.active = "N";
					} else {
						item.active = "S";
					}
	
					db.save(item);
					db.updateRevision("empresas", "idempresa", item.companyId);
					String msg = String.format(activity.getString(R.string.linha_d_referencia_s), (i + 1), item.reference);
					// The progress value here is the 0-based index, while the message shows the
					// 1-based row.
					publishProgress(new String[] { String.valueOf(i), msg });
	
				} catch (Exception e) {
					// Every failure in the row is rethrown as ImportException, so one bad company
					// stops all later sections.
					char letra = (char) (65 + col);
					throw new ImportException(String.format(Locale.US, VMApp.getResourceString(R.string.erro_processar_linha_coluna_planilha), (i + 1), String.valueOf(letra).toUpperCase()));
				}
	
			}
	
		}
		
		/**
		 * Imports products in two passes over the produtos array: the first creates missing
		 * brands, the second saves each product with its grid and stock movements.
		 */
		public final void importProducts() throws ImportException, JSONException {
			
			long idsession = session.customerId;
			
			DatabaseHelper db = DatabaseHelper.getInstance(activity);
	
			JSONObject jsonObj = catalogo.getJSONObject("CatalogoQuard");
	
			if (!jsonObj.has("produtos"))
				return;
	
			JSONArray arr = jsonObj.getJSONArray("produtos");
			this.total = arr.length();
	
			// The session customer's brands keyed by lowercase reference.
			HashMap<String, Brand> brands = new HashMap<String, Brand>();
			List<Brand> brandsArr = db.getBrands(idsession, false);
			for (Brand mark : brandsArr) {
				brands.put(mark.reference.toLowerCase(), mark);
			}
 
			// Any brand named by referencia_marca that does not exist yet is created here with its
			// reference lowercased, so the second pass can resolve brandId; later rows naming the
			// same brand reuse the entry just added.
			for (int i = 0; i < arr.length(); i++) {
				JSONObject obj = arr.getJSONObject(i);
				String brandReferencia = AppUtils2.optString(obj, "referencia_marca").toLowerCase();
				if (!TextUtils.isEmpty(brandReferencia) && !brands.containsKey(brandReferencia)) {
					Brand item = new Brand();
					item.reference = brandReferencia;
					item.name = AppUtils2.optString(obj, "ds_marca");
					db.saveBrand(item);
					brands.put(item.reference.toLowerCase(), item);
				}
			}
			
			/* loop que faz a importacao dos produtos */
			for (int i = 0; i < arr.length(); i++) {
	
	
				int col = 0;
	
				try {
	
					JSONObject obj = arr.getJSONObject(i);
					String ref = AppUtils2.optString(obj, "referencia");							
					// Lookup is scoped to the session customer, and a new product is tagged with
					// that customer as localCode.
					Product product = db.findProdutoByReferencia(ref, idsession);
					if (product == null) {
						product = new Product();
						product.localCode = idsession;
						product.reference = ref;
					}
					col++;
	
					product.description = AppUtils2.optString(obj, "ds_mat");col++;
					product.supplierReference = AppUtils2.optString(obj, "referencia_forn");col++;
					product.unitId = AppUtils2.optString(obj, "idum");col++;
					product.technicalData = AppUtils2.optString(obj, "dados_tec");
					// An estoque_real of exactly "N" means no stock update: realStock keeps its
					// previous value and no movements are written.
					if (!AppUtils2.optString(obj, "estoque_real").equals("N")) {
						col++;
						product.realStock = AppUtils2.parseLocalizedDouble(obj, "estoque_real", Locale.getDefault());
					}
					col++;
					product.salePrice = AppUtils2.parseLocalizedDouble(obj, "preco_venda", Locale.getDefault());col++;
					col++;
					product.commissionPercent = AppUtils2.parseLocalizedDouble(obj, "perc_comissao", Locale.getDefault());col++;
					product.cost = AppUtils2.parseLocalizedDouble(obj, "vlr_custo", Locale.getDefault());col++;
					product.barcode = AppUtils2.optString(obj, "cod_barras");col++;
					product.type = AppUtils2.optString(obj, "tipo");col++;
					
					String brandReference = obj.optString("referencia_marca", "").toLowerCase();
					if (TextUtils.isEmpty(brandReference))
						product.brandId = 0;
					else if (brands.containsKey(brandReference)) 
						product.brandId = brands.get(brandReference).id;
					col++;
	
					product.active = AppUtils2.optString(obj, "ativo").equals("N") ? "N" : "S";col++;
	
					String grade = AppUtils2.optString(obj, "grade").trim();
					boolean hasRealStock = !AppUtils2.optString(obj, "estoque_real").equals("N");
	
					// possui um item anterior ? estorna o item atual
					if (product.id > 0 && hasRealStock) {
	
						// An existing product's current stock is reversed first: stock 5 gives a
						// movement of quantity 5 with sign -1, stock -2 one of quantity 2 with
						// sign +1, which brings the balance to zero before the new quantity is
						// added.
						double stock = db.getRealStock(product.id);
	
						StockMovement2 moviment = new StockMovement2();
						moviment.userId = idsession;
						moviment.quantity = Math.abs(stock);
						moviment.sign = stock >= 0 ? -1 : 1;
						moviment.operation = "IEI";
						moviment.productId = product.id;
						moviment.stock = stock;
						moviment.description = VMApp.getResourceString(R.string.estorno_importacao_de_produto);
	
						db.markAsPending(moviment);
	
					}
	
					// agora salva os dados do produto
					db.saveProduto(product, Boolean.FALSE);
					// importGrades writes its rows under product.id, so it runs only after the
					// product is saved.
					importGrades(product, db, grade);
					db.updateRevision("produtos", "idmaterial", product.id);
	
					// caso ainda tenha estoque ...
					if (hasRealStock) {
	
						// gera a entrada do estoque ..
						StockMovement2 moviment = new StockMovement2();
						moviment.userId = idsession;
						// The entry movement starts from zero: continuing the example, an imported
						// realStock of 8 gives quantity 8 with sign +1, so the result is 8
						// whatever was there before; a negative value becomes an outgoing
						// movement.
						moviment.sign = product.realStock >= 0 ? 1 : -1;
						moviment.quantity = Math.abs(product.realStock);
						moviment.operation = "III";
						moviment.productId = product.id;
						moviment.stock = 0;
						moviment.description = moviment.sign >= 0 ? 
								VMApp.getResourceString(R.string.entrada_importacao_de_produto) 
								: VMApp.getResourceString(R.string.saida_importacao_de_produto);
	
						db.markAsPending(moviment);
	
					}
	
					String msg = String.format(activity.getString(R.string.linha_d_referencia_s), (i + 1), product.reference);
					// Unlike importCompanies, progress here is the 1-based row.
					publishProgress(new String[] { String.valueOf(i + 1), msg });
	
				} catch (Exception e) {
					char letra = (char) (65 + col);
					throw new ImportException(String.format(Locale.US, VMApp.getResourceString(R.string.erro_processar_linha_coluna_planilha), (i + 1), String.valueOf(letra).toUpperCase()));
				}
	
			}
			
		}
	
		/**
		 * Inserts or updates payment methods from formas_cobrancas, matching by reference within
		 * the session customer.
		 */
		public final void importPaymentMethods() throws ImportException, JSONException {
	
			long idsession = session.customerId;
			
			DatabaseHelper db = DatabaseHelper.getInstance(activity);
			JSONObject jsonObj = catalogo.getJSONObject("CatalogoQuard");
	
			if (!jsonObj.has("formas_cobrancas"))
				return;
	
			JSONArray arr = jsonObj.getJSONArray("formas_cobrancas");
			this.total = arr.length();
	
			for (int i = 0; i < arr.length(); i++) {
	
				int col = 0;
	
				try {
	
					JSONObject obj = arr.getJSONObject(i);
					String ref = AppUtils2.optString(obj, "referencia");col++;
	
					// A result of 0 means no stored method has this reference, so a new one is
					// created; otherwise the stored one is loaded and its fields overwritten.
					long recid = db.findChargeId(ref, idsession);
					PaymentMethod item = null;
					if (recid == 0) {
						item = new PaymentMethod();
					} else {
						item = db.loadCharge(recid);
					}
	
					item.reference = ref;
					item.description = AppUtils2.optString(obj, "ds_cob");
					item.localId = idsession;
					if (AppUtils2.optString(obj, "ativo").equals("N")) {
						item.active = "N";
					} else {
						item.active = "S";
					}
	
					db.saveFormaCobranca(item);
					db.updateRevision("formas_cobrancas", "idcobranca", item.id);
	
					String msg = String.format(activity.getString(R.string.linha_d_referencia_s), (i + 1), ref);
					publishProgress(new String[] { String.valueOf(i + 1), msg });
	
				} catch (Exception e) {
					char letra = (char) (65 + col);
					throw new ImportException(String.format(Locale.US, VMApp.getResourceString(R.string.erro_processar_linha_coluna_planilha), (i + 1), String.valueOf(letra).toUpperCase()));
				}
	
			}
	
		}
		
		/**
		 * Inserts or updates payment conditions from cond_pagtos, matching by reference within the
		 * session customer.
		 */
		public final void importPaymentConditions() throws ImportException, JSONException {
			
			long idsession = session.customerId;
			
			DatabaseHelper db = DatabaseHelper.getInstance(activity);
			JSONObject jsonObj = catalogo.getJSONObject("CatalogoQuard");
			if (!jsonObj.has("cond_pagtos"))
				return;
			JSONArray arr = jsonObj.getJSONArray("cond_pagtos");
			this.total = arr.length();
			for (int i = 0; i < arr.length(); i++) {
				int col = 0;
				try {				
					JSONObject obj = arr.getJSONObject(i);
					String ref = AppUtils2.optString(obj, "referencia");col++;
					String descri = AppUtils2.optString(obj, "ds_cond");col++;
					// dias is kept as text with every FileConstants.SPACE removed.
					String dias = AppUtils2.optString(obj, "dias").replace(FileConstants.SPACE, FileConstants.EMPTY);
					long recid = db.get_IDCondPagtoByReferencia(ref, idsession);
					PaymentTerm item = null;
					if (recid == 0) {
						item = new PaymentTerm();					
					} else {
						item = db.loadCondPagto(recid);					
					}
					// An empty description is replaced by the localized no-description
					// placeholder.
					item.description = descri.length() == 0 ? VMApp.getResourceString(R.string.sem_descricao) : descri;							
					item.reference = ref;
					item.days = dias;
					item.id = idsession;
					if (AppUtils2.optString(obj, "ativo").equals("N")) {
						item.active = "N";
					} else {
						item.active = "S";
					}
					db.saveCondicaoPagto(item);
					db.updateRevision("cond_pagtos", "idcondpagto", item.termId);
					String msg = String.format(activity.getString(R.string.linha_d_referencia_s), (i + 1), ref);
					publishProgress(new String[] { String.valueOf(i + 1), msg });
				} catch (Exception e) {
					char letra = (char) (65 + col);
					throw new ImportException(String.format(Locale.US, VMApp.getResourceString(R.string.erro_processar_linha_coluna_planilha), (i + 1), String.valueOf(letra).toUpperCase()));				
				}
			}
		}
	
		/**
		 * Imports price tables in two phases: the rows of tabprecos are grouped by table, creating
		 * unknown tables, and then each table's items are inserted or updated.
		 */
		public final void importPriceTables(List<PriceTable> tabelas) throws ImportException, JSONException {
			
			DatabaseHelper db = DatabaseHelper.getInstance(activity);
			
			JSONObject jsonObj = catalogo.getJSONObject("CatalogoQuard");
	
			if (!jsonObj.has("tabprecos"))
				return;
	
			JSONArray arr = jsonObj.getJSONArray("tabprecos");
	
			// Holds the tables passed to the constructor plus those created below, keyed by
			// lowercase code.
			HashMap<String, PriceTable> tabelas_hash = new HashMap<String, PriceTable>();
			HashMap<PriceTable, List<JSONObject>> tabela_itens = new HashMap<PriceTable, List<JSONObject>>();
	
			// obtem todas as tabelas de preco processadas e salva em um hash
			for (PriceTable tab : tabelas) {
				tabelas_hash.put(tab.tableCode.toLowerCase(), tab);
			}
	
			// executa o loop de importacao
			for (int i = 0; i < arr.length(); i++) {
	
				// obtem o registro
				JSONObject obj = arr.getJSONObject(i);
	
				// obtem a referencia , e se a tabela de preco ainda nao esta
				// processada, cria um registro pra mesma
				String ref = AppUtils2.optString(obj, "referencia");
				PriceTable tabpreco = null;
				// An unknown reference creates and saves a table owned by the session customer
				// before its items are grouped, so each item has a table id.
				if (!tabelas_hash.containsKey(ref.toLowerCase())) {
					tabpreco = new PriceTable();
					tabpreco.webId = session.customerId;
					tabpreco.tableCode = ref;
					tabpreco.description = AppUtils2.optString(obj, "ds_tab");
					db.savePriceTable(tabpreco);
					db.updateRevision("tabprecos", "idtabpreco", tabpreco.id);
					tabelas_hash.put(tabpreco.tableCode.toLowerCase(), tabpreco);
				} else {
					tabpreco = tabelas_hash.get(ref.toLowerCase());
				}
	
				// percorre cada um dos itens e armazena no hash
				JSONArray itens = obj.getJSONArray("itens");
	
				for (int j = 0; j < itens.length(); j++) {
	
					// obtem o item e coloca ele em um hash
					JSONObject item = itens.getJSONObject(j);
	
					// se o hash ainda nao possui uma entrada pra tabela,
					// cria ela
					if (!tabela_itens.containsKey(tabpreco))
						tabela_itens.put(tabpreco, new ArrayList<JSONObject>());
	
					// agora coloca no hash
					tabela_itens.get(tabpreco).add(item);
	
	
				}// end for j
	
			}// end for i
	
			// HashMap iteration gives no fixed table order; total is reset per table, so the bar
			// restarts for each one.
			for (Map.Entry<PriceTable, List<JSONObject>> super_item : tabela_itens.entrySet()) {
	
				this.total = super_item.getValue().size();
				int j = 0;
	
				for (JSONObject item : super_item.getValue()) {
					int col = 0;
	
					try {
	
						PriceTable table = super_item.getKey();
	
						if (table == null)
							continue;
	
						// j counts items within the current table; progress and messages show j +
						// 1.
						j++;
	
						String ref = AppUtils2.optString(item, "referencia");col++;
						String ds_mat = AppUtils2.optString(item, "ds_mat");col++;
						double vlr_unit = AppUtils2.parseLocalizedDouble(item, "vlr_unit", Locale.getDefault());
	
						// Product lookup is scoped to the table's webId; a missing product is
						// created with zero price and stock, and a placeholder description when
						// ds_mat is empty, so the price item always has a product id.
						long id = db.findMaterialIdByReference(ref, table.webId);
	
						if (id == 0) {
	
							Product produto = new Product();
							produto.localCode = table.webId;
							produto.reference = ref;
							produto.description = ds_mat.length() == 0 ? VMApp.getResourceString(R.string.descricao_do_produto1) : ds_mat;
							produto.salePrice = 0;
							produto.realStock = 0;
	
							db.saveProduto(produto, Boolean.FALSE);
							id = produto.id;
	
						}
	
						// An existing item only has its unit price replaced and its revision
						// stamped; a new item is inserted with empty optional fields.
						PriceTableItem priceItem = db.findTabPrecoItem(table.id, id);
						if (priceItem == null) {
							db.savePriceTableItem(new PriceTableItem(
									0L, table.id, table.webId, id, vlr_unit, 
									"", "", "", 
									"", "", "", 
									"", "", "", 
									""));
						} else {
							priceItem.unitPrice = vlr_unit;
							db.savePriceTableItem(priceItem);
							db.updateRevision("tabprecos_itens", "idtabprecoitem", priceItem.id);
						}
	
						String msg = String.format(this.activity.getString(R.string.linha_d_referencia_s), (j + 1), ref);
						publishProgress(new String[] { String.valueOf(j + 1), msg });
	
	
	
					} catch (Exception e) {
						// The row number reported here is the item's position within its table,
						// not within tabprecos.
						char letra = (char) (65 + col);
						throw new ImportException(String.format(Locale.US, VMApp.getResourceString(R.string.erro_processar_linha_coluna_planilha), (j + 1), 
								String.valueOf(letra).toUpperCase()));
					}
	
	
				}
	
			}
	
		}
		
		/**
		 * Imports titles from titulos with no progress updates. Everything runs inside one catch,
		 * so any failure stops the remaining titles and is only printed, and the task still
		 * returns null.
		 */
		public final void importTitles() {
			
			DatabaseHelper db = DatabaseHelper.getInstance(activity);
	
			try { 
			
				JSONObject jsonObj = catalogo.getJSONObject("CatalogoQuard");			
				if (!jsonObj.has("titulos"))
					return;
				
				JSONArray arr = jsonObj.getJSONArray("titulos");			
				// The cache is reset so each run looks companies up again.
				companiesByRef = new HashMap<String, Company2>();			
				for (int i = 0; i < arr.length(); i++) {	
					
					JSONObject obj = arr.getJSONObject(i);		
					
					BillTitle item = new BillTitle();
					item.agentId = this.session.customerId;			
					item.type = obj.optString("tipo");
					
					// Only types "R" and "P" are imported; rows of any other type are skipped.
					if (item.type.equals("R") || item.type.equals("P")) {
						
						item.number = obj.optString("numero");
						item.totalValue = AppUtils2.parseLocalizedDouble(obj, "vlr_titulo", Locale.getDefault());
						item.fine = AppUtils2.parseLocalizedDouble(obj, "vlr_multa", Locale.getDefault());
						item.interestRate = AppUtils2.parseLocalizedDouble(obj, "perc_juros_mes", Locale.getDefault());
						item.balance = AppUtils2.parseLocalizedDouble(obj, "vlr_saldo", Locale.getDefault());
						item.status = BillTitle.statusFor(item.balance);
						item.companyId = resolveCompanyId(db, obj);
						// When existsDuplicateTitle reports a match on company, number, type and
						// total value, the row is skipped before its dates are parsed.
						if ( db.existsDuplicateTitle(0, item.companyId, item.number, item.type, item.totalValue) ) {
							continue;
						}
						
						item.issuedOn.date =  parseDate(obj.optString("dt_emissao"));
						item.dueDate.date =  parseDate(obj.optString("dt_vencim"));
						// Every imported title is stored as a single installment.
						item.installmentNo = 1;
						item.installmentTotal = 1;
						item.barCode = AppUtils2.optString(obj, "cod_barras");
						item.note = AppUtils2.optString(obj, "obs");
						db.saveTitulo(item);
						
					}
							
				}
			} catch( Exception ex ) {
				ex.printStackTrace();
			}
			
		}
		
		/**
		 * Returns the company id for referencia_empresa, caching by the exact, case-sensitive
		 * reference. An unknown reference creates a company holding only that reference and the
		 * title's nome, which later titles with the same reference then reuse.
		 */
		public final long resolveCompanyId(DatabaseHelper db, JSONObject obj) {
			
			String refEmpresa = obj.optString("referencia_empresa");
			
			if (companiesByRef.containsKey(refEmpresa)) {
				return companiesByRef.get(refEmpresa).companyId;									
			}
			
			Company2 company = db.findEmpresaByReferencia(refEmpresa);
			if (company == null) {
				company = new Company2();
				company.reference = obj.optString("referencia_empresa"); 
				company.name = obj.optString("nome");
				db.save(company);
			}
			
			companiesByRef.put(refEmpresa, company);
			return company.companyId;
			
		}
	
		/**
		 * Inserts or updates brands from marcas, matching by reference and assigning each to the
		 * session customer; this runs after importProducts, so it also renames brands created
		 * there.
		 */
		public final void importBrands() throws ImportException, JSONException {
			
			final long idsession = session.customerId;			
			final DatabaseHelper db = DatabaseHelper.getInstance(activity);
			JSONObject jsonObj = catalogo.getJSONObject("CatalogoQuard");
			
			if (!jsonObj.has("marcas"))
				return;
			
			JSONArray arr = jsonObj.getJSONArray("marcas");
			this.total = arr.length();
			
			for (int i = 0; i < arr.length(); i++) {			
				int col = 0;
				try {
					JSONObject obj = arr.getJSONObject(i);
					String ref = AppUtils2.optString(obj, "referencia");col++;
					String descri = AppUtils2.optString(obj, "ds_marca");
					
					// A result of 0 means no stored brand has this reference, so a new one is
					// created; otherwise the stored one is loaded and overwritten.
					long recid = db.findBrandId(ref);
					Brand item = null;
					if (recid == 0 ) {
						item = new Brand();					
					} else {
						item = db.getMarca(recid);					
					}
					// An empty ds_marca falls back to the localized no-description placeholder.
					item.name = AppUtils.firstNonEmpty(descri, VMApp.getResourceString(R.string.sem_descricao));							
					item.reference = ref;
					item.userId = idsession;
					if (AppUtils2.optString(obj, "ativo").equals("N")) {
						item.active = "N";
					} else {
						item.active = "S";
					}
					db.saveBrand(item);
					db.updateRevision("marcas", "idmarca", item.id);
					String msg = String.format(activity.getString(R.string.linha_d_referencia_s), (i + 1), ref);
					publishProgress(new String[] { String.valueOf(i + 1), msg });
				} catch (Exception e) {
					char letra = (char) (65 + col);
					throw new ImportException(String.format(Locale.US, VMApp.getResourceString(R.string.erro_processar_linha_coluna_planilha), (i + 1), String.valueOf(letra).toUpperCase()));				
				}
			}
		}
	
							
		/**
		 * Memory-maps the whole file read-only and decodes it with the platform default charset,
		 * so the file's encoding must match it. Any failure is only printed, leaving catalogo as
		 * it was.
		 */
		public final void loadJson() {
	
			FileInputStream fis = null;		
			try {
	
				fis = new FileInputStream(file);
				FileChannel fc = fis.getChannel();
				MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
				Charset cs = Charset.defaultCharset();
				CharBuffer cb = cs.decode(bb);
	
				String json = cb.toString();
				catalogo = new JSONObject(json);
				
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Closing the stream also closes the channel obtained from it; errors while
				// closing are ignored.
				if (fis != null) {
					try {
						fis.close();
					} catch (Exception e) {
					}
				}
			}
	
		}
	
	}
