/* Stand-in for AppIntro 3.x (the served AAR is built on com.android.support, which AndroidX fragments cannot feed): written from the app's callers; a pager of slides with skip, next and done. Its views get the ids named bottom, bottom_separator, skip, next, done, view_pager when the app defines them. */
package com.github.paolorotolo.appintro;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/** An intro: slides in a pager; the bottom bar holds skip, the page dots, next and done. */
public abstract class AppIntro extends AppCompatActivity {
    private final List<Fragment> slides = new ArrayList<>();
    private ViewPager pager;
    private TextView skipView;
    private TextView nextView;
    private TextView doneView;
    private LinearLayout dots;
    private boolean skipShown = true;

    /** Adds the slides and sets up the look; called from onCreate. */
    public abstract void init(Bundle savedInstanceState);

    public abstract void onDonePressed();

    public abstract void onSkipPressed();

    public void onSlideChanged() { }

    public void onNextPressed() { }

    private int idNamed(String name) {
        int id = getResources().getIdentifier(name, "id", getPackageName());
        return id != 0 ? id : View.generateViewId();
    }

    private TextView button(String text, String idName) {
        TextView t = new TextView(this);
        t.setId(idNamed(idName));
        t.setText(text);
        t.setTextColor(Color.WHITE);
        t.setGravity(Gravity.CENTER);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        t.setPadding(pad, pad, pad, pad);
        return t;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        pager = new ViewPager(this);
        pager.setId(idNamed("view_pager"));
        root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        TextView separator = new TextView(this);
        separator.setId(idNamed("bottom_separator"));
        separator.setBackgroundColor(Color.argb(80, 255, 255, 255));
        root.addView(separator, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        LinearLayout bottom = new LinearLayout(this);
        bottom.setId(idNamed("bottom"));
        bottom.setOrientation(LinearLayout.HORIZONTAL);
        bottom.setBackgroundColor(Color.DKGRAY);
        // The skip and done labels are fixed text in this stub, unlike the library, which takes
        // its button labels from its own translated string resources.
        skipView = button("PULAR", "skip");
        bottom.addView(skipView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        dots = new LinearLayout(this);
        dots.setGravity(Gravity.CENTER);
        bottom.addView(dots, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        FrameLayout right = new FrameLayout(this);
        nextView = button("\u203A", "next");
        doneView = button("FEITO", "done");
        right.addView(nextView);
        right.addView(doneView);
        bottom.addView(right, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(bottom, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);

        skipView.setOnClickListener(v -> onSkipPressed());
        doneView.setOnClickListener(v -> onDonePressed());
        nextView.setOnClickListener(v -> {
            onNextPressed();
            pager.setCurrentItem(pager.getCurrentItem() + 1, true);
        });

        init(savedInstanceState);

        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) { return slides.get(position); }

            @Override
            public int getCount() { return slides.size(); }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateBar(position);
                onSlideChanged();
            }
        });
        updateBar(0);
    }

    private void updateBar(int position) {
        boolean last = position >= slides.size() - 1;
        nextView.setVisibility(last ? View.GONE : View.VISIBLE);
        doneView.setVisibility(last ? View.VISIBLE : View.GONE);
        skipView.setVisibility(skipShown && !last ? View.VISIBLE : View.INVISIBLE);
        dots.removeAllViews();
        for (int i = 0; i < slides.size(); i++) {
            TextView dot = new TextView(this);
            dot.setText("\u2022");
            dot.setTextSize(20f);
            dot.setTextColor(i == position ? Color.WHITE : Color.GRAY);
            dots.addView(dot);
        }
    }

    public void addSlide(Fragment fragment) {
        slides.add(fragment);
        if (pager != null && pager.getAdapter() != null) pager.getAdapter().notifyDataSetChanged();
    }

    public void addSlide(Fragment fragment, Context context) { addSlide(fragment); }

    public void showSkipButton(boolean show) {
        skipShown = show;
        if (skipView != null) skipView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    public void showDoneButton(boolean show) { if (doneView != null) doneView.setVisibility(show ? View.VISIBLE : View.GONE); }

    public void setSkipText(CharSequence text) { skipView.setText(text); }

    public void setDoneText(CharSequence text) { doneView.setText(text); }

    public ViewPager getPager() { return pager; }
}
