/*
 * Shows one load in two swipeable tabs, a sales list and a summary, each built as a fragment that
 * receives the load id. onCreate reads idcarga and ds_carga from the launching intent and sets the
 * title from ds_carga. It then attaches TabsAdapter to the ViewPager and links the TabLayout, so
 * the tab labels come from the adapter's page titles.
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

import app.sales.ui.CargaResumoFragment;
import app.sales.ui.CargasFragment;


public class HomeLstCargasItensActivity extends AppCompatActivity {

	public ViewPager viewPager;
	public TabsAdapter adapter;
	/**
	 * Stays 0 when the intent carries no idcarga, and in that case both fragments receive 0.
	 */
	public long cargaId = 0;
	public class TabsAdapter extends FragmentPagerAdapter {
		public String[] titles;

		public TabsAdapter(FragmentManager fm, Activity activity) {
			super(fm);
			// The two titles fix the page count at 2, since getCount returns the array length.
			titles = new String[2];
			titles[0] = VMApp.getResourceString(R.string.vendas);
			titles[1] = VMApp.getResourceString(R.string.resumo);
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			switch (position) {
			case 0:
				fragment = new CargasFragment();
				break;
			case 1:
				fragment = new CargaResumoFragment();
				break;
			}
			// Each fragment gets an "idcarga" argument taken from cargaId when the page is built,
			// which happens after onCreate has read it from the intent.
			Bundle args = new Bundle();
			args.putLong("idcarga", cargaId);
			fragment.setArguments(args);
			return fragment;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_lst_cargas_itens_activity);
		
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey("idcarga"))
				cargaId = bundle.getLong("idcarga", 0);
			if (bundle.containsKey("ds_carga"))
				this.setTitle(String.format(VMApp.getResourceString(R.string.carga_s), bundle.getString("ds_carga", "")));
		}
		
		adapter = new TabsAdapter(getSupportFragmentManager(), this);
		
		// Configurar ViewPager para exibição adequada
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(adapter);
        
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int i) {

			}
			
			@Override
			public void onPageSelected(int i) {
				
			}
		});
        
        // Atribuir componente TabLayout, definido no XML, e atribuir
     	// ViewPager a ele
        TabLayout tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
        // setupWithViewPager makes one tab per adapter page and labels it with getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
	}
}
