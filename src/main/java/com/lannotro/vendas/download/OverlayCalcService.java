/*
 * Runs a floating calculator drawn over other apps, which the user can drag, swap for the floating
 * toolbar or hide. onCreate inflates calc_dialog and restores the last position saved under
 * CALC_FLUT_X and CALC_FLUT_Y. It then adds the view through WindowManager and, only if that
 * succeeds, attaches a drag listener that stores the position on release and builds a Calculator
 * around the view. The static requestOverlayPermission asks for the draw-over-apps permission when
 * it is missing, then starts this service.
 */
package com.lannotro.vendas.download;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.lannotro.vendas.global.R;

import app.dialogs.Calculator;
import app.dialogs.Refreshable;
import app.ui.AppHelpers;
import app.util.AppUtils;
import app.util.AppUtils2;

public class OverlayCalcService extends Service {

    public static final int INITIAL_VALUE = 0;

    public WindowManager windowManager;

    public ViewGroup rootView;

    public WindowManager.LayoutParams layoutParams;

    public void onCreate() {
        super.onCreate();

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        rootView = (ViewGroup) ((LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.calc_dialog, null);

        // Swaps the calculator for the floating toolbar: the toolbar service starts first, then
        // this service stops, and its onDestroy removes the calculator view.
        View.OnClickListener toolbarListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Context context = getBaseContext();
                Intent intent = new Intent(context, OverlayToolbarService.class);
                context.startService(intent);
                stopSelf();
            }
        };

        View.OnClickListener hideListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopSelf();
            }
        };

        int sdk = Build.VERSION.SDK_INT;
        // -1 means no position has been saved yet; only X is tested below, since both values are
        // written together on release.
        int initialPosX = AppUtils.getIntAppPref("CALC_FLUT_X", -1);
        int initialPosY = AppUtils.getIntAppPref("CALC_FLUT_Y", -1);

        if (sdk >= 26) {
            try {
                layoutParams = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSLUCENT
                );

                // Without a saved position, x and y stay at 0 and no gravity is set.
                if (initialPosX != -1) {
                    layoutParams.x = initialPosX;
                    layoutParams.y = initialPosY;
                }

                windowManager.addView(rootView, layoutParams);

            } catch (Exception e) {
                e.printStackTrace();
                windowManager = null;
                stopSelf();
                // Returning here skips the drag listener and Calculator setup for a view that was
                // never added.
                return;
            }
        } else {

            layoutParams = new WindowManager.LayoutParams (
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_TOAST,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, //Permite que touch events fora da área de botões sejam tratados pela view que está por baixo, que vai ser a view atual usada pelo usuário no sistema.
                    PixelFormat.TRANSLUCENT
            );

            // Before API 26 with no saved position, gravity TOP|CENTER makes x and y offsets from
            // the top-centre anchor, set to half the screen width and height; a saved position is
            // applied as is, without gravity.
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

            try {
                // A failure is logged and onCreate returns before any listener is attached.
                windowManager.addView(rootView, layoutParams);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }

        final View.OnTouchListener touchListener = new View.OnTouchListener() {
            double startX;
            double startY;
            double touchOffsetX;
            double touchOffsetY;

            final WindowManager.LayoutParams lparams = layoutParams;

            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN: {

                        // The start position and the raw touch point are fixed at ACTION_DOWN, and
                        // each move adds the finger's total travel to that start: start x 40, down
                        // at raw 300 and now at 350 gives x = 90.
                        startX = lparams.x;

                        startY = lparams.y;

                        touchOffsetX = motionEvent.getRawX();
                        touchOffsetY = motionEvent.getRawY();

                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        lparams.x = (int) (startX + (motionEvent.getRawX() - touchOffsetX));
                        lparams.y = (int) (startY + (motionEvent.getRawY() - touchOffsetY));

                        windowManager.updateViewLayout(rootView, lparams);

                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        // On release the current position is stored so the next onCreate reopens
                        // the calculator where it was left; layoutParams is the same object as
                        // lparams.
                        AppUtils.putIntPrefAppContext("CALC_FLUT_X", layoutParams.x);
                        AppUtils.putIntPrefAppContext("CALC_FLUT_Y", layoutParams.y);
                    }
                }

                return false;
            }
        };

        rootView.setOnTouchListener(touchListener);

        // Calculator is built over the inflated view with the toolbar, hide and drag listeners;
        // its minimize button is then made visible and wired to Calculator's own minimizeListener.
        Calculator actionHandler = new Calculator(rootView, null, toolbarListener, hideListener, touchListener);
        actionHandler.minimizeButton.setVisibility(View.VISIBLE);
        actionHandler.minimizeButton.setOnClickListener(actionHandler.minimizeListener);
    }

    public void onDestroy() {
        super.onDestroy();
        stopSelf();
        // windowManager is null only after a failed add on API 26+, when there is no view to
        // remove.
        if (windowManager != null) windowManager.removeView(rootView);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Checks the overlay permission, asks for it with a rationale when it is missing, and starts
     * the service in both cases; the settings screen opens from the rationale callback with
     * requestCode so the caller can handle the result.
     */
    public static void requestOverlayPermission(final Activity activity, final int requestCode) {
        boolean showRequestPermissionDialog = false;

        // Settings.canDrawOverlays exists only from API 23, so older versions never show the
        // request.
        if (Build.VERSION.SDK_INT>=23 && !Settings.canDrawOverlays(activity)) {
            showRequestPermissionDialog = true;
        }

        if (showRequestPermissionDialog) {
            AppUtils2.requestPermissionsWithRationale(activity, new String[]{"android.settings.action.MANAGE_OVERLAY_PERMISSION"}, new Refreshable() {
                @Override
                public void refresh() {
                    if (Build.VERSION.SDK_INT>=23) {
                        // The package: URI opens the overlay settings page for this app rather
                        // than the list of all apps.
                        activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse(AppHelpers.newBuilderOf("package:").append(activity.getPackageName()).toString())), requestCode);
                    }
                }
            });
        }

        final Intent intent = new Intent(activity, OverlayCalcService.class);
        activity.startService(intent);
    }
}
