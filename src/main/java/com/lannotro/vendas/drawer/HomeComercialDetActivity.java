/*
 * Lists the items of one order, taking the order id from the idpedido extra and using 0 when it is
 * missing. A worker thread loads the items and each item's product, then adds them to a
 * NotaItemAdapter on the UI thread.
 */
package com.lannotro.vendas.drawer;

import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.lannotro.vendas.global.R;

import app.ui2.NotaItemAdapter;
import app.sales.db.DatabaseHelper;
import app.sales.db.OrderItem3;

import java.util.List;

public class HomeComercialDetActivity extends AppCompatActivity
{
	public NotaItemAdapter itemsAdapter;
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
	    super.onConfigurationChanged(newConfig);
	    
	}
	
	@Override
	public void onCreate(Bundle state)
	{
		super.onCreate(state);
		
		setContentView(R.layout.home_comercial_det_activity);
		long orderId = 0;
		Bundle extras = getIntent().getExtras();
		if(extras != null)
		    if(extras.containsKey("idpedido")){
			    orderId = extras.getLong("idpedido", 0);
		    }
		itemsAdapter = new NotaItemAdapter(this);
		final long idPedido = orderId;
       	// The ListView is bound to the adapter right after this thread starts, so rows appear once
       	// the worker posts its results. Any exception is only printed, which leaves the list
       	// empty.
       	Thread thread = new Thread(new Runnable() {

    		@Override
    		public void run() {
    		    try{
                    DatabaseHelper dbHelper = DatabaseHelper.getInstance(HomeComercialDetActivity.this.getApplicationContext());
                    final List<OrderItem3> items = dbHelper.loadOrderItems(idPedido);
                    for(OrderItem3 item : items){
                    	// One product lookup per item, keyed by materialId.
                    	item.material = dbHelper.getProduct(item.materialId);
                    }
                    HomeComercialDetActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        	itemsAdapter.addAll(items);
                        }
                    });
    		    } catch(Exception e){
    		    	e.printStackTrace();
    		    }

    		}
    	});

    	thread.start();
    	

        ListView listView = (ListView) findViewById(R.id.lvNotaItens);
        listView.setAdapter(itemsAdapter);
	}

 }
