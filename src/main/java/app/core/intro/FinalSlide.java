/*
 * Supplies the last intro slide's image, title and one description line to IntroSlide. It then
 * uses the onSlideCreated hook to append a "Continuar" button, which hands the click to the
 * hosting CustomIntro's getStarted.
 */
package app.core.intro;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannotro.intro.CustomIntro;
import com.lannotro.vendas.global.R;

/**
 * Last intro slide: a "Continuar" button that calls CustomIntro.getStarted(View), which opens
 * MainActivity and closes the intro.
 */
public class FinalSlide extends IntroSlide {

    /**
     * Fragments need a public no-argument constructor so the framework can recreate the slide
     * after a configuration change or a process restart.
     */
    public FinalSlide() {
    }

    @Override
    public int imageRes() {
        return R.drawable.img_double_check;
    }

    @Override
    public int titleRes() {
        return R.string.pronto;
    }

    @Override
    public int[] descriptionRes() {
        return new int[] { R.string.controle_de_financas_e_vendas };
    }

    @Override
    public void onSlideCreated(LinearLayout root) {
        TextView button = new TextView(root.getContext());
        button.setText(R.string.continuar);
        // The text takes the slide's background colour on a white fill, so the button inverts the
        // slide's colours.
        button.setTextColor(IntroSlide.BACKGROUND);
        button.setBackgroundColor(Color.WHITE);
        button.setGravity(Gravity.CENTER);
        int pad = dp(root.getContext(), 12);
        button.setPadding(pad * 2, pad, pad * 2, pad);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = pad * 2;
        root.addView(button, params);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // instanceof is false when the fragment is detached and getActivity() returns
                // null, so the click then does nothing.
                if (getActivity() instanceof CustomIntro) {
                    ((CustomIntro) getActivity()).getStarted(v);
                }
            }
        });
    }
}
