/*
 * A base fragment for the intro pages that builds each page in code. onCreateView lays out a
 * centred vertical LinearLayout of image, title and one TextView per description resource, asking
 * the subclass for the resource ids. It then calls onSlideCreated so a subclass can add views
 * after the texts. dp converts every size and padding from density-independent units to pixels.
 */
package app.core.intro;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * One page of the first-run intro (com.lannotro.intro.CustomIntro): an image, a title and a
 * description, centred on the intro's blue background. Subclasses name the resources.
 */
public abstract class IntroSlide extends Fragment {

    public static final int BACKGROUND = Color.parseColor("#287DFA");

    /** Drawable shown on top. */
    public abstract int imageRes();

    /** String resource of the title. */
    public abstract int titleRes();

    /** String resources of the description paragraphs. */
    public abstract int[] descriptionRes();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setBackgroundColor(BACKGROUND);
        // At a density of 2.0, 24 dp gives 48 px. The title then gets 48 px above and 24 px below,
        // and each description gets 12 px above and below (integer division).
        int pad = dp(context, 24);
        root.setPadding(pad, pad, pad, pad);

        ImageView image = new ImageView(context);
        image.setImageResource(imageRes());
        image.setAdjustViewBounds(true);
        // A fixed 160 by 160 dp box; adjustViewBounds keeps the drawable's aspect ratio inside it.
        root.addView(image, new LinearLayout.LayoutParams(dp(context, 160), dp(context, 160)));

        TextView title = new TextView(context);
        title.setText(titleRes());
        title.setTextColor(Color.WHITE);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        title.setGravity(Gravity.CENTER);
        title.setPadding(0, pad, 0, pad / 2);
        root.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // An empty array adds no description lines; the hook below still runs.
        for (int res : descriptionRes()) {
            TextView description = new TextView(context);
            description.setText(res);
            description.setTextColor(Color.WHITE);
            description.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            description.setGravity(Gravity.CENTER);
            description.setPadding(0, pad / 4, 0, pad / 4);
            root.addView(description, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // Must stay after the loop, because LinearLayout stacks its children in the order they are
        // added.
        onSlideCreated(root);
        return root;
    }

    /** Lets a slide add its own views below the texts. */
    public void onSlideCreated(LinearLayout root) {
    }

    public static int dp(Context context, int value) {
        // The cast truncates the float from applyDimension, e.g. 12 dp at density 1.33 gives 15.96
        // and becomes 15 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }
}
