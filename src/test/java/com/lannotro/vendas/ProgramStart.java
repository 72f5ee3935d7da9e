/*
 * Drives a full start of the program under Robolectric with native graphics. It hosts the app,
 * runs LoginActivity once and opens the intro with the intent that run started, shows the main
 * screen, then runs a second login and opens the main screen with that login's intent. show
 * numbers each screen through the shown counter and writes its visible texts and a rendered PNG
 * under target/start, so the order of the show calls fixes the file names.
 */
package com.lannotro.vendas;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannotro.intro.CustomIntro;
import com.lannotro.vendas.drawer.MainActivity;
import com.lannotro.vendas.pedido.LoginActivity;
import com.lannotro.vendas.testing.AppStart;
import com.lannotro.vendas.testing.StandInServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

/**
 * Starts the program under Robolectric (the README's start command): the stand-in server, VMApp,
 * LoginActivity's first run, the intro, then MainActivity, and a second start. For each screen shown
 * it writes its texts (target/start/NN-Screen.txt) and a picture of it (target/start/NN-Screen.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgramStart {

    /**
     * As a JUnit rule it wraps the test, so the server is running during the whole start.
     */
    @Rule
    public final StandInServerRule server = new StandInServerRule();

    /**
     * Relative to the working directory of the test run.
     */
    private final File out = new File("target/start");
    private int shown;

    @Test
    public void start() throws Exception {
        // Creates the folder if it is missing; files from an earlier run are overwritten.
        out.mkdirs();
        AppStart.host();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The intent LoginActivity started on its first run; passing it on gives the intro any
        // extras it carries.
        Intent next = Shadows.shadowOf(login).getNextStartedActivity();
        show(Robolectric.buildActivity(CustomIntro.class, next).setup().get());
        show(Robolectric.buildActivity(MainActivity.class).setup().get());
        // A second login on the same app state, which StartTest expects to lead to MainActivity.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        next = Shadows.shadowOf(login).getNextStartedActivity();
        show(Robolectric.buildActivity(MainActivity.class, next).setup().get());
    }

    private void show(Activity activity) throws Exception {
        // The counter increments before formatting, so the first screen is written as
        // "01-CustomIntro".
        String name = String.format("%02d-%s", ++shown, activity.getClass().getSimpleName());
        View root = activity.getWindow().getDecorView();
        try (PrintWriter w = new PrintWriter(new File(out, name + ".txt"), "UTF-8")) {
            w.println(activity.getClass().getName() + ": " + activity.getTitle());
            texts(root, w);
        }
        // A decor view that has not been laid out reports 0, and the picture then falls back to
        // 480×800.
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // White is painted first so that transparent areas do not stay transparent in the PNG.
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        try (FileOutputStream png = new FileOutputStream(new File(out, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("shown: " + name);
    }

    private static void texts(View view, PrintWriter w) {
        // A view that is not visible is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Writes one non-empty text per line in depth-first tree order; buttons and edit
            // fields count because they are TextViews.
            if (text != null && text.length() > 0) w.println(text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i), w);
        }
    }
}
