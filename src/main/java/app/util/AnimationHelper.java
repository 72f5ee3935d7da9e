/*
 * Starts the platform fade-in animation on a view; the static block builds an interpolator from
 * the same control points on either API path and keeps nothing.
 */
package app.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.PathInterpolator;

public class AnimationHelper {

    public static final int DEFAULT_VALUE = 0;

    static {
        // Builds an ease-in-out interpolator; the instance is not kept
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            new PathInterpolator(0.77F, 0.0F, 0.175F, 1.0F);
        } else {
            androidx.core.view.animation.PathInterpolatorCompat.create(0.77F, 0.0F, 0.175F, 1.0F);
        }
    }

    /**
     * Loads android.R.anim.fade_in through the activity on each call and starts it on the view,
     * replacing any animation already running there.
     */
    public static void fadeIn(Activity context, View view) {
        view.startAnimation(
                AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
    }
}
