/*
 * Runs a three-slide onboarding screen on the AppIntro pager, colors its bottom bar and separator,
 * and hides the skip control. Finishing the intro opens MainActivity and closes this screen. The
 * back key and skip both do nothing here.
 */
package com.lannotro.intro;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.paolorotolo.appintro.AppIntro;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.drawer.MainActivity;
import com.lannotro.vendas.global.R;

import app.core.intro.FeatureSlide;
import app.core.intro.FinalSlide;
import app.core.intro.IntroSlide;
import app.core.intro.WelcomeSlide;

/**
 * Keep onDonePressed and getStarted in step: both open MainActivity and finish this activity.
 */
public class CustomIntro extends AppIntro {

    @Override
    public void init(Bundle savedInstanceState) {

        // Add slides
        addSlide(new WelcomeSlide(), getApplicationContext());
        // Slides appear in the order they are added: welcome, features, final.
        addSlide(new FeatureSlide(), getApplicationContext());
        addSlide(new FinalSlide(), getApplicationContext());

        int color = IntroSlide.BACKGROUND;

        LinearLayout pagerIndicator = findViewById(R.id.bottom);
        pagerIndicator.setBackgroundColor(color);

        // The separator line gets its own fixed color, separate from the bar background that comes
        // from IntroSlide.
        int color2 = Color.parseColor("#2196F3");

        TextView separator = findViewById(R.id.bottom_separator);
        separator.setBackgroundColor(color2);

        showSkipButton(false);

        // Besides showSkipButton(false), the skip view is made invisible directly, so it keeps its
        // place in the layout but cannot be seen.
        TextView textViewSkip = findViewById(R.id.skip);
        textViewSkip.setVisibility(View.INVISIBLE);

        //set the text of the done button from VMApp
        TextView mDoneText = (TextView) findViewById(R.id.done);
        mDoneText.setText(VMApp.getResString(R.string.feito));

    }


    @Override
    public void onDonePressed() {

        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
        finish();

    }

    /**
     * Left empty because the skip control is hidden and nothing should happen here.
     */
    @Override
    public void onSkipPressed() {
    }

    /**
     * Not calling super leaves the back key with no effect on this screen.
     */
    @Override
    public void onBackPressed() {
        // Disable back button
    }

    /**
     * The public (View) signature is the form an android:onClick handler needs.
     */
    public void getStarted(View v){
        //Do something when called the getStarted on final Slide
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
        finish();
    }
}
