/*
 * Runs a floating toolbar drawn over other apps, whose buttons start the OverlayCalcService and
 * OverlayCalcJurosService overlays or close the toolbar. onCreate registers a receiver for
 * CHANGE_VIDEO_MODE, inflates toolbar_service and wires the buttons. It adds the view at the
 * position saved under OVERLAY_TOOLBAR_X and OVERLAY_TOOLBAR_Y, then attaches one drag listener to
 * both the root view and the calculator button. Dragging into a zone near the top-left swaps the
 * icon to a close symbol, and releasing there tears the toolbar down through onDestroy, which
 * unregisters the receiver and removes the view.
 */
package com.lannotro.vendas.download;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lannotro.vendas.global.R;

import app.core.period.BroadcastSender;
import app.util.AppUtils;

public class OverlayToolbarService extends Service {

    public ViewGroup rootView;

    public WindowManager.LayoutParams layoutParams;

    public WindowManager windowManager;

    /**
     * Points at the same btnCalc view as calcButton below; the drag listener swaps its image to
     * mark the close zone.
     */
    public ImageView iconView;

    /**
     * Registered at the start of onCreate and unregistered in onDestroy; each broadcast sets
     * rootView's background to color_receita.
     */
    public final BroadcastReceiver videoModeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            OverlayToolbarService.this.rootView.setBackgroundResource(R.color.color_receita);
        }
    };

    public void onCreate() {
        super.onCreate();

        BroadcastSender.getInstance(this).registerReceiver(videoModeReceiver, new IntentFilter("com.lannotro.vendas.CHANGE_VIDEO_MODE"));

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        final Context context = getBaseContext();
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        rootView = (ViewGroup) layoutInflater.inflate(R.layout.toolbar_service, null);

        iconView = rootView.findViewById(R.id.btnCalc);

        View calcButton = rootView.findViewById(R.id.btnCalc);
        calcButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Context context = getBaseContext();
                Intent intent = new Intent(context, OverlayCalcService.class);
                context.startService(intent);
            }
        });

        View calcButtonJuros = rootView.findViewById(R.id.btnCalcJuros);
        calcButtonJuros.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Context context = getBaseContext();
                Intent intent = new Intent(context, OverlayCalcJurosService.class);
                context.startService(intent);
            }
        });

        // Close calls onDestroy directly instead of stopSelf, so the view is removed and the
        // receiver unregistered at once.
        rootView.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                onDestroy();
            }
        });

        int sdk = Build.VERSION.SDK_INT;
        // -1 means no saved position; both values are written together on a release outside the
        // close zone.
        int initialPosX = AppUtils.getIntAppPref("OVERLAY_TOOLBAR_X", -1);
        int initialPosY = AppUtils.getIntAppPref("OVERLAY_TOOLBAR_Y", -1);

        // One try covers both branches: any failure clears windowManager so onDestroy skips
        // removeView, and returns before the drag listener is attached.
        try {
            if (sdk >= 26) {
                layoutParams = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSLUCENT
                );

                // On API 26+ with no saved position, x and y stay at 0 and no gravity is set.
                if (initialPosX != -1) {
                    layoutParams.x = initialPosX;
                    layoutParams.y = initialPosY;
                }

                windowManager.addView(rootView, layoutParams);

            } else {

                layoutParams = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_TOAST,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, //Permite que touch events fora da área de botões sejam tratados pela view que está por baixo, que vai ser a view atual usada pelo usuário no sistema.
                        PixelFormat.TRANSLUCENT
                );

                // With TOP|CENTER gravity, x and y are offsets from the top-centre anchor, here
                // half the screen width and height; a saved position is used as is, without
                // gravity.
                if(initialPosX == -1) {
                    layoutParams.gravity = Gravity.TOP | Gravity.CENTER;

                    int initialPosXL = getApplicationContext().getResources().getDisplayMetrics().widthPixels / 2;
                    layoutParams.x = initialPosXL;

                    int initialPosYL = getApplicationContext().getResources().getDisplayMetrics().heightPixels / 2;
                    layoutParams.y = initialPosYL;
                } else {
                    layoutParams.x = initialPosX;
                    layoutParams.y = initialPosY;
                }

                windowManager.addView(rootView, layoutParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
            windowManager = null;
            return;
        }

        View.OnTouchListener touchListener = new View.OnTouchListener() {
            double startX;
            double startY;
            double touchOffsetX;
            double touchOffsetY;

            final WindowManager.LayoutParams lparams = layoutParams;

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // x and y are the raw touch point minus the toolbar's width and height, computed
                // for every action, and both being under 30 marks the close zone. Example: a
                // 200x100 toolbar touched at raw (220, 120) gives x = 20 and y = 20, which is
                // inside; at raw (300, 120), x = 100, which is outside.
                int y = (int) motionEvent.getRawY() - rootView.getHeight();
                int x = (int) motionEvent.getRawX() - rootView.getWidth();

                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // The start position and raw touch point are fixed at ACTION_DOWN so each
                        // move adds the finger's total travel to that start.
                        startX = lparams.x;
                        startY = lparams.y;

                        touchOffsetX = motionEvent.getRawX();
                        touchOffsetY = motionEvent.getRawY();

                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        lparams.x = (int) (startX + (motionEvent.getRawX() - touchOffsetX));
                        lparams.y = (int) (startY + (motionEvent.getRawY() - touchOffsetY));

                        // The icon is chosen again on every move, so it goes back to the
                        // calculator image once the finger leaves the zone.
                        if (y < 30 && x < 30) {
                            iconView.setImageResource(R.drawable.ic_close);
                        } else {
                            iconView.setImageResource(R.drawable.tool_calc);
                        }

                        windowManager.updateViewLayout(rootView, lparams);

                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        // Releasing inside the zone destroys the toolbar and skips saving, so the
                        // next launch uses the last position saved outside it.
                        if (y < 30 && x < 30) {
                            onDestroy();
                        } else {
                            AppUtils.putIntPrefAppContext("OVERLAY_TOOLBAR_X", layoutParams.x);
                            AppUtils.putIntPrefAppContext("OVERLAY_TOOLBAR_Y", layoutParams.y);
                        }

                        break;
                    }
                }

                // Returning false leaves the event unconsumed, so the calculator button still gets
                // its own touch handling.
                return false;
            }
        };

        rootView.setOnTouchListener(touchListener);
        // The same listener on the calculator button lets a drag start on the button as well as on
        // the toolbar background.
        calcButton.setOnTouchListener(touchListener);
    }

    public void onDestroy() {
        super.onDestroy();
        BroadcastSender.getInstance(this).unregisterReceiver(videoModeReceiver);
        stopSelf();
        if (windowManager != null) {
            windowManager.removeView(rootView);
            // onDestroy may run again once stopSelf takes effect; the view is already removed
            windowManager = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
