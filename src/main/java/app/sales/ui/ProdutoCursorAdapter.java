/*
 * Fills each product list row from a cursor by loading the matching Product from the database. It
 * writes the product's codes, stock, quantity to buy, prices, status and thumbnail into the row's
 * views. Rendering depends on fields set up front: the decimal count, the profit permission read
 * at construction, and showCheckbox. The transmit checkbox writes straight to the produtos table
 * through setChequed, then notifies observers of that product. Row buttons and the search text
 * both go through the SyncCallback listener, while photo taps open a gallery dialog on the host
 * activity.
 */
package app.sales.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.lannotro.vendas.global.R;

import java.io.File;

import app.common.CommonUtils;
import app.listener.ProductListener;
import app.listener.SyncCallback;
import app.sales.db.Attachment;
import app.sales.db.DatabaseHelper;
import app.sales.db.Permissions;
import app.sales.db.Product;
import app.sms.ProviderUris;
import app.ui.AppHelpers;
import app.ui2.GalleryDialog;
import app.util.AppUtils;
import app.util.StockAdjuster;

public class ProdutoCursorAdapter extends SimpleCursorAdapter {
	
    /**
     * Receives row button taps and supplies the search text for highlighting. bindView reads
     * getStatusText from it on every bind, so it must be set before rows are shown.
     */
    public SyncCallback listener;
    /**
     * The constructor's context cast to Activity, so this adapter must be built with an Activity,
     * which also hosts the gallery dialog.
     */
    public Activity activity;
    /**
     * Decimal places used for the cost, margin and sale price text.
     */
    public int casasDecimais = 2;
	public boolean mostrarLucro = false;
	public DatabaseHelper db = DatabaseHelper.getInstanceFromApp();
	/**
	 * Read on each bind, so a change takes effect as rows are rebound.
	 */
	public boolean showCheckbox;
	
    public ProdutoCursorAdapter(Context context, SyncCallback listener, int showPriceOnTile, int casasDecimais, ProductListener productListener) {
    	
        // The from/to mapping binds nothing, because bindView fills every view in the row. The
        // cursor starts null until one is swapped in.
        super(context, R.layout.row_produto2, null, new String[] { "_id" }, null, 0);
        this.listener = listener;
        activity = (Activity) context;
        this.casasDecimais = casasDecimais;
        mostrarLucro = CommonUtils.isPaymentMethodEnabled("PERM_VISUALIZAR_LUCRO");
        // Overwrites the assignment above, so profit visibility follows Permissions.isAllowed.
        this.mostrarLucro = Permissions.isAllowed("PERM_VISUALIZAR_LUCRO");

    }
  
    /**
     * Stores 1 or 0 in the chequed column of the produtos row with this idmaterial, then signals a
     * change for that product through ProviderUris.
     */
    public void setChequed(long idmaterial, int chequed) {
    	SQLiteDatabase db_ = db.getWritableDatabase();
    	ContentValues values = new ContentValues();
    	values.put("chequed", chequed);
    	db_.update("produtos", values, "idmaterial = ?", new String[]{String.valueOf(idmaterial)});
    	
    	ProviderUris.notifyProdutoChanged(idmaterial);
    }
    
