/*
 * Collects a list of products and quantities for a manual stock entry or exit, then writes one
 * stock movement per row when the user saves. onCreate asks, in a dialog that cannot be cancelled,
 * whether the operation is an entry or an exit, and wires a product autocomplete to a quantity
 * field. Picking a product stores it as the quantity field's tag, and pressing Done there builds a
 * StockMovement2 and hands it to AddItemRunnable on a background thread. The save action turns
 * each listed row into a signed movement with the current real stock and passes it to
 * markAsPending before closing. Between pause and resume, the pedido header and its items are kept
 * as JSON in a preference.
 */
package com.lannotro.vendas.drawer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.dlg.DlgTextView;
import com.lannotro.vendas.global.R;

import app.report.AddItemRunnable;
import app.report.EstoqueDialogListener;
import app.report.RemoveItemListener2;
import app.report.StockDialogClickListener;
import app.sales.db.DatabaseHelper;
import app.sales.db.Product;
import app.sales.db.StockMovement2;
import app.sales.db.SyncBatch;
import app.sales.ui.ProductSearchAdapter;
import app.ui2.EstoqueAdapter;
import app.util.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeESEstoqueFragment extends AppCompatActivity
{
	public DlgTextView produtoInput;
	public TextView qtdeInput;
	public ListView itemsList;
	public EstoqueAdapter itemAdapter;
	public TextView qtdeItensText;
	public TextView volumesText;
	public TextView tipoLabel;

	/**
	 * Created in onCreate, so onPause and onResume find it set; only its id fields and items go
	 * through the JSON round trip.
	 */
	public SyncBatch pedido = null;

	/**
	 * True for entry, false for exit; it picks the sign, operation code and description of saved
	 * movements, and the label colour.
	 */
	public boolean entrada = false;

	/**
	 * The row count comes from the adapter and includes rows whose movement is null, while the
	 * quantity sum skips them; for example, rows with quantities 2 and 3.5 plus one null row show
	 * a count of 3 and a total of 5.5.
	 */
	public void updateTotals()
    {
		// compute totals
		double totalUnit = 0;

		for (int i = 0; i < itemAdapter.getCount(); ++i)
        {
			StockMovement2 s = itemAdapter.getEstoque(i);
			if (s != null)
            {
				totalUnit += s.quantity;
			}
		}

		// update view
		qtdeItensText.setText(String.valueOf(itemAdapter.getCount()));
		volumesText.setText(AppUtils.formatWithPattern(totalUnit, "#,##0.##"));
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_es_estoque_activity);

		tipoLabel = findViewById(R.id.txt_es_entrada_saida);
		// Hidden until setEntrada shows it with the chosen operation.
		tipoLabel.setVisibility(View.GONE);

		pedido = new SyncBatch();

		itemAdapter = new EstoqueAdapter(this);
		itemsList = findViewById(R.id.lvESEstoque);
		itemsList.setAdapter(itemAdapter);

		itemsList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
			public void onItemClick(AdapterView<?> lv, View view, int pos,long id)
            {
				// Tapping a row asks for confirmation; RemoveItemListener2 does the removal, given
				// this adapter and the tapped movement.
				StockMovement2 estoque = (StockMovement2) lv.getItemAtPosition(pos);

				HomeESEstoqueFragment ctx = HomeESEstoqueFragment.this;

				AlertDialog d = new AlertDialog.Builder(ctx)
						.setTitle(VMApp.getResourceString(R.string.excluir_produto))
						.setMessage(VMApp.getResourceString(R.string.deseja_apagar_o_produto))
						.setPositiveButton(android.R.string.ok, new RemoveItemListener2(ctx, itemAdapter, estoque))
						.setNegativeButton(android.R.string.cancel, null).create() ;
				d.show();
			}
		});

		produtoInput = findViewById(R.id.txt_es_estoque_dlg_produto);
		// Suggestions start after a single typed character.
		produtoInput.setThreshold(1);
		ProductSearchAdapter adapter = new ProductSearchAdapter(this,  0);
		produtoInput.setAdapter(adapter);

		produtoInput.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
			@Override
			public void onItemClick(AdapterView<?> lv, View view, int p, long childId)
            {
				Product prod = (Product) lv.getItemAtPosition(p);
				// The quantity field's tag is the only link between the chosen product and the
				// quantity typed next; it is null until a product is picked and is cleared after
				// each add.
				qtdeInput.setTag(prod);
				qtdeInput.requestFocus();
			}
		});

		qtdeItensText = findViewById(R.id.txt_es_estoque_qtde_itens);
		volumesText = findViewById(R.id.txt_es_estoque_volumes);

		qtdeInput = findViewById(R.id.txt_es_estoque_qtde);
		qtdeInput.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {

			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent)
            {
				// Only the Done action adds a row; other editor actions return false and keep
				// their default handling.
				if (actionId == EditorInfo.IME_ACTION_DONE)
                {
					final Product p = (Product) qtdeInput.getTag();

					// A null tag means no product was picked since the last add, even if the
					// product box holds text.
					if (p == null)
                    {
						produtoInput.setError(getString(R.string.produto_invalido));
						produtoInput.requestFocus();

						return false;
					}

					final StockMovement2 s = new StockMovement2();

					try
                    {
						// Empty or non-numeric text such as "" or "abc" throws here, so the row is
						// rejected with an error and focus goes back to the quantity field.
						s.quantity = Double.parseDouble(qtdeInput.getText().toString());

					} catch (Exception e)
                    {
						qtdeInput.setError(getString(R.string.qtde_invalida));
						qtdeInput.requestFocus();
						return false;
					}

					s.productId		= p.id;
					s.materialName		= p.description;
					s.reference	= p.reference;
					s.imageId			= p.timestamp;

					// AddItemRunnable adds the row off the UI thread; the inputs below are reset
					// right away, without waiting for it.
					new Thread(new AddItemRunnable(HomeESEstoqueFragment.this, s)).start();

					qtdeInput.setTag(null);
					qtdeInput.setText("");

					produtoInput.setText("");
					produtoInput.requestFocus();

					return true;
				}

				return false;
			}
		});

		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		// Not cancellable, so the user must choose entry or exit before going on; each button has
		// its own listener class.
		alert.setTitle(VMApp.getResourceString(R.string.tipo_de_operacao))
			.setMessage(VMApp.getResourceString(R.string.selecione_a_operacao_de_estoque_que_deseja_fazer))
			.setTitle(VMApp.getResourceString(R.string.operacao))
			.setCancelable(false)
            .setPositiveButton(VMApp.getResourceString(R.string.entrada), new StockDialogClickListener(this))
            .setNegativeButton(VMApp.getResourceString(R.string.saida), new EstoqueDialogListener(this));
		AlertDialog dialog = alert.create();
		dialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_es_estoque, menu);

        return true;
    }
    
    public void setEntrada(boolean entrada)
    {
    	this.entrada = entrada;
    	// Entry gives a green label with the entry text, exit a red one with the exit text; the
    	// label is then made visible.
    	tipoLabel.setBackgroundColor(entrada ? Color.GREEN : Color.RED);
		tipoLabel.setText(entrada ? VMApp.getResourceString(R.string.e_n_t_r_a_d_a_d_e_p_r_o_d_u_t_o_s) : VMApp.getResourceString(R.string.s_a_i_d_a_d_e_p_r_o_d_u_t_o_s));
    	tipoLabel.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed()
    {
    	// Rows in the list are unsaved, so leaving asks for confirmation; with no rows, normal
    	// back handling runs.
    	if (itemAdapter.getCount() > 0)
        {
    		new AlertDialog.Builder(this)
		        .setMessage(VMApp.getResourceString(R.string.deseja_sair_e_perder_os_dados_digitados))
		        .setCancelable(false)
		        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                {
		            @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
		            	finish();
		            }
		        })
		          .setNegativeButton(android.R.string.no, null)
		        .show()
		    ;
    		
    	} else
        {
    		getOnBackPressedDispatcher().onBackPressed();
    	}
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// 리스트 저장
		if (item.getItemId() == R.id.action_salvar_lista_prod)
		{
				AlertDialog.Builder ad = new AlertDialog.Builder(this);

				ad.setTitle(VMApp.getResourceString(R.string.entrada_de_produtos));
				ad.setMessage(VMApp.getResourceString(R.string.deseja_dar_entrada_dos_produtos)).setCancelable(false)
						.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
								// An empty list does nothing here, and the dialog still closes
								// because this is its positive button.
								if (itemAdapter.getCount() == 0)
                                {
								} else
                                {
									final DatabaseHelper dataSource = DatabaseHelper.getInstance(getApplicationContext());
									for (int i = 0; i < itemAdapter.getCount(); ++i)
                                    {
										StockMovement2 p = itemAdapter.getEstoque(i);
										if (p == null) continue;

										final StockMovement2 out = new StockMovement2();

										// Entries use sign 1 and exits -1; the quantity is copied
										// unchanged from the row.
										out.sign 	= entrada ? 1 : -1;

										out.operation = entrada ? "EMEI" : "EMSI";
										out.description	= VMApp.getResourceString(entrada ?R.string.entrada_em_estoque_manual : R.string.saida_de_estoque_manual);

										out.productId		= p.productId;
										// Zero because these movements belong to no order.
										out.orderId			= 0L;
										out.quantity = p.quantity;
										// The product's real stock at save time is read per row
										// and stored with the movement.
										out.stock	= dataSource.getRealStock(p.productId);

										dataSource.markAsPending(out);
									}
									// Closes only after every non-null row has been queued.
									finish();
								}
							}

						}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
								dialog.cancel();
							}
						});

				AlertDialog alert1 = ad.create();
				alert1.show();
		}
		return true;
	}

	@Override
	public void onPause()
	{
		// save as JSON to temporary pref
		SyncBatch p = pedido;
		JSONObject h = new JSONObject();
		try
		{
			// These keys are the ones read back in onResume; a JSONException stops filling the
			// object, but whatever was put so far is still saved.
			h.put("idpedido", p.id);
			h.put("idusuario", p.serverId);
			h.put("nro_pedido", p.uid);

			JSONArray items = new JSONArray();
			for(StockMovement2 item : p.items)
				items.put( item.toJson());

			h.put("items", items);

		} catch(JSONException e)
		{
			e.printStackTrace();
		}

		// Overwrites any state saved earlier under the same key.
		AppUtils.putStringPref("#tmpNFeJson", h.toString());

		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		String str = AppUtils.getPref(this, "#tmpNFeJson");

		// Items are cleared before parsing, so if a JSONException occurs the list holds only the
		// items read before it, and the header fields keep the last values assigned.
		pedido.items.clear();

		try
        {
			JSONObject h = new JSONObject(str);

			pedido.id = h.getLong("idpedido");
			pedido.serverId = h.getLong("idusuario");
			pedido.uid = h.getString("nro_pedido");

			JSONArray items = h.getJSONArray("items");
			for(int i = 0; i < items.length(); ++i)
            {
				JSONObject item = items.getJSONObject(i);
				StockMovement2 nfeItem = new StockMovement2();
				nfeItem.fromJson(item.toString());

				pedido.items.add(nfeItem);
			}

        } catch(JSONException e)
        {
			e.printStackTrace();
		}
	}
}
