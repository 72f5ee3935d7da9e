/*
 * Builds an order by hand: the user picks a product from a search field, types a quantity and
 * confirms with OK. The item is then added to the in-memory Order2 and to the list below, whose
 * footer shows the order total. The picked product travels from the search field's item click to
 * the OK handler as the OK button's tag. Radio buttons choose the search mode by writing the
 * static AppUtils.productSearchType, and getFilterParams supplies the user and price table for the
 * search.
 */
package com.lannotro.vendas.pedido;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lannotro.vendas.dlg.DlgTextView;
import com.lannotro.vendas.global.R;

import app.sales.productsearch.FilterParams;
import app.sales.productsearch.ProductSearchAdapter;
import app.sales.db.Customer;
import app.sales.db.Order2;
import app.sales.db.OrderItem3;
import app.sales.db.Prefs;
import app.sales.db.ProductSnapshot;
import app.dialogs.PedidoItemAdapter;
import app.util.AppUtils;

import java.math.BigDecimal;

public class ListaPrecoActivity extends AppCompatActivity {

    /**
     * Read from the prefs once per onCreate; when true, each new item goes to the start of
     * order.items.
     */
    public boolean addToTop;
    /**
     * Created empty with the activity and not saved anywhere in this class.
     */
    public Order2 order;
    public PedidoItemAdapter itemAdapter;
    public TextView totalPedidoView;

    public ListaPrecoActivity() {
        super();
        order = new Order2();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_preco);

        // Backs the rows of lvProdutos; each OK adds an item here.
        this.itemAdapter = new PedidoItemAdapter(this, R.layout.row_lista_preco);

        final ImageButton okButton = (ImageButton) findViewById(R.id.btnOk);
        final TextView quantityView = (TextView) findViewById(R.id.txt_dlg_qtde);
        final DlgTextView productView = (DlgTextView) findViewById(R.id.txt_dlg_produto);

        productView.setThreshold(1);

        // The search mode starts as description on every create, whatever radio button was last
        // checked. The value is a static field, not one owned by this screen.
        AppUtils.productSearchType = AppUtils.ProductSearchType.DS_MAT;
        addToTop = Prefs.getBoolean("ultimo_produto_cadastrado_no_inicio_da_venda", false);

        // Mapeando implementacao para captura do toque no botao OK
        okButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // recuperar o produto selecionado, guardado no botao OK
                final ProductSnapshot selProd = (ProductSnapshot) okButton.getTag();

                // No product has been picked since opening or since the last OK.
                if (selProd == null) {
                    productView.setError(getString(R.string.produto_invalido));
                    return;
                }

                BigDecimal qty;
                try {
                    // BigDecimal parsing rejects empty text and decimal commas, e.g. "2.5" passes,
                    // while "2,5" or "" shows the error.
                    qty = new BigDecimal(quantityView.getText().toString());
                } catch (Exception e) {
                    quantityView.setError(getString(R.string.qtde_invalida));
                    return;
                }


                final OrderItem3 orderItem = new OrderItem3();
                orderItem.materialId = selProd.id;
                orderItem.order = selProd;
                orderItem.quantity = qty.doubleValue();

                // Priced at the product's sale price with 0 as the second argument; the item also
                // gets price table 0 and a percent discount of 0.
                orderItem.setPrices(selProd.salePrice, 0);
                final long priceTableId = 0;

                orderItem.priceTableId = priceTableId;
                orderItem.discountType = "P";
                orderItem.discountPercent = 0;
                orderItem.discountValue = 0;

                orderItem.recalculate(false, false);

