/*
 * Imports an electronic invoice (NF-e) XML file and records it as a stock entry, saving the
 * supplier, document, items, stock movements, titles and settlements in one database transaction.
 * The user picks the file from the menu, which first checks storage permission. onActivityResult
 * copies and parses the file and shows its header in an NfeDocumentDialog, while the item list is
 * filled by an EntradaNfeAdapter and a background NfeEntryLoader. Saving runs in order: a
 * duplicate check, confirmSave (asks about registering unknown products), saveEntry (an
 * installments form), then the transaction in its callback, which ends the screen.
 */
package com.lannotro.vendas.drawer;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.common.CommonUtils;
import app.ui2.EntradaNfeAdapter;
import app.sales.db.BillTitle;
import app.sales.db.Company2;
import app.sales.db.DatabaseHelper;
import app.sales.db.Invoice;
import app.sales.db.OrderItem2;
import app.sales.db.PaymentSettlement;
import app.sales.db.Product;
import app.sales.db.SalesOrder;
import app.sales.db.StockMovement2;
import app.dialogs.SaleForm;
import app.dialogs.NfeDocumentDialog;
import app.dialogs.Refreshable;
import app.listener.ItemListener;
import app.listener.LoadMarker;
import app.listener.MapListener;
import app.report.NfeEntryLoader;
import app.util.AppUtils;
import app.util.AppUtils2;
import app.util.NfeParser;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class HomeEntradaNFeFragment extends AppCompatActivity implements LoadMarker {

	/**
	 * The document being entered. Its id is used to exclude it from the duplicate lookup and links
	 * every saved item, title and settlement to it.
	 */
	public final SalesOrder nota = new SalesOrder();
	/**
	 * Parsed invoice header. It stays null until assigned: the save menu refuses to save while it
	 * is null, and isDuplicateDocument then reports no duplicate.
	 */
	public Invoice nfeData;

	public View infoLayout;
	public ListView productList;
	public EntradaNfeAdapter productAdapter;

	/**
	 * Set by confirmSave and read inside the save transaction. When true, items with headerId 0
	 * get a product found or created for them.
	 */
	public boolean needsProductRegistration;

	/**
	 * Checked before the file picker opens. Request code 199 ties the answer to
	 * onRequestPermissionsResult.
	 */
	public String[] storagePermissions = new String[] {
			Manifest.permission.READ_EXTERNAL_STORAGE };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.home_entrada_nfe_activity);

		infoLayout = findViewById(R.id.llInfoNfe);

		// Set up the product list adapter
		productAdapter = new EntradaNfeAdapter(this,
				new NFeItemHandler());
		productList = (ListView) findViewById(R.id.lvNFe);
		productList.setAdapter(productAdapter);

		// Loads off the main thread and receives this activity as its LoadMarker.
		Thread thread = new Thread(new NfeEntryLoader(this));
		thread.start();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.menu_entrada_nfe, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {

		int itemId = item.getItemId();

		if (itemId == R.id.action_importar_xml) {
			// The permission request is asynchronous, so the check at the next line still fails on
			// this tap and returns false. The user has to choose the menu item again after
			// granting.
			if (!CommonUtils.hasPermissions(this, this.storagePermissions)) {
				final Activity activity = this;
				AppUtils2.requestPermissionsWithRationale(this, storagePermissions,
						new Refreshable() {
							@Override
							public void refresh() {
								ActivityCompat.requestPermissions(activity, storagePermissions, 199);
							}
						});
			}
			if (!CommonUtils.hasPermissions(this, this.storagePermissions)) return false;

			// Asks for a local XML document. The result comes back in onActivityResult under
			// request code 99.
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_GET_CONTENT);
			intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
			intent.setType("text/xml");

			startActivityForResult(intent, 99);

		} else if (itemId == R.id.action_salvar_lista_prod) {
			if (nfeData == null) {
				AppUtils.showMessage(this, VMApp.getResString(R.string.nao_foi_realizada_a_leitura_de_nenhum_arquivo));
				return false;
			}

			boolean ja_cadastrado = false;

			DatabaseHelper db = DatabaseHelper.getInstance(getApplicationContext());

			// A duplicate is only possible for a supplier already stored under this tax id. It is
			// one with the same customerId, supplier and invoice number but a different document
			// id.
			Company2 empresa = db.findEmpresaByCnpj(nfeData.taxId);

			if (empresa != null) {
				ja_cadastrado = db.findDocuments(nota.customerId, empresa.companyId, nfeData.number, nota.id).size() > 0;

				if (ja_cadastrado) {
					AppUtils.showMessage(this, VMApp.getResString(R.string.o_documento_ja_foi_cadastrado_para_este_fornecedor_processo_cancelado));
				}
			}

			if (ja_cadastrado) return false;

			// The dialog cannot be dismissed by tapping outside it. Only "yes" continues, to
			// confirmSave.
			new AlertDialog.Builder(this)
					.setMessage(VMApp.getResString(R.string.deseja_salvar_as_mudancas))
					.setCancelable(false)
					.setPositiveButton(VMApp.getResString(R.string.sim), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							confirmSave();
						}
					})
					.setNegativeButton(android.R.string.cancel, null)
					.show();
		}

		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 99 && resultCode == android.app.Activity.RESULT_OK)
		{
			Uri uri = data.getData();

			if (uri != null) {
				File xml = null;
				String scheme = uri.getScheme();

				try {
					// Content and file URIs are copied into the shared directory under the URI
					// path's last segment, and any earlier copy with that name is deleted first.
					// Other schemes leave xml null, and the method returns without a dialog.
					if (ContentResolver.SCHEME_CONTENT.equals(scheme) || ContentResolver.SCHEME_FILE.equals(scheme)) {
						InputStream inputStream = getContentResolver().openInputStream(uri);
						File source = new File(uri.getPath());

						xml = new File(AppUtils.getSharedDir(), source.getName());

						if (xml.exists()) {
							if (!xml.delete()) {
								Log.v("", "");
							}
						}

						AppUtils.writeStreamToFile(inputStream, xml);
					}
				} catch (Exception ex) {
					xml = null;
				}

				if (xml == null) return;

				// The dialog is built before parsing, so it is still shown with empty fields if
				// parsing throws. Only the model check returns before the dialog appears.
				NfeDocumentDialog dialogo_ver = new NfeDocumentDialog(this, this);
				dialogo_ver.builder.setTitle(VMApp.getResString(R.string.dados_da_nota));
				try {
					NfeParser nf = new NfeParser();
					nf.loadFile(xml.getAbsolutePath());

					if (nf.invoice.accessKey.length() != 44) {
						AppUtils.showMessage(dialogo_ver.activity, VMApp.getResString(R.string.chave_invalida));
					}

					// Characters at indexes 20 and 21 of the access key hold the document model. A
					// key with "55" or "65" there is accepted; any other pair, such as "57", shows
					// the message with that code and stops.
					final String model = nf.invoice.accessKey.substring(20, 22);
					final List<String> modelos_validos = Arrays.asList("55", "65");

					if (!modelos_validos.contains(model)) {
						AppUtils.showMessage(dialogo_ver.activity, String.format(
								VMApp.getResString(R.string.o_modelo_s_da_nota_nao_corresponde_a_uma_nfe_processo_cancelado),
								model));
						return;
					}

					dialogo_ver.txtNumeroNF.setText(nf.invoice.number);
					dialogo_ver.txtDtEmissao.setText(AppUtils2.formatDate(nf.invoice.issueDate));
					dialogo_ver.txtVlrNF.setText(AppUtils.formatCurrency(nf.invoice.netValue));
					dialogo_ver.txtRazaoSocial.setText(nf.invoice.companyName);
					dialogo_ver.txtNomeFantasia.setText("");
					dialogo_ver.txtCNPJ.setText(nf.invoice.taxId);

					// The dialog keeps the parsed invoice together with the fields shown.
					dialogo_ver.document = nf.invoice;

				} catch (Exception ex) {
					ex.printStackTrace();
				}

				dialogo_ver.builder.show();
			}
		}
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions,
										   int[] grantResults) {
		// Only the storage request (199) is handled. An empty or denied result shows a message and
		// the picker is not opened.
		if (requestCode == 199 && (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
			AppUtils.showMessage(this, VMApp.getResString(R.string.o_app_nao_tem_permissao_para_acessar_o_armazenamento_do_aparelho_favor_conceda_essas_permissoes_para_continuar));
		}
	}

	public void saveEntry() {
		// deliveryTime carries the supplier's company id. It is later copied into each title's
		// companyId and is replaced when a new supplier is created below.
		nota.deliveryTime = nfeData.companyId;
		// The form edits the document's payment lines. Its callback receives each title mapped to
		// its settlements, and all saving happens there.
		SaleForm dialog = new SaleForm(this, nota, nota.paymentLines.toArray(new BillTitle[nota.paymentLines.size()]), new MapListener() {
			@Override
			public void onMapLoaded(Map<BillTitle, List<PaymentSettlement>> payments) {
				// An empty list saves nothing and the screen stays open; a missing tax id or
				// company name also cancels with a message.
				if (productAdapter.getCount() == 0) return;

				if (TextUtils.isEmpty(nfeData.taxId)) {
					AppUtils.showMessage(HomeEntradaNFeFragment.this, VMApp.getResString(R.string.cnpj_cpf_invalido_r_nprocesso_cancelado));
					return;
				}

				if (TextUtils.isEmpty(nfeData.companyName)) {
					AppUtils.showMessage(HomeEntradaNFeFragment.this, VMApp.getResString(R.string.razao_social_invalida_r_nprocesso_cancelado));
					return;
				}

				DatabaseHelper db = DatabaseHelper.getInstance(getApplicationContext());
				SQLiteDatabase database = db.getWritableDatabase();

				try
				{
					// The supplier is looked up before the transaction starts. Creating it happens
					// inside the transaction, so a later failure rolls it back too.
					Company2 empresa = db.findEmpresaByCnpj(nfeData.taxId);

					database.beginTransaction();

					// Unknown supplier: a new one is stored with type "S", and the document is
					// pointed at its new companyId.
					if (empresa == null) {
						empresa = new Company2();
						empresa.name = nfeData.companyName;
						empresa.tradeName = "";
						empresa.taxId = nfeData.taxId;
						empresa.typeSupplier = "S";
						db.save(empresa);

						nota.deliveryTime = empresa.companyId;
					}

					// The items, titles and settlements below all take nota.id after this call.
					db.saveDocto(nota);

					// salva os itens como recebidos
					for (int i = 0; i < productAdapter.getCount(); i++) {
						OrderItem2 item = productAdapter.getItem(i);
						if (item == null) continue;

						// Only items with no linked product (headerId 0) and only when the user
						// agreed. An existing product with the same reference code is reused;
						// otherwise one is created with the unit price as its cost.
						if (needsProductRegistration && item.headerId == 0) {
							Product prod = db.getProductByReference(item.productCode);

							if (prod == null) {
								prod = new Product();
								prod.reference = item.productCode;
								prod.description = item.productName;
								prod.cost = item.unitPrice;
								prod.localCode = nota.customerId;

								db.saveProduto(prod, true);
							}

							item.headerId = prod.id;
						}

						item.serverId = nota.id;

						db.saveDocumentItem(item);

						// gera um ajuste de estoque
						StockMovement2 aj = new StockMovement2();

						aj.sign = 1;
						aj.operation =  "ENEI";
						aj.description = VMApp.getResString(R.string.entrada_por_nfe);
						aj.productId = item.headerId;
						aj.companyId = empresa.companyId;
						aj.quantity = item.quantity;
						aj.stock = db.getRealStock(aj.productId);

						db.markAsPending(aj);
					}

					// The document's existing titles are removed first, so saving again replaces
					// its installments instead of adding to them.
					db.deleteTitles(nota.id);

					// insere as dupls
					for (Map.Entry<BillTitle, List<PaymentSettlement>> entry : payments.entrySet()) {
						BillTitle dupl = entry.getKey();

						dupl.paidId = nota.id;
						dupl.companyId = nota.deliveryTime;

						db.saveTitulo(dupl);

						// Each settlement is linked to its title's row id, the document and the
						// supplier. It is saved through the open database so it joins the
						// transaction, and a receipt is created for it.
						for (PaymentSettlement pag : entry.getValue()) {
							pag.customerId = dupl.titleRowId;
							pag.profileId = dupl.paidId;
							pag.companyId = dupl.companyId;

							db.saveBaixa(dupl, pag, database);
							CommonUtils.createTitleReceipt(db, dupl, pag);
						}
					}

					// Reached only if nothing threw. endTransaction in finally rolls back
					// otherwise, and the exception then skips finish(), leaving the screen open.
					database.setTransactionSuccessful();
				} finally
				{
					database.endTransaction();
				}

				// close entry screen
				finish();
			}
		});

		dialog.dialog.setTitle(VMApp.getResString(R.string.parcelas));
		dialog.dialog.show();
	}

	public void confirmSave() {
		// check if user wants assistance in registering new products
		for (int i = 0; i < productAdapter.getCount(); i++) {
			OrderItem2 item = productAdapter.getItem(i);
			if (item == null) continue;

			if (item.headerId == 0) {
				needsProductRegistration = true;

				break;
			}
		}

		// if any of those needs registration, prompt the user
		if (needsProductRegistration) {
			// OK saves with product registration enabled. Cancel closes the prompt without saving.
			new AlertDialog.Builder(this)
					.setTitle(VMApp.getResString(R.string.cadastrar_produtos))
					.setMessage(VMApp.getResString(R.string.atencao_existem_produtos_que_nao_estao_no_cadastro_do_app_deseja_que_sejam_cadastrados))
					.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							needsProductRegistration = true;
							saveEntry();
						}
					})
					.setNegativeButton(android.R.string.cancel, null)
					.show();
		} else {
			needsProductRegistration = false;
			saveEntry();
		}
	}

	public void onBackPressed()
	{
		// With items listed, back offers three choices. Yes runs the duplicate check and then the
		// save flow, no closes without saving, and cancel stays on the screen.
		if (productAdapter.getCount() > 0) {
			new AlertDialog.Builder(this)
					.setMessage(VMApp.getResString(R.string.deseja_salvar_as_mudancas))
					.setCancelable(false)
					.setPositiveButton(VMApp.getResString(R.string.sim), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							if (isDuplicateDocument()) return;
							confirmSave();
						}
					})
					.setNegativeButton(VMApp.getResString(R.string.nao), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							HomeEntradaNFeFragment.this.finish();
						}
					})
					.setNeutralButton(android.R.string.cancel, null)
					.show();
		} else {
			// With an empty list, normal back handling applies.
			getOnBackPressedDispatcher().onBackPressed();
		}
	}

	/**
	 * Runs the same lookup as the save menu. It returns false when there is no parsed invoice or
	 * no stored supplier, and shows the message when a duplicate exists.
	 */
	private boolean isDuplicateDocument() {
		if (nfeData == null) return false;

		DatabaseHelper db = DatabaseHelper.getInstance(getApplicationContext());
		Company2 empresa = db.findEmpresaByCnpj(nfeData.taxId);
		if (empresa == null) return false;

		if (db.findDocuments(nota.customerId, empresa.companyId, nfeData.number, nota.id).size() > 0) {
			AppUtils.showMessage(this, VMApp.getResString(R.string.o_documento_ja_foi_cadastrado_para_este_fornecedor_processo_cancelado));
			return true;
		}
		return false;
	}

	/**
	 * Listener handed to EntradaNfeAdapter: the adapter casts it back to reach this screen
	 * (outer) when an NF-e item is associated with a product through ProductPickerDialog2.
	 */
	public class NFeItemHandler implements ItemListener {
		public final HomeEntradaNFeFragment outer = HomeEntradaNFeFragment.this;
	}
}
