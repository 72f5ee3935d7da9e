/*
 * Shows a draggable floating window, built from the activity_dialog_calc_juros layout, on top of
 * other apps while the service runs. onCreate inflates the layout and adds it through
 * WindowManager with overlay parameters chosen by API level. It then attaches a drag listener that
 * moves the window by editing the shared layoutParams and applying them with updateViewLayout.
 * onDestroy removes the view only while windowManager is still set, so a failed add on API 26+ is
 * not removed again.
 */
package com.lannotro.vendas.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.lannotro.vendas.global.R;

public class OverlayCalcJurosService extends Service {

    /**
     * Cleared to null when adding the overlay fails on API 26+, which tells onDestroy to skip
     * removeView.
     */
    public WindowManager windowManager;

    public ViewGroup rootView;

    /**
     * The drag listener captures this same object, so its edits to x and y are what
     * updateViewLayout applies.
     */
    public WindowManager.LayoutParams layoutParams;

    public void onCreate() {
        super.onCreate();

        int width = getApplicationContext().getResources().getDisplayMetrics().widthPixels;

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        final Context context = getBaseContext();
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        rootView = (ViewGroup) layoutInflater.inflate(R.layout.activity_dialog_calc_juros, null);

        // API 26 and up must use TYPE_APPLICATION_OVERLAY, while older versions use TYPE_TOAST. On
        // 26+, an addView failure is logged and stops the service, and the touch listener is
        // still attached afterwards.
        if (Build.VERSION.SDK_INT >= 26) {
            try {
                layoutParams = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSLUCENT
                );

                windowManager.addView(rootView, layoutParams);

            } catch (Exception e) {
                e.printStackTrace();
                windowManager = null;
                stopSelf();
            }
        } else {

            layoutParams = new WindowManager.LayoutParams (
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,

                    WindowManager.LayoutParams.TYPE_TOAST,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, //Permite que touch events fora da área de botões sejam tratados pela view que está por baixo, que vai ser a view atual usada pelo usuário no sistema.
                    PixelFormat.TRANSLUCENT
            );

            // With this gravity, x and y are offsets from the top-centre anchor rather than from
            // the screen corner; here they are set to half the screen width and height.
            layoutParams.gravity= Gravity.TOP | Gravity.CENTER;

            int initialPosX = getApplicationContext().getResources().getDisplayMetrics().widthPixels/2;
            layoutParams.x = initialPosX;

            int initialPosY = getApplicationContext().getResources().getDisplayMetrics().heightPixels/2;
            layoutParams.y = initialPosY;

            windowManager.addView(rootView, layoutParams);
        }

        rootView.setOnTouchListener(new View.OnTouchListener() {
            double startX;
            double startY;
            double touchOffsetX;
            double touchOffsetY;

            final WindowManager.LayoutParams lparams = layoutParams;

            public boolean onTouch(View view, MotionEvent motionEvent){
                switch(motionEvent.getAction()){
                    case MotionEvent.ACTION_DOWN:{

                        // ACTION_DOWN records the window position and the finger's raw screen
                        // point, so each move is measured from that fixed start rather than from
                        // the previous move.
                        startX = lparams.x;
                        startY = lparams.y;

                        touchOffsetX = motionEvent.getRawX();
                        touchOffsetY = motionEvent.getRawY();

                        break;
                    }
                    case MotionEvent.ACTION_MOVE:{
                        // Example: window at (50, 60), finger down at raw (100, 200) and now at
                        // (130, 180) gives x = 50 + 30 = 80 and y = 60 - 20 = 40.
                        lparams.x = (int) (startX + (motionEvent.getRawX() - touchOffsetX));
                        lparams.y = (int) (startY + (motionEvent.getRawY() - touchOffsetY));

                        windowManager.updateViewLayout(rootView, lparams);

                        break;
                    }

                }

                // Returning false leaves the event unconsumed, so the view's own touch handling
                // still runs.
                return false;
            }
        });
    }

    public void onDestroy() {
        super.onDestroy();

        stopSelf();

        if (windowManager != null) windowManager.removeView(rootView);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null because the overlay is only ever started, not bound.
        return null;
    }
}
