/*
 * Shows a tabbed pager with a single tab, titled with the vendas string, that holds a
 * MonitVendasFragment2. setupWithViewPager links the TabLayout to the pager, so the tab labels
 * come from the adapter's page titles.
 */
package com.lannotro.vendas.drawer;

import androidx.fragment.app.FragmentPagerAdapter;
import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.sales.ui.MonitVendasFragment2;


public class HomeMonitActivity extends AppCompatActivity {
    public TabPagerAdapter pagerAdapter;
    public ViewPager viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_monit_activity);


        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), this);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(pagerAdapter);
        // All three page callbacks are empty, so changing pages does no extra work.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageSelected(int i) {

            }
        });
        TabLayout tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * The page count is the length of titles, so getItem must return a fragment for each index
     * below it; only index 0 is mapped.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {
        public String[] titles = {VMApp.getResourceString(R.string.vendas)};

        public TabPagerAdapter(FragmentManager fm, Activity activity) {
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
            // A new fragment is made on each call; FragmentPagerAdapter calls getItem only when no
            // fragment exists yet for that position.
            if (position == 0) return new MonitVendasFragment2();
            return null;
        }
    }
}
