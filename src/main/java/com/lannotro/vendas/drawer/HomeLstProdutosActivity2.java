/*
 * Lists the current customer's products from a content provider through a loader, and lets the
 * user search, filter, sort, edit, delete or inactivate products, and link barcodes to them.
 * onCreateLoader builds the SQL selection, arguments and sort order from the activity's fields
 * (searchQuery, brands, categories, showInactive) and two int preferences. Each filter or search
 * change calls reloadProducts, which restarts loader 0 and so rebuilds the query from those
 * fields. The adapter's SyncCallback opens the image and edit screens, the delete or inactivate
 * dialogs, and the barcode scanner. Results from those screens come back through onActivityResult,
 * which signals a product change.
 */
package com.lannotro.vendas.drawer;

import app.common.CommonUtils;
import com.google.zxing.integration.android.IntentIntegrator;
import androidx.core.view.ViewCompat;
import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.sms.ProviderUris;
import app.sales.db.Attachment;
import app.sales.db.Brand;
import app.sales.db.Category;
import app.sales.db.DatabaseHelper;
import app.sales.db.Permissions;
import app.sales.db.Product;
import app.sales.db.Customer;
import app.listener.ProductListener;
import app.listener.SyncCallback;
import app.report.PermissionRequest;
import app.report.ProdutoDeleteClickListener;
import app.report.ProdutoDeleteListener;
import app.sales.ui.ProdutoCursorAdapter;
import app.util.AdjustmentListener;
import app.util.AppUtils;
import app.util.AppUtils2;
import app.util.BrandPickerDialog;
import app.util.CategoryPickerDialog;
import app.util.ItemsListener;
import app.util.ListCallback;
import app.dialogs.PrintOptionsDialog;
import app.dialogs.SortOrderDialog2;
import app.dialogs.StubClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HomeLstProdutosActivity2 extends AppCompatActivity
		implements
		SearchView.OnQueryTextListener,
		ProductListener,
		LoaderManager.LoaderCallbacks {

	/**
	 * The last entry aliases idmaterial to _id because a CursorAdapter needs a column named _id to
	 * work.
	 */
	public static String[] PROJECTION = new String[] {
			"idmaterial",
			"ds_mat",
			"estoque_real",
			"estoque_min",
			"estoque_max",
			"vlr_custo",
			"perc_lucro",
			"preco_venda",
			"ativo",
			"sidmaterial",
			"idmaterial_web",
			"chequed",
			"progresso",
			"idmaterial as _id"};

	public ProdutoCursorAdapter adapter;
	public ListView listView;
	
	/**
	 * When true, the selection keeps only rows whose ativo is 'N'; when false, only active rows.
	 * The two sets are never listed together.
	 */
	public boolean showInactive;
	/**
	 * Starts empty, so the first load adds no text-search clause.
	 */
	public String searchQuery = "";
	public String[] cameraPermissions = new String[]{Manifest.permission.CAMERA};
	/**
	 * An empty list means no brand filter; the picker callback replaces the contents in place.
	 */
	public List<Brand> brands = new ArrayList<Brand>();
	/**
	 * Same rule as brands: empty means no category filter.
	 */
	public List<Category> categories = new ArrayList<Category>();
	/**
	 * Holds the pending search debounce so the next keystroke can cancel it.
	 */
	public CountDownTimer searchTimer;
	public View toolOptionsView;
	/**
	 * Toggles between 0 and 1 through the test-check menu action.
	 */
	public int testChecked;
	/**
	 * Product chosen for a barcode scan. It is set just before the scanner starts so the result
	 * with code 103 can find its target. 0 means none.
	 */
	public long pendingProductId;

	@Override
	public void onLoadFinished(Loader loader, Object oData) {
		Cursor cursor = (Cursor) oData;
		this.applyCursor(cursor);
	}
	@Override
	public void onLoaderReset(Loader loader) {
		// Clears the adapter's cursor so it stops using a cursor the loader is about to release.
		adapter.swapCursor(null);
	}
	
	/**
	 * Rebuilds the query through onCreateLoader, so any change to the filter fields takes effect
	 * only after this call.
	 */
	public void reloadProducts() {
		LoaderManager.getInstance(this).restartLoader(0, null, this);
	}
	
	public void applyCursor(final Cursor cursor) {
		adapter.swapCursor(cursor);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A missing result intent ends handling here, even for RESULT_OK.
		if (data == null) return;
		
        if (resultCode == RESULT_OK) {
    		switch (requestCode) {
				// 100 comes from the add action and 102 from the edit callback. A missing
				// idmaterial extra is sent as 0.
				case 100:
				case 102:
	                ProviderUris.notifyProdutoChanged(
	                		data.getLongExtra("idmaterial", 0L));
					break;
					
				// Result of the image screen opened by onTransmitStarted.
				case 101:
	                ProviderUris.notifyProdutoChanged(
	                		data.getLongExtra("idmaterial", 0L));
					break;
					
				case 103:
					// leitura do codigo de barras para o produto escolhido na lista
	                if (this.pendingProductId == 0L) return;
					DatabaseHelper db = DatabaseHelper.getInstanceFromApp();
	    			Product product = db.getProduct(this.pendingProductId);
	    			if (product == null) return;
	    			String barcode = data.getStringExtra("SCAN_RESULT");
	    			// A non-null p2 is treated as the barcode already belonging to another
	    			// product. The barcode is written only when the lookup returns null.
	    			Product p2 = db.findProductByBarcode(barcode, this.pendingProductId);
	    			if (p2 == null) {
	    				product.barcode = barcode;
	    				db.saveProduto(product, Boolean.TRUE);
	    				Toast.makeText(this,
	    			            String.format(VMApp.getResourceString(R.string.produto_s_atualizado_com_o_codigo_de_barras_lido), product.reference), Toast.LENGTH_LONG)
	    			            .show();
	    			} else
	    				AppUtils.showMessage(this, String.format(
	    						VMApp.getResourceString(R.string.codigo_de_barra_ja_utilizando_em_outro_produto_s_s),
	    						p2.reference, p2.description));
	    			break;
    		}
        }
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			this.setContentView(R.layout.home_lst_produtos_activity2);
			
		Toolbar toolbar = findViewById(R.id.toolbar);
		this.setSupportActionBar(toolbar);
		this.toolOptionsView = this.findViewById(R.id.toolOptions);

		// The adapter gets this callback for its row actions, plus the quantity and price decimal
		// counts from AppUtils.
		this.adapter = new ProdutoCursorAdapter(
				this,
				new SyncCallback() {
					@Override public void onTransmitStarted(Product ticket) {
						if (ticket == null) return;
						Intent img = new Intent(getApplicationContext(), HomeProdutoImagensActivity.class);
						img.putExtra("idmaterial", ticket.id);
						startActivityForResult(img, 101);
					}
					// Lets the adapter read the current search text.
					@Override public String getStatusText() { return searchQuery; }
					@Override public void onTransmitSucceeded(Product ticket) {
						if (ticket == null) return;
						Intent edit = new Intent(getApplicationContext(), HomeProdutoEdicaoActivity.class);
						edit.putExtra("idmaterial", ticket.id);
						startActivityForResult(edit, 102);
					}
					@Override public void onTransmitFailed(Product ticket) {
						if (ticket == null) return;
						HomeLstProdutosActivity2 ctx = HomeLstProdutosActivity2.this;
						// The checks run in order. An agency profile blocks a product that has a
						// location code when the permission is not recognized. Otherwise the
						// general permission rule applies, and only after both pass is a dialog
						// shown.
						if (AppUtils.getActiveProfile().hasAgency() && !TextUtils.isEmpty(ticket.locationCode)
								&& CommonUtils.isNotRecognized("PERM_CAD_PRODUTOS"))
							AppUtils.showAlert(ctx,
									ctx.getString(R.string.acesso_bloqueado_titulo),
									ctx.getString(R.string.acesso_bloqueado));
						else if (Permissions.isNotAllowed("PERM_CAD_PRODUTOS"))
							AppUtils.showAlert(ctx,
									ctx.getString(R.string.acesso_bloqueado_titulo),
									ctx.getString(R.string.acesso_bloqueado_site));
						else {
							final DatabaseHelper db = DatabaseHelper.getInstanceFromApp();
							// An active product that cannot be deleted is offered inactivation
							// instead. Any other product gets the delete confirmation, and
							// DeleteProductTask repeats the canDeleteMaterial check before
							// deleting.
							if (ticket.isActive() && !db.canDeleteMaterial(ticket.id)) {
								new AlertDialog.Builder(ctx)
						        .setTitle(VMApp.getResourceString(R.string.inativar_produtos))
						        .setMessage(VMApp.getResourceString(R.string.o_produto_nao_pode_ser_excluido_pois_pode_estar_sendo_usado_em_algum_pedido_ja_cadastrado__tabela_de_precos_ou_algum_outro_cadastro__como_alternativa_e_possivel_inativar_para_nao_ser_usado_em_novas_vendas))
										.setPositiveButton(ctx.getString(R.string.inativar),
												new ProdutoDeleteListener(ctx, db, ticket))
								        .setNegativeButton(android.R.string.cancel, null)
								        .show();
							} else {
								new AlertDialog.Builder(ctx)
						        .setTitle(VMApp.getResourceString(R.string.excluir_produto))
						        .setMessage(ctx.getString(R.string.deseja_apagar_o_produto))
										.setPositiveButton(ctx.getString(android.R.string.ok),
												new ProdutoDeleteClickListener(ctx, ticket))
								        .setNegativeButton(android.R.string.cancel, null)
								        .show();
							}
						}
					}
					@Override public void onTransmitCancelled(Product ticket) {
						if (ticket == null) return;
						HomeLstProdutosActivity2 ctx = HomeLstProdutosActivity2.this;
						if (!CommonUtils.hasPermissions(ctx, ctx.cameraPermissions))
							AppUtils2.requestPermissionsWithRationale(
									ctx,
									ctx.cameraPermissions,
									new PermissionRequest(
											ctx,
											ctx));

						// This is a second check rather than an else. The scan starts here only if
						// permission is already held at this point. A denial reported later
						// reaches onRequestPermissionsResult, which only shows a message.
						if (CommonUtils.hasPermissions(ctx, ctx.cameraPermissions)) {
							IntentIntegrator integrator = new IntentIntegrator(ctx);
							// Limits the scan to one-dimensional barcode formats and locks the
							// portrait capture screen.
							integrator.setDesiredBarcodeFormats(IntentIntegrator.ONE_D_CODE_TYPES);
							integrator.setCaptureActivity(PortraitCaptureActivity.class);
							integrator.setOrientationLocked(true);
							integrator.setBeepEnabled(true);
							ctx.pendingProductId = ticket.id;
							ctx.startActivityForResult(integrator.createScanIntent(), 103);
						}
					}},
				AppUtils.getQuantityDecimals(),
				AppUtils.getPriceDecimals(),
				this);
		
			listView = this.findViewById(R.id.lvProdutos);
			listView.setAdapter(adapter);
			ViewCompat.setNestedScrollingEnabled(listView, true);
			// Starts after the adapter is attached, because onLoadFinished swaps the cursor into
			// the adapter.
			LoaderManager.getInstance(this).restartLoader(0, null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
	    int corFundo;
	    final List<String> wheres = new ArrayList<String>();
	    final List<String> args = new ArrayList<String>();

	    corFundo = AppUtils.highlightColor;

	    // Every query is limited to the current customer. Each '?' added here must be matched by
	    // one entry in args, in the same order.
	    wheres.add("idusuario = ?");
	    args.add(String.valueOf(Customer.getInstance().customerId));
        if (!TextUtils.isEmpty(searchQuery)) {
        	// Spaces become SQL wildcards, so the words must appear in order. For example, an
        	// escaped query "coca cola" gives the argument "%coca%cola%", which matches "Coca Zero
        	// Cola".
        	String busca = CommonUtils.escapeSql(searchQuery).replace(" ", "%");
        	wheres.add(
        			"( (referencia like ?) or (ds_mat like ?) or (ds_mat_busca like ?) or (cod_barras like ?) )");
        	args.add("%" + busca + "%");
        	args.add("%" + busca + "%");
        	// The third argument is the accent-stripped form, matched against ds_mat_busca. The
        	// other three use the text as escaped.
        	args.add("%" + String.valueOf(CommonUtils.removeAccents(busca, false)) + "%");
        	args.add("%" + busca + "%");
        }

        // Brand and category ids are formatted straight into the SQL text as IN lists rather than
        // passed as arguments.
        if (this.brands.size() > 0)
        	wheres.add(String.format(
        			" (idmarca in (%s))",
        			AppUtils2.joinBrandIds(this.brands)));
        
        if (this.categories.size() > 0)
        	wheres.add(String.format(
        			" (idcategoria in (%s))",
        			AppUtils2.joinCategoryIds(this.categories)));

        // Rows with a null ativo count as 'S', so they appear only in the active view.
        String ativo = (this.showInactive) ? "N" : "S";
        if (ativo.length() != 0)
        	wheres.add(String.format("(ifnull(ativo , 'S') = '%s')", ativo));

        // Index 0–5 follows the label order in the sort dialog (code, description, cost, profit %,
        // sale price, stock). Direction 0 means ascending; any other value means descending.
        int ordem_num = AppUtils.getIntPref(this, "#prod_ordem", 0);
        int direcao = AppUtils.getIntPref(this, "#prod_direcao", 0);
        // Despite its name, ordem holds the WHERE clause: every condition joined with " and ".
        String ordem = TextUtils.join(" and ", wheres);

        ordem += "\n";
        // Code order casts referencia to integer, so "10" sorts after "9". For example, preference
        // 1 with direction 1 gives "ds_mat" descending.
        String sort = (ordem_num == 0) ? String.format(" cast(%s as integer) ", "referencia") :
        						(ordem_num == 1) ? String.format(" %s ", "ds_mat") :
        							(ordem_num == 2) ? String.format(" %s ", "vlr_custo") :
        								(ordem_num == 3) ? String.format(" %s ", "perc_lucro") :
        									(ordem_num == 4) ? String.format(" %s ", "preco_venda") :
        										(ordem_num == 5) ? String.format(" %s ", "estoque_real") : "";

            CursorLoader loader = new CursorLoader(
            		this,
                    ProviderUris.produtosUri,
                    PROJECTION,
                    ordem,
                    args.toArray(new String[0]),
                    String.format(
                    		" %s %s ",
                    		sort,
                    		(direcao == 0) ? "asc" : "desc"));
            return loader;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = this.getMenuInflater();
		inflater.inflate(R.menu.menu_lst_produtos, menu);
		// The SearchView reports to this activity, which debounces typing and applies submits at
		// once.
		SearchView search = (SearchView) menu.findItem(R.id.search).getActionView();
		search.setQueryHint(VMApp.getResourceString(R.string.produto_codigo_ou_barras));
		search.setOnQueryTextListener(this);
		return true;
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_add_produto:
				Intent i = new Intent(getApplicationContext(), HomeProdutoEdicaoActivity.class);
				// Id 0 asks the edit screen for a new product; its result returns with code 100.
				i.putExtra("idmaterial", 0L);
				startActivityForResult(i, 100);
				break;
				
			case R.id.action_selecao:
				// Toggles the adapter's row checkboxes and redraws the rows with the new flag.
				adapter.showCheckbox = !adapter.showCheckbox;
				adapter.notifyDataSetChanged();
				break;
				
			case R.id.action_filtrar_marcas:
				BrandPickerDialog brandsDialog = new BrandPickerDialog(
						this,
						new ListCallback() {
	
							@Override
							public void onItemsReady(List<Brand> brands) {
								HomeLstProdutosActivity2.this.brands.clear();
								HomeLstProdutosActivity2.this.brands.addAll(brands);
								reloadProducts();
							}
				});
				
				// Preselects the brands in the current filter so the dialog opens showing them.
				brandsDialog.selectedIds = AppUtils2.idsOfBrands(this.brands);
				brandsDialog.show();
				break;
				
			case R.id.action_filtrar_categorias:
				CategoryPickerDialog categoryDialog = new CategoryPickerDialog(
						this,
						new ItemsListener() {
	
							@Override
							public void onItemsLoaded(List<Category> categories) {
								HomeLstProdutosActivity2.this.categories.clear();
								HomeLstProdutosActivity2.this.categories.addAll(categories);
								reloadProducts();
							}
				});
				categoryDialog.selectedIds = AppUtils2.idsOfItems(this.categories);
				categoryDialog.showDialog();
				break;
				
			case R.id.action_exibir_produtos_inativos:
				// The checked state is toggled by hand, and that state becomes the inactive-only
				// filter.
				item.setChecked(!item.isChecked());
				this.showInactive = item.isChecked();
				this.reloadProducts();
				break;
				
			case R.id.action_ordenar_produto:
				int ordem = AppUtils.getIntPref(this, "#prod_ordem", 0); //default referencia
				int direcao = AppUtils.getIntPref(this, "#prod_direcao", 0); //default crescente (ASC)

				String[] textos = new String[] {
						VMApp.getResourceString(R.string.codigo),
						VMApp.getResourceString(R.string.descricao),
						VMApp.getResourceString(R.string.vlr_custo),
						VMApp.getResourceString(R.string.perc_lucro),
						VMApp.getResourceString(R.string.preco_de_venda),
						VMApp.getResourceString(R.string.qtde_estoque)
						};

				SortOrderDialog2 sortDialog = new SortOrderDialog2(this, textos, ordem, direcao);
				sortDialog.builder.setTitle(VMApp.getResourceString(R.string.ordenacao));
				sortDialog.listener = new StubClickListener() {
					
					@Override public void onClick(View which) {
						// The order and direction held by the listener are saved to the same
						// preferences onCreateLoader reads, then the list is reloaded.
						int ordem = order;
						int direcao = direction;
						AppUtils.putIntPref(HomeLstProdutosActivity2.this, "#prod_ordem", ordem);
						AppUtils.putIntPref(HomeLstProdutosActivity2.this, "#prod_direcao", direcao);
						reloadProducts();
						adapter.notifyDataSetChanged();
					}
				};
				sortDialog.builder.show();
				break;
            case R.id.action_imprimir:
				PrintOptionsDialog printDialog = new PrintOptionsDialog(
						this,
						new AdjustmentListener() {
					@Override
					public void onResult(boolean withStock, boolean withPrices,
							boolean withPhotos, List<Category> categories,
							List<Brand> brands) {
						// Runs the report task in HomeLstProdutosActivity with the customer and
						// the options chosen in the print dialog. The brand and category lists
						// come from the dialog, not from this screen's filters.
						new HomeLstProdutosActivity.ReportProdutosTask(HomeLstProdutosActivity2.this,
								Customer.getInstance().customerId,
								withStock,
								withPrices,
								withPhotos,
								categories,
								brands).execute(new Void[0]);
					}
				});
				printDialog.dialog.show();
				break;

			case R.id.action_checar_teste:
				// Flips testChecked, passes it to the adapter for the id given, and shows the tool
				// options bar only while it is 1.
				this.testChecked = this.testChecked == 0 ? 1 : 0;
				this.adapter.setChequed(5L, this.testChecked);
				this.toolOptionsView.setVisibility(this.testChecked == 1 ? View.VISIBLE : View.GONE);
				break;
				
			case R.id.action_add_homescreen:
				int iconResId;
				String action;
				String description;
					iconResId = R.drawable.shortcut_produtos;
					action = "cadastro_produtos_pinned";
					description = VMApp.getResourceString(R.string.produtos);
				// Pins a home-screen shortcut with the products icon and the action name given
				// here.
				AppUtils2.addShortcut(
						this.getApplicationContext(), this, iconResId, action, description);
				break;
		}
		// Returns true for every item, handled or not.
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (menu == null) return false;
		// Hides the selection and test-check items each time the menu is prepared.
		MenuItem actionSelection = menu.findItem(R.id.action_selecao);
		if (actionSelection != null) {
		    actionSelection.setVisible(false);
		}
		MenuItem itemTestChecked = menu.findItem(R.id.action_checar_teste);
		if (itemTestChecked != null) {
		    itemTestChecked.setVisible(false);
		}
		return true;
	}
	
	@Override
	public boolean onQueryTextChange(final String query) {
		// Debounces typing: each change cancels the pending timer. Typing "abc" quickly reloads
		// once, about 600 ms after the last key, with the full text.
		if (this.searchTimer != null) this.searchTimer.cancel();
		this.searchTimer = new CountDownTimer(600, 500) {
			
			@Override public void onTick(long millisUntilFinished) {}
			
			@Override public void onFinish() {
				HomeLstProdutosActivity2.this.searchQuery = query;
				HomeLstProdutosActivity2.this.reloadProducts();
			}
		}.start();
		// Returning false leaves the SearchView's default handling in place.
		return false;
	}


	@Override
	public boolean onQueryTextSubmit(String query) {
		// A submit applies the query at once, without waiting for the debounce timer.
		this.searchQuery = query;
		this.reloadProducts();
		return false;
	}

	@Override
	public void onRequestPermissionsResult(
			int requestCode, String[] permissions, int[] grantResults) {
	        // Received permission result for camera permission.
		if (requestCode == 199
				&& (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED))
	    		AppUtils.showMessage(this, VMApp.getResourceString(R.string.o_app_nao_tem_permissao_para_acessar_a_camera_do_aparelho_favor_conceda_as_permissoes_para_continuar));
	}

	/**
	 * Deletes a product and its image files and rows in the background, with a blocking progress
	 * dialog shown for the whole run.
	 */
	public class DeleteProductTask extends AsyncTask<Void, Void, Boolean> {

		public ProgressDialog dialog;
		public Activity activity;
		public Product product;

		public DeleteProductTask(Activity activity, Product product) {
			this.activity = activity;
			this.product = product;
		}

		@Override
		public Boolean doInBackground(Void... voids) {
			try {
				DatabaseHelper db = DatabaseHelper.getInstanceFromApp();
				// The deletability check is repeated here, so a product that became referenced
				// since the dialog is kept and reported as not deletable.
				if (!db.canDeleteMaterial(this.product.id)) return false;
				for (Attachment attachment : db.listImagesByMaterial(this.product.id)) {
					// A failed file delete is ignored, so the image row is still removed.
					if (!new File(attachment.path()).delete()) System.out.print("");
					if (!new File(attachment.thumbnailPath()).delete()) System.out.print("");
					db.deleteImagem(attachment);
				}
				// The product row is deleted only after all of its image rows.
				db.deleteMaterial(this.product);
			} catch (Exception e) {
				// Any exception gives the same result as a failed deletability check.
				return false;
			}
			return true;
		}
		
		@Override
		public void onPostExecute(Boolean success) {
			if (this.activity != null) {
				// Closes the dialog opened in onPreExecute, and only does so while the activity
				// reference is set.
				this.dialog.dismiss();
				if (success) {
					// Signals a change for this product's id. On failure the message names orders
					// and price tables, even when the cause was an exception.
					ProviderUris.notifyProdutoChanged(this.product.id);
				} else
					AppUtils.showMessage(this.activity, VMApp.getResourceString(R.string.o_produto_nao_pode_ser_apagado_por_que_ele_esta_contido_em_algum_pedido_ou_alguma_tabela_de_preco_tente_inativar_o_produto));
			}
		}
		
		@Override
		public void onPreExecute() {
			super.onPreExecute();
			this.dialog = ProgressDialog.show(this.activity, "", 
					VMApp.getResourceString(R.string.favor_aguarde));
			this.dialog.setCanceledOnTouchOutside(false);
			// The dialog cannot be dismissed by touch or back, so the user waits until the
			// deletion ends.
			this.dialog.setCancelable(false);
		}
	}

	/**
	 * Started by app.report.ProdutoDeleteClickListener when the delete is confirmed: deletes the
	 * product and its images (DeleteProductTask).
	 */
	public class ActivationTask extends DeleteProductTask {
		/**
		 * Adds no behaviour; it runs exactly DeleteProductTask's steps with the same activity and
		 * product.
		 */
		public ActivationTask(Activity activity, Product product) {
			super(activity, product);
		}
	}
}
