/*
 * Hosts a tabbed ViewPager whose adapter supplies one sales monitoring page, a MonitVendasFragment
 * titled with the "vendas" string, and binds the tab strip to that pager.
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

import app.sales.ui.MonitVendasFragment;


public class HomeSiteMonitActivity extends AppCompatActivity {

    public class MonitPagerAdapter extends FragmentPagerAdapter
    {
        /**
         * The length of this array sets the page count, so a new page needs a title here and a
         * matching case in getItem.
         */
        public String[] titles = { VMApp.getResourceString(R.string.vendas) };

        public MonitPagerAdapter(FragmentManager fm, Activity activity) {
            super(fm);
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
            // With one title, only position 0 is requested; any other position returns null.
            switch (position) {
                case 0:
                    return new MonitVendasFragment();
            }
            return null;
        }
    }

    public ViewPager viewPager;
    public MonitPagerAdapter pagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_monit_activity2);
        // Cria o adaptador
        pagerAdapter = new MonitPagerAdapter(getSupportFragmentManager(), this);
        // Associa o adaptador ao ViewPager
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageScrollStateChanged(int position) {
            }
            @Override
            public void onPageSelected(int position) {
            }
        });

        TabLayout tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
        // Tabs are built from the adapter's page titles, which here gives a single tab.
        tabLayout.setupWithViewPager(viewPager);
    }

}
