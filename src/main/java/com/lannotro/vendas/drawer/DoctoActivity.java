/*
 * Editor for one stock document held in docModel, a SalesOrder, whose items, header data and
 * installments the user changes before saving. onCreate binds the views, seeds docModel with the
 * iddocto extra or the current customer id, wires item editing and product adding to refreshView,
 * and starts DoctoDataLoader on a new thread. refreshView recalculates totals, marks the screen
 * dirty when the net value changes and redraws the summary. Saving runs saveDocument, which does
 * the required-field and duplicate checks, then showInstallmentsDialog(true), whose callback
 * writes the document, stock, items, titles and settlements in one SQLite transaction and closes
 * the screen.
 */
package com.lannotro.vendas.drawer;

import app.common.CommonUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lannotro.vendas.CircleImageView;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.sales.db.BillTitle;
import app.sales.db.Company2;
import app.sales.db.Customer;
import app.sales.db.DatabaseHelper;
import app.sales.db.SalesOrder;
import app.sales.db.OrderItem2;
import app.sales.db.PaymentSettlement;
import app.dialogs.DocumentSearchAdapter;
import app.listener.ActivityBridge;
import app.listener.ItemListener3;
import app.listener.MapListener;
import app.listener.PendingMarker;
import app.ui2.DoctoItemAdapter;
import app.util.AppUtils;
import app.util.StockAdjuster;
import app.report.DismissClickListener3;
import app.report.DoctoCancelListener;
import app.report.DoctoDataLoader;
import app.report.DoctoDialogClickListener;
import app.report.FinishOnClickListener;
import app.dialogs.DoctoItemDialog;
import app.dialogs.DocumentDialog;
import app.dialogs.DocumentProductDialog;
import app.dialogs.SaleForm;
import app.dialogs.ItemsConfirmListener;
import app.dialogs.NewProductClickListener;
import app.dialogs.SearchClearListener;
import app.dialogs.StockItemsClickListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DoctoActivity extends AppCompatActivity {


  // VARIÁVEIS

  public SalesOrder          docModel = null;
  public Toolbar toolbar;
  /**
   * Only set to true in this class, by refreshView when the net value changes; onBackPressed reads
   * it to decide whether to ask about saving.
   */
  public boolean dirty = false;

  public DoctoItemAdapter menuHelper;

  public TextView operationText;
  public TextView emitterText;
  public CircleImageView   clientAvatar;

  public TextView readOnlyPaymentsText;
  public TextView readOnlyNfeText;
  public TextView itemCountText;
  public TextView volumesText;
  public TextView productsTotalText;

  public ListView itemsList;

  /**
   * When true, refreshView shows the read-only payments note and the menu save action is refused.
   */
  public boolean hasPayments = false;

  // MÉTODOS

  /**
   * Mostra a tela de parcelas
   */
  public void showInstallmentsDialog( final boolean save ) {

    // The form gets an array of the current titles. On load, the returned map's keys replace
    // paymentLines entirely, so a title absent from the map is dropped from the model.
    List<BillTitle> titles = this.docModel.paymentLines;
    SaleForm form = new SaleForm(this, docModel,
      titles.toArray(new BillTitle[titles.size()]), new MapListener() {

        @Override
        public void onMapLoaded(Map<BillTitle, List<PaymentSettlement>> map) {
          DoctoActivity.this.docModel.paymentLines.clear();
          DoctoActivity.this.docModel.paymentLines.addAll( map.keySet() );

          // With save false, as from the menu installments action, only paymentLines changes; with
          // true, the whole document is persisted and the screen finishes.
          if ( save ) {

            // Grava o documento na base

            final DoctoActivity activity = DoctoActivity.this;
            DatabaseHelper databaseHelper = DatabaseHelper.getInstance(activity.getApplicationContext());
            SQLiteDatabase database = databaseHelper.getWritableDatabase();
            try {
              // Every write below shares this transaction. If anything throws,
              // setTransactionSuccessful is skipped, endTransaction rolls all of it back, and the
              // exception leaves onMapLoaded before finish is reached.
              database.beginTransaction();
              // Salva o documento
              databaseHelper.saveDocto(activity.docModel);

              // Atualiza estoque dos produtos
              StockAdjuster adjuster = new StockAdjuster();
              adjuster.documentId = 1;

              // docOld and order are the same object as docModel. The old items are the in-memory
              // list, and the new items are the rows stored for the id after saveDocto;
              // StockAdjuster compares the two converted lists.
              SalesOrder docOld = docModel;
              List<OrderItem2> productsOld = docOld.orderItems;
              List<OrderItem2> products = databaseHelper.getDocItems(docOld.id);
              SalesOrder order = activity.docModel;
              adjuster.repository = databaseHelper;
              adjuster.oldItems = adjuster.toItemsFromSales(productsOld);
              adjuster.newItems = adjuster.toItemsFromSales(products);
              // The order's customerId, id, deliveryTime and paymentTerm become the adjuster's
              // partnerId, sequence, storeId and documentLabel.
              StockAdjuster.Config config = adjuster.config;
              config.partnerId = order.customerId;
              config.sequence = order.id;
              config.storeId = order.deliveryTime;
              config.documentLabel = order.paymentTerm;
              adjuster.computeMovements();

              // Só ajusta o estoque quando a operação movimenta estoque
              if ( docModel.operationType.stockable.equals("S") )
                adjuster.updateDocuments();

              // Apaga os itens que precisam ser removidos
              Map<Long, OrderItem2> allProds = new HashMap<Long, OrderItem2>();
              // Stored rows whose id is absent from the in-memory list are deleted. For example,
              // stored ids 5, 6 and 7 against in-memory ids 5 and 7 delete row 6 from
              // doctos_itens.
              for ( OrderItem2 pItem : productsOld )
                allProds.put(pItem.id, pItem);
              for ( OrderItem2 pItem : products )
                if ( !allProds.containsKey(pItem.id) )
                  databaseHelper.getWritableDatabase()
                                .delete("doctos_itens", "iddocitem = ?", new String[]{String.valueOf(pItem.id)});

              // Atualiza produtos
              for (OrderItem2 item : activity.docModel.orderItems) {
                // Each item's serverId is set to the document id before it is saved; items with
                // selected set also update the product cost.
                item.serverId = activity.docModel.id;
                databaseHelper.saveDocumentItem(item);
                if ( item.selected )
                  databaseHelper.updateProdutoCusto(item);
              }

              // Atualiza faturas
              databaseHelper.deleteTitles(activity.docModel.id);
              // Titles are deleted and rewritten from the form map on every save. Each title takes
              // the document id as paidId and deliveryTime as companyId. Each of its settlements
              // copies titleRowId, paidId and companyId from the title as it stands after
              // saveTitulo, before saveBaixa and the receipt.
              for ( Map.Entry<BillTitle, List<PaymentSettlement>> titleEntry : map.entrySet() ) {
                BillTitle title = titleEntry.getKey();
                title.paidId = activity.docModel.id;
                title.companyId = activity.docModel.deliveryTime;
                databaseHelper.saveTitulo(title);
                for ( PaymentSettlement settlement : titleEntry.getValue() ) {
                  settlement.customerId = title.titleRowId;
                  settlement.profileId = title.paidId;
                  settlement.companyId = title.companyId;
                  databaseHelper.saveBaixa(title, settlement, database);
                  CommonUtils.createTitleReceipt(databaseHelper, title, settlement);
                }
              }


              database.setTransactionSuccessful();
            } finally {
              database.endTransaction();
            }

            // Reached only after the transaction has committed.
            activity.finish();
          }

        }
      });
    // The title is set after construction and the dialog is shown immediately; persisting waits
    // for the form's callback.
    String title = VMApp.getResString(R.string.parcelas);
    form.dialog.setTitle(title);
    form.dialog.show();
  }

  /**
   * Recalculates before comparing, so dirty turns true only when the net value actually moves, for
   * example from 100.00 to 120.00. Swapping two items of equal price leaves it unchanged.
   */
  public void refreshView() {
    double oldTotal = this.docModel.netValue;
    this.docModel.recalculateTotals();
    dirty = dirty || oldTotal != this.docModel.netValue;

    // Volumes is the sum of item quantities, so 2.5 and 3 give 5.5, formatted with at most two
    // decimals.
    double volumes = 0;
    for ( OrderItem2 prod : this.docModel.orderItems )
      volumes += prod.quantity;

    readOnlyPaymentsText.setVisibility( hasPayments ? View.VISIBLE : View.GONE );
    readOnlyNfeText.setVisibility( this.docModel.isNfe() ? View.VISIBLE : View.GONE );

    operationText.setText(this.docModel.operationType == null ? "" : this.docModel.operationType.name);
    emitterText.setText(this.docModel.company == null ? VMApp.getResString(R.string.nao_definido) : this.docModel.company.displayNameSimple());
    itemCountText.setText(String.valueOf(this.docModel.orderItems.size()));
    volumesText.setText(AppUtils.formatWithPattern(volumes, "#,##0.##"));
    productsTotalText.setText(AppUtils.formatWithPattern(this.docModel.netValue, "#,##0.00"));


    // Carrega a imagem do cliente
    RequestCreator req = Picasso.get().load(Company2.cacheFile(this.docModel.deliveryTime));
    req.placeholder(R.drawable.img_avatar_vazio);
    req.into(clientAvatar, null);

    // Redraws the rows from the current item list without replacing the adapter.
    itemsList.invalidateViews();
  }


  /**
   * Four id checks run in order, and the first zero aborts with its message before any database
   * access.
   */
  public void saveDocument() {

    if ( this.docModel.deliveryTime == 0) {
      AppUtils.showMessage(this, VMApp.getResString(R.string.documento_sem_fornecedor_definido_processo_cancelado));
      return;
    }
    if ( this.docModel.serverId == 0) {
      AppUtils.showMessage(this, VMApp.getResString(R.string.documento_sem_operacao_definida_processo_cancelado));
      return;
    }
    if ( this.docModel.salesmanId == 0) {
      AppUtils.showMessage(this, VMApp.getResString(R.string.condicao_de_pagamento_nao_informada));
      return;
    }
    if ( this.docModel.priceTableId == 0 ) {
      AppUtils.showMessage(this, VMApp.getResString(R.string.forma_de_pago_nao_informada));
      return;
    }

    // Verifica se existem documentos duplicados
    DatabaseHelper databaseHelper = DatabaseHelper.getInstance(getApplicationContext());
    // The duplicate lookup is skipped when company is null or paymentTerm is empty. Otherwise, any
    // other document matching customerId, companyId and paymentTerm, excluding this id, opens a
    // confirm dialog whose Continue goes to DoctoDialogClickListener.
    if ( this.docModel.company == null || this.docModel.paymentTerm.equals("") || databaseHelper.findDocuments(this.docModel.customerId, this.docModel.company.companyId, this.docModel.paymentTerm, this.docModel.id).size() == 0)
      showInstallmentsDialog(true);
    else {
      new AlertDialog.Builder(this)
                      .setTitle(VMApp.getResString(R.string.documento_duplicado))
                      .setMessage(VMApp.getResString(R.string.ja_existe_um_documento_igual_para_o_emitente_informado_deseja_continuar))
                      .setPositiveButton(VMApp.getResString(R.string.continuar), new DoctoDialogClickListener(this))
                      .setNegativeButton(android.R.string.cancel, new DismissClickListener3(this))
                      .show();
    }
  }

  @Override
  public void onBackPressed() {
    // Three choices: yes goes to DoctoCancelListener, no goes to FinishOnClickListener, and cancel
    // keeps the screen open.
    if ( dirty ) {
      new AlertDialog.Builder(this)
        .setMessage(VMApp.getResString(R.string.deseja_salvar_as_mudancas))
        .setCancelable(false)
        .setPositiveButton(VMApp.getResString(R.string.sim), new DoctoCancelListener(this))
        .setNegativeButton(VMApp.getResString(R.string.nao), new FinishOnClickListener(this))
        .setNeutralButton(android.R.string.cancel, null)
        .show();
    } else {
      super.onBackPressed();
    }
  }

  @Override
  public void onCreate( Bundle savedInstanceState ) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.docto_activity);

    toolbar = (Toolbar) findViewById(R.id.app_bar_docto);
    setSupportActionBar(toolbar);

    operationText = (TextView) toolbar.findViewById(R.id.txt_operacao);
    emitterText = (TextView) toolbar.findViewById(R.id.txt_emitente);
    clientAvatar = (CircleImageView) toolbar.findViewById(R.id.img_docto_badge_cliente);

    readOnlyPaymentsText = (TextView) findViewById(R.id.txt_so_leitura_com_baixas);
    readOnlyNfeText = (TextView) findViewById(R.id.txt_so_leitura_nfe);
    itemCountText = (TextView) findViewById(R.id.txt_es_estoque_qtde_itens);
    volumesText = (TextView) findViewById(R.id.txt_es_estoque_volumes);
    productsTotalText = (TextView) findViewById(R.id.lbl_vlr_produtos);

    ImageView addProductsButton = (ImageView) findViewById(R.id.btnAddProdutosDoc);
    itemsList = (ListView) findViewById(R.id.lvDoctoItens);

    // Verifica se um Docto foi anexado

    this.docModel = new SalesOrder();
    Bundle extras = this.getIntent().getExtras();

    if ( extras != null && extras.containsKey("iddocto") ) {
      this.docModel.id = extras.getLong("iddocto", 0);
    } else
      this.docModel.customerId = Customer.getInstance().customerId;

    // Abre o item selecionado para edição
    this.itemsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

        // A null item at the tapped position is ignored.
        OrderItem2 item = (OrderItem2)parent.getItemAtPosition(position);
        if ( item == null )
          return;

        // The confirm callback only calls refreshView, which recomputes totals and the dirty flag
        // after the item edit.
        DoctoItemDialog dialog = new DoctoItemDialog(DoctoActivity.this, DoctoActivity.this.docModel, item, new ItemListener3() {

          @Override
          public void onConfirm(SalesOrder order, OrderItem2 orderItem) {
            refreshView();
          }
        });
        dialog.showDialog();
      }
    });
    addProductsButton.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            // Added items are appended to docModel.orderItems and the screen refreshes; the
            // dialog's buttons are wired by hand below, before show.
            DocumentProductDialog productDialog = new DocumentProductDialog(DoctoActivity.this, DoctoActivity.this.docModel, new ActivityBridge() {

              @Override
              public void onItemsAdded(List items) {
                // the document screen adds the selected items to its list and refreshes itself
                docModel.orderItems.addAll(items);
                refreshView();
              }
            });
            DocumentSearchAdapter searchAdapter = productDialog.adapter;
            // Filters with an empty string so the product list is populated before the dialog
            // opens.
            searchAdapter.new ProductSearchFilter().filter("");
            (productDialog.applyButton = (ImageView) productDialog.dialog.findViewById(R.id.btnAplicar)).setOnClickListener(new ItemsConfirmListener(productDialog));
            ((ImageView) productDialog.dialog.findViewById(R.id.btnCadProd)).setOnClickListener(new NewProductClickListener(productDialog));
            ((ImageView) productDialog.dialog.findViewById(R.id.btnView)).setOnClickListener(new StockItemsClickListener(productDialog));
            (productDialog.clearButton = (ImageView) productDialog.dialog.findViewById(R.id.btnClear)).setOnClickListener(new SearchClearListener(productDialog));
            (productDialog.menuButton = (ImageView) productDialog.dialog.findViewById(R.id.btnMenu)).setOnClickListener(productDialog.filterClickListener);
            productDialog.dialog.show();
          }
        });

    // The loader starts only after every view and listener exists, off the UI thread.
    new Thread(new DoctoDataLoader(this)).start();
  }

  @Override
  public boolean onCreateOptionsMenu( Menu menu ) {
    super.onCreateOptionsMenu(menu);
    getMenuInflater().inflate(R.menu.menu_docto, menu);

    return true;
  }

  @Override
  public boolean onOptionsItemSelected( MenuItem item ) {
    switch ( item.getItemId() ) {

      case R.id.action_docto_editar:
        // The marker is an empty anonymous implementation, and the builder's title is set before
        // it is shown.
        DocumentDialog dialog = new DocumentDialog(this, this.docModel, new PendingMarker() {});
        String title = VMApp.getResString(R.string.dados_do_emitente);
        dialog.builder.setTitle(title);
        dialog.builder.show();
        break;

      case R.id.action_docto_parcelas:
        // Opens the installments form without saving, so only paymentLines changes.
        this.showInstallmentsDialog(false);
        break;

      case R.id.action_salvar_lista_prod:

        // Both guards return false, and the confirm dialog is never shown for a document that has
        // payments or is an NF-e.
        if ( this.hasPayments ) {
          // Não deve salvar alterações se tiver pagamentos
          AppUtils.showMessage(this, VMApp.getResString(R.string.existem_pagamentos_para_este_documento_nao_e_possivel_altera_lo));
          return false;
        }

        if ( this.docModel.isNfe() ) {
          // Não pode alterar NF-e
          AppUtils.showMessage(this, VMApp.getResString(R.string.nf_e_disponivel_somente_para_consulta_nao_e_possivel_altera_la));
          return false;
        }

        // Confirma alterações se assim o usuário preferir

        new AlertDialog.Builder(DoctoActivity.this)
                        .setMessage(VMApp.getResString(R.string.deseja_salvar_as_mudancas))
                        .setCancelable(false)
                        .setPositiveButton(VMApp.getResString(R.string.sim), new DialogInterface.OnClickListener() {

                          @Override
                          public void onClick(DialogInterface dialog, int id) {
                            // Goes through saveDocument, so the required-field and duplicate
                            // checks still run after the user confirms.
                            DoctoActivity.this.saveDocument();
                          }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
        break;
    }

    // Every other item, handled or not, returns true.
    return true;
  }
}
