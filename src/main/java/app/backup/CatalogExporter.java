/*
 * Builds a catalog package for the customer returned by the repository: one JSON document with the
 * user record, products, product images, payment methods, payment terms, brands, price tables with
 * their items, companies and shipping lists, plus copies of product image files and the user's
 * logo, all zipped into a fixed-name archive in the shared directory. exportCatalog works in a
 * fresh temp folder with arq, logo and produtos subfolders. It writes the JSON into arq, copies
 * files into the other two, then adds all three folders to the zip. Records that lack a sync code
 * get a random UUID, which is written back to the database before serialization, so an export also
 * changes local data. produtosPorId is filled while products are serialized and later keeps only
 * those price-table items whose product belongs to this export.
 */
package app.backup;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.common.CommonUtils;
import com.lannotro.vendas.VMApp;

import app.sales.db.Attachment;
import app.sales.db.Brand;
import app.sales.db.Company2;
import app.sales.db.Customer;
import app.sales.db.DatabaseHelper;
import app.sales.db.ListaEnvio;
import app.sales.db.PaymentMethod;
import app.sales.db.PaymentTerm;
import app.sales.db.PriceTable;
import app.sales.db.PriceTableItem;
import app.sales.db.Prefs;
import app.sales.db.Product;
import app.ui.AppHelpers;
import app.util.AppDate;
import app.util.AppUtils;
import app.util.DocumentRepository;
import app.util.FileConstants;
import app.util.LengthLimitedJson;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CatalogExporter {

	/**
	 * Messages shown by errorMessage and counted by hasErrors; exportCatalog itself never appends
	 * to this list, so it holds only what other code adds.
	 */
	public List<String> errors;
	public final File sharedDir;
	/**
	 * Assigned at the start of exportCatalog and null until then.
	 */
	public DatabaseHelper db ;
	/**
	 * Filled during exportCatalog and never cleared, so running the export twice on one instance
	 * keeps the first run's products for the price-table filter as well.
	 */
	public Map<Long, Product> produtosPorId = new HashMap<>();
	/**
	 * Set near the end of exportCatalog, after any old archive is removed; it stays null if the
	 * export throws before that point.
	 */
	public File zipFile;
	/**
	 * Taken from repository.getDocument(); exportCatalog may assign its syncCode and persist it.
	 */
	public Customer usuario;


	public CatalogExporter(DocumentRepository repository) {
		this.errors = new ArrayList<>();
		this.usuario = repository.getDocument();
		this.sharedDir = AppUtils.getSharedDir();
	}

	/**
	 * Joins the fixed header, one line separator, then every error separated by line separators;
	 * with an empty list, String.join yields "", so the result is the header followed by a
	 * trailing separator.
	 */
	public String errorMessage() {
		return AppHelpers.newBuilderOf("Erro ao gerar o arquivo de publicação; verifique as críticas!").
				append(FileConstants.LINE_SEPARATOR).
				append(String.join(FileConstants.LINE_SEPARATOR, errors)).toString();
	}

	public boolean hasErrors() {
		return errors.size() > 0;
	}

	/**
	 * IO, zip and directory failures propagate to the caller, but a JSONException while filling
	 * one record is printed and the partly filled record is still added.
	 */
	public void exportCatalog() throws Exception {

		Context context = VMApp.instance.getApplicationContext();
		db = DatabaseHelper.getInstance(context);

		// The millisecond timestamp gives each run its own working folder, so files from earlier
		// runs are not mixed into this archive.
		File arqTmp = new File(AppUtils.getTempDir(), String.valueOf(System.currentTimeMillis()));
		if (arqTmp.exists() == false && arqTmp.mkdirs() == false) {
			throw new Error("cant create shared dir");
		}

		// File(parent, child) resolves "/arq" under arqTmp, so the leading slash does not make it
		// an absolute path.
		File arqDir = new File(arqTmp, "/arq");
		File logoDir = new File(arqTmp, "/logo");
		File prodDir = new File(arqTmp, "/produtos");

		if (!arqDir.exists() && !arqDir.mkdirs())
			throw new Error("cant create shared dir");
		if (!logoDir.exists() && !logoDir.mkdirs())
			throw new Error("cant create shared dir");
		if (!prodDir.exists() && !prodDir.mkdirs())
			throw new Error("cant create shared dir");


		// The same CatalogoQuard base name is used for this JSON file, for the root JSON key and
		// for the zip file name.
		File arquivo = new File(arqDir, AppHelpers.newBuilderOf("CatalogoQuard").append(FileConstants.DOT_JSON).toString());

		JSONObject catalogo = new JSONObject();
		JSONObject catalogoCab = new JSONObject();

		JSONArray usuarioArray = new JSONArray();
		// This local refers to the same object as the field, so a syncCode assigned below is also
		// seen through this.usuario.
		Customer usuario = this.usuario;
		LengthLimitedJson usuarioJson = new LengthLimitedJson();
		usuarioJson.maxLengths = usuario.getFieldLimits();
		// gera o código de sincronização que ainda não existe e o grava no banco
		if (usuario.syncCode.equals("")) {
			DatabaseHelper usuarioDb = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext());
			usuario.syncCode = AppUtils.randomUuid();
			// Persisting the new code in usuarios by idusuario means later exports reuse it
			// instead of generating a different one.
			usuarioDb.updateCodSinc("usuarios", "idusuario", usuario.customerId, usuario.syncCode);
		}
		// A JSONException here skips the remaining puts, but usuarioJson is still added to the
		// array after the catch.
		try {
			usuarioJson.put("idusuario", usuario.customerId);
			usuarioJson.put("referencia", usuario.reference);
			usuarioJson.put("nome", usuario.name);
			usuarioJson.put("email", usuario.email);
			usuarioJson.put("nome_usu", usuario.userName);
			usuarioJson.put("nome_fantasia", usuario.tradeName);
			usuarioJson.put("tipo_doc", usuario.docType);
			usuarioJson.put("cnpj_cpf", usuario.docNumber);
			usuarioJson.put("inscricao_est", usuario.stateRegistration);
			usuarioJson.put("fone", usuario.phone);
			usuarioJson.put("fone2", usuario.phone2);
			usuarioJson.put("fax", usuario.fax);
			usuarioJson.put("cep", usuario.zipCode);
			usuarioJson.put("endereco", usuario.address);
			usuarioJson.put("bairro", usuario.district);
			usuarioJson.put("nro_endereco", usuario.addressNumber);
			usuarioJson.put("complemento", usuario.complement);
			usuarioJson.put("ds_cidade", usuario.city);
			usuarioJson.put("iduf", usuario.stateCode);
			usuarioJson.put("obs", usuario.notes);
			usuarioJson.put("envia_json", usuario.sendJson);
			usuarioJson.put("envia_pdf", usuario.sendPdf);
			usuarioJson.put("envio_configurado", usuario.sendConfigured);
			usuarioJson.put("envia_empresa", usuario.sendCompany);
			usuarioJson.put("envia_remetente", usuario.sendSender);
			usuarioJson.put("email_alternativo", usuario.alternateEmail);
			usuarioJson.put("email_representada", usuario.representedEmail);
			usuarioJson.put("campos_adic_json", usuario.customFieldsJson);
			usuarioJson.put("end_web", usuario.webSite);
			usuarioJson.put("skype", usuario.skype);
			usuarioJson.put("facebook", usuario.facebook);
			usuarioJson.put("cod_usuario", usuario.userCode);
			usuarioJson.put("_rev", usuario.syncHash);
			usuarioJson.put("cod_sinc", usuario.syncCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		usuarioArray.put(usuarioJson);
		catalogoCab.put("usuarios", usuarioArray);

		List<Product> produtos = db.listProductsByUser(this.usuario.customerId);
		JSONArray produtosArray = new JSONArray();

		// Each product is keyed by id; if two products share an id, both are written to
		// produtosArray but the map keeps only the last one.
		for(Product p : produtos) {
			produtosPorId.put(p.id,p);
			produtosArray.put(p.toSyncJson());
		}
		catalogoCab.put("produtos", produtosArray);


		// Images are read per map entry, so each product id yields its images only once, in
		// HashMap order rather than list order.
		Collection<Product>values = produtosPorId.values();

		JSONArray imagensArray = new JSONArray();

		for(Product p : values){

			if (p.timestamp != 0) {

				List<Attachment> list = db.listImagesByMaterial(p.id);
				// ordem restarts for every product, so a product with three images writes ordem 0,
				// 1 and 2, and the next product starts again at 0.
				int ordem = 0;
				for (Attachment attachment : list) {

					attachment.position = ordem ++;
					attachment.reference = p.reference;

					LengthLimitedJson imagensJson = new LengthLimitedJson();
					// A new limits map is built for every image: titulo 200, resumo 1000, detalhe
					// 2000, tipo 1, nome_arq 255.
					HashMap<String, Integer> fields = new HashMap<>();
					fields.put("titulo", 200);
					fields.put("resumo", 1000);
					fields.put("detalhe", 2000);
					fields.put("tipo", 1);
					fields.put("nome_arq", 255);
					imagensJson.maxLengths = fields;

					// An image without syncCode gets a UUID and the current ISO time, saved as
					// cod_sinc and _rev_web. This must reach the database before the copy step,
					// which reloads images and names each file after syncCode.
					if (attachment.syncCode.equals(""))
					{
						DatabaseHelper db = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext());
						attachment.syncCode = AppUtils.randomUuid();
						attachment.webRevision = AppDate.fromCalendar(Calendar.getInstance()).toIsoDateTime();

						// Despite its name, readable holds the writable database; the update
						// matches the row whose idimg equals attachmentId.
						SQLiteDatabase readable = db.getWritableDatabase();
						ContentValues args = new ContentValues();
						args.put("cod_sinc", attachment.syncCode);
						args.put("_rev_web", attachment.webRevision);

						readable.update("imagens", args, "idimg=?", new String[]{String.valueOf(attachment.attachmentId)});
					}

					try {
						// reference was just set to the product reference, so imageMaterialId is used only
						// when that reference is empty.
						imagensJson.put("referencia", attachment.reference.equals("") ? String.valueOf(attachment.imageMaterialId) : attachment.reference);
						imagensJson.put("titulo", attachment.title);
						imagensJson.put("resumo", attachment.summary);
						imagensJson.put("detalhe", attachment.detail);
						imagensJson.put("tipo", attachment.type);
						imagensJson.put("ordem", attachment.position);
						imagensJson.put("nome_arq", attachment.fileName);
						imagensJson.put("_rev", attachment.webRevision);
						imagensJson.put("cod_sinc", attachment.syncCode);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					imagensArray.put(imagensJson);
				}

			}

		}
		catalogoCab.put("imagens", imagensArray);

		ArrayList<PaymentMethod> formasCobranca = db.listFormasCobrancaAtivo(this.usuario.customerId,"");

		JSONArray fcArray = new JSONArray();

		for(PaymentMethod b : formasCobranca ) {
			// Unlike the other sections, payment methods use a plain JSONObject with no
			// field-limit map.
			JSONObject fcJson = new JSONObject();
			if (b.syncId.equals("")) {
				DatabaseHelper fcDb = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext());
				b.syncId = AppUtils.randomUuid();
				// The new UUID is stored in formas_cobrancas under idcobranca, so the next export
				// reuses it.
				fcDb.updateCodSinc("formas_cobrancas", "idcobranca", b.id, b.syncId);
			}
			try {
				fcJson.put("referencia", b.reference);
				fcJson.put("ds_cob", b.description);
				fcJson.put("ativo", b.active);
				fcJson.put("_rev", b.revision);
				fcJson.put("cod_sinc", b.syncId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			fcArray.put(fcJson);
		}
		catalogoCab.put("formas_cobrancas", fcArray);

		List<PaymentTerm> condPagtosList = db.get_CondPagtos(this.usuario.customerId, "");
		JSONArray cpgArray = new JSONArray();
		for(PaymentTerm v : condPagtosList) {
			LengthLimitedJson cpJson = new LengthLimitedJson();
			cpJson.maxLengths = v.fieldLimits();
			if (v.syncCode.equals("")) {
				DatabaseHelper cpDb = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext());
				v.syncCode = AppUtils.randomUuid();
				cpDb.updateCodSinc("cond_pagtos", "idcondpagto", v.id, v.syncCode);
			}
			try {
				cpJson.put("referencia", v.reference);
				cpJson.put("ds_cond", v.description);
				// Keeps only digits and commas, so a days value of "30, 60 dd" is exported as
				// "30,60".
				cpJson.put("dias", v.days.replaceAll("[^0-9,]", ""));
				cpJson.put("ativo", v.active);
				cpJson.put("tipo", v.type);
				cpJson.put("_rev", v.revision);
				cpJson.put("cod_sinc", v.syncCode);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			cpgArray.put(cpJson);
		}
		catalogoCab.put("cond_pagtos", cpgArray);

		List<Brand> marcaList = db.getBrands(this.usuario.customerId, false);

		JSONArray marcaArray = new JSONArray();
		for(Brand b : marcaList) {
			LengthLimitedJson jsonObject = new LengthLimitedJson();
			jsonObject.maxLengths = b.getFieldLimits();
			if (b.syncCode.equals("")) {
				DatabaseHelper marcaDb = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext());
				b.syncCode = AppUtils.randomUuid();
				marcaDb.updateCodSinc("marcas", "idmarca", b.id, b.syncCode);
			}
			try {
				jsonObject.put("referencia", b.reference);
				jsonObject.put("ds_marca", b.name);
				jsonObject.put("ativo", b.active);
				jsonObject.put("_rev", b.revision);
				jsonObject.put("cod_sinc", b.syncCode);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			marcaArray.put(jsonObject);
		}
		catalogoCab.put("marcas", marcaArray);

		List<PriceTable> tabelasList = db.getTabPrecos(this.usuario.customerId , false);

		JSONArray tabelasArray = new JSONArray();

		for(PriceTable tabPreco : tabelasList) {
			LengthLimitedJson tabJson = new LengthLimitedJson();
			tabJson.maxLengths = tabPreco.getFieldLimits();
			if (tabPreco.syncCode.equals("")) {
				DatabaseHelper tabDb = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext());
				tabPreco.syncCode = AppUtils.randomUuid();
				tabDb.updateCodSinc("tabprecos", "idtabpreco", tabPreco.id, tabPreco.syncCode);
			}
			try {
				// referencia comes from tableCode and _rev from legacyVersion, not from fields
				// named reference or revision.
				tabJson.put("referencia", tabPreco.tableCode);
				tabJson.put("ds_tab", tabPreco.description);
				tabJson.put("tipo_tab", tabPreco.kind);
				tabJson.put("perc_acres_desc_prod", tabPreco.discount);
				tabJson.put("ativo", tabPreco.activeFlag);
				tabJson.put("_rev", tabPreco.legacyVersion);
				tabJson.put("cod_sinc", tabPreco.syncCode);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			List<PriceTableItem> itens = db.get_TabPrecoItens(tabPreco.id);


			JSONArray itensArray = new JSONArray();

			for(PriceTableItem i : itens) {

				// Items whose product id is not in produtosPorId are left out, so a table only
				// lists the exported user's products; i.product is assigned from the map before
				// the null check.
				i.product = produtosPorId.get(i.productId);
				if (i.product != null) {
					itensArray.put(i.toJson());
				}
			}
			// This put is outside the try, so a JSONException here aborts the whole export rather
			// than being printed.
			tabJson.put("itens",itensArray);
			tabelasArray.put(tabJson);
		}

		catalogoCab.put("tabprecos", tabelasArray);

		// Companies are listed by profile, with no customer id, unlike the other sections.
		List<Company2> empresaList = db.listEmpresasByPerfil();
		JSONArray empresaArray = new JSONArray();
		for (Company2 e:empresaList) {
			empresaArray.put(e.toSyncJson());
		}

		catalogoCab.put("empresas",empresaArray);

		List<ListaEnvio> listaEnvioList = db.getListasEnvio(this.usuario.customerId);
		JSONArray listaEnvioArray = new JSONArray();
		for (ListaEnvio le:listaEnvioList) {
			LengthLimitedJson jsonObject = new LengthLimitedJson();
			HashMap<String, Integer> leFields = new HashMap<>();
			leFields.put("ds_le", 200);
			jsonObject.maxLengths = leFields;
			try {
				// The local id becomes the reference as text, for example id 42 exports as "42".
				jsonObject.put("referencia", String.valueOf(le.id));
				jsonObject.put("ds_le", le.description);
				jsonObject.put("ordem", le.order);
				jsonObject.put("tipo_envio", le.sendType);
				jsonObject.put("com_preco", le.withPrice);
				jsonObject.put("com_imagens", le.withImages);
				jsonObject.put("com_estoque", le.withStock);
				jsonObject.put("ordenacao", le.sortOrder);
				jsonObject.put("exibir_estoque", le.showStock);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Shipping-list items are added without the produtosPorId filter that price-table
			// items go through.
			List<PriceTableItem> items = CommonUtils.getShippingListItems(le);

			JSONArray itensArray = new JSONArray();

			for(PriceTableItem item : items)
				itensArray.put(item.toJson());

			// Outside the try, so a failure here propagates out of exportCatalog.
			jsonObject.put("itens",itensArray);

			listaEnvioArray.put(jsonObject);
		}
		catalogoCab.put("listas_envio",listaEnvioArray);

		catalogo.put("CatalogoQuard",catalogoCab);

		// The JSON must be fully written and the writer closed before zipping, since the zip step
		// reads arqDir from disk.
		FileWriter arquivoWriter = new FileWriter(arquivo);
		arquivoWriter.write(catalogo.toString());
		arquivoWriter.flush();
		arquivoWriter.close();

		// Image copying defaults to on. Products are listed here for AppUtils.getLoggedUserId, not for
		// usuario.customerId.
		boolean exportarImagens = Prefs.getBoolean("exportar_imagens_produtos_catalogo",true);
		if(exportarImagens) {
			Context context1 = VMApp.instance.getApplicationContext();

			Map<Product, List<Attachment>> map = new HashMap<>();
			DatabaseHelper dbHelper = DatabaseHelper.getInstance(context1);

			List<Product> products = dbHelper.listProductsByUser(AppUtils.getLoggedUserId(context1));
			for (Product product : products) {
				if (product.timestamp > 0) {
					List<Attachment> images = dbHelper.listImagesByMaterial(product.id);
					map.put(product, images);

				}
			}
			Set<Product> produtosList = map.keySet();

			// Destination names come from syncCode, so the HashMap iteration order does not affect
			// the result.
			for (Product product : produtosList) {
				List<Attachment> attachments = map.get(product);
				// copiando imagem para arquivo
				for (int i = 0; i < attachments.size(); i++) {

					try {

						Attachment attachment = attachments.get(i);
						attachment.position = i;
						String webUrl = attachment.syncCode ;
						// The main file is syncCode plus DOT_JPG. The thumbnail appends "_m" and
						// DOT_JPG to that name again.
						String destFilename =  webUrl + FileConstants.DOT_JPG;

						File srcFile = Attachment.fileFor(attachment.attachmentId);
						File destFile = new File(prodDir, destFilename);

						AppUtils.copyFile(srcFile, destFile);

						srcFile = Attachment.thumbnailFileFor(attachment.attachmentId);
						destFile = new File(prodDir, destFilename + "_m" +FileConstants.DOT_JPG);
						AppUtils.copyFile(srcFile, destFile);


					} catch (Exception e) {
						e.toString();
					}
				}
			}
		}

		// Logo and thumbnail are copied under their own file names only if they exist; when
		// neither does, logoDir stays empty but is still added to the archive.
		File user_logo = Customer.getPhotoFile(this.usuario.customerId);
		if (user_logo.exists()) {
			AppUtils.copyFile(user_logo,new File(logoDir, user_logo.getName()));
		}

		File user_thumb = Customer.getThumbFile(this.usuario.customerId);
		if (user_thumb.exists()) {
			AppUtils.copyFile(user_thumb,new File(logoDir, user_thumb.getName()));
		}

		zipFile = new File(sharedDir, AppHelpers.newBuilderOf("CatalogoQuard").append(FileConstants.DOT_ZIP).toString());

		// Removing the old archive first makes the new zip hold only this run's folders; if
		// deletion fails, the export stops before zipping.
		if (zipFile.exists() && !zipFile.delete())
			throw new Exception("Not deleted file.");

		// zip4j's addFolder keeps each folder's name as the entry prefix by default, so entries
		// appear under arq, logo and produtos inside the archive.
		ZipFile zip = new ZipFile(zipFile.getAbsolutePath());
		ZipParameters parameters = new ZipParameters();
		parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
		parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
		zip.addFolder(logoDir, parameters);
		zip.addFolder(arqDir, parameters);
		zip.addFolder(prodDir, parameters);

	}
}