                // Adicionando na lista na thread da tela, que tambem le a lista ao recalcular
                runOnUiThread(new Runnable() {

                    public void run() {
                        Order2 currentOrder = order;
                        if (addToTop) {
                            currentOrder.items.add(0, orderItem);
                        } else {
                            currentOrder.items.add(orderItem);
                        }

                        runOnUiThread(new Runnable() {

                            public void run() {
                                itemAdapter.add(orderItem);
                                // Runs after the item is in order.items, so the new total includes
                                // it.
                                order.recalculate();
                                totalPedidoView.setText(AppUtils.formatCurrency(order.totalValue));
                                // Invalidated so the list redraws its rows along with the footer
                                // total.
                                itemAdapter.notifyDataSetInvalidated();
                            }
                        });

                    }
                });

                // Limpar o formulario e retornar o foco para o item de inserçao
                okButton.setTag(null);
                // With the tag cleared above, pressing OK again without a new pick fails the null
                // check.
                quantityView.setText("");
                productView.setText("");
                productView.requestFocus();
            }
        });

        // getFilterParams is passed as a method reference rather than a value built now. The
        // adapter also gets the negative stock alert pref and the customer's rank and decimals.
        ProductSearchAdapter adapter = new ProductSearchAdapter(this, null, this::getFilterParams, Prefs.getBoolean("alerta_estoque_negativo_2", true), Customer.getInstance().rank, Customer.getInstance().decimals);
        productView.setAdapter(adapter);
        productView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ProductSnapshot selProd = (ProductSnapshot) parent.getItemAtPosition(position);

                // guarda o produto selecionado no botao OK
                okButton.setTag(selProd);
                // Focus moves to the quantity field so it can be typed right after picking.
                quantityView.setSelected(true);
                quantityView.requestFocus();
            }
        });

        final ListView listView = (ListView) findViewById(R.id.lvProdutos);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // HINT: Nao adicionar footer após adicionar o adapter
        // Add the footer to the list
        LayoutInflater inflater = LayoutInflater.from(this);
        View footer = inflater.inflate(R.layout.lv_rodape, null, false);

        // totalPedidoView lives in the footer; onClick and onResume both write to it.
        totalPedidoView = (TextView) footer.findViewById(R.id.edtTotalPedido);
        listView.addFooterView(footer);
        listView.setAdapter(itemAdapter);

        {// ADAPTER e COMPORTAMENTO padrao de pesquisa
            RadioButton chkDescricao = (RadioButton) findViewById(R.id.rbDesc);
            // Each mode clears the field so the search restarts in the new mode, with the same
            // threshold of 1 as at creation.
            chkDescricao.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        productView.setThreshold(1);
                        productView.setText("");
                        productView.requestFocus();

                        AppUtils.productSearchType = AppUtils.ProductSearchType.DS_MAT;
                    }
                }
            });
            // RadioButton referencia
            RadioButton chkReferencia = (RadioButton) findViewById(R.id.rbRef);
            chkReferencia.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        productView.setThreshold(1);
                        productView.setText("");
                        productView.requestFocus();

                        AppUtils.productSearchType = AppUtils.ProductSearchType.REFERENCIA;
                    }
                }
            });
            // RadioButton referencia fornecedor
            RadioButton chkReferenciaFornecedor = (RadioButton) findViewById(R.id.rbRefForn);
            chkReferenciaFornecedor.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        productView.setThreshold(1);
                        productView.setText("");
                        productView.requestFocus();

                        AppUtils.productSearchType = AppUtils.ProductSearchType.REF_FORN;

                    }
                }
            });
        }// Mapeando ADAPTER e COMPORTAMENTO
    }

    @Override
    public void onResume() {
        // onCreate binds totalPedidoView before onResume runs, so this writes the current total.
        totalPedidoView.setText(AppUtils.formatCurrency(order.totalValue));
        super.onResume();
    }

    /**
     * What the product search lists: the active user's products at their own sale price (price
     * table 0, the same the items here use).
     */
    public FilterParams getFilterParams() {
        FilterParams params = new FilterParams();
        // userId is the Customer singleton's customerId, and the price table is whatever
        // order.priceTableId holds; nothing in this class sets it.
        params.userId = Customer.getInstance().customerId;
        params.priceTableId = order.priceTableId;
        return params;
    }
}