    @Override
    public void bindView(final View view, Context context, Cursor cursor) {

    	// A closed cursor cannot be read, so the row is left unchanged.
    	if (cursor.isClosed())
    		return;
    	
		// Loads the full Product through the cursor's idmaterial. On null, the recycled view keeps
		// whatever the previous binding set.
		final Product product = AppHelpers.readAltRecord(cursor, "idmaterial", db);
    	if (product == null) {
    		return;
    	}
    	
    	TextView textViewCodProduto = (TextView) view.findViewById(R.id.txt_produto_cod_produto);
    	TextView textViewDsProduto = (TextView) view.findViewById(R.id.txt_produto_ds_produto);
    	ImageView photo = (ImageView) view.findViewById(R.id.txt_produto_imagem);
    	ImageView integradoWeb = (ImageView) view.findViewById(R.id.img_integrado_web);
    	ImageView integradoSite = (ImageView) view.findViewById(R.id.img_integrado_site);
    	TextView ativo = (TextView) view.findViewById(R.id.txt_produto_inativo);
    	CheckBox chequed = (CheckBox) view.findViewById(R.id.chk_transmitir);
    	View msgStatus = view.findViewById(R.id.ll_job_msg_status);
    	TextView msgStatusMsg = (TextView) view.findViewById(R.id.txt_job_msg_status);
    	View progressBar = view.findViewById(R.id.progress_bar);
    	View llacomprar = view.findViewById(R.id.llacomprar);
    	TextView estoque = (TextView) view.findViewById(R.id.txt_produto_estoque);
    	TextView minMax = (TextView) view.findViewById(R.id.txt_produto_qtde_min_max);
    	TextView acomprar = (TextView) view.findViewById(R.id.txt_produto_qtde_a_comprar);
    	TextView vlrcusto = (TextView) view.findViewById(R.id.txt_produto_vlr_custo);
    	TextView percLucro = (TextView) view.findViewById(R.id.txt_produto_perc_lucro);
    	TextView vlrvenda = (TextView) view.findViewById(R.id.txt_produto_preco_venda);
    	View llImg = view.findViewById(R.id.ll_produto_imagem);
    	
    	ImageView editar = (ImageView) view.findViewById(R.id.btn_row_produto_editar);
    	ImageView foto = (ImageView) view.findViewById(R.id.btn_row_produto_foto);
    	ImageView leitor = (ImageView) view.findViewById(R.id.btn_row_produto_leitor);
    	ImageView opcoes = (ImageView) view.findViewById(R.id.btn_row_produto_opcoes);
    	
    	// Rows are dimmed to 60% when priceList is neither "TC" nor empty; "TC" gives full
    	// opacity.
    	view.setAlpha(!product.priceList.equals("TC") && !product.priceList.equals("") ? 0.6f : 1f);
    	
    	// The spinner shows only when stageId is 1. INVISIBLE keeps its space, so the row layout
    	// does not shift.
    	progressBar.setVisibility(product.stageId == 1 ? View.VISIBLE : View.INVISIBLE);
    	msgStatus.setVisibility(TextUtils.isEmpty(product.category) ? View.GONE : View.VISIBLE);
    	msgStatusMsg.setText(product.category);
    	
    	chequed.setVisibility(showCheckbox ? View.VISIBLE : View.GONE);
		// A new listener is attached on every bind, so a recycled checkbox writes to the product
		// now shown. It is attached before setChecked, so a change made by setChecked is also
		// written for this product.
		chequed.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
									boolean isChecked) {
				setChequed(product.id, isChecked ? 1 : 0);
			}
    	});
		chequed.setChecked(product.checked == 1);
	
		// Search text from the listener, or empty text, is highlighted in both the reference and
		// the description.
		String pattern = AppUtils.firstNonEmpty(listener.getStatusText(), "");
    	textViewCodProduto.setText(AppUtils.highlightText(product.reference, pattern ));
        textViewDsProduto.setText(AppUtils.highlightText(product.description, pattern));
        ativo.setVisibility(product.isActive() ? View.GONE : View.VISIBLE);
        // Negative stock gets white text on the negative border, while zero counts as
        // non-negative. The pattern keeps up to three decimals and shows none for whole numbers.
        estoque.setBackgroundResource(product.realStock >= 0 ? android.R.color.transparent : R.drawable.border_ui_flex_negativo);
        estoque.setTextColor(product.realStock >= 0 ? Color.BLACK : Color.WHITE);
        estoque.setText(AppUtils.formatWithPattern(product.realStock, "###,##0.###"));
        minMax.setText(String.format("%s/%s", AppUtils.formatWithPattern(product.minStock, "###,##0.###"), AppUtils.formatWithPattern(product.maxStock, "###,##0.###")));
        
        // The quantity to buy comes from StockAdjuster.cappedShortfall of real, minimum and
        // maximum stock. Any non-zero result is tinted with hint_color.
        double acomprarq = StockAdjuster.cappedShortfall(product.realStock, product.minStock, product.maxStock);
        acomprar.setText(AppUtils.formatWithPattern(acomprarq, "###,##0.###"));
        acomprar.setBackgroundResource(acomprarq != 0 ? R.color.hint_color : android.R.color.transparent);
        
        // Without the profit permission, cost and margin still show, but as zero.
        vlrcusto.setText(AppUtils.formatNumber(mostrarLucro ? product.cost : 0, casasDecimais));
        percLucro.setText(AppUtils.formatNumber(mostrarLucro ? product.margin : 0, casasDecimais));
        
        vlrvenda.setText(AppUtils.formatCurrencyDecimals(product.salePrice, this.casasDecimais));
        
        integradoWeb.setVisibility(product.getLocationVisibility());
        integradoSite.setVisibility(product.getWebVisibility());
        
        // Hidden by default, so a recycled row without a photo does not keep the previous image
        // area. A positive timestamp is the key used to build the thumbnail path.
        llImg.setVisibility(View.GONE);
        if (product.timestamp > 0) {
            llImg.setVisibility(View.VISIBLE);
            // Clears the old bitmap before Picasso loads the file, so the previous product's image
            // does not linger while the new one loads.
            photo.setImageBitmap(null);

            File file = new File(Attachment.thumbnailPathFor(product.timestamp));
            com.squareup.picasso.Picasso.get().load(file).into(photo, null);

        	// Gallery
            photo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
			        // Opens the gallery for this product's id on the host activity.
			        GalleryDialog dlg = new GalleryDialog(activity);
			        dlg.loadItems(product.id);
			        dlg.show();
				}
			});
        	
        }
        
        // Buttons
        
        editar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each of the four buttons forwards the product to a different listener method:
				// edit to onTransmitSucceeded, photo to onTransmitStarted, reader to
				// onTransmitCancelled and options to onTransmitFailed. Nothing happens when no
				// listener is set.
				if (listener != null)
					listener.onTransmitSucceeded(product);
			}
		});

        foto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onTransmitStarted(product);
			}
		});
        
        leitor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onTransmitCancelled(product);
			}
		});

        opcoes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onTransmitFailed(product);
			}
		});
    }

}
