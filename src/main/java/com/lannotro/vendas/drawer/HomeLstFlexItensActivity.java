/*
 * Shows a single tabbed page for one flex entry. The flex id and description arrive as intent
 * extras: the description formats the window title, and the id is copied into the arguments of the
 * FlexFragment that the pager adapter creates. The id is read in onCreate before the adapter is
 * built, so getItem sees the value from the launching intent, or 0 when the "idflex" extra is
 * absent.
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


import app.sales.ui.FlexFragment;

public class HomeLstFlexItensActivity extends AppCompatActivity {

    public ViewPager pager;

    public FlexItensPagerAdapter adapter;

    /**
     * Flex id handed to each created page; stays 0 unless the intent carries "idflex".
     */
    public long flexId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_lst_flex_itens_activity);

        Bundle params = getIntent().getExtras();
        if (params != null) {
            if (params.containsKey("idflex")) {
                flexId = params.getLong("idflex", 0);
            }
            if (params.containsKey("ds_flex")) {
                // ds_flex is inserted into the flex_s format; getString yields "" when the key is
                // present but its value is null.
                setTitle(String.format(VMApp.getResourceString(R.string.flex_s), params.getString("ds_flex", "")));
            }
        }

        // Get the ViewPager and set it's PagerAdapter so that it can display items
        adapter = new HomeLstFlexItensActivity.FlexItensPagerAdapter(getSupportFragmentManager(), this);
        pager = findViewById(R.id.viewPager);
        pager.setAdapter(adapter);
        // These callbacks do nothing; tab selection is kept in step by setupWithViewPager below.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        TabLayout tabLayout = findViewById(R.id.sliding_tabs);
        tabLayout.setupWithViewPager(pager);
    }

    public class FlexItensPagerAdapter extends FragmentPagerAdapter {

        /**
         * There is one title, so getCount returns 1 and the pager holds only the FlexFragment
         * page; adding a tab needs a title here and a case in getItem.
         */
        public String[] titles = {VMApp.getResourceString(R.string.vendas)};

        public FlexItensPagerAdapter(FragmentManager fm, Activity activity) {
            super(fm);
        }

        // Page count
        @Override
        public int getCount() {
            return titles.length;
        }

        // Page title
        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        // Fragment for the given page
        @Override
        public Fragment getItem(int position) {
            Fragment result = null;
            switch (position) {
                case 0:
                    result = new FlexFragment();
                    break;
            }

            // Positions without a case get no fragment and no arguments.
            if (result == null) {
                return null;
            }

            Bundle args = new Bundle();
            // The key matches the extra read in onCreate; the fragment gets the activity's flexId
            // as it is when the pager first asks for the page.
            args.putLong("idflex", flexId);
            result.setArguments(args);

            return result;
        }
    }
}
