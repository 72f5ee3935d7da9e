/*
 * Order history screen with two swipeable tabs, sales and financial. Both fragments get the same
 * order and company ids read from the intent extras. The tab labels come from the pager adapter's
 * titles.
 */
package com.lannotro.vendas.drawer;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentManager;
import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;


import app.report.HistPedidosFragment;
import app.report.HistoryFinanFragment;

public class HistPedidosActivity extends AppCompatActivity
{

    public long ordersId = 0;
    public long companyId = 0;
    public ViewPager pager;
	public HistPedidosActivity.OrdersPagerAdapter pagerAdapter;

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
        Bundle ex = this.getIntent().getExtras();
        if ( ex != null ) {
            // Each id is read only when its key is present; otherwise it stays 0, and 0 is what
            // the fragments receive.
            if ( ex.containsKey("idpedido") ) this.ordersId = ex.getLong("idpedido", 0);
            if ( ex.containsKey("idempresa") ) this.companyId = ex.getLong("idempresa", 0);
            // The title is R.string.historico followed directly by the name, with no separator
            // added.
            if( ex.containsKey("nome") ) this.setTitle(VMApp.getResString( R.string.historico ) + ex.getString( "nome", "" ));
        }
		setContentView( R.layout.hist_pedidos_activity );
		this.pagerAdapter = new HistPedidosActivity.OrdersPagerAdapter( getSupportFragmentManager(), this );
		//Inicializo o viewpager e o seto ao pager adapter
		this.pager = (ViewPager) findViewById(R.id.viewPager);
		this.pager.setAdapter(this.pagerAdapter);
		this.pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int param2, float param3, int param4) {
				//Here I do nothing.
			}
			@Override
			public void onPageScrollStateChanged(int param) {
				// Here I do nothing.
			}
			@Override
			public void onPageSelected(int param) {
				//Here I do nothing.
			}
		});
		TabLayout tabLayout = findViewById(R.id.sliding_tabs);
		// TabLayout builds its tabs from the adapter's count and page titles.
		tabLayout.setupWithViewPager(this.pager);
	}
	/**
	 * A PagerAdapter simples que representa 2 (dois) fragments
	 */
	public class OrdersPagerAdapter extends FragmentPagerAdapter
	{
	    /**
	     * Resolved once when the adapter is built. Its length of two fixes getCount, so positions
	     * stay 0 and 1.
	     */
	    public String[] titles = {
	            VMApp.getResString( R.string.vendas ),
                VMApp.getResString( R.string.financeiro )
        };

		public OrdersPagerAdapter( FragmentManager fragMangr, Activity activity )
		{
			super( fragMangr );
		}

		@Override
		public int getCount()
		{
			return this.titles.length;
		}

		@Override
		public CharSequence getPageTitle(int num) {
			return this.titles[num];
		}

		// Retornar o fragment correspondente a cada tab
		@Override
		public Fragment getItem(int position) {
			// Only positions 0 and 1 create a fragment. Any other position would leave this null,
			// and setArguments below would then throw.
			Fragment fragment = null;
			switch (position)
			{
				case 0:
				    fragment = new HistPedidosFragment();
					break;
				case 1:
				    fragment = new HistoryFinanFragment();
					break;
			}
            // Both tabs get identical arguments, built fresh for each fragment the pager requests.
            Bundle _bundle = new Bundle();
            _bundle.putLong( "idpedido", HistPedidosActivity.this.ordersId );
            _bundle.putLong( "idempresa", HistPedidosActivity.this.companyId );
            fragment.setArguments( _bundle );
			return fragment;
		}
	}
}
